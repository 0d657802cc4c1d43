/*
 * Builds a right-hand filter drawer for an event list: onCreate loads the search radius, unit,
 * city and coordinates from the "settings" preferences, and onCreateView then wires collapsible
 * sections for radius, date and category, plus a city SearchView. Picks are kept in fields. The
 * date, category and query fields are static, so getDate and getQuery can be read without an
 * instance. The apply button closes the drawer, if one is set, and passes its view to the host
 * through RightNavigationDrawerCallbacks. The host must implement that interface and must be an
 * EventListActivity, because initSeekBar and initSearchView cast it. City suggestions come from
 * City's shared ITEMS list, and the "around me" entry is inserted at position 0.
 */
package com.dalvotor.event.fragment;

import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dalvotor.event.R;
import com.dalvotor.event.activity.EventListActivity;
import com.dalvotor.event.adapter.CityAdapter;
import com.dalvotor.event.connectivity.CheckNetwork;
import com.dalvotor.event.model.City;
import com.dalvotor.event.util.DateUtil;
import com.dalvotor.event.view.FontButton;
import com.dalvotor.event.view.FontTextView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class RightDrawerFragment extends Fragment {

    /**
     * Editor for the "settings" preferences; it is static, so every instance shares it, and each
     * onCreate reassigns it.
     */
    static SharedPreferences.Editor editor;
    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Selected category key; "*" stands for all categories and is also the fallback in
     * setCategoryFilter. It is static, so the pick survives a new fragment instance in the same
     * process.
     */
    private static String category = "*";
    /**
     * Date filter text. Empty means today; tomorrow and weekend use zero-padded dd/MM/yyyy, and a
     * custom pick uses unpadded day/month/year (dayOfMonth 5 and monthOfYear 2 give "5/3/"
     * followed by the year).
     */
    private static String date = "";
    /**
     * City name shown in the search field; seeded from the "city" preference and restored whenever
     * a city lookup or location request does not complete.
     */
    private static String query;

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private RightNavigationDrawerCallbacks mCallbacks;
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    /**
     * Written to the saved state under STATE_SELECTED_POSITION.
     */
    private int mCurrentSelectedPosition = 0;
    private boolean mFromSavedInstanceState;
    private SharedPreferences sharedPref;
    /**
     * Coordinates of the chosen place; seeded from preferences and replaced by the submit and
     * suggestion handlers of the search view.
     */
    private Double lat, lon;
    /**
     * Search radius, one more than the seek bar progress, so a bar at 0 means 1; the initial value
     * is the "raggioRicerca" preference, default 50.
     */
    private int distance;
    private SeekBar seekBar;
    private String um;
    private String distText;
    /**
     * Date choice code set by setDateFilter: 0 today, 1 tomorrow, 2 weekend, 3 custom date.
     */
    private int when;
    private View mFragmentContainerView;
    LocalDate localDate;
    DateTimeFormatter formatter;
    /**
     * Set while the submit handler writes a city into the field, so the onQueryTextChange fired by
     * that setQuery does not start a server lookup for it.
     */
    Boolean loadingCities = false;

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public int getWhen() {
        return when;
    }

    public void setWhen(int when) {
        this.when = when;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDistText() {
        return distText;
    }

    public void setDistText(String distText) {
        this.distText = distText;
    }


    public static String getDate() {
        return date;
    }

    public String getUM() {
        return um;
    }

    public void setUM(String um) {
        this.um = um;
    }

    public RightDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, which needs distance, unit and query already set for the seek
        // bar label and the search field text.
        super.onCreate(savedInstanceState);

        sharedPref = getActivity().getSharedPreferences(
                "settings", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        setDistance(sharedPref.getInt("raggioRicerca", 50));
        setUM(sharedPref.getString("unitaMisura", "KM"));
        setQuery(sharedPref.getString("city", "Milano"));
        // Coordinates are stored as strings; a stored value that is not a number makes
        // Double.parseDouble throw here.
        setLat(Double.parseDouble(sharedPref.getString("lat", "45.46")));
        setLon(Double.parseDouble(sharedPref.getString("lon", "9.17")));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.right_fragment_drawer, container, false);

        FontButton filterSetButton = (FontButton) view.findViewById(R.id.filter_set);

        final LinearLayout dateContainer = (LinearLayout) view.findViewById(R.id.container_date);
        final LinearLayout categoryContainer = (LinearLayout) view.findViewById(R.id.container_categories);
        final LinearLayout seekBarContainer = (LinearLayout) view.findViewById(R.id.container_seekbar);

        // The seek bar and search view are set up before the section listeners; both helpers cast
        // the host to EventListActivity.
        seekBar = initSeekBar((EventListActivity) getActivity(), view);
        initSearchView((EventListActivity) getActivity(), view);

        // Each date entry gets its own listener; the switch inside setDateFilter picks the
        // behaviour by the id passed here.
        this.setDateFilter(view, R.id.nav_today, dateContainer);
        this.setDateFilter(view, R.id.nav_tomorrow, dateContainer);
        this.setDateFilter(view, R.id.nav_weekend, dateContainer);
        this.setDateFilter(view, R.id.nav_date_custom, dateContainer);

        this.setCategoryFilter(view, R.id.nav_all_categories, categoryContainer);
        this.setCategoryFilter(view, R.id.nav_concerts, categoryContainer);
        this.setCategoryFilter(view, R.id.nav_courses, categoryContainer);
        this.setCategoryFilter(view, R.id.nav_sport, categoryContainer);
        this.setCategoryFilter(view, R.id.nav_kids, categoryContainer);
        this.setCategoryFilter(view, R.id.nav_culture, categoryContainer);
        this.setCategoryFilter(view, R.id.nav_nightlife, categoryContainer);
        this.setCategoryFilter(view, R.id.nav_food_wine, categoryContainer);


        // Tapping a section header shows or hides the matching container; date and category
        // containers also close themselves after a pick.
        this.initOnClickListenerHide(view, R.id.filter_radius_string, seekBarContainer);
        this.initOnClickListenerHide(view, R.id.filter_date_string, dateContainer);
        this.initOnClickListenerHide(view, R.id.filter_categories_string, categoryContainer);
        this.initOnClickListner(view, R.id.filter_set);

        return view;
    }

    /**
     * Toggles between VISIBLE and GONE; any state other than GONE, INVISIBLE included, becomes
     * GONE.
     */
    private void initOnClickListenerHide(View view, int id, final LinearLayout container) {
        FrameLayout header = (FrameLayout) view.findViewById(id);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (container.getVisibility() == View.GONE) {
                    container.setVisibility(View.VISIBLE);
                } else {
                    container.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Today's date is read again on every tap, so the result follows the current day even if the
     * drawer stays open past midnight.
     */
    private void setDateFilter(final View view, final int id, final LinearLayout container) {

        FontTextView dateView = (FontTextView) view.findViewById(id);
        // Label in the date header that shows the chosen date or its name.
        final FontTextView filter_date_textview = (FontTextView) view.findViewById(R.id.date_valor_drawer);

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localDate = new LocalDate();
                formatter = DateTimeFormat.forPattern("dd/MM/yyyy");
                switch (id) {
                    case R.id.nav_today:
                        setWhen(0);
                        filter_date_textview.setText(getResources().getText(R.string.today));
                        date = "";
                        container.setVisibility(View.GONE);
                        break;
                    case R.id.nav_tomorrow:
                        setWhen(1);
                        filter_date_textview.setText(getResources().getText(R.string.tomorrow));
                        LocalDate tomorrow = localDate.plusDays(1);
                        date = formatter.print(tomorrow);
                        container.setVisibility(View.GONE);
                        break;
                    case R.id.nav_weekend:
                        setWhen(2);
                        filter_date_textview.setText(getResources().getText(R.string.weekend));
                        // Stores the day that DateUtil.calcNextFriday returns for today;
                        // plusDays(0) leaves it unchanged.
                        LocalDate weekend = DateUtil.calcNextFriday(localDate).plusDays(0);
                        date = formatter.print(weekend);
                        container.setVisibility(View.GONE);
                        break;
                    case R.id.nav_date_custom:
                        // The picker opens on the device's current date; when, date and the label
                        // change only in onDateSet, so cancelling keeps the previous filter and
                        // leaves the container open.
                        Calendar c = Calendar.getInstance();
                        int year = c.get(Calendar.YEAR);
                        int month = c.get(Calendar.MONTH);
                        int day = c.get(Calendar.DAY_OF_MONTH);
                        DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                setWhen(3);
                                // DatePicker months are zero-based, hence the +1; no zero padding
                                // is applied, unlike the formatter path.
                                date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                                filter_date_textview.setText(date);
                                container.setVisibility(View.GONE);
                            }
                        }, year, month, day);
                        dpd.show();

                }
            }
        });
    }

    /**
     * Maps each category view id to a label and a fixed key ("concerti", "corsi" and so on); an id
     * with no case falls back to the all-categories "*".
     */
    private void setCategoryFilter(View view, final int id, final LinearLayout container) {
        FontTextView categoryView = (FontTextView) view.findViewById(id);
        final FontTextView categoryLabel = (FontTextView) view.findViewById(R.id.categories_valor_drawer);
        categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localDate = new LocalDate();
                formatter = DateTimeFormat.forPattern("dd/m/yyyy");
                switch (id) {
                    case R.id.nav_all_categories:
                        categoryLabel.setText(getResources().getText(R.string.all));
                        setCategory("*");
                        break;
                    case R.id.nav_concerts:
                        categoryLabel.setText(getResources().getText(R.string.concerts));
                        setCategory("concerti");
                        break;
                    case R.id.nav_courses:
                        categoryLabel.setText(getResources().getText(R.string.courses));
                        setCategory("corsi");
                        break;
                    case R.id.nav_sport:
                        categoryLabel.setText(getResources().getText(R.string.sport));
                        setCategory("sport");
                        break;
                    case R.id.nav_kids:
                        categoryLabel.setText(getResources().getText(R.string.kids));
                        setCategory("bambini");
                        break;
                    case R.id.nav_culture:
                        categoryLabel.setText(getResources().getText(R.string.culture));
                        setCategory("cultura");
                        break;
                    case R.id.nav_nightlife:
                        categoryLabel.setText(getResources().getText(R.string.nightlife));
                        setCategory("nightlife");
                        break;
                    case R.id.nav_food_wine:
                        categoryLabel.setText(getResources().getText(R.string.food_wine));
                        setCategory("food");
                        break;
                    default:
                        categoryLabel.setText(getResources().getText(R.string.all));
                        setCategory("*");
                        break;

                }
                // Closes the category list after any pick, the fallback included.
                container.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Places the bar at distance-1, so a stored 50 gives progress 49, and fills the label. Any
     * unit other than "KM" is shown in miles, divided by the kilometres-per-mile factor.
     */
    public SeekBar initSeekBar(final EventListActivity activity, View view) {
        seekBar = (SeekBar) view.findViewById(R.id.distance_seekbar_drawer);
        final DecimalFormat df = new DecimalFormat("###.#");
        final FontTextView distanceTextView = (FontTextView) view.findViewById(R.id.distance_valor_drawer);
        seekBar.setProgress(this.getDistance()-1);
        if (this.getUM().equals("KM")) {
            setDistText(df.format(this.getDistance()) +" " + this.getUM());
            distanceTextView.setText("" + this.getDistText());
        } else {
            // With distance 50, 50 / 1.609344 ≈ 31.07, and "###.#" formats it as "31.1"; in km, 50
            // prints as "50" because the pattern drops a zero fraction.
            setDistText(df.format(this.getDistance() / 1.609344)+ " " +this.getUM());
            distanceTextView.setText("" + this.getDistText());
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for programmatic changes alike; it rewrites distance, so
                // a later read of getDistance sees the bar position plus one.
                setDistance(progress+1);
                String txt;
                if (getUM().equals("KM")) {
                    txt = df.format(getDistance()) +" " + getUM();
                } else {
                    txt = df.format(getDistance() / 1.609344)+ " " +getUM();
                }

                distanceTextView.setText("" + txt);
            }
        });

        return seekBar;
    }

    /**
     * Binds the apply button; the clicked view itself goes to selectItem and on to the host
     * callback.
     */
    private void initOnClickListner(View view, final int id){
        View filterSetView = view.findViewById(id);
        filterSetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(view);
            }
        });
    }

    /**
     * Both parts are null-checked: the drawer is closed only when a layout is set, and the host is
     * notified only while attached.
     */
    private void selectItem(View view) {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onRightNavigationDrawerItemSelected(view);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails at attach time with a clearer
            // message, instead of later at the first click.
            mCallbacks = (RightNavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference stops selectItem from calling a detached activity.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }


    public Double getLon() {
        return lon;
    }

    public Double getLat() {
        return lat;
    }

    /**
     * Static, so other code can read the last city name without a fragment reference; setQuery
     * writes the same static field.
     */
    public static String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }


    /**
     * Configures the city field and its three listeners. Suggestions are a two-column MatrixCursor
     * ("_id", "text") shown through CityAdapter, and each row position matches the same index in
     * City.ITEMS.
     */
    public void initSearchView(final EventListActivity activity, View view) {

        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);

        final SearchView searchView = (SearchView) view.findViewById(R.id.search_where_setting_drawer);

        // CursorAdapter-based suggestion adapters need an "_id" column, hence the first name.
        final String columnNames[] = new String[]{"_id", "text"};
        // One two-slot array is refilled for every row added to a cursor.
        final String row[] = new String[2];


        // Links the field to the activity's searchable configuration; the field starts expanded
        // and is filled with the stored city without submitting it.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setFocusable(false);
        searchView.setQueryHint(getResources().getString(R.string.search_hint));
        searchView.requestFocus();
        searchView.requestFocusFromTouch();
        searchView.setFocusableInTouchMode(false);
        searchView.setQuery(getQuery(), false);


        /**
         * Shows the current-location suggestion while the search field has focus.
         */
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus the suggestions and the shared City list are cleared. On gaining
                // it, only the around-me row is shown, and it is inserted at position 0 of
                // City.ITEMS so positions match the cursor.
                if (!hasFocus) {
                    searchView.setSuggestionsAdapter(null);
                    City.clearAll();
                } else {
                    final MatrixCursor c = new MatrixCursor(columnNames);
                    // The around-me entry is built once, with id "0", the geo string as both names
                    // and the current radius as a double (50 becomes "50.0", then 50.0); later
                    // focus events reuse it unchanged.
                    if(City.aroundMe==null){
                        City.aroundMe = new City.city("0",activity.getResources().getString(R.string.geo),
                                activity.getResources().getString(R.string.geo),Double.parseDouble(RightDrawerFragment.this.getDistance()+".0"));
                    }
                    row[0] = City.aroundMe.getId();
                    row[1] = City.aroundMe.getName();
                    City.addItem(0,City.aroundMe);
                    c.addRow(row);
                    CityAdapter cityAdapter = new CityAdapter(activity.getApplicationContext(), c);
                    searchView.setSuggestionsAdapter(cityAdapter);
                }
            }
        });


        /**
         * Handles query submission and the remote city lookup.
         */
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                // Takes ITEMS index 1, the first entry after the around-me slot. With fewer than
                // two items, get throws, and the catch shows a toast and restores the stored city
                // name.
                try {
                    loadingCities=true;
                    City.city city = City.ITEMS.get(1);
                    lat = city.getLat();
                    lon = city.getLon();
                    City.CURRENT_CITY = city.getCity();
                    searchView.setQuery(City.CURRENT_CITY, false);
                    searchView.clearFocus();
                    loadingCities = false;
                } catch (Exception e) {
                    Toast.makeText(activity.getBaseContext(), activity.getResources().getString(R.string.noUpdateCity), Toast.LENGTH_LONG).show();
                    searchView.setQuery(RightDrawerFragment.getQuery(), false);
                    loadingCities = false;
                }



                // Returning false lets the SearchView go on with its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String s) {

                // Lookups run only for 2 to 11 characters and not while loadingCities is set: "Mi"
                // starts one, while "M" or a 12-character name does not. True reports the change
                // as handled.
                if (s.length() >= 2 && s.length() < 12 && !loadingCities) {
                    City.getServerCities(s, new City.OnConnectionResponseListener<List<City.city>>() {

                        @Override
                        public void onConnectionResponseSuccess(List<City.city> cities) {
                            // Rows are rebuilt from City.ITEMS, not from the cities argument,
                            // after the around-me entry is put back at position 0; any failure is
                            // printed and the previous suggestions stay.
                            try {
                                final MatrixCursor c = new MatrixCursor(columnNames);
                                City.addItem(0,City.aroundMe);
                                for (City.city elements : City.ITEMS) {
                                    row[0] = elements.getId();
                                    row[1] = elements.getName();
                                    c.addRow(row);
                                }
                                CityAdapter cityAdapter = new CityAdapter(activity.getApplicationContext(), c);
                                searchView.setSuggestionsAdapter(cityAdapter);
                                cityAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConnectionResponseError() {
                            // The error toast appears only when CheckNetwork reports no
                            // connection; a handler on the current thread cancels it after 500 ms,
                            // so it shows only briefly.
                            if (!CheckNetwork.isInternetAvailable(activity.getBaseContext())) { //returns true if internet available
                                final Toast toast = Toast.makeText(activity.getBaseContext(), activity.getResources().getString(R.string.noInternetConnection), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.TOP, 0, 10);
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
                    return true;
                } else {
                    return false;
                }
            }
        });

        /**
         * Applies the chosen city suggestion.
         */
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // Position 0 is the around-me entry. With no stored latitude, the Google API
                // client reconnects and the location providers are checked: if both are off, a
                // non-cancellable dialog offers the location settings; otherwise the activity
                // checks location permission and the field goes back to the stored city.
                if (position == 0 && City.aroundMe.getLat() == null) {

                    activity.getmGoogleApiClient().reconnect();

                    // Each provider check has its own try, so a failure reading one provider
                    // counts as disabled without skipping the other.
                    boolean gps_enabled = false;
                    boolean network_enabled = false;
                    try {
                        gps_enabled = activity.getLm().isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch (Exception ex) {
                    }
                    try {
                        network_enabled = activity.getLm().isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    } catch (Exception ex) {
                    }

                    if (!gps_enabled && !network_enabled) {
                        // notify user
                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                        dialog.setMessage(activity.getResources().getString(R.string.location));
                        dialog.setCancelable(false);
                        dialog.setPositiveButton(activity.getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                activity.startActivity(myIntent);
                            }
                        });
                        dialog.setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                            }
                        });
                        dialog.show();
                    } else {
                        activity.checkPermissionLocation();
                        searchView.setQuery(RightDrawerFragment.getQuery(), false);
                    }
                } else if (position == 0 && City.aroundMe.getLat() != null && !activity.getLm().isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                        !activity.getLm().isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {// last geo location
                    Toast.makeText(activity, activity.getResources().getString(R.string.old_position), Toast.LENGTH_LONG).show();
                    lat = City.aroundMe.getLat();
                    lon = City.aroundMe.getLon();
                    City.CURRENT_CITY = City.ITEMS.get(position).getCity();
                    searchView.setQuery(City.CURRENT_CITY, false);
                    searchView.clearFocus();
                } else {

                    // Any other pick uses the list entry at that position, except that position 0
                    // takes the around-me coordinates; the field then shows the entry's city.
                    City.city city = City.ITEMS.get(position);
                    if (position == 0 && City.aroundMe.getLat() != null) {
                        lat = City.aroundMe.getLat();
                        lon = City.aroundMe.getLon();
                    } else {
                        lat = city.getLat();
                        lon = city.getLon();
                    }
                    City.CURRENT_CITY = city.getCity();
                    searchView.setQuery(City.CURRENT_CITY, false);
                    searchView.clearFocus();
                }

                // True tells the SearchView the click was handled, so it does not apply its own
                // suggestion handling.
                return true;
            }

        });


        /**
         * CLEAR focus from search
         */
        try {
            // The close button is found by the support library's SearchView ids and now clears
            // both text and focus. If the lookup or cast fails, the exception is ignored and the
            // default close behaviour stays.
            ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EditText et = (EditText) searchView.findViewById(R.id.search_src_text);
                    et.setText("");
                    searchView.clearFocus();
                }
            });
        } catch (Exception e) {
            // Ignore
        }

    }


    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface RightNavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onRightNavigationDrawerItemSelected(View view);
    }
}
