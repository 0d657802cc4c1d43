/*
 * Lists saved events and, when the layout has a detail container, shows the selected event beside
 * the list. onCreate detects this two-pane mode from the container and forces landscape.
 * onItemSelected, the Callbacks hook, loads the chosen event from the static name map into
 * Events.ITEM, then either swaps in a new detail fragment or starts SavedEventDetailActivity. Menu
 * actions toggle the current event in the stored wish list, clear all saved events after
 * confirmation, or share. After each change, alarms are rescheduled and the static cache, list
 * adapter, detail pane and clear-all menu item are brought back in step.
 */
package com.dalvotor.event.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvotor.event.AppController;
import com.dalvotor.event.R;
import com.dalvotor.event.fragment.EventDetailFragment;
import com.dalvotor.event.fragment.SavedEventListFragment;
import com.dalvotor.event.model.Events;
import com.dalvotor.event.model.WishEventList;
import com.dalvotor.event.util.Callbacks;
import com.dalvotor.event.util.GA;
import com.dalvotor.event.util.SetAlarm;
import com.dalvotor.event.util.ShareEvent;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * An activity representing a list of Events. This activity has different
 * presentation for handset and tablet-size devices. On handsets, the activity
 * presents a list of items, which when touched, lead to a {@link SavedEventDetailActivity}
 * representing detail event. On tablets, the activity presents the list of items and
 * item details side-by-side using two vertical panes. The activity makes
 * heavy use of fragments. The list of items is a {@link SavedEventListFragment}
 * and the item details (if present) is a {@link EventDetailFragment}.
 * <p/>
 * This activity also implements the required {@link Callbacks} interface.
 */
public class SavedEventListActivity extends AppCompatActivity implements Callbacks {

    @SuppressWarnings("unused")
    private static final String TAG = "SavedEventListActivity" ;

    /**
     * A copy of Events.ITEM whose name is used to find matching saved rows.
     */
    private Events.event mItem;

    /**
     * True only when the layout contains event_detail_container; it decides whether a selection
     * replaces the pane or opens a new activity.
     */
    private boolean mTwoPane;
    /**
     * Assigned only in two-pane mode, at startup, on each selection and after a delete. In
     * single-pane mode it stays null, so the heart action does nothing there.
     */
    protected EventDetailFragment mEventDetailfragment;
    private SavedEventListFragment mSavedEventListFragment;

    private List<WishEventList> wel;

    private SearchView searchView;
    /**
     * Kept from onCreateOptionsMenu so later handlers can hide the clear-all item at index 0; the
     * menu is created before any item can be chosen, so it is set by then.
     */
    Menu menu;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_saved_events);

        mSavedEventListFragment = (SavedEventListFragment)
                getSupportFragmentManager().findFragmentById(R.id.saved_events_list);

        if ( this.findViewById(R.id.event_detail_container) != null) {
            mTwoPane = true;
            this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // Null until a detail fragment is in the container, so the heart action is ignored
            // until an item has been selected.
            mEventDetailfragment = (EventDetailFragment) getSupportFragmentManager().findFragmentById(R.id.event_detail_container);
        }


        Toolbar toolbar = (Toolbar) findViewById(R.id.saved_events_actionbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //Adding click event to title logo

        ((RelativeLayout)toolbar.findViewById(R.id.imageView6)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With an intent action, go back to the events list; otherwise just close
                if (SavedEventListActivity.this.getIntent().getAction() != null) {

                    // Goes back to the main events list with an explicit ACTION_MAIN before
                    // closing.
                    Intent i = new Intent(SavedEventListActivity.this, EventListActivity.class);
                    i.setAction(Intent.ACTION_MAIN);
                    startActivity(i);
                    finish();

                } else {

                    finish();

                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.menu = menu;

        getMenuInflater().inflate(R.menu.saved_events_actions, menu);
        // The clear-all item at index 0 is shown only when at least one saved event exists;
        // otherwise its visibility stays as the menu resource declares.
        if (WishEventList.listAll(WishEventList.class).size()>0) {
            menu.getItem(0).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();

        switch (id) {

            // Add or delete an Event to WishList
            case R.id.action_add_wishlist:

                if (mEventDetailfragment != null) {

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

                                // Unlike the delete branch, this one leaves the static list, the
                                // map and the list adapter as they were.
                                wishEvent.save();

                                Toast.makeText(this, getResources().getString(R.string.event_storaged), Toast.LENGTH_LONG).show();

                                GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "SaveEvent", "Save", TAG);

                                SetAlarm.scheduleAlarms(this, 5000);

                                item.setIcon(R.drawable.ic_action_heart);
                                break;
                            case 1:

                                GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "SaveEvent", "Cancel", TAG);

                                // Deletes by the id of the first matching row, so other rows with
                                // the same name remain.
                                WishEventList.findById(WishEventList.class, Long.valueOf(wel.get(0).getId())).delete();

                                WishEventList.evMap.remove( wel.get(0).getName() );

                                // The map entry is removed by name and the list is reloaded in
                                // start_long order before the adapter and the pane are updated
                                // from it.
                                WishEventList.evList = WishEventList.find(WishEventList.class, null, null, null, "start_long ASC", null);

                                SetAlarm.scheduleAlarms(this, 5000);

                                item.setIcon(R.drawable.ic_action_heart_outline);

                                // The list's RecyclerView adapter is told its data changed, after
                                // the reload.
                                mSavedEventListFragment.getmRecyclerView().getAdapter().notifyDataSetChanged();

                                // PASS EVENT TO FRAGMENT

                                try {

                                    // The detail pane moves to the earliest remaining saved event,
                                    // at index 0 of the start_long list. If the deleted event was
                                    // the only one, the list is empty, get(0) throws, and the
                                    // catch hides the pane and the clear-all item instead.
                                    Events.ITEM = new Events.event(WishEventList.evList.get(0));

                                    mEventDetailfragment = new EventDetailFragment();

                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.event_detail_container, mEventDetailfragment)
                                            .commit();

                                } catch (Exception e) {

                                    // Hides the old fragment reference, because the new fragment
                                    // is never created when get(0) fails.
                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .hide(mEventDetailfragment)
                                            .commit();

                                    // IF NO EVENTS WE DON'T NEED TO DELETE ALL EVENT BUTTON
                                    menu.getItem(0).setVisible(false);

                                }

                        break;

                        }

                    }

                }

                // Consumes the heart action without calling the superclass, even when no detail
                // pane exists.
                return true;

            // CANCEL ALL EVENTS
            case R.id.cancel_events:

                AlertDialog.Builder builder = new AlertDialog.Builder(SavedEventListActivity.this);

                builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        WishEventList.listAll(WishEventList.class);

                        // Rows are deleted from the database before WishEventList.clearAll runs
                        // and the list fragment's array adapter is notified, so the refresh comes
                        // after both.
                        WishEventList.deleteAll(WishEventList.class);

                        WishEventList.clearAll();

                        mSavedEventListFragment.getArrayAdapter().notifyDataSetChanged();

                        GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "SaveEvent", "CancelAllEvents", "");

                        // Reschedules alarms now that no saved events remain.
                        SetAlarm.scheduleAlarms(SavedEventListActivity.this, 5000);

                        // With no saved events left, clear-all is hidden until the menu is created
                        // again.
                        menu.getItem(0).setVisible(false);

                        // Only two-pane layouts have a detail pane to hide.
                        if (mEventDetailfragment != null) {
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .hide(mEventDetailfragment)
                                    .commit();
                        }
                    }
                });

                // The No button only closes the dialog and leaves everything unchanged.
                builder.setNegativeButton( getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel Button selection action
                    }
                });

                final AlertDialog dialog = builder.create();
                dialog.setTitle( getResources().getString(R.string.cancel_all_events));
                dialog.show();

                return true;

            case R.id.action_share:

                // In single-pane mode mEventDetailfragment is null, and that null is what gets
                // passed here.
                if (Events.ITEM != null) {

                    ShareEvent.onClick( mEventDetailfragment );

                }

                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    // When a list item is selected then display in other fragment details
    @Override
    public void onItemSelected(String item) {

        // An item equal to "-" is ignored; any other value is used as a key into
        // WishEventList.evMap.
        if (!item.equals("-")) {

            if (mTwoPane) {

                // In two-pane mode, show the detail view in this activity by
                // adding or replacing the detail fragment using a
                // fragment transaction.

                Bundle arguments = new Bundle();

                // Events.ITEM is set before the new fragment is created and committed.
                Events.ITEM = new Events.event(WishEventList.evMap.get(item));

                mEventDetailfragment = new EventDetailFragment();

                // The bundle is empty; the event is passed only through Events.ITEM.
                mEventDetailfragment.setArguments(arguments);

                final Handler handler = new Handler();
                // Posted so the replace runs on a later pass of the main loop.
                // commitAllowingStateLoss lets it commit even if the activity's state has already
                // been saved by then.
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.event_detail_container, mEventDetailfragment)
                            .commitAllowingStateLoss();

                    }

                });


            } else {

                // In single-pane mode, simply start the detail activity
                // for the selected item ID.

                Intent detailIntent = new Intent(this, SavedEventDetailActivity.class);

                // The event travels through the static Events.ITEM. The intent has no action, so
                // the detail screen's logo just closes it and returns here.
                Events.ITEM = new Events.event(WishEventList.evMap.get(item));

                startActivity(detailIntent);

            }

        }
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
    protected void onStart() {
        super.onStart();
        // Do nothing

    }

}
