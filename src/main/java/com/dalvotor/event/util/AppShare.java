/*
 * Prompts the user to invite others through the Facebook App Invite dialog. It uses the same
 * launch-count and waiting scheme as AppRate but its own "appsharing" preferences, so the two
 * prompts count separately. app_launched shows showShareDialog from the third launch on, once two
 * days have passed since the recorded first launch. The invite button and the dontshowagain text
 * end prompting for good; the close icon resets the first-launch time so the two-day wait starts
 * over.
 */
package com.dalvotor.event.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dalvotor.event.AppController;
import com.dalvotor.event.R;
import com.dalvotor.event.view.FontButton;
import com.dalvotor.event.view.FontTextView;
import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.analytics.Tracker;

public class AppShare {
    private static final int DAYS_UNTIL_PROMPT = 2;
    private static final int LAUNCHES_UNTIL_PROMPT = 3;
    private static long date_firstLaunch;
    static SharedPreferences.Editor editor;

    public static void app_launched(final Activity contxt) {

        SharedPreferences prefs = contxt.getSharedPreferences("appsharing", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }
        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // Example: launches one and two never prompt; the third prompts if at least
            // 172,800,000 ms have passed since the first, otherwise a later launch does.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showShareDialog(contxt, editor);

            }
        }
        // Saves the incremented count even when the dialog appears, since show() does not block.
        editor.apply();

    }

    /**
     * The buttons write their changes through the editor passed in, which is the one app_launched
     * created.
     */
    public static void showShareDialog(final Activity context, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(R.layout.custom_share_dialog);

        FontButton shareFacebookButton = (FontButton) dialog.findViewById(R.id.share_facebook_button);
        shareFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SDK is initialized on demand with the application context, because
                // AppInviteDialog below depends on it.
                if (!FacebookSdk.isInitialized()){
                    FacebookSdk.sdkInitialize(AppController.getInstance());
                }

                Tracker mTracker = AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER);
                GA.sendEvent(mTracker, "AppShare", "Invite");

                // If the dialog cannot be shown, nothing is shared, yet the flag below is still
                // set and the prompt never returns.
                if (AppInviteDialog.canShow()) {
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                            .setPreviewImageUrl("https://images.citylistings.example/header.png")
                            .build();
                    AppInviteDialog.show(context, content);
                }

                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                    dialog.dismiss();
                }
            }

        });

        FontTextView share_not = (FontTextView) dialog.findViewById(R.id.notshowagain);
        share_not.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker mTracker = AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER);
                GA.sendEvent(mTracker, "AppShare", "dontshowagain");

                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.apply();
                    dialog.dismiss();
                }
            }
        });

        ImageView remindLaterBtn = (ImageView) dialog.findViewById(R.id.close_app_invite);
        remindLaterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker mTracker = AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER);
                GA.sendEvent(mTracker, "AppShare", "close");
                // launch_count is left as it is, so any launch two days later prompts again.
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
                editor.apply();
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
