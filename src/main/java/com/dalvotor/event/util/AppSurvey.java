/*
 * Decides on each launch whether to show a survey dialog, and keeps its state in the "appsurvey"
 * preferences file. app_launched counts launches and stamps the first-launch time. When both
 * thresholds are met, it opens showSurveyDialog with the same editor it has been filling, and
 * applies that editor only after the dialog is built, so the counter is saved either way. Each
 * dialog control logs an analytics event. The survey link and "not show" set "dontshowagain",
 * which ends all later checks; close instead resets the first-launch time, which restarts the day
 * wait.
 */
package com.dalvotor.event.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dalvotor.event.AppController;
import com.dalvotor.event.R;
import com.dalvotor.event.view.FontButton;
import com.dalvotor.event.view.FontTextView;

public class AppSurvey {

    private static final String TAG = "AppSurvey";
    /**
     * Shared by app_launched and the close handler, which overwrites it with the current time.
     */
    private static long date_firstLaunch;
    private static final int DAYS_UNTIL_PROMPT = 2;
    private static final int LAUNCHES_UNTIL_PROMPT = 3;
    /**
     * Holds the editor from the latest app_launched call; showSurveyDialog's parameter of the same
     * name shadows it inside the listeners.
     */
    static SharedPreferences.Editor editor;

    public static void app_launched(Activity context) {
        SharedPreferences prefs = context.getSharedPreferences("appsurvey", Context.MODE_PRIVATE);

        // Returning here, before the counter is touched, freezes launch_count once the user has
        // opted out.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);


        // Get date of first launch
        date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first-launch time has been stored yet.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {


            // 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms, which still fits in an int. For example, a
            // third launch three hours after the first shows nothing, but any launch from two days
            // on shows the dialog. The count keeps growing, so every later launch qualifies too.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showSurveyDialog(context, editor);
            }
        }

        editor.apply();
    }

    public static void showSurveyDialog(final Activity context, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.custom_survey_dialog);


        FontButton bt = (FontButton) dialog.findViewById(R.id.survey_button);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "AppSurvey", "Survey");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://docs.google.com/a/company.example/forms/d/FORM_ID/viewform"));
                context.startActivity(intent);
                // commit writes synchronously here, while the other two handlers use apply.
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                    dialog.dismiss();
                }
            }
        });

        FontTextView notShow = (FontTextView) dialog.findViewById(R.id.notShowAgainSurvey);
        notShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "AppSurvey", "dontshowagain");
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.apply();
                    dialog.dismiss();
                }
            }
        });


        ImageView closeIv = (ImageView) dialog.findViewById(R.id.close_survey);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "AppSurvey", "close");
                // Only the time restarts, and launch_count stays at or above 3, so the dialog
                // returns on the first launch two days after closing.
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
                editor.apply();
                dialog.dismiss();
            }
        });
        dialog.show();
    }


}
