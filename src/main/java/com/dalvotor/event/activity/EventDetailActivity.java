/*
 * Phone screen for the event in Events.ITEM: the detail fragment under a toolbar, with the heart
 * action that saves or unsaves the event in the locally stored wish list and the share action.
 * EventListActivity opens it from the list, or with ACTION_VIEW and a "city" extra from a deep
 * link after finishing itself; in that case the toolbar logo opens that city's list, otherwise it
 * just closes this screen.
 */
package com.dalvotor.event.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvotor.event.AppController;
import com.dalvotor.event.R;
import com.dalvotor.event.fragment.EventDetailFragment;
import com.dalvotor.event.model.Events;
import com.dalvotor.event.model.WishEventList;
import com.dalvotor.event.util.GA;
import com.dalvotor.event.util.MixPanelUtil;
import com.dalvotor.event.util.SetAlarm;
import com.dalvotor.event.util.ShareEvent;

import java.util.HashMap;
import java.util.List;

/**
 * Activity to display the details of an event on handsets.
 */
public class EventDetailActivity extends AppCompatActivity {

    private static final String TAG = "EventDetailActivity";

    private EventDetailFragment fragment;
    private List<WishEventList> wel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        // The heart action keeps this cache in step, so load it if no other screen has.
        if (WishEventList.evList == null) {
            WishEventList.evList = WishEventList.find(WishEventList.class, null, null, null, "start_long ASC", null);
            WishEventList.evMap = new HashMap<>();
            for (WishEventList event : WishEventList.evList) {
                WishEventList.evMap.put(event.getName(), event);
            }
        }

        // After recreation the fragment manager restores the existing fragment.
        if (savedInstanceState == null) {
            fragment = new EventDetailFragment();
            fragment.setArguments(new Bundle());
            getSupportFragmentManager().beginTransaction().add(R.id.event_detail_container, fragment).commit();
        } else {
            fragment = (EventDetailFragment) getSupportFragmentManager().findFragmentById(R.id.event_detail_container);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.detail_actionbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        RelativeLayout layout = (RelativeLayout) toolbar.findViewById(R.id.image_detail);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opened from a deep link, the list was finished, so the logo opens it again on
                // the city of the link; EventListActivity.onCreate loads that city.
                if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                    Intent i = new Intent(EventDetailActivity.this, EventListActivity.class);
                    i.setAction(Intent.ACTION_VIEW);
                    i.putExtra(EventListActivity.ARG_ITEM_CITY, getIntent().getStringExtra("city"));
                    startActivity(i);
                }
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Add or delete the event in the wish list
            case R.id.action_add_wishlist:

                if (Events.ITEM != null) {

                    wel = WishEventList.find(WishEventList.class, "name = ?", Events.ITEM.getName());

                    if (wel.size() == 0) {

                        WishEventList wishEvent = new WishEventList(Events.ITEM);
                        wishEvent.save();

                        WishEventList.evMap.put(wishEvent.getName(), wishEvent);
                        WishEventList.evList = WishEventList.find(WishEventList.class, null, null, null, "start_long ASC", null);

                        Toast.makeText(this, getResources().getString(R.string.event_storaged), Toast.LENGTH_LONG).show();

                        MixPanelUtil.trackLoved();
                        GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "SaveEvent", "Save", TAG);

                        SetAlarm.scheduleAlarms(this, 5000L);
                        item.setIcon(R.drawable.ic_action_heart);
                    } else {

                        MixPanelUtil.trackUnloved();
                        GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "SaveEvent", "Cancel", TAG);

                        WishEventList.findById(WishEventList.class, wel.get(0).getId()).delete();

                        WishEventList.evMap.remove(wel.get(0).getName());
                        WishEventList.evList = WishEventList.find(WishEventList.class, null, null, null, "start_long ASC", null);

                        SetAlarm.scheduleAlarms(this, 5000L);
                        item.setIcon(R.drawable.ic_action_heart_outline);
                    }
                }
                return true;

            case R.id.action_share:

                ShareEvent.onClick(fragment);
                GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "Share", "Application", TAG);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
