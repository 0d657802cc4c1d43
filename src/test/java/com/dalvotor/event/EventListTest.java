/*
 * Robolectric tests that start EventListActivity as the launcher does and check the event list it
 * shows: first load, paging, pull-to-refresh, retry after a failed load and how each card is
 * bound. Each test writes the "settings" preferences or the location shadow before calling
 * launch(), which fills the activity and list fields that every helper reads. Loaded events are
 * read back from the static Events.ITEMS list, which the list fragment's EventAdapter renders.
 * awaitItems waits on both the adapter and the size of that list.
 */
package com.dalvotor.event;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvotor.event.activity.EventListActivity;
import com.dalvotor.event.activity.LoginActivity;
import com.dalvotor.event.adapter.EventAdapter;
import com.dalvotor.event.fragment.EventListFragment;
import com.dalvotor.event.fragment.LeftDrawerFragment;
import com.dalvotor.event.model.Events;
import com.dalvotor.event.model.WishEventList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ProxySelector;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventListTest extends AppTest {

    /**
     * Both are null until launch() runs, so any helper that reads them must come after it.
     */
    private EventListActivity activity;
    private RecyclerView list;

    /**
     * Starts the app as the launcher does.
     */
    private void launch() {
        // ACTION_MAIN with CATEGORY_LAUNCHER gives the activity the same intent a start from the
        // home screen would.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start, resume and visible in order, so the fragments are attached
        // and their views exist when it returns.
        activity = Robolectric.buildActivity(EventListActivity.class, launch).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    /**
     * The size must match count exactly, not reach it. After a second page, for example, ITEMS
     * holds 17, so awaitItems(10) would keep waiting rather than pass.
     */
    private void awaitItems(final int count) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && Events.ITEMS.size() == count;
            }
        });
    }

    /**
     * The app reads city, lat, lon, username and unitaMisura from this private file. Tests write
     * it before launch to choose the starting filter.
     */
    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * A new card bound by the list's own adapter to the event at position.
     */
    private View card(int position) {
        // A fresh holder bound through the adapter's own bind step shows exactly what the list
        // would show at position, even for rows the RecyclerView has not laid out.
        EventAdapter.EventsViewHolder holder = adapter().createViewHolder(list, 0);
        adapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * The adapter is looked up through the fragment in R.id.event_list on each call, so it stays
     * current after any reload that replaces it.
     */
    private EventAdapter adapter() {
        return ((EventListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.event_list)).getArrayAdapter();
    }

    @Test
    public void launchLoadsFirstPageAndAsksForLogin() {
        launch();
        awaitItems(10);
        // With no stored username, the first launch also starts LoginActivity.
        assertTrue(started(activity, LoginActivity.class));
        // No city saved yet and location on: the first start is around the device.
        assertEquals("INTORNO A ME DA OGGI", ((TextView) activity.findViewById(R.id.filter_exposed)).getText().toString().toUpperCase());
        // The empty-state view stays hidden once a page with events has arrived.
        assertTrue(activity.findViewById(R.id.no_event_list).getVisibility() != View.VISIBLE);
    }

    /**
     * The large qualifier selects resources that contain R.id.event_detail_container, which the
     * transactions below need.
     */
    @Test
    @Config(qualifiers = "large")
    public void listBackFromTheBackStackOrGoneBeforeItsPageArrivesKeepsWorking() {
        launch();
        awaitItems(10);
        FragmentManager fragments = activity.getSupportFragmentManager();
        // A list put back from the back stack gets its view again.
        EventListFragment second = new EventListFragment();
        // commitNow attaches the second list at once, so its view exists before it is replaced.
        fragments.beginTransaction().replace(R.id.event_detail_container, second).commitNow();
        // Replacing it and adding the change to the back stack destroys the second list's view but
        // keeps the fragment. Popping then rebuilds the view, which must be given an adapter
        // again.
        fragments.beginTransaction().replace(R.id.event_detail_container, new Fragment()).addToBackStack(null).commit();
        fragments.executePendingTransactions();
        fragments.popBackStackImmediate();
        // The rebuilt view shows the 10 events already in the shared Events.ITEMS.
        assertEquals(10, second.getmRecyclerView().getAdapter().getItemCount());

        // The list leaves the screen before its page arrives.
        EventListFragment first = (EventListFragment) fragments.findFragmentById(R.id.event_list);
        // Clearing ITEMS first means awaitItems(10) can pass only when this new request's page
        // lands.
        Events.clearAll();
        // "*" is the key that FilterTest maps to all categories.
        first.populate("", false, 50, "*");
        // The fragment is gone before its response comes back. The wait passes only if that late
        // page still fills Events.ITEMS without failing on the removed view.
        fragments.beginTransaction().remove(first).commitNow();
        awaitItems(10);
    }

    @Test
    public void launchWithStoredUsernameCountsLaunchAndOpensNoLogin() {
        // A stored username counts as a logged-in user, so no login screen should open.
        settings().edit().putString("username", "mario.rossi").commit();
        launch();
        final LeftDrawerFragment left = (LeftDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_left_view);
        // The first item of the left drawer shows the username, so this wait ends only once the
        // drawer has read the stored value.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return left.getLeftDrawerMenuItem().get(0).getTitle().equals("mario.rossi");
            }
        });
        assertFalse(started(activity, LoginActivity.class));
        // The rating and sharing prompts each keep their own launch count. A sum of 1 means this
        // launch was counted once, by exactly one of them.
        long rated = activity.getSharedPreferences("apprater", 0).getLong("launch_count", 0);
        long shared = activity.getSharedPreferences("appsharing", 0).getLong("launch_count", 0);
        assertEquals(1, rated + shared);
    }

    @Test
    public void cardsShowTitleTagsPlaceDateRibbonPriceAndSavedState() {
        launch();
        awaitItems(10);
        // Saving event 1 as a wish makes its card show the saved icon, as checked further down.
        new WishEventList(Events.ITEMS.get(1)).save();

        // Free event from "eb", not top, not saved.
        View free = card(0);
        assertEquals("Aperitivo sui Navigli", text(free, R.id.textViewTitle));
        assertEquals("#nightlife #food", text(free, R.id.textViewTags));
        assertEquals("Darsena (Milano)", text(free, R.id.textViewPlace));
        // The expected text is formatted from getStartUTC in the JVM's default zone and locale, so
        // the check holds in any time zone the tests run in.
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("EEEE, MMMM d - hh:mm a", Locale.getDefault());
        assertEquals(shown.format(Instant.parse(Events.ITEMS.get(0).getStartUTC()).atZone(ZoneId.systemDefault())),
                text(free, R.id.textViewData));
        assertEquals(View.VISIBLE, free.findViewById(R.id.textViewBuy).getVisibility());
        assertTrue(free.findViewById(R.id.RelativeLayoutBuy).getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, free.findViewById(R.id.nastroTop).getVisibility());
        assertEquals(View.VISIBLE, free.findViewById(R.id.unsaved_from_card).getVisibility());
        assertEquals(View.GONE, free.findViewById(R.id.saved_from_card).getVisibility());
        // The same event starting in the midnight hour, UTC.
        Events.ITEMS.set(0, Screens.copy(Events.ITEMS.get(0), Screens.midnightHour(1), 45.452, 9.1764));
        assertEquals(shown.format(Instant.parse(Events.ITEMS.get(0).getStartUTC()).atZone(ZoneId.systemDefault())),
                text(card(0), R.id.textViewData));

        // Top event sold on "to", saved above.
        View paid = card(1);
        assertEquals("Jazz all'Isola", text(paid, R.id.textViewTitle));
        assertEquals("#concerti #jazz", text(paid, R.id.textViewTags));
        assertEquals("Jazz Club Isola (Milano)", text(paid, R.id.textViewPlace));
        assertEquals(View.GONE, paid.findViewById(R.id.textViewBuy).getVisibility());
        assertEquals(View.VISIBLE, paid.findViewById(R.id.RelativeLayoutBuy).getVisibility());
        assertEquals(View.VISIBLE, paid.findViewById(R.id.nastroTop).getVisibility());
        assertEquals(View.VISIBLE, paid.findViewById(R.id.saved_from_card).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.unsaved_from_card).getVisibility());

        // The list reuses the paid card for the free event: no buy button.
        EventAdapter.EventsViewHolder reused = adapter().createViewHolder(list, 0);
        adapter().bindViewHolder(reused, 1);
        adapter().bindViewHolder(reused, 0);
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.textViewBuy).getVisibility());
        assertTrue(reused.itemView.findViewById(R.id.RelativeLayoutBuy).getVisibility() != View.VISIBLE);
    }

    @Test
    public void storedCityWithoutEventsShowsNoEventsView() {
        // A stored city with coordinates replaces the start around the device, and the subtitle
        // names that city.
        settings().edit().putString("city", "Bari").putString("lat", "41.1171").putString("lon", "16.8719").commit();
        launch();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.no_event_list).getVisibility() == View.VISIBLE;
            }
        });
        // No events come back for this place, so the adapter is empty while the no-events view
        // shows.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("a Bari da oggi", text(activity.getWindow().getDecorView(), R.id.filter_exposed));
    }

    @Test
    public void failedLoadShowsRetryViewAndTappingItReloads() throws IOException {
        // The selector that cutNetwork returns is set back as the default in finally. That
        // restores the network even if an assertion fails, so later steps and tests reach the
        // server.
        ProxySelector direct = cutNetwork();
        final View retry;
        try {
            launch();
            retry = activity.findViewById(R.id.internet);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return retry.getVisibility() == View.VISIBLE;
                }
            });
            assertEquals(0, Events.ITEMS.size());
        } finally {
            ProxySelector.setDefault(direct);
        }
        // The click comes after the network is restored, so the reload can succeed. The retry view
        // hides once the 10 events arrive.
        retry.performClick();
        awaitItems(10);
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void scrollingAppendsNextPageAndPullToRefreshReloadsFirstPage() {
        launch();
        awaitItems(10);
        // The first event is kept to prove that the next page is appended after the current items,
        // not put in their place.
        Events.event first = Events.ITEMS.get(0);
        // 20000 px is far past ten cards, so the list reaches its end. The second page adds 7
        // events, giving 17.
        list.scrollBy(0, 20000);
        awaitItems(17);
        assertEquals(first, Events.ITEMS.get(0));
        assertEquals("Serata rock alle Officine", Events.ITEMS.get(9).getTitle());
        assertEquals("Pinocchio a teatro", Events.ITEMS.get(16).getTitle());
        // The third page is empty: the list keeps its events and shows no "no events" view.
        list.scrollBy(0, 20000);
        final View progress = activity.findViewById(R.id.dowloadProgressBar);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return progress.getVisibility() == View.GONE;
            }
        });
        // PAGE is a static field read by reflection. After page 1, page 2 and the empty third
        // request it holds 3.
        assertEquals(3, (int) ReflectionHelpers.<Integer>getStaticField(EventListFragment.class, "PAGE"));
        assertEquals(17, list.getAdapter().getItemCount());
        assertTrue(activity.findViewById(R.id.no_event_list).getVisibility() != View.VISIBLE);

        // Back at the top, with the main looper idle, the list can no longer scroll up, which
        // SwipeRefreshLayout requires before it starts a pull.
        list.scrollToPosition(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swiperefresh);
        pull(swipe);
        assertTrue(swipe.isRefreshing());
        // The layout tells its listener when the spinner's animation ends, and Robolectric draws no
        // animation frames: hand the finished pull to the listener the fragment set.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The refresh loads page one again: ITEMS drops from 17 back to 10 and starts with the
        // same event.
        awaitItems(10);
        assertFalse(swipe.isRefreshing());
        assertEquals(first.getName(), Events.ITEMS.get(0).getName());
        assertEquals(10, list.getAdapter().getItemCount());
    }

    /**
     * A finger dragging down from the top of the view and letting go.
     */
    private void pull(View view) {
        // Every event shares down as its down time, so together they form one gesture. Moves run y
        // = 10, 40, ..., 1000, which is 34 steps, and the last one lands exactly where the UP is
        // sent, a drag of 990 px.
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 10; y <= 1000; y += 30)
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x, 1000, 0));
    }

    @Test
    public void aroundMeLaunchLoadsAtDevicePositionWithDistanceInMiles() {
        // "MI" in unitaMisura switches the distances on the cards and in the drawer to miles.
        settings().edit().putString("city", "Intorno a me").putString("lat", "45.46").putString("lon", "9.17")
                .putString("unitaMisura", "MI").commit();
        // Fine-location permission, an enabled GPS provider and a simulated fix let the around-me
        // start use the device position instead of the stored lat and lon.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location modena = new Location(LocationManager.GPS_PROVIDER);
        modena.setLatitude(44.6471);
        modena.setLongitude(10.9252);
        modena.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(modena);
        launch();
        // Nine events are found around the simulated position.
        awaitItems(9);
        assertEquals("Intorno a me da oggi", text(activity.getWindow().getDecorView(), R.id.filter_exposed));
        // Each card appends its distance from the device, with one decimal and the MI unit, to the
        // place name.
        assertEquals("Piazza Maggiore (23.1MI)", text(card(0), R.id.textViewPlace));
        assertEquals("Acetaia del centro (0.1MI)", text(card(8), R.id.textViewPlace));
        assertEquals("31.1 MI", text(activity.getWindow().getDecorView(), R.id.distance_valor_drawer));
    }
}
