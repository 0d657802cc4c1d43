/*
 * Tests of smaller helpers: the survey prompt driven by the "appsurvey" preferences, and tap and
 * long-press handling by RecyclerItemEventListener on the saved-events list, where a long press
 * deletes. They also cover GCM registration through DaoUtil, parsing a Facebook profile into
 * User.PRE_USER, and the sign-up URLs and JSON bodies that Connection builds. Several tests read
 * static state, such as Events.ITEM, WishEventList.evList and evMap, and User.PRE_USER and
 * User.MESSAGE, so they set those fields themselves before relying on them.
 */
package com.dalvotor.event;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.VolleyError;
import com.dalvotor.event.activity.SavedEventListActivity;
import com.dalvotor.event.connectivity.Connection;
import com.dalvotor.event.connectivity.DaoUtil;
import com.dalvotor.event.connectivity.Parser;
import com.dalvotor.event.model.Events;
import com.dalvotor.event.model.User;
import com.dalvotor.event.model.WishEventList;
import com.dalvotor.event.util.AppSurvey;
import com.dalvotor.event.util.RecyclerItemEventListener;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelpersTest extends AppTest {

    @Test
    public void surveyPromptAfterThreeLaunchesAndTwoDaysOpensForm() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("appsurvey", 0);
        AppSurvey.app_launched(activity);
        // After age(prefs), the second launch still shows no dialog; the third launch shows the
        // prompt.
        PromptTest.age(prefs);
        AppSurvey.app_launched(activity);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        AppSurvey.app_launched(activity);
        // The survey button starts a view intent for the form, sets dontshowagain and dismisses
        // the dialog.
        Ui.click(Ui.dialog(), R.id.survey_button);
        assertEquals("https://docs.google.com/a/company.example/forms/d/FORM_ID/viewform",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean("dontshowagain", false));
        assertFalse(Ui.dialog().isShowing());
        // After dontshowagain, a fourth call shows no new dialog and is not counted: four calls
        // leave launch_count at 3.
        AppSurvey.app_launched(activity);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(3, prefs.getLong("launch_count", 0));
    }

    /**
     * Events.ITEM is cleared first, so the wait below ends only when this seo's event has loaded.
     * The listener does nothing, since the test reads Events.ITEM instead.
     */
    private static void save(String seo) {
        Events.ITEM = null;
        Events.getServerEvent(seo, new Events.OnConnectionResponseListener<Events.event>() {
            public void onConnectionResponseSuccess(Events.event event) {
            }

            public void onConnectionResponseError(VolleyError error) {
            }
        });
        await(() -> Events.ITEM != null);
        new WishEventList(Events.ITEM).save();
    }

    private static void touch(RecyclerView list, int action, long down, View child) {
        // Each event lands 5 px inside the child's top-left corner so the hit test finds that row.
        // The shared down time makes DOWN and UP one gesture.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, child.getLeft() + 5, child.getTop() + 5, 0);
        list.dispatchTouchEvent(e);
    }

    @Test
    public void recyclerItemListenerReportsTapAndLongPressDeletesSavedEvent() {
        save("jazz-all-isola");
        save("derby-della-madonnina");
        SavedEventListActivity activity = Robolectric.buildActivity(SavedEventListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView1);
        final List<Integer> taps = new ArrayList<>();
        list.addOnItemTouchListener(new RecyclerItemEventListener(activity, new RecyclerItemEventListener.OnItemEventListener() {
            public void onItemClick(View childView, int position) {
                taps.add(position);
            }
        }));
        // Rows follow start order, so child 1 is the second saved event.
        View second = list.getChildAt(1);
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, down, second);
        touch(list, MotionEvent.ACTION_UP, down, second);
        // A quick DOWN and UP is reported as a tap with the row's position.
        assertEquals("[1]", taps.toString());

        down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, down, list.getChildAt(0));
        // The pause between DOWN and UP makes this a long press, which opens a delete dialog
        // instead of reporting a tap.
        Ui.idle(2);
        touch(list, MotionEvent.ACTION_UP, down, list.getChildAt(0));
        // Before the button is clicked an earlier event is saved and the list redrawn, so the row
        // under the press now shows that one.
        save("aperitivo-sui-navigli");
        // The list is reloaded sorted by start_long ascending, so the newly saved earlier event
        // takes row 0.
        WishEventList.evList = WishEventList.find(WishEventList.class, null, null, null, "start_long ASC", null);
        list.getAdapter().notifyDataSetChanged();
        Screens.card(list, 0);
        ((AlertDialog) Ui.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle(0);
        // The long press added no tap.
        assertEquals("[1]", taps.toString());
        List<WishEventList> left = WishEventList.find(WishEventList.class, null, null, null, "start_long ASC", null);
        // The deleted event is the one under the press when the dialog opened, not
        // aperitivo-sui-navigli, which now fills that row. Two events remain, and the deleted one
        // is gone from evMap too.
        assertEquals(2, left.size());
        assertEquals("aperitivo-sui-navigli", left.get(0).getName());
        assertEquals("derby-della-madonnina", left.get(1).getName());
        assertEquals(2, WishEventList.evList.size());
        assertFalse(WishEventList.evMap.containsKey("jazz-all-isola"));
    }

    @Test
    public void registerForGcmFailsAtOnceWithoutIdElseRegistersIt() {
        final List<String> answers = new ArrayList<>();
        DaoUtil.OnConnectionResponseListener<Boolean> listener = new DaoUtil.OnConnectionResponseListener<Boolean>() {
            public void onConnectionResponseSuccess(Boolean result) {
                answers.add("success");
            }

            public void onConnectionResponseError(String message) {
                answers.add("error " + message);
            }
        };
        // An empty id gets an error at once with a null message, before any request is made.
        DaoUtil.registerForGcm("", listener);
        assertEquals("[error null]", answers.toString());
        DaoUtil.registerForGcm("device-token", listener);
        // With an id, the answer comes later, so only the earlier error is recorded at this point.
        assertEquals(1, answers.size());
        await(() -> answers.size() == 2);
        assertEquals("success", answers.get(1));
        // The server has recorded the id once success arrives.
        assertTrue(SERVER.hasDevice("device-token"));
    }

    @Test
    public void parseUserFacebookFillsPreUserWithFallbacks() throws Exception {
        // With no email field, the email is built from the name plus "@facebook.com". The city
        // comes from location.name, the user is marked verified and MESSAGE is left empty.
        Parser.istance.parseUserFacebook(new JSONObject("{\"id\":\"77\",\"name\":\"Anna Neri\",\"first_name\":\"Anna\","
                + "\"last_name\":\"Neri\",\"location\":{\"name\":\"Roma\"}}"), "tok");
        User.user anna = User.PRE_USER;
        assertEquals("Anna Neri", anna.getUserName());
        assertEquals("Anna Neri@facebook.com", anna.getEmail());
        assertEquals("Roma", anna.getCity());
        assertTrue(anna.getVerified());
        assertEquals("", User.MESSAGE);

        // With no location in the profile, the city falls back to the one stored in settings.
        AppController.getInstance().getSharedPreferences("settings", 0).edit().putString("city", "Bologna").commit();
        Parser.istance.parseUserFacebook(new JSONObject("{\"id\":\"78\",\"email\":\"b@example.com\"}"), "tok");
        assertEquals("b@example.com", User.PRE_USER.getEmail());
        assertEquals("Bologna", User.PRE_USER.getCity());

        // A location given as a string instead of an object leaves PRE_USER null, so that profile
        // fills no user.
        User.PRE_USER = null;
        Parser.istance.parseUserFacebook(new JSONObject("{\"id\":\"79\",\"location\":\"Roma\"}"), "tok");
        assertNull(User.PRE_USER);
    }

    @Test
    public void facebookAndGoogleSignUpUrlsAndBodies() throws Exception {
        assertEquals("http://" + SERVER.getApiSetting() + "signup_with_facebook", Connection.getApiSignupFb());
        assertEquals("http://" + SERVER.getApiSetting() + "signup_with_google", Connection.getApiSignupGo());

        JSONObject fb = new JSONObject(Connection.getSignUpFbBodyPost("f1", "tok", "Anna", "Neri", "a@example.com", "Roma", "1/2/1990"));
        // Key and value pairs: the body has exactly these nine fields, with key set to "android"
        // and picture empty.
        String[] sent = {"key", "android", "fid", "f1", "token", "tok", "picture", "", "email", "a@example.com",
                "firstname", "Anna", "lastname", "Neri", "birthday", "1/2/1990", "location", "Roma"};
        assertEquals(sent.length / 2, fb.length());
        for (int i = 0; i < sent.length; i += 2)
            assertEquals(sent[i + 1], fb.getString(sent[i]));

        // Null arguments leave their keys out of the Google body, but picture is always sent as
        // "".
        JSONObject go = new JSONObject(Connection.getSignUpGoBodyPost(null, "tok", "Anna", null, "a@example.com", null, "1/2/1990"));
        assertFalse(go.has("gid") || go.has("email") || go.has("lastname") || go.has("location"));
        assertEquals("tok", go.getString("token"));
        assertEquals("", go.getString("picture"));
        // Likewise, a null token and a null birthday are left out.
        go = new JSONObject(Connection.getSignUpGoBodyPost("g1", null, "Anna", "Neri", "a@example.com", "Roma", null));
        assertEquals("a@example.com", go.getString("email"));
        assertEquals("g1", go.getString("gid"));
        assertFalse(go.has("token") || go.has("birthday"));
    }
}
