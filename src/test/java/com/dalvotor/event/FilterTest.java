/*
 * Robolectric tests of the right-hand filter drawer: the radius seek bar, the date and category
 * choices, and the city search with its around-me row. Pressing Set reloads the list and stores
 * the place that was chosen. launch() stores Milano, starts the activity, waits for a first page
 * and opens the drawer through the R.id.group menu item, filling the fields that every helper
 * reads. Each test changes drawer controls, then calls set(), which presses the button and waits
 * for the progress bar to hide. After that, Events.ITEMS, the subtitle and the "settings"
 * preferences hold the result. The location tests set up the LocationManager shadow before launch
 * or between picks to decide what the around-me row does.
 */
package com.dalvotor.event;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvotor.event.activity.EventListActivity;
import com.dalvotor.event.adapter.EventAdapter;
import com.dalvotor.event.fragment.EventListFragment;
import com.dalvotor.event.fragment.RightDrawerFragment;
import com.dalvotor.event.model.City;
import com.dalvotor.event.model.Events;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FilterTest extends AppTest {

    private EventListActivity activity;
    private RightDrawerFragment drawer;
    private SearchView search;
    private AutoCompleteTextView typed;

    /**
     * Starts the app as the launcher does for a user who last chose Milano, waits for the first
     * page and opens the filter drawer.
     */
    private void launch() {
        // Storing Milano first gives every test a known starting place, coordinates and subtitle,
        // whatever the device location is.
        settings().edit().putString("city", "Milano").putString("lat", "45.46").putString("lon", "9.17").commit();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        activity = Robolectric.buildActivity(EventListActivity.class, launch).setup().get();
        drawer = (RightDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_right_view);
        search = (SearchView) activity.findViewById(R.id.search_where_setting_drawer);
        typed = (AutoCompleteTextView) search.findViewById(R.id.search_src_text);
        // Waiting for the launch load to finish means the later waits in set() see the filtered
        // reload, not this first one.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return Events.ITEMS.size() > 0;
            }
        });
        // Idling the main looper runs whatever the menu click posted, so the drawer's views are
        // ready for clicks.
        shadowOf(activity).clickMenuItem(R.id.group);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        // performClick returns true only if a click listener ran, so an id without a listener
        // fails here instead of silently doing nothing.
        assertTrue(activity.findViewById(id).performClick());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Presses Set and waits for the list to reload.
     */
    private void set() {
        // The reload counts as finished once the progress bar is GONE again.
        click(R.id.filter_set);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.dowloadProgressBar).getVisibility() == View.GONE;
            }
        });
    }

    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Types into the city search and waits for the suggestions: around me and the cities found.
     */
    private CursorAdapter type(String city, int suggestions) {
        // Setting the text in the focused field runs the search view's query handling, which
        // builds the suggestion cursor.
        typed.requestFocus();
        typed.setText(city);
        return suggestions(suggestions);
    }

    /**
     * Waits until the cursor holds exactly suggestions rows, counting the around-me row. For
     * example, "Ro" gives 2: around me and Roma.
     */
    private CursorAdapter suggestions(final int suggestions) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return search.getSuggestionsAdapter() != null && search.getSuggestionsAdapter().getCount() == suggestions;
            }
        });
        return search.getSuggestionsAdapter();
    }

    private void pick(int position) {
        // The dropdown's item-click listener is called directly, with position passed as both
        // position and id. Idling the looper runs whatever that pick posts.
        typed.getOnItemClickListener().onItemClick(null, null, position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Location position(double lat, double lon) {
        // Building a fix also grants fine location, so each caller can use the fix without a
        // separate permission step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static void providers(boolean enabled) {
        // GPS and network are switched together, so "off" leaves no provider at all.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
    }

    @Test
    public void setAppliesRadiusDateAndCategoryAndSavesThePlace() {
        launch();
        // The drawer starts at 50 KM. The label is progress plus one: setProgress(9) shows 10 KM.
        assertEquals("50 KM", text(R.id.distance_valor_drawer));
        ((SeekBar) activity.findViewById(R.id.distance_seekbar_drawer)).setProgress(9);
        assertEquals("10 KM", text(R.id.distance_valor_drawer));
        click(R.id.filter_date_string);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_date).getVisibility());
        // Tomorrow sets the label, closes the date container and stores tomorrow as dd/MM/yyyy in
        // the static RightDrawerFragment.getDate().
        click(R.id.nav_tomorrow);
        assertEquals("Domani", text(R.id.date_valor_drawer));
        assertEquals(View.GONE, activity.findViewById(R.id.container_date).getVisibility());
        assertEquals(LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), RightDrawerFragment.getDate());
        click(R.id.filter_categories_string);
        click(R.id.nav_concerts);
        assertEquals("Concerti", text(R.id.categories_valor_drawer));

        set();
        // The title follows the chosen category, and the subtitle follows the place and date.
        assertEquals("Concerti", text(R.id.title_text));
        assertEquals("a Milano da domani", text(R.id.filter_exposed));
        // Within 10 km, from tomorrow, concerts only: the jazz of today and the concert in Bergamo are out.
        assertEquals(1, Events.ITEMS.size());
        assertEquals("serata-rock-officine", Events.ITEMS.get(0).getName());
        // Set also stores the place, its coordinates and the radius in settings, so the next
        // launch starts from them.
        assertEquals("Milano", settings().getString("city", null));
        assertEquals("45.46", settings().getString("lat", null));
        assertEquals("9.17", settings().getString("lon", null));
        assertEquals(10, settings().getInt("raggioRicerca", 0));
    }

    @Test
    public void weekendPickedDateAndTodayEachSetTheirDateAndSubtitle() {
        launch();
        click(R.id.nav_weekend);
        assertEquals("Weekend", text(R.id.date_valor_drawer));
        // The coming Friday; from Friday to Sunday, the next week's.
        LocalDate friday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.FRIDAY));
        // Weekend stores that Friday padded as dd/MM/yyyy, the same format Tomorrow uses.
        assertEquals(friday.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), RightDrawerFragment.getDate());
        set();
        assertEquals("a Milano dal weekend", text(R.id.filter_exposed));
        assertFalse(Events.ITEMS.isEmpty());
        // No event in the reloaded list starts before that Friday.
        for (Events.event e : Events.ITEMS)
            assertFalse(LocalDate.parse(e.getStartDate()).isBefore(friday));

        LocalDate picked = LocalDate.now().plusDays(9);
        click(R.id.nav_date_custom);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so the month value is lowered by one.
        dialog.updateDate(picked.getYear(), picked.getMonthValue() - 1, picked.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A picked date is shown and stored unpadded as d/M/yyyy. Day 5 of month 3, for example,
        // gives "5/3/" followed by the year. Weekend and Tomorrow pad theirs.
        String unpadded = picked.getDayOfMonth() + "/" + picked.getMonthValue() + "/" + picked.getYear();
        assertEquals(unpadded, text(R.id.date_valor_drawer));
        assertEquals(unpadded, RightDrawerFragment.getDate());
        set();
        assertEquals("a Milano dal " + unpadded, text(R.id.filter_exposed));
        // From nine days ahead, only two events remain.
        assertEquals(2, Events.ITEMS.size());
        assertEquals("corso-di-cucina-risotto", Events.ITEMS.get(0).getName());

        click(R.id.nav_today);
        assertEquals("Oggi", text(R.id.date_valor_drawer));
        // Today stores an empty date rather than today's date. The subtitle then reads "da oggi"
        // and the full first page of 10 comes back.
        assertEquals("", RightDrawerFragment.getDate());
        set();
        assertEquals("a Milano da oggi", text(R.id.filter_exposed));
        assertEquals(10, Events.ITEMS.size());
    }

    @Test
    public void eachCategoryMapsToItsServerKeyLabelAndTitle() {
        launch();
        int[] views = {R.id.nav_concerts, R.id.nav_courses, R.id.nav_sport, R.id.nav_kids, R.id.nav_culture,
                R.id.nav_nightlife, R.id.nav_food_wine, R.id.nav_all_categories};
        // Each row holds the server key returned by getCategory, the label in the drawer and the
        // title set by changeTitle. The last one is the "*" key for all categories.
        String[][] expected = {{"concerti", "Concerti", "Concerti"}, {"corsi", "Corsi", "Corsi"},
                {"sport", "Sport", "Eventi sportivi"}, {"bambini", "Bambini", "Eventi per bambini"},
                {"cultura", "Cultura", "Eventi culturali"}, {"nightlife", "Nightlife", "Eventi nightlife"},
                {"food", "Cibo e vino", "Eventi food"}, {"*", "Tutte", "Eventi"}};
        for (int i = 0; i < views.length; i++) {
            click(views[i]);
            assertEquals(expected[i][0], drawer.getCategory());
            assertEquals(expected[i][1], text(R.id.categories_valor_drawer));
            // changeTitle is called directly with the key, so the title is checked without waiting
            // for a reload.
            activity.changeTitle(drawer.getCategory());
            assertEquals(expected[i][2], text(R.id.title_text));
        }
    }

    @Test
    public void typedCityIsSuggestedAfterAroundMeAndCanBePickedOrSubmitted() {
        launch();
        // The search field starts with the stored city.
        assertEquals("Milano", search.getQuery().toString());
        CursorAdapter suggestions = type("Ro", 2);
        View aroundMe = suggestions.getView(0, null, search);
        assertEquals("Intorno a me", ((TextView) aroundMe.findViewById(R.id.item)).getText().toString());
        // Only the around-me row shows itemView1. City rows hide it and read "city, region,
        // country".
        assertEquals(View.VISIBLE, aroundMe.findViewById(R.id.itemView1).getVisibility());
        View rome = suggestions.getView(1, null, search);
        assertEquals("Roma, Lazio, IT", ((TextView) rome.findViewById(R.id.item)).getText().toString());
        assertEquals(View.GONE, rome.findViewById(R.id.itemView1).getVisibility());

        // Picking the city row puts only the city name in the query, not its region or country.
        pick(1);
        assertEquals("Roma", search.getQuery().toString());
        set();
        assertEquals("a Roma da oggi", text(R.id.filter_exposed));
        assertEquals("opera-a-caracalla", Events.ITEMS.get(0).getName());
        // Set stores the picked city with its coordinates, replacing Milano.
        assertEquals("Roma", settings().getString("city", null));
        assertEquals("41.9028", settings().getString("lat", null));
        assertEquals("12.4964", settings().getString("lon", null));

        type("To", 2);
        // Submitting with the search key takes the typed text's city suggestion without a pick. It
        // sets the query, City.CURRENT_CITY and the drawer's coordinates, with no reload.
        typed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Torino", search.getQuery().toString());
        assertEquals("Torino", City.CURRENT_CITY);
        assertEquals(45.0703, drawer.getLat(), 0);
        assertEquals(7.6869, drawer.getLon(), 0);
    }

    @Test
    public void aroundMeUsesTheDevicePosition() {
        // Providers on and a fix before launch, so choosing around me can locate the device at
        // once.
        providers(true);
        shadowOf(locationManager()).simulateLocation(position(44.4949, 11.3426));
        launch();
        // With empty text the only suggestion is the around-me row.
        type("", 1);
        pick(0);
        assertEquals("Intorno a me", search.getQuery().toString());
        set();
        assertEquals("Intorno a me da oggi", text(R.id.filter_exposed));
        assertEquals(10, Events.ITEMS.size());
        assertEquals("tortellini-in-piazza", Events.ITEMS.get(0).getName());
        EventAdapter adapter = ((EventListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.event_list)).getArrayAdapter();
        EventAdapter.EventsViewHolder card = adapter.createViewHolder((ViewGroup) activity.findViewById(R.id.recyclerView), 0);
        adapter.bindViewHolder(card, 0);
        // With no stored unit the distance is in KM. The event is 0.1 km from the simulated fix.
        assertEquals("Piazza Maggiore (0.1KM)", ((TextView) card.itemView.findViewById(R.id.textViewPlace)).getText().toString());
        assertEquals("Intorno a me", settings().getString("city", null));
        assertEquals("44.4949", settings().getString("lat", null));
        assertEquals("11.3426", settings().getString("lon", null));
    }

    @Test
    public void aroundMeWithoutFixOffersSettingsThenLocatesThenFallsBackToLastPosition() {
        providers(false);
        launch();
        // Before any fix, City.aroundMe has no latitude.
        assertNull(City.aroundMe.getLat());

        // No fix and no provider: the user is offered the location settings.
        type("", 1);
        pick(0);
        // The latest dialog is the offer to open location settings, and its positive button
        // accepts it.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        boolean settingsOpened = false;
        Intent next;
        // Other activities may have been started too, so every started intent is drained, and one
        // with the location-settings action is enough.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            settingsOpened |= Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(next.getAction());
        assertTrue(settingsOpened);

        // Providers on and a fix: choosing around me locates the device, puts the city back and
        // looks it up again.
        providers(true);
        shadowOf(locationManager()).simulateLocation(position(44.4949, 11.3426));
        // With a fix the pick stores it in City.aroundMe but leaves the query and the drawer on
        // Milano, and the suggestions come back.
        pick(0);
        assertEquals("Milano", search.getQuery().toString());
        assertEquals(44.4949, City.aroundMe.getLat(), 0);
        assertEquals(45.46, drawer.getLat(), 0);
        suggestions(2);

        // Providers off again: the last position is used, and the user is told.
        providers(false);
        // With providers off again, the position from the earlier fix is used. A toast says so,
        // and the drawer takes those coordinates.
        pick(0);
        assertEquals("Uso l'ultima posizione conosciuta", ShadowToast.getTextOfLatestToast());
        assertEquals("Intorno a me", search.getQuery().toString());
        assertEquals(44.4949, drawer.getLat(), 0);
        assertEquals(11.3426, drawer.getLon(), 0);
    }
}
