package com.dalvotor.event;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * View helpers shared by the tests of the login, profile, drawer, link and prompt jobs.
 */
final class Ui {

    private Ui() {
    }

    /**
     * Runs the main looper with its clock moved on by the given seconds.
     */
    static void idle(int seconds) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Whether some TextView under root shows exactly this text, a second later (snackbars are
     * added to their parent by a posted message).
     */
    static boolean shows(View root, String text) {
        idle(1);
        return find(root, text);
    }

    private static boolean find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (find(((ViewGroup) view).getChildAt(i), text))
                return true;
        }
        return false;
    }

    /**
     * The first intent the activity started for this screen, or null; the intents started up to
     * it are used up.
     */
    static Intent startedFor(Activity activity, Class<?> screen) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()))
                return next;
        }
        return null;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle(0);
    }
}
