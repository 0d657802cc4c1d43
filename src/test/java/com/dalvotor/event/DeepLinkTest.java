/*
 * Drives the list screen through view intents for site links and checks what each one loads: an
 * index link, a city link with a start date, and an event link that leads to the detail screen and
 * back. Each test opens the list with the link and waits on Events.ITEMS or on the activity
 * finishing. It then checks the filter subtitle, the stored latitude or the intents that were
 * started.
 */
package com.dalvotor.event;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dalvotor.event.activity.EventDetailActivity;
import com.dalvotor.event.activity.EventListActivity;
import com.dalvotor.event.model.Events;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DeepLinkTest extends AppTest {

    private static EventListActivity open(Intent intent) {
        return Robolectric.buildActivity(EventListActivity.class, intent).setup().get();
    }

    private static Intent link(String path) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.citylistings.example" + path));
    }

    /**
     * Scans the shared Events.ITEMS by name, so it sees whatever the last list load put there.
     */
    private static boolean listed(String name) {
        for (Events.event e : Events.ITEMS) {
            if (e.getName().equals(name))
                return true;
        }
        return false;
    }

    private static String subtitle(EventListActivity activity) {
        // Upper-cased so the check does not depend on the letter case the view shows.
        return ((TextView) activity.findViewById(R.id.filter_exposed)).getText().toString().toUpperCase();
    }

    @Test
    public void indexLinkOpensTheList() {
        open(link("/index"));
        await(() -> Events.ITEMS.size() > 0);
    }

    @Test
    public void cityLinkLoadsThatCityFromTheGivenDate() {
        LocalDate day = LocalDate.now().plusDays(3);
        // Day, month and year joined by slashes with no zero padding; the same string is sent in
        // the link and expected back in the subtitle.
        String date = day.getDayOfMonth() + "/" + day.getMonthValue() + "/" + day.getYear();
        EventListActivity activity = open(link("/eventi/torino?date=" + date));
        await(() -> listed("corso-di-programmazione"));
        // This name must stay out, so passing needs the list to be limited by the link's city and
        // date, not just filled.
        assertFalse(listed("bicerin-e-cioccolato"));
        assertEquals("A TORINO DAL " + date, subtitle(activity));
        // AppTest sets the latitude to 45.46 before each test, so this value shows the city link
        // replaced it.
        assertEquals(45.0703, EventListActivity.getLAT(), 1e-9);
    }

    @Test
    public void eventLinkOpensDetailWhoseLogoReturnsToThatCityList() {
        EventListActivity list = open(link("/eventi/torino/derby-della-mole"));
        // Awaited rather than checked at once, because the list closes only after work on the main
        // looper has run.
        await(() -> list.isFinishing());
        Intent detail = Ui.startedFor(list, EventDetailActivity.class);
        assertEquals("torino", detail.getStringExtra("city"));
        assertEquals("derby-della-mole", Events.ITEM.getName());

        EventDetailActivity screen = Robolectric.buildActivity(EventDetailActivity.class, detail).setup().get();
        screen.findViewById(R.id.image_detail).performClick();
        assertTrue(screen.isFinishing());
        Intent back = Ui.startedFor(screen, EventListActivity.class);
        assertEquals(Intent.ACTION_VIEW, back.getAction());
        assertEquals("torino", back.getStringExtra(EventListActivity.ARG_ITEM_CITY));

        // Emptied so that listed() below sees only events the reopened list loads, not those left
        // from the first list.
        Events.clearAll();
        EventListActivity again = open(back);
        await(() -> listed("museo-egizio-notte"));
        // With no date in the link back, the subtitle reads from today.
        assertEquals("A TORINO DA OGGI", subtitle(again));
    }
}
