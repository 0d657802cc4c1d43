/*
 * Tests for the two launch prompts and for the back key on the event list. AppRate keeps its
 * launch count, first-launch time and "dontshowagain" flag in "apprater", AppShare the same keys
 * in "appsharing"; each app_launched call bumps the count and may show a dialog. The rate prompt
 * appears from the second launch once two days have passed since the first, the share prompt from
 * the third. Tests push the first-launch time back with age and count every dialog shown so far
 * with shown, then check that each button either restarts the two-day wait or sets
 * "dontshowagain".
 */
package com.dalvotor.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.dalvotor.event.activity.EventListActivity;
import com.dalvotor.event.util.AppRate;
import com.dalvotor.event.util.AppShare;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PromptTest extends AppTest {

    private static int shown() {
        // Counts every dialog shown during the test, dismissed ones included, so the value never
        // falls.
        return ShadowDialog.getShownDialogs().size();
    }

    /**
     * Moves the stored first launch back past the two days.
     */
    static void age(SharedPreferences prefs) {
        // Two days are 172,800,000 ms; one more second makes the two days strictly passed.
        prefs.edit().putLong("date_firstlaunch", prefs.getLong("date_firstlaunch", 0) - 2 * 24 * 3600 * 1000L - 1000).commit();
    }

    @Test
    public void launchShowsRateOrSharePromptWhenItsCountsAreReached() {
        // A plain activity is enough to reach the same preference files the app uses.
        Activity any = Robolectric.buildActivity(Activity.class).get();
        SharedPreferences rate = any.getSharedPreferences("apprater", 0);
        SharedPreferences share = any.getSharedPreferences("appsharing", 0);
        // Each count is set one below its prompt's launch count, with a first launch 1000 ms after
        // the epoch, so one launch of the list reaches both.
        rate.edit().putLong("launch_count", 1).putLong("date_firstlaunch", 1000).commit();
        share.edit().putLong("launch_count", 2).putLong("date_firstlaunch", 1000).commit();
        Robolectric.buildActivity(EventListActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // The list launch must bump both counts: 1 plus 1 and 2 plus 1 make 4.
        assertEquals(4, rate.getLong("launch_count", 0) + share.getLong("launch_count", 0));
        // Still only one dialog is shown; which one depends on the counts, so the expected button
        // is chosen from the rate count.
        assertEquals(1, shown());
        assertTrue(Ui.dialog().isShowing());
        assertTrue(Ui.dialog().findViewById(rate.getLong("launch_count", 0) == 2 ? R.id.rate : R.id.share_facebook_button) != null);
    }

    @Test
    public void ratePromptAfterTwoLaunchesAndTwoDaysAndItsButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("apprater", 0);
        // The first launch stores count 1 and the first-launch time; aging alone does not show the
        // prompt.
        AppRate.app_launched(activity);
        age(prefs);
        assertEquals(0, shown());
        // The second launch meets both the count and the two days.
        AppRate.app_launched(activity);
        assertEquals(1, shown());

        long before = prefs.getLong("date_firstlaunch", 0);
        // "Later" moves the first-launch time forward, restarting the two-day wait, so the next
        // launch shows nothing.
        Ui.click(Ui.dialog(), R.id.later);
        assertFalse(Ui.dialog().isShowing());
        assertTrue(prefs.getLong("date_firstlaunch", 0) > before);
        AppRate.app_launched(activity);
        assertEquals(1, shown());

        age(prefs);
        AppRate.app_launched(activity);
        Ui.click(Ui.dialog(), R.id.rate);
        // "Rate" opens the store page for the app's package and stops further prompts.
        assertEquals("market://details?id=com.dalvotor.event", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean("dontshowagain", false));
        assertFalse(Ui.dialog().isShowing());
        AppRate.app_launched(activity);
        // Launches keep being counted while prompting is off: four so far, with still two dialogs
        // shown.
        assertEquals(4, prefs.getLong("launch_count", 0));
        assertEquals(2, shown());

        prefs.edit().putBoolean("dontshowagain", false).commit();
        AppRate.app_launched(activity);
        Ui.click(Ui.dialog(), R.id.feedback);
        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(prefs.getBoolean("dontshowagain", false));
        assertFalse(Ui.dialog().isShowing());
    }

    @Test
    public void sharePromptAfterThreeLaunchesAndTwoDaysAndItsButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("appsharing", 0);
        // First launch, then aging; the second launch is still below the share prompt's count.
        AppShare.app_launched(activity);
        age(prefs);
        AppShare.app_launched(activity);
        assertEquals(0, shown());
        AppShare.app_launched(activity);
        assertEquals(1, shown());

        long before = prefs.getLong("date_firstlaunch", 0);
        // Closing restarts the two-day wait, as "later" does for the rate prompt.
        Ui.click(Ui.dialog(), R.id.close_app_invite);
        assertFalse(Ui.dialog().isShowing());
        assertTrue(prefs.getLong("date_firstlaunch", 0) > before);
        AppShare.app_launched(activity);
        assertEquals(1, shown());

        // Each pass ages the date and clears the flag so the prompt shows again, then checks that
        // its button sets the flag: two more dialogs, three in all.
        int[] stops = {R.id.notshowagain, R.id.share_facebook_button};
        for (int button : stops) {
            age(prefs);
            prefs.edit().putBoolean("dontshowagain", false).commit();
            AppShare.app_launched(activity);
            Ui.click(Ui.dialog(), button);
            assertTrue(prefs.getBoolean("dontshowagain", false));
            assertFalse(Ui.dialog().isShowing());
        }
        AppShare.app_launched(activity);
        assertEquals(3, shown());
    }

    /**
     * Lets the drawer's closing slide run to its end, as the frames drawn meanwhile would.
     */
    private static void settle(DrawerLayout drawers) {
        Ui.idle(1);
        // computeScroll is what a drawn frame would call to move the drawer along its slide.
        drawers.computeScroll();
        Ui.idle(0);
    }

    @Test
    public void backClosesDrawersThenExitsOnlyOnSecondPressWithinTwoSeconds() {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("city", "Milano").commit();
        EventListActivity activity = Robolectric.buildActivity(EventListActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        DrawerLayout drawers = (DrawerLayout) activity.findViewById(R.id.containerMain);
        // Both drawers are opened at once without animation; each back press must close just one,
        // the end drawer first.
        drawers.openDrawer(Gravity.END, false);
        drawers.openDrawer(Gravity.START, false);
        activity.onBackPressed();
        settle(drawers);
        assertFalse(drawers.isDrawerOpen(Gravity.END));
        assertTrue(drawers.isDrawerOpen(Gravity.START));
        activity.onBackPressed();
        settle(drawers);
        assertFalse(drawers.isDrawerOpen(Gravity.START));
        // Closing a drawer does not count as the first of the two exit presses.
        assertNull(ShadowToast.getLatestToast());

        activity.onBackPressed();
        // The first press with no drawer open only shows the exit toast.
        assertEquals(activity.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        Ui.idle(3);
        // After waiting past the two-second window this press counts as a first press again, and
        // only the press right after it finishes.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A list opened from a link needs the second press too.
        EventListActivity linked = Robolectric.buildActivity(EventListActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.citylistings.example/index"))).setup().get();
        // A list opened with ACTION_VIEW must not finish on a single press either.
        linked.onBackPressed();
        assertFalse(linked.isFinishing());
    }
}
