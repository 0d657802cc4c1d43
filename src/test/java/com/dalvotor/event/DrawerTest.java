/*
 * Opens the list screen and works its side drawer: the menu rows, the profile row's login check
 * and the rating bar. Each row is clicked through pick(), which returns the next intent the
 * activity started. The intents started at launch are used up in setup, so the queue then holds
 * only what a click starts. The invite row is checked through the analytics hits instead, and the
 * contact screen is opened on its own to test its close tap.
 */
package com.dalvotor.event;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;

import com.dalvotor.event.activity.ContactActivity;
import com.dalvotor.event.activity.EventListActivity;
import com.dalvotor.event.activity.LoginActivity;
import com.dalvotor.event.activity.ProfileActivity;
import com.dalvotor.event.activity.SavedEventListActivity;
import com.dalvotor.event.model.User;
import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends AppTest {

    private EventListActivity activity;
    private ListView drawer;

    @Before
    public void openList() {
        // Launched with ACTION_MAIN, as the launcher would, on the state AppTest reset.
        activity = Robolectric.buildActivity(EventListActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Drains the intents started at launch, the login screen among them, so that pick() reads
        // only what the drawer itself starts; the result is not needed.
        started(activity, LoginActivity.class);
        drawer = (ListView) activity.findViewById(R.id.list_menu);
    }

    private Intent pick(int position) {
        // Builds the row view from the adapter and clicks it at that position, using the position
        // as the id too; if the click starts nothing, the returned intent is null.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void drawerEntriesOpenSavedEventsSponsorInviteAndInfo() {
        // Rows 1 to 4 are, in order, saved events, the sponsor page, the invite and the contact
        // screen.
        assertEquals(SavedEventListActivity.class.getName(), screen(pick(1)));
        assertEquals("https://www.appsite.example/promuovi-il-tuo-evento", pick(2).getDataString());
        pick(3);
        // The invite dialog can't show without the Facebook app; the analytics hit is sent anyway.
        Tracker tracker = AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER);
        // Reads the tracker's queued hits by reflection and looks for the event category parameter
        // of the invite hit.
        assertTrue(ReflectionHelpers.getField(tracker, "mHits").toString().contains("&ec=AppInvite"));
        assertEquals(ContactActivity.class.getName(), screen(pick(4)));

        // Opened separately, since the drawer test only sees the intent and not a running screen.
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        contact.findViewById(R.id.image_contact).performClick();
        assertTrue(contact.isFinishing());
    }

    @Test
    public void profileEntryOpensProfileOnlyForUserWithEmailAndUsername() {
        // With no user, the profile row leads to login.
        assertEquals(LoginActivity.class.getName(), screen(pick(0)));
        // Each of the three users fills a different part of the two fields in the test name: only
        // the address, only the value "a", then both. Only the last one reaches the profile
        // screen.
        User.USER = new User.user("u9", "", "", "email", "", "", "", "a@example.com", "", "", true, "", new ArrayList<String>());
        assertEquals(LoginActivity.class.getName(), screen(pick(0)));
        User.USER = new User.user("u9", "", "", "email", "a", "", "", "", "", "", true, "", new ArrayList<String>());
        assertEquals(LoginActivity.class.getName(), screen(pick(0)));
        User.USER = new User.user("u9", "", "", "email", "a", "", "", "a@example.com", "", "", true, "", new ArrayList<String>());
        assertEquals(ProfileActivity.class.getName(), screen(pick(0)));
    }

    @Test
    public void fiveStarsOpenStorePageFewerOpenFeedbackMail() {
        RatingBar stars = (RatingBar) activity.findViewById(R.id.drawer_rating_bar);
        // Setting the rating in code is enough to start the intents, so no touch is simulated.
        stars.setRating(5);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dalvotor.event", store.getDataString());
        // Any rating below five gives the mail path: a chooser wrapping a SENDTO intent with a
        // prefilled body.
        stars.setRating(4);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        // The scheme-specific part of a mailto URI is the address alone.
        assertEquals("info@appsite.example", send.getData().getSchemeSpecificPart());
        assertFalse(send.getStringExtra(Intent.EXTRA_TEXT).isEmpty());
    }
}
