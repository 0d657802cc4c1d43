/*
 * Drives the saved-events screens through Robolectric and checks what each save or unsave does,
 * whether from a card heart, a detail menu item or a confirmed dialog. Each one writes or deletes
 * the WishEventList row, counted by its name column, updates the static evMap cache, swaps the
 * visible heart and reschedules the reminder alarm. Events come from the API through the Screens
 * helpers, and the list activity is paused while a detail screen acts so that its resume shows the
 * change. Each reschedule check cancels the alarm it found, so the next check can only pass if a
 * new alarm was set.
 */
package com.dalvotor.event;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvotor.event.activity.EventDetailActivity;
import com.dalvotor.event.activity.EventListActivity;
import com.dalvotor.event.activity.SavedEventDetailActivity;
import com.dalvotor.event.activity.SavedEventListActivity;
import com.dalvotor.event.model.Events;
import com.dalvotor.event.model.WishEventList;
import com.dalvotor.event.service.SetAlarmService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SavedEventsTest extends AppTest {

    @Before
    public void forgetSavedCache() {
        // The cache is static. Clearing it before each test keeps entries from an earlier test out
        // of the evMap checks below.
        WishEventList.evList = null;
        WishEventList.evMap = null;
    }

    private static int saved(String seo) {
        // Counts the stored rows whose name equals seo: 0 means unsaved, 1 means saved, and a
        // duplicate save would show as 2.
        return WishEventList.find(WishEventList.class, "name = ?", seo).size();
    }

    /**
     * Whether the reminders were rescheduled (the SetAlarmService alarm, 5 s on; Robolectric's
     * clock moves a little with each frame); takes the alarm.
     */
    private static boolean rescheduled(Context context) {
        // The alarm is cancelled once found, so a later call passes only if the app schedules a
        // new one.
        ShadowAlarmManager.ScheduledAlarm alarm = Screens.alarmFor(context, SetAlarmService.class);
        if (alarm == null)
            return false;
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        // Example: an alarm set 5000 ms ahead, after 300 ms of frames, leaves wait = 4700, which
        // falls in the accepted range of 4000 exclusive to 5000 inclusive.
        long wait = alarm.triggerAtTime - SystemClock.elapsedRealtime();
        return alarm.type == AlarmManager.ELAPSED_REALTIME && wait > 4000 && wait <= 5000;
    }

    private static int heartIcon(Toolbar bar) {
        // The drawable's resource id, compared against ic_action_heart for saved and
        // ic_action_heart_outline for unsaved.
        return shadowOf(bar.getMenu().findItem(R.id.action_add_wishlist).getIcon()).getCreatedFromResId();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the caller asserts on the store or the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(View card) {
        return ((TextView) card.findViewById(R.id.textViewTitle)).getText().toString();
    }

    @Test
    public void heartsOnCardsAndDetailSaveAndUnsaveAndCardsFollow() {
        ActivityController<EventListActivity> controller = Screens.openList();
        EventListActivity list = controller.get();
        RecyclerView cards = (RecyclerView) list.findViewById(R.id.recyclerView);
        // Position 2 of the first page. The event's name is its seo, the key used for rows and for
        // evMap.
        View card = Screens.card(cards, 2);
        String name = Events.ITEMS.get(2).getName();

        // The outline heart saves the event without asking: the row, the cache entry and both card
        // icons change, and the alarm is reset.
        card.findViewById(R.id.unsaved_from_card).performClick();
        assertEquals(1, saved(name));
        assertTrue(WishEventList.evMap.containsKey(name));
        assertEquals(View.VISIBLE, card.findViewById(R.id.saved_from_card).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.unsaved_from_card).getVisibility());
        assertTrue(rescheduled(list));

        card.performClick();
        // The list is paused because the detail now comes to the front; the detail is built from
        // the intent the card click started.
        controller.pause();
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, Screens.lastStarted(list)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = (Toolbar) detail.findViewById(R.id.detail_actionbar);
        assertEquals(R.drawable.ic_action_heart, heartIcon(bar));
        // The event is already saved, so the menu item unsaves it.
        bar.getMenu().performIdentifierAction(R.id.action_add_wishlist, 0);
        assertEquals(0, saved(name));
        assertFalse(WishEventList.evMap.containsKey(name));
        assertEquals(R.drawable.ic_action_heart_outline, heartIcon(bar));
        assertTrue(rescheduled(detail));
        // Resuming the list and laying it out again must show the change made on the detail
        // screen.
        controller.resume();
        card = Screens.card(cards, 2);
        assertEquals(View.VISIBLE, card.findViewById(R.id.unsaved_from_card).getVisibility());

        controller.pause();
        bar.getMenu().performIdentifierAction(R.id.action_add_wishlist, 0);
        assertEquals(1, saved(name));
        assertEquals(R.drawable.ic_action_heart, heartIcon(bar));
        assertTrue(rescheduled(detail));
        controller.resume();
        card = Screens.card(cards, 2);
        assertEquals(View.VISIBLE, card.findViewById(R.id.saved_from_card).getVisibility());

        // On this list the filled heart unsaves at once, with no confirmation dialog, unlike the
        // saved-events list.
        card.findViewById(R.id.saved_from_card).performClick();
        assertEquals(0, saved(name));
        assertEquals(View.VISIBLE, card.findViewById(R.id.unsaved_from_card).getVisibility());
        assertTrue(rescheduled(list));
    }

    @Test
    public void midnightHourEventIsSavedFromARecreatedDetailAndListedAndReusedCardsLoseTheBuyButton() {
        Events.event leonardo = Screens.fetch("mostra-leonardo-disegni");
        // Copied with a start at 00:30 UTC two days ahead, so saving must cope with a "00" hour.
        Events.ITEM = Screens.copy(leonardo, Screens.midnightHour(2), leonardo.getLat(), leonardo.getLon());
        ActivityController<SavedEventDetailActivity> detail = Robolectric.buildActivity(SavedEventDetailActivity.class).setup();
        // Recreating the activity checks that saving still works from a detail screen built again.
        detail.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) detail.get().findViewById(R.id.detail_actionbar)).getMenu().performIdentifierAction(R.id.action_add_wishlist, 0);
        assertEquals(1, saved("mostra-leonardo-disegni"));

        new WishEventList(Screens.fetch("jazz-all-isola")).save();
        new WishEventList(Screens.fetch("aperitivo-sui-navigli")).save();
        SavedEventListActivity screen = Robolectric.buildActivity(SavedEventListActivity.class).setup().get();
        RecyclerView cards = (RecyclerView) screen.findViewById(R.id.recyclerView1);
        // Three saved events; the copy made above must land at position 2 of the start order.
        assertEquals("Leonardo: i disegni", title(Screens.card(cards, 2)));
        // The list reuses the card of the event sold on "to" for the free "eb" one: no buy button.
        RecyclerView.Adapter adapter = cards.getAdapter();
        // One holder bound first to position 1 and then to position 0, as when a card is recycled:
        // the second bind must hide the buy layout that the first one showed.
        RecyclerView.ViewHolder reused = adapter.createViewHolder(cards, 0);
        adapter.bindViewHolder(reused, 1);
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.RelativeLayoutBuy).getVisibility());
        adapter.bindViewHolder(reused, 0);
        assertTrue(reused.itemView.findViewById(R.id.RelativeLayoutBuy).getVisibility() != View.VISIBLE);
    }

    @Test
    @Config(qualifiers = "large")
    public void largeSavedListSavesAgainFromItsPaneAMidnightHourEvent() {
        Events.event leonardo = Screens.fetch("mostra-leonardo-disegni");
        // With the large qualifier the saved list shows the detail in a pane, so the heart is on
        // the list's own toolbar.
        new WishEventList(Screens.copy(leonardo, Screens.midnightHour(2), leonardo.getLat(), leonardo.getLon())).save();
        SavedEventListActivity screen = Robolectric.buildActivity(SavedEventListActivity.class).setup().get();
        Screens.card((RecyclerView) screen.findViewById(R.id.recyclerView1), 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) screen.findViewById(R.id.saved_events_actionbar)).getMenu();
        // Two actions in a row toggle the row from 1 to 0 and back to 1.
        menu.performIdentifierAction(R.id.action_add_wishlist, 0);
        assertEquals(0, saved("mostra-leonardo-disegni"));
        menu.performIdentifierAction(R.id.action_add_wishlist, 0);
        assertEquals(1, saved("mostra-leonardo-disegni"));
    }

    @Test
    public void savedEventsFromDrawerAreListedByStartOpenedSharedDeletedAndCleared() {
        new WishEventList(Screens.fetch("laboratorio-lego-bambini")).save();
        new WishEventList(Screens.fetch("corso-di-fotografia-base")).save();
        new WishEventList(Screens.fetch("mostra-leonardo-disegni")).save();
        EventListActivity list = Screens.openList().get();
        // Drops the intents the list started while opening, so the next call returns the one
        // started by the drawer.
        Screens.lastStarted(list);
        ((ListView) list.findViewById(R.id.list_menu)).performItemClick(null, 1, 1);
        Intent open = Screens.lastStarted(list);
        assertEquals(SavedEventListActivity.class.getName(), open.getComponent().getClassName());
        SavedEventListActivity screen = Robolectric.buildActivity(SavedEventListActivity.class, open).setup().get();
        RecyclerView cards = (RecyclerView) screen.findViewById(R.id.recyclerView1);
        // Listed by start time: the order is the reverse of the order in which the events were
        // saved.
        assertEquals(3, cards.getAdapter().getItemCount());
        assertEquals("Leonardo: i disegni", title(Screens.card(cards, 0)));
        assertEquals("Corso di fotografia base", title(Screens.card(cards, 1)));
        assertEquals("Laboratorio LEGO per bambini", title(Screens.card(cards, 2)));

        Screens.card(cards, 0).performClick();
        Intent detail = Screens.lastStarted(screen);
        assertEquals(SavedEventDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Opening a card also sets Events.ITEM to that event.
        assertEquals("mostra-leonardo-disegni", Events.ITEM.getName());
        SavedEventDetailActivity shown = Robolectric.buildActivity(SavedEventDetailActivity.class, detail).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Leonardo: i disegni", ((TextView) shown.findViewById(R.id.textViewTitle)).getText().toString());
        Menu heart = ((Toolbar) shown.findViewById(R.id.detail_actionbar)).getMenu();
        heart.performIdentifierAction(R.id.action_add_wishlist, 0);
        // Unsave and save again: one row remains, and the list still holds three cards.
        heart.performIdentifierAction(R.id.action_add_wishlist, 0);
        assertEquals(1, saved("mostra-leonardo-disegni"));
        assertEquals(3, cards.getAdapter().getItemCount());
        assertTrue(WishEventList.evMap.containsKey("mostra-leonardo-disegni"));

        Screens.card(cards, 0).findViewById(R.id.share_from_card).performClick();
        // Sharing starts a chooser whose wrapped intent carries the text: "Guarda questo evento:
        // ", the title, ". " and the event's url.
        Intent share = Screens.lastStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Guarda questo evento: Leonardo: i disegni. https://e.example/e/milano/mostra-leonardo-disegni",
                share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

        // On the saved list the filled heart asks first, and only the positive button deletes the
        // row and removes its card, moving the next card up to position 1.
        Screens.card(cards, 1).findViewById(R.id.saved_from_card).performClick();
        confirm();
        assertEquals(0, saved("corso-di-fotografia-base"));
        assertEquals(2, cards.getAdapter().getItemCount());
        assertEquals("Laboratorio LEGO per bambini", title(Screens.card(cards, 1)));
        assertTrue(rescheduled(screen));

        Toolbar bar = (Toolbar) screen.findViewById(R.id.saved_events_actionbar);
        MenuItem clear = bar.getMenu().findItem(R.id.cancel_events);
        // The clear item shows while there are saved events, and after the confirmed clear it must
        // be hidden again, with no rows, no cards and a new alarm.
        assertTrue(clear.isVisible());
        bar.getMenu().performIdentifierAction(R.id.cancel_events, 0);
        confirm();
        assertEquals(0, WishEventList.listAll(WishEventList.class).size());
        assertEquals(0, cards.getAdapter().getItemCount());
        assertFalse(clear.isVisible());
        assertTrue(rescheduled(screen));
    }
}
