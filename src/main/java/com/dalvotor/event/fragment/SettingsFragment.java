/*
 * Settings screen where the user picks a city through a SearchView backed by server lookups, and a
 * search radius with a display unit. Typing asks City.getServerCities for matches and lists
 * City.ITEMS as suggestions. Submitting or clicking a suggestion stores that city's name, lat and
 * lon in the private "settings" preferences and on User.USER. loadingCities is raised while the
 * code itself writes the query text, so the change listener starts no lookup for it. The seek bar
 * keeps the radius in kilometres under "raggioRicerca"; the unit buttons only change the display
 * and the stored "unitaMisura", converting at 1.609344 km per mile.
 */
package com.dalvotor.event.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dalvotor.event.AppController;
import com.dalvotor.event.R;
import com.dalvotor.event.adapter.CityAdapter;
import com.dalvotor.event.connectivity.CheckNetwork;
import com.dalvotor.event.model.City;
import com.dalvotor.event.model.User;
import com.dalvotor.event.util.GA;
import com.dalvotor.event.view.FontButton;
import com.dalvotor.event.view.FontTextView;

import java.text.DecimalFormat;
import java.util.List;

public class SettingsFragment extends Fragment {

    /**
     * True only while the code sets the query text itself; onQueryTextChange checks it to skip a
     * server lookup for that text.
     */
    Boolean loadingCities= false;
    /**
     * The text whose lookup filled City.ITEMS last.
     */
    private String citiesQuery;
    /**
     * Static, so every instance shares one editor; it is reassigned in each onCreateView and used
     * by all the listeners below.
     */
    static SharedPreferences.Editor editor;
    /**
     * Radius always held in kilometres; miles are derived only for display.
     */
    private int distance;
    /**
     * Either "KM" or "MI" as set by this class; read from preferences with "KM" as default.
     */
    private String um;
    private SharedPreferences sharedPref;

    public String getUM() {
        return um;
    }

    public void setUM(String unitaMisura) {
        this.um = unitaMisura;
    }

    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Set up the search dialog
        final SearchView searchView = (SearchView) view.findViewById(R.id.search_where_setting);
        sharedPref = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);

        searchView.setFocusable(false);
        searchView.setQueryHint(getResources().getString(R.string.search_hint));
        searchView.requestFocus();
        searchView.requestFocusFromTouch();
        searchView.setFocusableInTouchMode(false);
        // Prefills the saved city. The text listener is attached after this call, so the prefill
        // starts no lookup.
        searchView.setQuery(sharedPref.getString("city", ""), false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {

                    // The first entry must come from the lookup for the submitted text; while that
                    // lookup has not answered, it is made now and the submit runs on its answer.
                    if (!query.equals(citiesQuery)) {
                        // On success the submit re-enters itself. citiesQuery now equals query, so
                        // the second pass saves the first result. On error nothing is saved and no
                        // message is shown.
                        City.getServerCities(query, new City.OnConnectionResponseListener<List<City.city>>() {
                            @Override
                            public void onConnectionResponseSuccess(List<City.city> cities) {
                                citiesQuery = query;
                                onQueryTextSubmit(query);
                            }

                            @Override
                            public void onConnectionResponseError() {
                            }
                        });
                        // Returning false leaves SearchView to do its default submit handling.
                        return false;
                    }
                    try {
                        // Raised so the setQuery below does not trigger a new suggestion lookup.
                        // For example, typing "Rom" with results [Roma, Romano] saves Roma.
                        loadingCities = true;
                        // Submitting takes the first entry found for the typed text. An empty list
                        // throws here and falls into the catch, which clears the query.
                        City.city c = City.ITEMS.get(0);
                        City.CURRENT_CITY = c.getCity();
                        // Coordinates are stored as strings through concatenation, so readers of
                        // "lat" and "lon" must parse them.
                        editor.putString("lat", "" + City.ITEMS.get(0).getLat());
                        editor.putString("lon", "" + City.ITEMS.get(0).getLon());
                        editor.putString("city", City.ITEMS.get(0).getCity());
                        User.USER.setCity(City.ITEMS.get(0).getCity());
                        editor.apply();
                        GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER),
                                "SaveSetting", "SaveSubmitCity", c.getCity());
                        searchView.setQuery(City.ITEMS.get(0).getCity(), false);
                        searchView.clearFocus();
                        // Dropping the adapter hides the suggestion dropdown once a city is saved.
                        searchView.setSuggestionsAdapter(null);
                        loadingCities = false;
                        Toast.makeText(getActivity(), getResources().getString(R.string.saved_city), Toast.LENGTH_LONG).show();
                    } catch (Exception npe) {
                        Log.i("CITTA", "non trovata");
                        Toast.makeText(getActivity(), "Impossibile salvare questa città, sei sicuro esista?", Toast.LENGTH_LONG).show();
                        // Empty text fails the length check in onQueryTextChange, so clearing the
                        // field here starts no lookup.
                        searchView.setQuery("", true);
                        searchView.clearFocus();
                        searchView.setSuggestionsAdapter(null);
                        loadingCities = false;
                    }

                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Lookups run for 1 to 11 characters: "Roma" (4) triggers one, while text of 12 or
                // more characters and an emptied field do not.
                if (newText.length() >= 1 && newText.length()<12 & loadingCities != true) {

                    City.getServerCities(newText, new City.OnConnectionResponseListener<List<City.city>>() {
                        @Override
                        public void onConnectionResponseSuccess(List<City.city> cities) {
                            // Recording the text lets a submit of the same text use these results
                            // directly instead of looking up again.
                            citiesQuery = newText;
                            try {
                                Log.i("CITTA", "consigliate");
                                // CursorAdapter-based suggestion adapters need an "_id" column;
                                // "text" carries the shown name.
                                String[] columnNames = {"_id", "text"};
                                MatrixCursor cursor2 = new MatrixCursor(columnNames);

                                String[] temp = new String[2];

                                for (City.city iter : City.ITEMS) {
                                    Log.w("CITTA: ", newText.length()+iter.getName() +  iter.getId());
                                    // Rows are added in City.ITEMS order, so a suggestion's
                                    // position is its index in City.ITEMS, which onSuggestionClick
                                    // relies on.
                                    temp[0] = iter.getId();
                                    temp[1] = iter.getName();
                                    cursor2.addRow(temp);
                                }
                                CityAdapter suggestionAdapter = new CityAdapter(getActivity().getApplicationContext(), cursor2);

                                searchView.setSuggestionsAdapter(suggestionAdapter);
                                suggestionAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                e.printStackTrace();
                                }
                        }

                        @Override
                        public void onConnectionResponseError() {
                            try {
                                    // A warning is shown only when the device has no internet;
                                    // other lookup errors stay silent.
                                    if (!CheckNetwork.isInternetAvailable(getActivity())) {
                                        final Toast t = Toast.makeText(getActivity(), getResources().getString(R.string.noConnectionError), Toast.LENGTH_SHORT);
                                        t.setGravity(Gravity.TOP, 0, 10); //X and Y coordinates
                                        t.show();
                                        // The short toast is cancelled after 500 ms, so the
                                        // warning flashes briefly instead of staying for the full
                                        // short duration.
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                t.cancel();
                                            }
                                        }, 500);
                                    }
                            } catch (NullPointerException npe) {

                            }

                        }
                    });

                }
                return false;
            }
        });

        // Respond to suggestion selections.
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // The position indexes City.ITEMS, matching the order the suggestion rows were
                // added. The name put in the field starts no new lookup.
                loadingCities = true;
                // The flag brackets only setQuery, the one call that fires onQueryTextChange.
                searchView.setQuery(City.ITEMS.get(position).getCity(), false);
                loadingCities = false;
                User.USER.setCity(City.ITEMS.get(position).getCity());
                editor.putString("city", City.ITEMS.get(position).getCity());
                editor.putString("lat", "" + City.ITEMS.get(position).getLat());
                editor.putString("lon", "" + City.ITEMS.get(position).getLon());
                editor.apply();
                GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER),
                        "SaveSetting", "SaveSelectCity", City.ITEMS.get(position).getCity());
                searchView.clearFocus();
                searchView.setSuggestionsAdapter(null);
                Toast.makeText(getActivity(), getResources().getString(R.string.saved_city), Toast.LENGTH_LONG).show();
                return true;
            }
        });

            try {
                // Replaces the default clear action of the SearchView's close button. If the
                // button is not found, the lookup throws and the catch leaves the default
                // behaviour in place.
                ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText et = (EditText) searchView.findViewById(R.id.search_src_text);
                        et.setText("");
                        // Putting null for a key is the same as removing it, so later reads fall
                        // back to their defaults. User.USER keeps its current city.
                        editor.putString("city", null);
                        editor.putString("lat", null);
                        editor.putString("lon", null);
                        editor.apply();
                        GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER),
                                "SaveSetting", "SaveCity", "nothing");
                        searchView.clearFocus();
                    }
                });
            } catch (Exception npe) {
            }

        //SEEEEK BAR
        final SeekBar sk=(SeekBar) view.findViewById(R.id.distance_seekbar);
        final FontTextView dist=(FontTextView) view.findViewById(R.id.distance_valor);
        final FontTextView umTextView=(FontTextView) view.findViewById(R.id.um);
        // Prints at most one decimal: 50 shows "50", and 50 km in miles, 31.0686, shows "31.1".
        final DecimalFormat df = new DecimalFormat( "###.#" );

        setUM(sharedPref.getString("unitaMisura", "KM"));
        // Defaults to a 50 km radius when none was saved.
        setDistance(sharedPref.getInt("raggioRicerca", 50));
        // Progress p stands for p+1 km, so the minimum progress 0 means 1 km. This runs before the
        // change listener is attached, so it writes nothing back.
        sk.setProgress(getDistance() - 1);

        final FontButton km = (FontButton) view.findViewById(R.id.kilometer);
        final FontButton mi = (FontButton) view.findViewById(R.id.miles);

        if (um.equals("KM")) {
            km.setBackgroundColor(getResources().getColor(R.color.eventa_orange));
            // Progress + 1 gives back the stored distance whenever it fits the seek bar's range.
            String text = df.format(sk.getProgress() + 1) + " " + getUM();
            umTextView.setText(getUM());
            dist.setText ("" + text);
        }
        else {
            mi.setBackgroundColor(getResources().getColor(R.color.eventa_orange));
            String text = df.format(getDistance() / 1.609344) + " " + getUM();
            dist.setText ("" + text);
            umTextView.setText(getUM());
        }

        sk.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                // Each move saves at once, for example progress 9 → 10 km, shown as "10 KM" or
                // "6.2 MI".
                setDistance(progress + 1);
                String text;
                if (getUM().equals("KM")) {
                    text = df.format(getDistance()) + " " + getUM();
                }
                else
                    {text = df.format(getDistance() / 1.609344) + " " + getUM();}

                dist.setText ("" + text);
                editor.putInt("raggioRicerca", getDistance());
                editor.apply();
            }
        });
        km.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the label is not already KM. The distance stays in km, so only
                // the label, colours, text and stored unit change.
                if (!umTextView.getText().equals("KM")) {
                    umTextView.setText("KM");
                    setUM("KM");
                    v.setBackgroundColor(getResources().getColor(R.color.eventa_orange));
                    mi.setBackgroundColor(getResources().getColor(R.color.alpha));
                    String text = df.format(getDistance()) + " " + getUM() ;
                    dist.setText ("" + text);
                    editor.putString("unitaMisura", getUM());
                    editor.apply();
                }
            }
        });
        mi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same switch for miles. The stored km value is divided for display, so 50 km
                // shows "31.1 MI".
                if (!umTextView.getText().equals("MI")) {
                    umTextView.setText("MI");
                    setUM("MI");
                    v.setBackgroundColor(getResources().getColor(R.color.eventa_orange));
                    km.setBackgroundColor(getResources().getColor(R.color.alpha));
                    String text = df.format(getDistance() / 1.609344) + " " + getUM();
                    dist.setText ("" + text);
                    editor.putString("unitaMisura", getUM());
                    editor.apply();
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns kilometres, whatever unit is shown.
     */
    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
