/*
 * Shows one saved event in a detail fragment and lets the user toggle it in the locally stored
 * wish list or share it. On creation it makes sure the static cache of saved events is loaded,
 * rebuilds the name-keyed map from it, and adds the detail fragment on a fresh start. When opened
 * with ACTION_VIEW, it loads the event named in the intent extra into the shared Events.ITEM. The
 * menu handler checks the database by name to decide whether the heart action saves or deletes,
 * then reschedules alarms. The toolbar logo goes back to the saved list for ACTION_VIEW launches
 * and otherwise just closes.
 */
package com.dalvotor.event.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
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

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Activity to display the details of a saved event
 *
 */
public class SavedEventDetailActivity extends AppCompatActivity {

    @SuppressWarnings("unused")
    private static final String TAG = "SavedEventDetailActivity";

    /**
     * A copy of Events.ITEM taken when the heart action runs.
     */
    private Events.event mItem;
    private EventDetailFragment mEventDetailFragment;

    /**
     * The fragment onCreate adds on a fresh start, or the one the fragment manager restores after
     * the activity is recreated.
     */
    private EventDetailFragment fragment;
    /**
     * Result of the last lookup by name; the delete branch reuses its first row for the id and
     * name.
     */
    private List<WishEventList> wel;

    private static String uri[];
    private String decodedURI = "";

    /**
     * Never filled in here, so the detail fragment always gets an empty bundle.
     */
    Bundle arguments = new Bundle();
    /**
     * Static, so it holds the action of the most recently created instance; the logo listener
     * reads it at click time.
     */
    static String action = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        Intent intent = getIntent();

        // Null when the launching intent has no action, as when SavedEventListActivity starts this
        // screen; every use checks for null.
        action = intent.getAction();

        // FETCH LOCAL CACHE IF NULL.
        if(WishEventList.evList == null) {
            // Loaded only while the static list is null, sorted by start_long ascending, so it is
            // read from the database at most once until something clears or reloads it.
            WishEventList.evList = WishEventList.find(WishEventList.class, null, null, null, "start_long ASC", null);
        }

        // CREATE MAP OF FETCHED RESULTS
        WishEventList.evMap = new HashMap<>();

        // The map is rebuilt on every creation, keyed by event name. If two saved events share a
        // name, the one later in the list, which is the one with the later start_long, overwrites
        // the earlier one.
        for (WishEventList event : WishEventList.evList) {
            WishEventList.evMap.put(event.getName(), event);
        }

        // BEGIN LOADING DETAILS
        if (savedInstanceState == null) {

            // Only on a fresh start, because after recreation the fragment manager restores the
            // existing fragment and adding another would stack a second copy.
            fragment = new EventDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.event_detail_container, fragment).commit();

        }

        mEventDetailFragment = (EventDetailFragment)  getSupportFragmentManager().findFragmentById(R.id.event_detail_container);
        if (savedInstanceState != null)
            fragment = mEventDetailFragment;


        Toolbar toolbar = (Toolbar) findViewById(R.id.detail_actionbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        RelativeLayout layout = (RelativeLayout) toolbar.findViewById(R.id.image_detail);

        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // For ACTION_VIEW launches the saved list is opened before this screen closes; any
                // other or missing action just closes it.
                if (action != null) {

                    if (action.equals(Intent.ACTION_VIEW)) {
                        Intent i = new Intent(SavedEventDetailActivity.this, SavedEventListActivity.class);
                        i.setAction(Intent.ACTION_VIEW);
                        startActivity(i);
                        finish();
                    } else {
                        finish();
                    }

                } else {

                    finish();

                }


            }
        });

        // RETRIEVE EVENT FROM DATABASE IF OPENED WITH ACTION_VIEW
        if (action != null) {

            if (action.equals(Intent.ACTION_VIEW)) {

                // If no saved row has this name, Events.ITEM keeps whatever it held before. If
                // several rows match, only the first is used.
                String name = intent.getStringExtra("name");

                List<WishEventList> wl = WishEventList.find(WishEventList.class, "name = ?", name);

                if (wl.size() > 0) {

                    Events.ITEM = new Events.event(wl.get(0));

                }
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();

        switch (id) {

            // Add or delete the event in the wish list
            case R.id.action_add_wishlist:

                if (fragment != null) {


                    mItem = Events.ITEM;

                    if (Events.ITEM != null) {

                        // FIND WITH "name" TO GET A LIST INSTEAD OF USING "findById"
                        wel = WishEventList.find(WishEventList.class, "name = ?", mItem.getName());

                        // Set to 0 when no saved row has this name and 1 when at least one does;
                        // the switch below saves on 0 and deletes on 1.
                        int isAdded = 0;

                        if (wel.size() == 0) {

                            isAdded = 0;

                        } else {

                            isAdded = 1;

                        }


                        switch (isAdded) {

                            case 0:


                                DateTimeFormatter formatter = DateTimeFormat
                                        .forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
                                        .withZoneUTC();

                                // The parse runs before the save, so a start string that does not
                                // match the pattern throws and nothing is stored.
                                DateTime utcTime = formatter.parseDateTime(Events.ITEM.getStartUTC());

                                WishEventList wishEvent = new WishEventList(Events.ITEM);

                                wishEvent.save();

                                WishEventList.evMap.put(wishEvent.getName(), wishEvent);
                                WishEventList.evList = WishEventList.find(WishEventList.class, null, null, null, "start_long ASC", null);

                                Toast.makeText(this, getResources().getString(R.string.event_storaged), Toast.LENGTH_LONG).show();

                                MixPanelUtil.trackLoved();

                                GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "SaveEvent", "Save", "SavedEventDetailActivity");

                                // Alarms are rescheduled after any change to the saved set, with
                                // the same 5000 argument in both branches.
                                SetAlarm.scheduleAlarms(this, 5000);

                                item.setIcon(R.drawable.ic_action_heart);
                                break;
                            case 1:

                                MixPanelUtil.trackUnloved();

                                GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "SaveEvent", "Cancel", "SavedEventDetailActivity");

                                // Deletes by the id of the first matching row, so other rows with
                                // the same name remain.
                                WishEventList.findById(WishEventList.class, Long.valueOf(wel.get(0).getId())).delete();

                                // The cache is updated after the delete: the map entry is removed
                                // by name and the list is reloaded in start_long order.
                                WishEventList.evMap.remove( wel.get(0).getName() );

                                WishEventList.evList = WishEventList.find(WishEventList.class, null, null, null, "start_long ASC", null);

                                SetAlarm.scheduleAlarms(this, 5000);

                                item.setIcon(R.drawable.ic_action_heart_outline);
                                break;

                        }

                    }

                }

                // Consumes the heart action without calling the superclass, whether or not
                // anything was changed.
                return true;

            case R.id.action_share:


                if (fragment != null) {

                    ShareEvent.onClick(fragment);

                }

                if (Events.ITEM != null) {
                    GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "Share", "Application", TAG);
                }


                break;

        }

        // Reached by the share action after its break and by any unhandled item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
