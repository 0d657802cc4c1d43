/*
 * One end-to-end scenario across the event list and the profile screen. A fresh account's username
 * is placed in the "settings" preferences, the list loads that account into User.USER and its
 * drawer, and the drawer's first entry starts the profile. Edits on the profile (first name,
 * search radius, distance unit, city) are written to the same preferences. When the stopped list
 * is restarted after the profile is destroyed, it is expected to reload events for the new city
 * and send the account update, whose reply replaces User.USER. The two screens share only the
 * preferences and the static Events.ITEMS and User.USER.
 */
package com.dalvotor.event;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvotor.event.activity.EventListActivity;
import com.dalvotor.event.activity.ProfileActivity;
import com.dalvotor.event.model.Events;
import com.dalvotor.event.model.LeftDrawerMenuItem;
import com.dalvotor.event.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProfileTest extends AppTest {

    @Test
    public void profileAndSettingsChangesReloadListAndUpdateAccountOnReturn() {
        RegisterTest.signUp("sara.blu@example.com");
        // Drops the user signUp loaded, so the list has to load the account itself from the stored
        // username.
        User.USER = null;
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is in place before the activity reads it.
        prefs.edit().putString("username", "sara.blu").commit();
        ActivityController<EventListActivity> listScreen = Robolectric.buildActivity(EventListActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        final EventListActivity list = listScreen.get();
        final ListView drawer = (ListView) list.findViewById(R.id.list_menu);
        // All three must hold: the user loaded, events listed, and the drawer's first entry titled
        // with the username.
        await(() -> User.USER != null && Events.ITEMS.size() > 0
                && "sara.blu".equals(((LeftDrawerMenuItem) drawer.getAdapter().getItem(0)).getTitle()));
        // performItemClick with the real row view runs the drawer's item click listener for
        // position 0.
        drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
        assertTrue(started(list, ProfileActivity.class));
        // Paused and stopped but not destroyed, so the same instance can be restarted later as on
        // a return from the profile.
        listScreen.pause().stop();

        ActivityController<ProfileActivity> profileScreen = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = profileScreen.get();
        assertEquals("sara.blu@example.com", ((EditText) profile.findViewById(R.id.email)).getText().toString());
        EditText first = (EditText) profile.findViewById(R.id.firstname);
        // The field gets focus before its text changes, as a user edit would.
        first.requestFocus();
        first.setText("Sara");

        TextView distance = (TextView) profile.findViewById(R.id.distance_valor);
        assertEquals("50 KM", distance.getText().toString());
        ((SeekBar) profile.findViewById(R.id.distance_seekbar)).setProgress(29);
        // Progress 29 shows 30, so the shown radius is the progress plus one.
        assertEquals("30 KM", distance.getText().toString());
        profile.findViewById(R.id.miles).performClick();
        // Switching units converts the shown value: 30 km times about 0.621 gives 18.6 miles.
        assertEquals("18.6 MI", distance.getText().toString());
        assertEquals("MI", prefs.getString("unitaMisura", null));
        profile.findViewById(R.id.kilometer).performClick();
        assertEquals("30 KM", distance.getText().toString());
        assertEquals("KM", prefs.getString("unitaMisura", null));
        // The stored radius stays 30 in kilometres whichever unit is shown.
        assertEquals(30, prefs.getInt("raggioRicerca", 0));

        final SearchView search = (SearchView) profile.findViewById(R.id.search_where_setting);
        search.setQuery("Ro", false);
        // Typing part of a name starts a city lookup; the wait ends once suggestions can be shown.
        await(() -> search.getSuggestionsAdapter() != null);
        // Submitted before the lookup for the typed name answered: that name is saved, not the
        // first city found for "Ro".
        search.setQuery("Torino", true);
        await(() -> "Torino".equals(prefs.getString("city", null)));
        assertEquals(profile.getString(R.string.saved_city), ShadowToast.getTextOfLatestToast());
        // The coordinates of the chosen city are stored as strings.
        assertEquals("45.0703", prefs.getString("lat", null));

        profileScreen.pause().stop().destroy();
        // Emptying the list means the wait below can only end after a reload.
        Events.clearAll();
        // Kept to check by identity that User.USER is replaced.
        final User.user edited = User.USER;
        listScreen.restart().start().resume();
        await(() -> Events.ITEMS.size() > 0 && User.USER != edited);
        assertEquals("Torino", Events.ITEMS.get(0).getCity());
        // Upper-casing makes the check independent of the label's letter case.
        assertEquals("A TORINO DA OGGI", ((TextView) list.findViewById(R.id.filter_exposed)).getText().toString().toUpperCase());
        // User.USER is now the server's answer to the account update.
        assertEquals("Torino", User.USER.getCity());
        assertEquals("Sara", User.USER.getFirstName());
    }
}
