/*
 * Shows a list of events filtered by city or current position, search radius, start date and
 * category. In two-pane layouts it also shows the selected event's details beside the list.
 * onCreate sets up the toolbar, drawers, wishlist cache and saved settings, then either handles a
 * VIEW deep link or shows a rate/share prompt and a login redirect. The Google API client connects
 * in onStart, and onConnected works out the position and starts the first list load. Filter state
 * lives in static fields that other classes read through static getters, and the START flag makes
 * only one startup path do the first load. Filters applied in the right drawer are saved to the
 * "settings" preferences, and changes made by other screens while this one is paused are picked up
 * in onResume.
 */
package com.dalvotor.event.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dalvotor.event.AppController;
import com.dalvotor.event.R;
import com.dalvotor.event.connectivity.CheckNetwork;
import com.dalvotor.event.fragment.EventDetailFragment;
import com.dalvotor.event.fragment.EventListFragment;
import com.dalvotor.event.fragment.LeftDrawerFragment;
import com.dalvotor.event.fragment.RightDrawerFragment;
import com.dalvotor.event.model.Category;
import com.dalvotor.event.model.City;
import com.dalvotor.event.model.Events;
import com.dalvotor.event.model.LeftDrawerMenuItem;
import com.dalvotor.event.model.User;
import com.dalvotor.event.model.WishEventList;
import com.dalvotor.event.util.AppIndexingUtil;
import com.dalvotor.event.util.AppRate;
import com.dalvotor.event.util.AppShare;
import com.dalvotor.event.util.Callbacks;
import com.dalvotor.event.util.GA;
import com.dalvotor.event.util.MixPanelUtil;
import com.dalvotor.event.util.Navigator;
import com.dalvotor.event.util.SetAlarm;
import com.dalvotor.event.util.ShareEvent;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * An activity representing a list of Items. This activity has different
 * presentations for handset and tablet-size devices. On handsets, the activity
 * presents a list of items, which when touched, lead to a
 * {@link EventDetailActivity} representing item details. On tablets, the
 * activity presents the list of items and item details side-by-side using two
 * vertical panes.
 * <p/>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link EventListFragment} and the item details (if present) is a
 * {@link EventDetailFragment}.
 * <p/>
 * This activity also implements the required
 * {@link Callbacks} interface to listen for item selections.
 */
public class EventListActivity extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        Callbacks,
        RightDrawerFragment.RightNavigationDrawerCallbacks,
        LeftDrawerFragment.LeftNavigationDrawerCallbacks {

    private static final String TAG = "EventListActivity";
    /**
     * Current search centre, read by other classes through getLAT and getLON. It is overwritten
     * from preferences, the fused location provider, a deep-linked city or the right drawer. These
     * defaults match the fallback strings parsed from the "lat" and "lon" preferences elsewhere in
     * this class.
     */
    static public double LAT = 45.46;
    static public double LON = 9.17;
    static public String ARG_ITEM_CITY = "cityid";
    /**
     * Stays true until the first list load of the process. Each startup path (onCreate deep links,
     * onConnected, onConnectionFailed) checks it and clears it after calling populate, so later
     * reconnections do not reload the list. Being static, it is not reset when the activity is
     * recreated.
     */
    private static Boolean START = true;
    /**
     * Search radius passed to populate. It comes from the "raggioRicerca" preference, default 50,
     * or from the right drawer's distance.
     */
    private static double RADIUS;
    /**
     * Start-date choice rendered by changeSubtitle: 0 uses fromtoday, 1 fromtomorrow, 2
     * fromweekend and 3 fromdate followed by date. Any other value falls back to the fromtoday
     * label.
     */
    private static int WHEN;
    private static String CATEGORY = "*";
    private static String date = "";
    private static TextView mFilters;
    private static TextView mTitle;
    /**
     * Set by sharedPrefListner when a setting changes while this screen is paused. onResume
     * reloads the list when it is true and then clears it.
     */
    private static Boolean PREFERENCES = false;
    private static final int REQUEST_LOCATION = 2;
    /**
     * Guard for exiting with the back button. It becomes true on the first back press with no
     * drawer open and returns to false 2000 ms later, so only a second press within that window
     * finishes the activity.
     */
    private Boolean TAP_TO_CLOSE = false;
    /**
     * Whether or not the activity is in tablet container layout mode.
     */
    private boolean mTwoPane;
    private LocationManager lm = null;
    private Location mCurrentLocation;
    private DrawerLayout mDrawerLayout;
    private RightDrawerFragment mRightDrawerFragment;
    private LeftDrawerFragment mLeftDrawerFragment;
    private EventListFragment mEventListFragment;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    private List<WishEventList> wel;
    protected EventDetailFragment mEventDetailfragment;
    private Events.event mItem;
    private Activity activity;
    private List<LeftDrawerMenuItem> leftDrawerMenuItems;
    private ActionBarDrawerToggle mDrawerToggle;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Decides whether onStart begins app indexing. It is set to false for VIEW launches, whose
     * handlers start indexing themselves after loading, and for the login redirect. onStop sets it
     * back to true for the next start.
     */
    private Boolean onStartAppIndexinx = true;
    String action;
    /**
     * Copies city, coordinates and radius from the changed preferences into the static filter
     * fields and raises PREFERENCES. A missing key keeps the current value, because the current
     * value is passed as the default. Coordinates are stored as strings, so they are parsed with
     * Double.valueOf. It is registered only between onPause and onResume, so it records only
     * changes made while another screen is in front.
     */
    SharedPreferences.OnSharedPreferenceChangeListener sharedPrefListner = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            City.CURRENT_CITY = prefs.getString("city", City.CURRENT_CITY);
            LAT = Double.valueOf(prefs.getString("lat", "" + getLAT()));
            LON = Double.valueOf(prefs.getString("lon", "" + getLON()));
            RADIUS = prefs.getInt("raggioRicerca", 50);
            PREFERENCES = true;

            Log.i(TAG, "cambia: " + key);
        }
    };

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Sets up the analytics helper with the app tracker before the first event is sent on the
        // next line.
        GA.init(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER));
        GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER),
                "onCreate", "EventListActivity", "");
        // The LocationManager is fetched once and kept. onCreate uses it below to check whether
        // the GPS and network providers are enabled.
        if (lm == null) {
            lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        }

        setContentView(R.layout.activity_main);
        // Builds the client with the app-indexing and location APIs, using this activity for the
        // connection callbacks. It is only built here; connect happens in onStart or after a deep
        // link, and the result arrives in onConnected or onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApiIfAvailable(AppIndex.API).addApiIfAvailable(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(AppIndex.API).build();

            Toolbar toolbar = (Toolbar) findViewById(R.id.main_actionbar);
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // These toolbar views are kept in static fields that changeTitle and changeSubtitle
            // rewrite whenever the filters change.
            mFilters = (TextView) toolbar.findViewById(R.id.filter_exposed);
            mTitle = (TextView) toolbar.findViewById(R.id.title_text);
            //Marquee
            mFilters.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            mTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        Category.getServerCategories();

        // Get a handle to the Fragment by ID

        mEventListFragment = (EventListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.event_list);

        // Only the large-screen layout contains the detail container, so its presence turns on
        // two-pane mode. That mode then decides whether selections replace a fragment here or open
        // a separate detail activity, and whether app indexing runs.
        if (findViewById(R.id.event_detail_container) != null) {
            // The detail container view will be present only in the
            // large-screen layouts.
            // If this view is present, then the
            // activity should be in two-pane mode.
            mTwoPane = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        mLeftDrawerFragment = (LeftDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.nav_left_view);
        mRightDrawerFragment = (RightDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.nav_right_view);

        // Loads every saved wishlist event, ordered by start_long ascending, into a shared static
        // cache. It also builds a map keyed by event name; if two saved entries share a name, the
        // later one in that order replaces the earlier in the map.
        WishEventList.evList = WishEventList.find(WishEventList.class, null, null, null, "start_long ASC", null);

        WishEventList.evMap = new HashMap<>();
        for (WishEventList wishEveList : WishEventList.evList) {
            WishEventList.evMap.put(wishEveList.getName(), wishEveList);
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.containerMain);
        // Connects the toolbar's navigation icon to the drawer layout so that tapping it opens the
        // drawer. syncState sets the icon to match whether the drawer is open.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.a, R.string.share);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        if (sharedPref == null)
            sharedPref = getSharedPreferences("settings", Context.MODE_PRIVATE);

        // When a username is stored, asks the server about that user. On success, the first
        // left-drawer entry is replaced with the part of the email before the first "@". Errors
        // are ignored, so the drawer keeps its default first entry.
        if (sharedPref.getString("username", null) != null) {
            User.user_is_registered(sharedPref.getString("username", ""), new User.OnConnectionResponseListener<User.user>() {
                @Override
                public void onConnectionResponseSuccess(User.user response) {
                    if (User.USER.getUserName() != null) {
                        mLeftDrawerFragment.getLeftDrawerMenuItem().remove(0);
                        mLeftDrawerFragment.getLeftDrawerMenuItem().add(0, new LeftDrawerMenuItem(User.USER.getEmail().split("@")[0], R.drawable.profilo));
                        mLeftDrawerFragment.getLeftDrawerMenuItemAdapter().notifyDataSetChanged();
                    }
                }

                @Override
                public void onConnectionResponseError(VolleyError error) {

                }
            });
        }


        // Restores the saved radius and category, with defaults 50 and "*". changeTitle shows "*"
        // as the generic events title.
        RADIUS = sharedPref.getInt("raggioRicerca", 50);
        CATEGORY = sharedPref.getString("category", "*");

        Intent intent = getIntent();
        action = intent.getAction();
        Uri data = intent.getData();
        // The city and deep-link handling below runs only when the launching intent has an action.
        if (action != null) {
            String city = sharedPref.getString("city", null);
            //First time start
            if (city == null && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                City.CURRENT_CITY = "Milano";
            } else if (city == null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                City.CURRENT_CITY = getString(R.string.geo);
            } else if (city != null && START) {
                City.CURRENT_CITY = city;
                LAT = Double.valueOf(sharedPref.getString("lat", "45.46"));
                LON = Double.valueOf(sharedPref.getString("lon", "9.17"));
            }

            //Check from what link request come
            if (action.equals(Intent.ACTION_VIEW)) {
                onStartAppIndexinx = false;
                if (data != null) {
                    handlerUrl(data);
                } else if (intent.getStringExtra(ARG_ITEM_CITY) != null) {
                    final String cityName = intent.getStringExtra(ARG_ITEM_CITY);
                    City.getServerCities(cityName, new City.OnConnectionResponseListener<List<City.city>>() {
                        @Override
                        public void onConnectionResponseSuccess(List<City.city> response) {
                            for (City.city c : City.ITEMS) {
                                if (c.getCity().equalsIgnoreCase(cityName)) {
                                    Events.clearAll();
                                    START = false;
                                    mEventListFragment.setPage(1);
                                    City.CURRENT_CITY = c.getCity();
                                    LAT = c.getLat();
                                    LON = c.getLon();
                                    mEventListFragment.populate(getDate(), false, getRADIUS(), CATEGORY);
                                    mEventListFragment.getmRecyclerView().scrollToPosition(0);
                                    changeSubtitle();
                                    mGoogleApiClient.connect();
                                    AppIndex.AppIndexApi.start(mGoogleApiClient, AppIndexingUtil.getAction());
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onConnectionResponseError() {
                            // Failures show a short toast only when no internet connection is
                            // available. The toast is cancelled after 500 ms.
                            if (!CheckNetwork.isInternetAvailable(getBaseContext())) {
                                final Toast toast = Toast.makeText(getBaseContext(), getResources().getString(R.string.noInternetConnection), Toast.LENGTH_SHORT);
                                toast.show();
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        toast.cancel();
                                    }
                                }, 500);
                            }
                        }
                    });
                }
            } else {
                // nextInt(2) returns 0 or 1, so on a launch that is not a VIEW intent exactly one
                // of the rate or share prompt helpers is called, with equal odds.
                int randomInt = new Random().nextInt(2);
                switch (randomInt) {
                    case 0:
                        AppRate.app_launched(EventListActivity.this);
                        break;
                    case 1:
                        AppShare.app_launched(EventListActivity.this);
                        break;
                }

                // Without a stored username, the login screen is opened and indexing is skipped
                // for this start. A stored username keeps indexing on.
                if (sharedPref.getString("username", null) != null) {
                    onStartAppIndexinx = true;

                } else {
                    onStartAppIndexinx = false;
                    Navigator.openLoginActivity(EventListActivity.this);
                }
            }
        }
    }//Fine onCreate

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Handles the answer to the fine-location request made in checkPermissionLocation. Only a
        // single granted result updates the last known location and the static centre. The list is
        // not reloaded here, so the new centre is used by the next populate call.
        switch (requestCode) {
            case REQUEST_LOCATION: {
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mCurrentLocation = LocationServices.FusedLocationApi
                            .getLastLocation(mGoogleApiClient);
                    if (mCurrentLocation != null) {
                        LAT = mCurrentLocation.getLatitude();
                        LON = mCurrentLocation.getLongitude();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // If this starts a permission request, mCurrentLocation keeps its earlier value (null on a
        // fresh start), because the answer only arrives later in onRequestPermissionsResult. The
        // branches below then take the no-location path.
        checkPermissionLocation();

        // Keeps the shared "around me" city entry current. With a fix, it is created or moved to
        // the fix's coordinates; without a fix and with no existing entry, it is created without
        // coordinates. An existing entry is left unchanged when there is no fix.
        if(mCurrentLocation != null && City.aroundMe == null) {
            City.aroundMe = new City.city("0", getResources().getString(R.string.geo), mCurrentLocation.getLatitude(),
                    mCurrentLocation.getLongitude(), getResources().getString(R.string.geo), RADIUS, "");
        }else if(mCurrentLocation != null && City.aroundMe != null) {
            City.aroundMe.setLat(mCurrentLocation.getLatitude());
            City.aroundMe.setLon(mCurrentLocation.getLongitude());
        }else if(mCurrentLocation == null && City.aroundMe == null){
            City.aroundMe = new City.city("0", getResources().getString(R.string.geo), getResources().getString(R.string.geo), RADIUS);
        }

        /*
         Change current position
         */
        if (mCurrentLocation != null && START && City.CURRENT_CITY.equals(getString(R.string.geo))) {
            LAT = mCurrentLocation.getLatitude();
            LON = mCurrentLocation.getLongitude();
            changeSubtitle();
            mEventListFragment.populate(getDate(), false, RADIUS, CATEGORY);
            START = false;
        }else if (mCurrentLocation == null && START && City.CURRENT_CITY.equals(getString(R.string.geo))) {
            changeSubtitle();
            if (sharedPref == null)
                sharedPref = getSharedPreferences("settings", Context.MODE_PRIVATE);

            LAT = Double.valueOf(sharedPref.getString("lat", "45.46"));
            LON = Double.valueOf(sharedPref.getString("lon", "9.17"));
            mEventListFragment.populate(getDate(), false, RADIUS, CATEGORY);
            Toast.makeText(EventListActivity.this, getResources().getString(R.string.old_position), Toast.LENGTH_LONG).show();
            START = false;

        }else if (START) {
            mEventListFragment.populate(getDate(), false, RADIUS, CATEGORY);
            START = false;
        }
    }

    public void checkPermissionLocation(){
        // Before API 23, location permission is granted at install time, so the last location is
        // read directly. From API 23 on, it is read only if the permission is already granted;
        // otherwise a request with code REQUEST_LOCATION is started. Both rationale branches make
        // the same request. getLastLocation may return null when no fix is known.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            REQUEST_LOCATION);

                } else {

                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            REQUEST_LOCATION);

                    // REQUEST_LOCATION is an
                    // app-defined int constant. The callback method gets the
                    // result of the request.
                }
            }else{
                mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            }
        }else{

        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        /*
         If impossibile to find current position
          change current position to Milano
        */
        if (START) {
            City.CURRENT_CITY = "Milano";
            mEventListFragment.populate(getDate(), false, RADIUS, CATEGORY);
            START = false;
        }
    }

    @Override
    public void onRightNavigationDrawerItemSelected(View view) {
        selectRightItem();
    }

    @Override
    public void onLeftNavigationDrawerItemSelected(int position) {
        selectLeftItem(position);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Opening the overflow menu closes the left drawer and toggles the right (filter) drawer,
        // the same as the group toolbar action.
        if (mDrawerLayout.isDrawerOpen(Gravity.START))
            mDrawerLayout.closeDrawer(Gravity.START);
        if (!mDrawerLayout.isDrawerOpen(Gravity.END))
            mDrawerLayout.openDrawer(Gravity.END);
        else
            mDrawerLayout.closeDrawer(Gravity.END);
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The client is connected on every start and disconnected in onStop, so location and
        // indexing calls only work between those two points.
        mGoogleApiClient.connect();
        // App indexing is recorded only in single-pane mode and only when no deep link or login
        // redirect turned it off in onCreate. onStop ends it under the same two-pane condition.
        if (onStartAppIndexinx && !mTwoPane) {
            AppIndex.AppIndexApi.start(mGoogleApiClient, AppIndexingUtil.getAction());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preference listener is removed while this screen is in front. This screen's own
        // saves in selectRightItem therefore do not raise PREFERENCES and cause a second reload.
        sharedPref.unregisterOnSharedPreferenceChangeListener(sharedPrefListner);
        // Settings changed on another screen take effect here. The events are cleared and the page
        // reset to 1 before populate, so the list restarts from the first page. The first
        // left-drawer entry is then rebuilt: it shows the signed-in user's email prefix and pushes
        // the account to the server and analytics, or it shows the login label when there is no
        // user.
        if (PREFERENCES) {
            Events.clearAll();
            mEventListFragment.setPage(1);
            GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER),
                    "SaveSetting", "SaveSearchDistance", getRADIUS() + "KM");
            mEventListFragment.populate(getDate(), false, RADIUS, CATEGORY);
            PREFERENCES = false;
            if(User.USER != null){
                mLeftDrawerFragment.getLeftDrawerMenuItem().remove(0);
                mLeftDrawerFragment.getLeftDrawerMenuItem().add(0,
                        new LeftDrawerMenuItem(User.USER.getEmail().split("@")[0], R.drawable.profilo));
                mLeftDrawerFragment.getLeftDrawerMenuItemAdapter().notifyDataSetChanged();
                User.updateAccount(new User.OnConnectionResponseListener<String>() {
                    @Override
                    public void onConnectionResponseSuccess(String response) {
                        MixPanelUtil.setIdentify();
                        // Update the user properties on Mixpanel
                        MixPanelUtil.setUserProp(User.USER);

                    }

                    @Override
                    public void onConnectionResponseError(VolleyError error) {

                    }
                });
            }else {
                mLeftDrawerFragment.getLeftDrawerMenuItem().remove(0);
                mLeftDrawerFragment.getLeftDrawerMenuItem().add(0,
                        new LeftDrawerMenuItem(getResources().getString(R.string.login_with_email), R.drawable.profilo));
                mLeftDrawerFragment.getLeftDrawerMenuItemAdapter().notifyDataSetChanged();
            }
        }
        changeSubtitle();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mDrawerLayout.isDrawerOpen(Gravity.END))
            mDrawerLayout.closeDrawer(Gravity.END);
        if (mDrawerLayout.isDrawerOpen(Gravity.START))
            mDrawerLayout.closeDrawer(Gravity.START);
        // Registering here, paired with unregistering in onResume, limits the listener to changes
        // made while other screens are in front.
        sharedPref.registerOnSharedPreferenceChangeListener(sharedPrefListner);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onStop() {
        if (!mTwoPane) {
            AppIndex.AppIndexApi.end(mGoogleApiClient, AppIndexingUtil.getAction());
        }
        // Resetting the flag means the next onStart begins indexing again, even after a launch
        // that turned it off.
        onStartAppIndexinx = true;
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Check if drawer is open
     * If the drawer is open simply close,otherwise it will close the application
     */
    @Override
    public void onBackPressed() {
        // Check if drawer is open: if drawer is open simply close,otherwise it will close the application
        if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawer(Gravity.END);
        } else if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            // The first back press with both drawers closed only shows the exit toast and arms
            // TAP_TO_CLOSE. A second press within 2000 ms calls the default handler, which
            // finishes the activity.
            if (TAP_TO_CLOSE)
                super.onBackPressed();
            else {
                TAP_TO_CLOSE = true;
                Toast.makeText(this, getResources().getString(R.string.exit), Toast.LENGTH_SHORT).show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TAP_TO_CLOSE = false;
                    }
                }, 2000);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /* Inflate menu and add menu option to the actionbar */
        getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Toggles the wishlist state of the event in Events.ITEM, and only does so when a detail
        // fragment is shown. If no saved row has the event's name, a new row is saved; otherwise
        // the first match is deleted and the cache map and sorted list are refreshed. In both
        // cases the alarms are rescheduled with a 5000 ms argument and the heart icon is switched.
        if (item.getItemId() == R.id.action_add_wishlist) {
            if (mEventDetailfragment != null) {
                mItem = Events.ITEM;
                if (mItem != null) {
                    wel = WishEventList.find(WishEventList.class, "name = ?", mItem.getName());
                    if (wel.size() == 0) {

                        new WishEventList(mItem).save();
                        Toast.makeText(EventListActivity.this,
                                getResources().getString(R.string.event_storaged),
                                Toast.LENGTH_LONG).show();

                        GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER),
                                "SaveEvent", "Save", "EventListActivity");
                        SetAlarm.scheduleAlarms(EventListActivity.this, 5000L);
                        item.setIcon(R.drawable.ic_action_heart);
                    } else {
                        GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER),
                                "SaveEvent", "Cancel", "EventListActivity");

                        WishEventList.findById(WishEventList.class, wel.get(0).getId()).delete();
                        WishEventList.evMap.remove(wel.get(0).getName());
                        WishEventList.evList = WishEventList.find(WishEventList.class, null, null,
                                null, "start_long ASC", null);

                        SetAlarm.scheduleAlarms(EventListActivity.this, 5000L);
                        item.setIcon(R.drawable.ic_action_heart_outline);
                    }
                }
            }
            return true;
        } else if (item.getItemId() == R.id.group) {
            //open/close the navigation drawer
            if (mDrawerLayout.isDrawerOpen(Gravity.START))
                mDrawerLayout.closeDrawer(Gravity.START);
            // Same drawer handling as onMenuOpened: the left drawer is closed and the right drawer
            // is toggled.
            if (!mDrawerLayout.isDrawerOpen(Gravity.END))
                mDrawerLayout.openDrawer(Gravity.END);
            else
                mDrawerLayout.closeDrawer(Gravity.END);
            return true;
        } else if (item.getItemId() == R.id.action_share) {
            // Sharing works on the current detail fragment, which is only set in two-pane mode.
            ShareEvent.onClick(mEventDetailfragment);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Callback method from {@link Callbacks} indicating that
     * the item with the given ID was selected.
     */
    @Override
    public void onItemSelected(String id) {
        // The id argument is not read. In two-pane mode, a new detail fragment with empty
        // arguments replaces the container. The transaction is posted to run on a later pass of
        // the main loop, and commitAllowingStateLoss avoids an exception if the state has already
        // been saved. In single-pane mode, the detail activity is opened instead.
        if (mTwoPane) {
            // In two-pane mode, show the detail view in this activity by
            // adding or replacing the detail fragment using a
            // fragment transaction.
            Bundle arguments = new Bundle();
            mEventDetailfragment = new EventDetailFragment();
            mEventDetailfragment.setArguments(arguments);

            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_container, mEventDetailfragment).commitAllowingStateLoss();
                }
            });


        } else {
            // In single-pane mode, simply start the detail activity
            // for the selected item ID.
            Navigator.openEventDetailActivity(this);
        }
    }

    private void handlerUrl(Uri uri) {
        // The path is split into segments after its leading slash is dropped. For example,
        // "/x/y/z" becomes ["x","y","z"]. An empty path "/" gives one empty segment, which matches
        // none of the branches below.
        final String paths[] = uri.getPath().replaceFirst("/", "").split("/");
        String date = uri.getQueryParameter("date");
        String selectedRadius = uri.getQueryParameter("radius");
        final String order = uri.getQueryParameter("order");
        String page = uri.getQueryParameter("page");

        if (paths.length < 1) {
            return;
        } else {
            //Block the possibility to close application during the filter operation
            TAP_TO_CLOSE = false;
            // Paths with three or four segments name an event. The last segment is sent to the
            // server, and the progress bar is shown while loading and hidden on either outcome.
            // The try blocks cover the fragment having no view yet.
            if (paths.length == 3 || paths.length == 4) {
                //Load event from servers
                try {
                    mEventListFragment.getView().findViewById(R.id.dowloadProgressBar).setVisibility(View.VISIBLE);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                Events.getServerEvent(paths[paths.length - 1], new Events.OnConnectionResponseListener<Events.event>() {
                    @Override
                    public void onConnectionResponseSuccess(Events.event response) {
                        try {
                            mEventListFragment.getView().findViewById(R.id.dowloadProgressBar).setVisibility(View.GONE);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        // In two-pane mode the detail fragment is shown here. In single-pane mode
                        // the detail activity is opened with the second-to-last segment as its
                        // "city" extra, and this activity finishes so that back does not return to
                        // the list. For "/x/y/z" that extra is "y".
                        if (mTwoPane) {
                            // In two-pane mode, show the detail view in this activity by
                            // adding or replacing the detail fragment using a
                            // fragment transaction.
                            Bundle arguments = new Bundle();
                            mEventDetailfragment = new EventDetailFragment();
                            mEventDetailfragment.setArguments(arguments);
                            getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_container, mEventDetailfragment).commit();
                        } else {
                            // In single-pane mode, simply start the detail activity
                            // for the selected item ID.
                            Intent detailIntent = new Intent(EventListActivity.this, EventDetailActivity.class);
                            detailIntent.setAction(Intent.ACTION_VIEW);
                            detailIntent.putExtra("city", paths[(paths.length - 2)]);
                            startActivity(detailIntent);
                            finish();
                        }
                    }

                    @Override
                    public void onConnectionResponseError(VolleyError error) {
                        try {
                            mEventListFragment.getView().findViewById(R.id.dowloadProgressBar).setVisibility(View.GONE);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (paths.length == 2) {
                //load city
                if (date != null) {
                    EventListActivity.date = date;
                    setWHEN(3);
                } else {
                    setWHEN(0);
                    EventListActivity.date = "";
                }
                // Loading works as for the city extra in onCreate, except that populate receives
                // the radius of the city entry rather than RADIUS.
                City.getServerCities(paths[1], new City.OnConnectionResponseListener<List<City.city>>() {
                    @Override
                    public void onConnectionResponseSuccess(List<City.city> response) {
                        for (City.city c : City.ITEMS) {
                            if (c.getCity().equalsIgnoreCase(paths[1])) {
                                Events.clearAll();
                                START = false;
                                mEventListFragment.setPage(1);
                                City.CURRENT_CITY = c.getCity();
                                LAT = c.getLat();
                                LON = c.getLon();
                                mEventListFragment.populate(getDate(), false, c.getRadius(), CATEGORY);
                                mEventListFragment.getmRecyclerView().scrollToPosition(0);
                                changeSubtitle();
                                mGoogleApiClient.connect();
                                AppIndex.AppIndexApi.start(mGoogleApiClient, AppIndexingUtil.getAction());
                                break;
                            }
                        }
                    }

                    @Override
                    public void onConnectionResponseError() {
                        if (!CheckNetwork.isInternetAvailable(getBaseContext())) {
                            final Toast toast = Toast.makeText(getBaseContext(), getResources().getString(R.string.noInternetConnection), Toast.LENGTH_SHORT);
                            toast.show();
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    toast.cancel();
                                }
                            }, 500);
                        }
                    }
                });

            } else if (paths.length == 1 && paths[0].equals("index")) {
                mGoogleApiClient.connect();
                AppIndex.AppIndexApi.start(mGoogleApiClient, AppIndexingUtil.getAction());
            }
        }
    }

    /**
     * Builds the left-drawer entries in a fixed order. selectLeftItem dispatches on the same
     * positions 0 to 4, and position 0 is the entry that other code replaces with the user's
     * label. Changing the order requires changing both places.
     */
    public List<LeftDrawerMenuItem> createLeftDrawerMenuItems() {
        leftDrawerMenuItems = new ArrayList<>();
        leftDrawerMenuItems.add(new LeftDrawerMenuItem(getResources().getString(R.string.login_with_email), R.drawable.profilo));
        leftDrawerMenuItems.add(new LeftDrawerMenuItem(getResources().getString(R.string.events_saved_text), R.drawable.eventi_salvati));
        leftDrawerMenuItems.add(new LeftDrawerMenuItem(getResources().getString(R.string.sponsor), R.drawable.promuovi_arancione));
        leftDrawerMenuItems.add(new LeftDrawerMenuItem(getResources().getString(R.string.share_eventa), R.drawable.invita));
        leftDrawerMenuItems.add(new LeftDrawerMenuItem(getResources().getString(R.string.info), R.drawable.informazioni));
        return leftDrawerMenuItems;
    }


    /*********************************************************************************************
     * ACTIONBAR
     ********************************************************************************************/

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void changeTitle(String category) {
        // Maps a category key to its title. Unknown keys, like "*", get the generic events title.
        switch (category) {
            case "*":
                mTitle.setText(getResources().getString(R.string.title_events));
                break;
            case "concerti":
                mTitle.setText(getResources().getString(R.string.title_concerts));
                break;
            case "nightlife":
                mTitle.setText(getResources().getString(R.string.title_nightlife_events));
                break;
            case "food":
                mTitle.setText(getResources().getString(R.string.title_food_events));
                break;
            case "corsi":
                mTitle.setText(getResources().getString(R.string.title_courses));
                break;
            case "bambini":
                mTitle.setText(getResources().getString(R.string.title_kid_events));
                break;
            case "cultura":
                mTitle.setText(getResources().getString(R.string.title_cultural_events));
                break;
            case "sport":
                mTitle.setText(getResources().getString(R.string.title_sport_events));
                break;
            default:
                mTitle.setText(getResources().getString(R.string.title_events));
                break;
        }
        //Marquee
        mTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A marquee scrolls only on a single-line view that is selected. With the repeat limit set
        // to 1 it scrolls once.
        mTitle.setSingleLine(true);
        mTitle.setMarqueeRepeatLimit(1);
        mTitle.setSelected(true);

        // setAllCaps exists only from API 14. Older devices upper-case the text itself instead,
        // which must happen after the text has been set.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mTitle.setAllCaps(true);
        } else {
            mTitle.setText(mTitle.getText().toString().toUpperCase());
        }
    }

    /**
     * Builds the filter line as the location part followed by the WHEN label. In geo mode the
     * location part is the geo string alone; otherwise it is the "a" string plus the city name.
     * For example, city C with WHEN 3 and date D gives "a C fromdate D" in those resources,
     * upper-cased.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void changeSubtitle() {
        String filtersString;
        if (City.CURRENT_CITY.equals(getResources().getString(R.string.geo))) {
            filtersString = getResources().getString(R.string.geo);
        } else {
            filtersString = getResources().getString(R.string.a) + " " + City.CURRENT_CITY;
        }
        switch (getWHEN()) {
            case 1:
                mFilters.setText(filtersString + " " + getResources().getString(R.string.fromtomorrow));
                break;
            case 2:
                mFilters.setText(filtersString + " " + getResources().getString(R.string.fromweekend));
                break;
            case 3:
                mFilters.setText(filtersString + " " + getResources().getString(R.string.fromdate) + " " +
                        getDate());
                break;
            case 0:
                mFilters.setText(filtersString + " " + getResources().getString(R.string.fromtoday));
                break;
            default:
                mFilters.setText(filtersString + " " + getResources().getString(R.string.fromtoday));
                break;
        }
        //Marquee
        mFilters.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mFilters.setSingleLine(true);
        mFilters.setMarqueeRepeatLimit(1);
        mFilters.setSelected(true);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mFilters.setAllCaps(true);
        } else {
            mFilters.setText(mFilters.getText().toString().toUpperCase());
        }
    }

    /**
     * Applies the right drawer's filters. Position, radius, WHEN, date and category are copied
     * into the static fields, the events are cleared and the page reset to 1, and the title and
     * subtitle are redrawn. City, coordinates and distance are saved before reloading, and the
     * drawer is then closed. The coordinates are saved as strings so that onCreate and the
     * listener can parse them. The try block tolerates a list that has no adapter yet.
     */
    private void selectRightItem() {
        LAT = mRightDrawerFragment.getLat();
        LON = mRightDrawerFragment.getLon();
        RADIUS = mRightDrawerFragment.getDistance();
        WHEN = mRightDrawerFragment.getWhen();
        date = RightDrawerFragment.getDate();
        mEventListFragment.getmRecyclerView().scrollToPosition(0);
        Events.clearAll();
        try {
            mEventListFragment.getmRecyclerView().getAdapter().notifyDataSetChanged();
        } catch (NullPointerException npe) {

        }
        mEventListFragment.setPage(1);
        setCATEGORY(mRightDrawerFragment.getCategory());
        changeTitle(getCATEGORY());
        changeSubtitle();
        editor = sharedPref.edit();
        editor.putString("city", City.CURRENT_CITY);
        editor.putString("lat", "" + getLAT());
        editor.putString("lon", "" + getLON());
        editor.putInt("raggioRicerca", mRightDrawerFragment.getDistance());
        editor.apply();
        mEventListFragment.populate(RightDrawerFragment.getDate(), false, getRADIUS(), getCATEGORY());
        mDrawerLayout.closeDrawer(Gravity.END);
    }

    /**
     * Opens the screen for the tapped left-drawer entry, using the positions built by
     * createLeftDrawerMenuItems. Any other position only closes the drawer.
     */
    private void selectLeftItem(int position) {
        switch (position) {
            case 0:
                Navigator.openProfileOrLogin(activity);
                break;
            case 1:
                Navigator.openSavedEventListActivity(activity);
                break;
            case 2:
                Navigator.openSponsorPage(activity);
                break;
            case 3:
                Navigator.openFbInvite(activity);
                break;
            case 4:
                Navigator.openContactActivity(activity);
                break;
        }
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    public GoogleApiClient getmGoogleApiClient() {
        return mGoogleApiClient;
    }

    /**
     * Static getters let fragments and other classes read the shared filter state without a
     * reference to this activity.
     */
    public static double getLAT() {
        return LAT;
    }

    public static double getLON() {
        return LON;
    }

    public static double getRADIUS() {
        return RADIUS;
    }

    public static Boolean getSTART() {
        return START;
    }

    private void setWHEN(int when) {
        WHEN = when;
    }

    public int getWHEN() {
        return WHEN;
    }

    public static String getDate() {
        return date;
    }

    public LocationManager getLm() {
        return lm;
    }

    public static String getCATEGORY() {
        return CATEGORY;
    }

    public static void setCATEGORY(String cat) {
        CATEGORY = cat;
    }
}
