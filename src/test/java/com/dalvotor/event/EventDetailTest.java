/*
 * Checks the event detail screen and the event actions on list cards against the API replacement's
 * data. Tests reach a detail screen in one of two ways: by tapping a card and building the
 * activity from the intent it started, or through openDetail, which sets Events.ITEM directly.
 * Views are read by id, and the map marker is read by reflection from the fragment in
 * event_detail_container. Outgoing actions are checked as the intents they start: map, calendar,
 * ticket, page and share. The popularity count is read from the server before and after a detail
 * screen opens.
 */
package com.dalvotor.event;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dalvotor.event.activity.EventDetailActivity;
import com.dalvotor.event.activity.EventImageActivity;
import com.dalvotor.event.activity.EventListActivity;
import com.dalvotor.event.fragment.EventDetailFragment;
import com.dalvotor.event.model.Events;
import com.dalvotor.event.model.WishEventList;
import com.dalvotor.event.util.DateUtil;
import com.dalvotor.event.util.ShareEvent;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Instant;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventDetailTest extends AppTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Finds an event's position in the loaded list by its name; an event that is not listed fails
     * the test at once with its name.
     */
    private static int indexOf(String seo) {
        for (int i = 0; i < Events.ITEMS.size(); i++) {
            if (Events.ITEMS.get(i).getName().equals(seo))
                return i;
        }
        throw new AssertionError(seo + " not listed");
    }

    /**
     * The detail screen takes its event from Events.ITEM when built with no intent. Idling the
     * main looper lets pending work, such as the fragment and map setup, run before the caller
     * reads any view.
     */
    private static EventDetailActivity openDetail(Events.event event) {
        // May be null, which opens the screen with no event at all.
        Events.ITEM = event;
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    @Test
    public void cardTapOpensDetailWithMapCalendarBuyShareAndCountsPopularity() {
        EventListActivity list = Screens.openList().get();
        RecyclerView cards = (RecyclerView) list.findViewById(R.id.recyclerView);
        final Events.event jazz = Events.ITEMS.get(indexOf("jazz-all-isola"));
        // Read before the tap, so the later wait can require exactly one more view.
        final int views = SERVER.getPopularity("jazz-all-isola");
        Screens.card(cards, indexOf("jazz-all-isola")).performClick();
        Intent open = Screens.lastStarted(list);
        assertEquals(EventDetailActivity.class.getName(), open.getComponent().getClassName());
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Jazz all'Isola", text(detail, R.id.textViewTitle));
        assertEquals("Quartetto jazz dal vivo con ospiti a sorpresa.", text(detail, R.id.textViewDescription1));
        assertEquals("#concerti #jazz", text(detail, R.id.textViewtags));
        // Compared against DateUtil's own format of the same start, so the check follows its
        // pattern and time zone, not a literal string.
        assertEquals(DateUtil.getFormat(jazz.getStartUTC()), text(detail, R.id.textViewData));
        // The count is raised by a request the detail screen sends; Volley answers off the main
        // thread, so this polls the server while the looper runs.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return SERVER.getPopularity("jazz-all-isola") == views + 1;
            }
        });

        detail.findViewById(R.id.ImageViewCover).performClick();
        // started() also drains the queue, so the next lastStarted reads start from a clean point.
        assertTrue(started(detail, EventImageActivity.class));

        View map = detail.findViewById(R.id.map);
        assertEquals(View.VISIBLE, map.getVisibility());
        // The marker field is read by reflection from the fragment the detail screen put in
        // event_detail_container.
        Marker marker = ReflectionHelpers.getField(detail.getSupportFragmentManager().findFragmentById(R.id.event_detail_container), "marker");
        assertEquals(45.4846, marker.getPosition().latitude, 1e-9);
        assertEquals(9.1889, marker.getPosition().longitude, 1e-9);
        assertEquals("Jazz Club Isola", marker.getTitle());
        map.performClick();
        Intent navigate = Screens.lastStarted(detail);
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // The geo URI puts 0,0 as the centre and the event's coordinates in the query, so the maps
        // app searches that point.
        assertEquals(Uri.parse("geo:0,0?q=45.4846,9.1889"), navigate.getData());

        detail.findViewById(R.id.addcalendar).performClick();
        Intent calendar = Screens.lastStarted(detail);
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        assertEquals("Jazz all'Isola", calendar.getStringExtra("title"));
        assertEquals("Jazz Club Isola", calendar.getStringExtra("eventLocation"));
        // Instant.parse reads the Z-suffixed UTC start, so the begin time must equal that instant
        // in epoch millis.
        assertEquals(Instant.parse(jazz.getStartUTC()).toEpochMilli(), calendar.getLongExtra("beginTime", 0));
        assertEquals("Quartetto jazz dal vivo con ospiti a sorpresa.", calendar.getStringExtra("description"));

        View buy = detail.findViewById(R.id.relativeLayoutBuy);
        assertEquals(View.VISIBLE, buy.getVisibility());
        // For this event the buy row and the go-to-page row exclude each other: buy shows, page
        // stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.wrapperGoPageEvent).getVisibility());
        buy.performClick();
        Intent ticket = Screens.lastStarted(detail);
        assertEquals(Intent.ACTION_VIEW, ticket.getAction());
        assertEquals(Uri.parse("https://tickets.example/to/jazz-all-isola"), ticket.getData());

        Toolbar bar = (Toolbar) detail.findViewById(R.id.detail_actionbar);
        // Triggers the toolbar menu item by id; true means the item was found and handled.
        assertTrue(bar.getMenu().performIdentifierAction(R.id.action_share, 0));
        Intent chooser = Screens.lastStarted(detail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Guarda questo evento: Jazz all'Isola. https://e.example/e/milano/jazz-all-isola",
                share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        assertEquals("Un evento per te", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenShowsSelectedEventBesideList() {
        EventListActivity list = Screens.openList().get();
        shadowOf(Looper.getMainLooper()).idle();
        View pane = list.findViewById(R.id.event_detail_container);
        // Before any tap, the pane already shows the first listed event.
        assertEquals(Events.ITEMS.get(0).getTitle(), ((TextView) pane.findViewById(R.id.textViewTitle)).getText().toString());

        Screens.card((RecyclerView) list.findViewById(R.id.recyclerView), 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Events.ITEMS.get(1).getTitle(), ((TextView) pane.findViewById(R.id.textViewTitle)).getText().toString());
        // In two-pane mode a card tap replaces the pane content instead of starting the detail
        // activity.
        assertFalse(started(list, EventDetailActivity.class));
    }

    @Test
    public void cardCalendarShareAndBuySendEventIntents() {
        EventListActivity list = Screens.openList().get();
        RecyclerView cards = (RecyclerView) list.findViewById(R.id.recyclerView);
        Events.event jazz = Events.ITEMS.get(indexOf("jazz-all-isola"));
        View card = Screens.card(cards, indexOf("jazz-all-isola"));

        card.findViewById(R.id.addcalendar_from_card).performClick();
        Intent calendar = Screens.lastStarted(list);
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        assertEquals("Jazz all'Isola", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Jazz Club Isola", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertEquals(Instant.parse(jazz.getStartUTC()).toEpochMilli(), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals("Quartetto jazz dal vivo con ospiti a sorpresa.", calendar.getStringExtra(CalendarContract.Events.DESCRIPTION));
        // Adding to the calendar also saves the event, once.
        card.findViewById(R.id.addcalendar_from_card).performClick();
        // Counts the stored rows by the name column; one row after two taps shows that the second
        // tap added none.
        assertEquals(1, WishEventList.find(WishEventList.class, "name = ?", "jazz-all-isola").size());
        assertEquals(View.VISIBLE, card.findViewById(R.id.saved_from_card).getVisibility());

        card.findViewById(R.id.share_from_card).performClick();
        // The started intent is a chooser, so the share itself is its EXTRA_INTENT.
        Intent share = ((Intent) Screens.lastStarted(list).getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals("Guarda questo evento: Jazz all'Isola. https://e.example/e/milano/jazz-all-isola",
                share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

        card.findViewById(R.id.RelativeLayoutBuy).performClick();
        Intent ticket = Screens.lastStarted(list);
        assertEquals(Intent.ACTION_VIEW, ticket.getAction());
        assertEquals(Uri.parse("https://tickets.example/to/jazz-all-isola"), ticket.getData());
    }

    @Test
    public void detailShowsBuyForPartnerSitesGoToPageForOtherLinksElseNeither() {
        Events.event cinema = Screens.fetch("cinema-sotto-le-stelle");
        EventDetailActivity neither = openDetail(cinema);
        assertEquals(View.GONE, neither.findViewById(R.id.relativeLayoutBuy).getVisibility());
        assertEquals(View.GONE, neither.findViewById(R.id.wrapperGoPageEvent).getVisibility());

        // A copy of the cinema event with an empty fourth argument, 0.0 for both coordinates, site
        // "fb" and a ticket link. With these values the detail shows the go-to-page row instead of
        // buy.
        Events.event page = new Events.event(cinema.getId(), cinema.getTitle(), cinema.getName(), "", cinema.getCover(),
                cinema.getStartTime(), cinema.getStartDate(), cinema.getStartUTC(), cinema.getDescrizione(), cinema.getUrl(),
                cinema.getLocation(), cinema.getCity(), 0.0, 0.0, cinema.getAddress(), false, "fb",
                "https://cinema.example/arena", cinema.getOrigin(), 7.0);
        EventDetailActivity goToPage = openDetail(page);
        assertEquals(View.GONE, goToPage.findViewById(R.id.relativeLayoutBuy).getVisibility());
        assertEquals(View.VISIBLE, goToPage.findViewById(R.id.wrapperGoPageEvent).getVisibility());
        goToPage.findViewById(R.id.wrapperGoPageEvent).performClick();
        assertEquals(Uri.parse("https://cinema.example/arena"), Screens.lastStarted(goToPage).getData());
        // No tags hides the tags row; a 0,0 position puts no marker on the map.
        assertEquals(View.GONE, goToPage.findViewById(R.id.WrapperTags).getVisibility());
        assertNull(ReflectionHelpers.getField(goToPage.getSupportFragmentManager().findFragmentById(R.id.event_detail_container), "marker"));

        // The third case: an event whose ticket link keeps the buy row, with its label and target
        // checked.
        EventDetailActivity buy = openDetail(Screens.fetch("degustazione-vini-lombardi"));
        assertEquals(View.VISIBLE, buy.findViewById(R.id.relativeLayoutBuy).getVisibility());
        assertEquals("Acquista il biglietto", text(buy, R.id.relativeLayoutBuy));
        buy.findViewById(R.id.relativeLayoutBuy).performClick();
        assertEquals(Uri.parse("https://tickets.example/gnammo/degustazione-vini-lombardi"), Screens.lastStarted(buy).getData());
    }

    @Test
    public void mapWithoutCoordinatesOrEventHasNoMarkerAndItsTapsOpenNothing() {
        Events.event jazz = Screens.fetch("jazz-all-isola");
        // The copy keeps the start and passes null for the two values the test name calls
        // coordinates.
        EventDetailActivity noPlace = openDetail(Screens.copy(jazz, jazz.getStartUTC(), null, null));
        assertNull(ReflectionHelpers.getField(noPlace.getSupportFragmentManager().findFragmentById(R.id.event_detail_container), "marker"));
        noPlace.findViewById(R.id.map).performClick();
        // A map tap with no marker starts nothing at all, not even a broken geo intent.
        assertNull(shadowOf(noPlace).getNextStartedActivity());

        // With Events.ITEM null the screen still builds, and a map tap must not start anything.
        EventDetailActivity none = openDetail(null);
        none.findViewById(R.id.map).performClick();
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void shareWithoutDetailSharesTheApp() {
        // The cast picks the onClick overload that takes a fragment; with null it falls back to
        // sharing the app. That share is started from the application context, so it is read from
        // the application's shadow.
        ShareEvent.onClick((EventDetailFragment) null);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Scarica l'applicazione favolosa. play.google.com/store/apps/details?id=com.dalvotor.event",
                share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void shareGivesEachKnownAppItsTextAndLeavesOthersOut() {
        // Five share targets are registered for plain-text SEND; the last package is not one the
        // share code knows, so it must be left out.
        String[] apps = {"com.twitter.android", "com.facebook.katana", "com.google.android.gm", "com.android.email", "org.example.notes"};
        for (String app : apps) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Share";
            info.nonLocalizedLabel = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Events.event event = Screens.fetch("serata-rock-officine");
        // The expected text has two spaces before the link, unlike the detail screen's share text.
        String text = "Guarda questo evento: Serata rock alle Officine.  https://e.example/e/milano/serata-rock-officine";

        ShareEvent.onClick(activity, event);
        // The chooser's own intent goes to the email package as a message/rfc822 mail. The other
        // known apps come as initial intents, in the order Twitter, Facebook, Gmail.
        Intent chooser = Screens.lastStarted(activity);
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.android.email", email.getPackage());
        assertEquals("message/rfc822", email.getType());
        Parcelable[] targets = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(3, targets.length);
        Intent twitter = (Intent) targets[0];
        assertEquals(new ComponentName("com.twitter.android", "com.twitter.android.Share"), twitter.getComponent());
        assertEquals(text, twitter.getStringExtra(Intent.EXTRA_TEXT));
        // The second target gets the link alone, without the lead-in text.
        assertEquals("https://e.example/e/milano/serata-rock-officine", ((Intent) targets[1]).getStringExtra(Intent.EXTRA_TEXT));
        Intent gmail = (Intent) targets[2];
        assertEquals("message/rfc822", gmail.getType());
        assertEquals("Eventa it's just awesome", gmail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
