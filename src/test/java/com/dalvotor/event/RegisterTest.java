/*
 * Tests for the registration screen reached after sign-up, plus signUp, a helper the other test
 * classes use to create an account. The screen is a two-step form: names must be filled first,
 * then the button turns from "next" to "save" and a list of categories from the server appears,
 * each row toggling its category on click. Saving sends the account update; the test first cuts
 * the network with cutNetwork, expects a connection error with the screen kept open, restores the
 * ProxySelector, and retries successfully. A second test checks that a failed category request
 * reaches its listener's error callback.
 */
package com.dalvotor.event;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dalvotor.event.activity.RegisterActivity;
import com.dalvotor.event.model.Category;
import com.dalvotor.event.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.ProxySelector;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RegisterTest extends AppTest {

    /**
     * Signs up a new account on the server, as the sign-up dialog does before opening RegisterActivity.
     */
    static void signUp(String email) {
        // Only the email and a valid password are given. Both callbacks are left empty; the reply
        // is detected through User.USER instead, so the wait only proves a reply arrived if
        // User.USER was null at the call.
        User.newSignUp("", "", "", "", "", "", email, "segreta9", "", "", new User.OnConnectionResponseListener<String>() {
            public void onConnectionResponseSuccess(String message) {
            }

            public void onConnectionResponseError(VolleyError error) {
            }
        });
        await(() -> User.USER != null);
    }

    private static View row(ListView list, String title) {
        // getChildCount covers only rows that have been laid out, which is why the test lays the
        // list out tall; an absent title throws an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.category_text)).getText().toString().equals(title))
                return list.getChildAt(i);
        }
        throw new AssertionError("no category " + title);
    }

    @Test
    public void registrationNeedsNamesThenSavesNamesAndChosenCategories() throws Exception {
        signUp("paolo.gialli@example.com");
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView button = (TextView) activity.findViewById(R.id.registrationButton);
        button.performClick();
        // With empty names the form stays on its first step: the message is shown and the button
        // still reads "next".
        assertTrue(Ui.shows(activity.findViewById(R.id.myCoordinatorLayout), "Il campo non può essere vuoto"));
        assertEquals(activity.getString(R.string.next), button.getText().toString());

        EditText first = (EditText) activity.findViewById(R.id.firstname);
        EditText last = (EditText) activity.findViewById(R.id.lastname);
        // Each field gets focus before its text changes, as a user edit would.
        first.requestFocus();
        first.setText("Paolo");
        last.requestFocus();
        last.setText("Gialli");
        button.performClick();
        // Lets the changes posted by the click run before the button label is read.
        Ui.idle(0);
        assertEquals(activity.getString(R.string.save), button.getText().toString());

        final ListView list = (ListView) activity.findViewById(R.id.id_lw_category);
        await(() -> list.getAdapter() != null);
        // A tall list, so that every category has its row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        // Layout after measure is what creates the child rows that row searches.
        list.layout(0, 0, 480, 2000);
        row(list, "CONCERTI").performClick();
        row(list, "FOOD").performClick();
        // A second click deselects "CONCERTI", so only food and sport remain chosen, sent in lower
        // case.
        row(list, "CONCERTI").performClick();
        row(list, "SPORT").performClick();
        // Kept to check by identity that the reply replaces the user.
        final User.user sent = User.USER;
        // Without the server the update fails: the screen stays for another try.
        ProxySelector direct = cutNetwork();
        try {
            button.performClick();
            // The failed update shows one toast, the first of this test.
            await(() -> ShadowToast.shownToastCount() > 0);
        } finally {
            // Restored in finally, so later code has the network back even if the wait fails.
            ProxySelector.setDefault(direct);
        }
        assertEquals(activity.getString(R.string.noConnectionError), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The retry on the same screen succeeds, finishes it and shows the profile-updated toast.
        button.performClick();
        await(() -> ShadowToast.shownToastCount() > 1);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.update_profile), ShadowToast.getTextOfLatestToast());
        // User.USER is now the server's answer to the account update.
        assertTrue(User.USER != sent);
        assertEquals("Paolo", User.USER.getFirstName());
        assertEquals("Gialli", User.USER.getLastName());
        assertEquals(Arrays.asList("food", "sport"), User.USER.getCategoryList());
        assertFalse(User.USER.getVerified());
    }

    @Test
    public void failedCategoryRequestReachesItsListener() throws Exception {
        // A one-element array lets the anonymous listener hand the error back to the test.
        final VolleyError[] failed = new VolleyError[1];
        ProxySelector direct = cutNetwork();
        try {
            Category.getServerCategories(new Category.OnConnectionResponseListener<List<Category.CategoryItem>>() {
                public void onConnectionResponseSuccess(List<Category.CategoryItem> items) {
                }

                public void onConnectionResponseError(VolleyError error) {
                    failed[0] = error;
                }
            });
            await(() -> failed[0] != null);
        } finally {
            ProxySelector.setDefault(direct);
        }
    }
}
