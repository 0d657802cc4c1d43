/*
 * Decides when to ask the user to rate the app and shows that dialog. app_launched counts launches
 * and remembers the first launch time in the private "apprater" preferences. Once at least two
 * launches are counted and two days have passed since that time, it calls showRateDialog. Each
 * dialog button logs an analytics event: rate and feedback set dontshowagain so app_launched
 * returns at once from then on, while later resets the first-launch time so the wait starts again.
 * The buttons write through the editor that app_launched created.
 */
package com.dalvotor.event.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvotor.event.AppController;
import com.dalvotor.event.R;
import com.dalvotor.event.view.FontButton;
import com.google.android.gms.analytics.Tracker;

public class AppRate {
    private static final String APP_PNAME = "com.dalvotor.event";

    private static final int DAYS_UNTIL_PROMPT = 2;//Min number of days
    private static final String EMAIL = "info@citylistings.example";
    private static final int LAUNCHES_UNTIL_PROMPT = 2;
    private static long date_firstLaunch;
    static SharedPreferences.Editor editor;

    public static void app_launched(final Context contxt) {
        // The dontshowagain flag is a permanent opt-out: once it is set, nothing below runs, not
        // even the launch counter.
        SharedPreferences prefs = contxt.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no first launch has been recorded yet, so the current time becomes the
        // start of the wait.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms, which fits in an int. Example: with the
            // first launch at time T, a second launch passes only at T + 172,800,000 ms or later;
            // two launches on the first day show nothing.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(contxt, editor);
            }
        }
        // Runs after showRateDialog returns, because show() does not wait for a choice, so the new
        // count and date are saved at once.
        editor.apply();
    }

    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.custom_rate_dialog);

        FontButton rate = (FontButton) dialog.findViewById(R.id.rate);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Tracker mTracker = AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER);
                GA.sendEvent(mTracker, "AppRate", "rate", "yes");
                try {
                    // Opens the store page for APP_PNAME through the market scheme; if no app
                    // handles it, a toast is shown and the flag below is still set.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(context, "There are no application to rate", Toast.LENGTH_SHORT).show();
                }

                // commit writes synchronously here, while the other buttons use apply; either way,
                // later launches stop prompting.
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                    dialog.dismiss();
                }

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) dialog.findViewById(R.id.toast_layout_root));
                ImageView image = (ImageView) layout.findViewById(R.id.image);
                TextView text = (TextView) layout.findViewById(R.id.text);

            }

        });

        FontButton feedback = (FontButton) dialog.findViewById(R.id.feedback);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker mTracker = AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER);
                GA.sendEvent(mTracker, "AppRate", "feedback", "no");
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", EMAIL, null));

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback Eventa");

                // The body starts with "... " followed by device, model, SDK level and app
                // version. If the package lookup fails, the mail opens with no body text.
                String toSend = "... ";

                try {
                    PackageInfo pInfo = AppController.getInstance().getPackageManager().getPackageInfo(AppController.getInstance().getPackageName(), 0);
                    toSend += "\nDevice: " + android.os.Build.DEVICE;
                    toSend += "\nModel: " + android.os.Build.MODEL;
                    toSend += "\nBuild: " + android.os.Build.VERSION.SDK_INT;
                    toSend += "\nVersion: " + pInfo.versionName;
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, toSend);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                try {
                    context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
                } catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }

                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.apply();
                    dialog.dismiss();
                }
            }
        });

        FontButton later = (FontButton) dialog.findViewById(R.id.later);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker mTracker = AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER);
                GA.sendEvent(mTracker, "AppRate", "nothing", "not now");
                // Only the date is reset, not launch_count, so the first launch at least two days
                // later already meets the launch threshold and prompts again.
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
                editor.apply();
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
