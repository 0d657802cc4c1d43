/*
 * Static helpers that start screens and outside intents from a given activity. Screens inside the
 * app are opened with explicit intents that carry no extras. Links to the web, the store and email
 * are opened with implicit intents. For those, ActivityNotFoundException is caught and shown as a
 * toast, and the analytics event is sent only after startActivity returns. openProfileOrLogin
 * picks the profile or login screen from the user stored in User.USER.
 */
package com.dalvotor.event.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.dalvotor.event.AppController;
import com.dalvotor.event.activity.ContactActivity;
import com.dalvotor.event.activity.EventDetailActivity;
import com.dalvotor.event.activity.EventImageActivity;
import com.dalvotor.event.activity.EventListActivity;
import com.dalvotor.event.activity.LoginActivity;
import com.dalvotor.event.activity.ProfileActivity;
import com.dalvotor.event.activity.RegisterActivity;
import com.dalvotor.event.activity.SavedEventDetailActivity;
import com.dalvotor.event.activity.SavedEventListActivity;
import com.dalvotor.event.model.User;
import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

public class Navigator {

    public static void openEventListActivity(Activity activity) {
        Intent i = new Intent(activity, EventListActivity.class);
        activity.startActivity(i);
    }

    public static void openEventDetailActivity(Activity activity) {
        Intent i = new Intent(activity, EventDetailActivity.class);
        activity.startActivity(i);
    }

    public static void openSavedEventListActivity(Activity activity) {
        Intent i = new Intent(activity, SavedEventListActivity.class);
        activity.startActivity(i);
    }

    public static void openSavedEventDetailsActivity(Activity activity) {
        Intent i = new Intent(activity, SavedEventDetailActivity.class);
        activity.startActivity(i);
    }

    public static void openEventImageActivity(Activity activity) {
        Intent i = new Intent(activity, EventImageActivity.class);
        activity.startActivity(i);
    }


    public static void openLoginActivity(Activity activity) {
        Intent i = new Intent(activity, LoginActivity.class);
        activity.startActivity(i);
    }

    public static void openRegisterActivity(Activity activity) {
        Intent i = new Intent(activity, RegisterActivity.class);
        activity.startActivity(i);
    }

    public static void openProfileActivity(Activity activity) {
        Intent i = new Intent(activity, ProfileActivity.class);
        activity.startActivity(i);
    }

    public static void openContactActivity(Activity activity) {
        Intent i = new Intent(activity, ContactActivity.class);
        activity.startActivity(i);
    }

    /**
     * The Mixpanel event is sent only if a browser accepted the intent. The toast on failure
     * reuses the rate-page text.
     */
    public static void openSponsorPage(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appsite.example/promuovi-il-tuo-evento"));
            activity.startActivity(intent);
            MixPanelUtil.trackSponsorPage();
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "There are no application to rate", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openAppRatePage(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppController.getInstance().getPackageName()));
            activity.startActivity(intent);
            GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "AppRate", "rate", "rate");
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "There are no application to rate", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Goes to the profile only when a user exists and both the email and the username are
     * non-empty. An empty string in either, or no user at all, opens login.
     */
    public static void openProfileOrLogin(Activity activity) {
        if(User.USER != null) {
            if(!User.USER.getEmail().equals("") && !User.USER.getUserName().equals("")) {
                openProfileActivity(activity);
            }
            else {
                openLoginActivity(activity);
            }
        }
        else {
            openLoginActivity(activity);
        }
    }

    public static void openFbInvite(Activity activity) {
        // Starts the Facebook SDK with the application context the first time it is needed.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(AppController.getInstance());
        }
        // The GA event is sent before the check, so it is counted even when the invite dialog
        // can't be shown. In that case nothing is shown and no message is given.
        GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "AppInvite");
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl("https://fb.me/APP_LINK_ID")
                    .setPreviewImageUrl("https://images.appsite.example/header.png")
                    .build();
            AppInviteDialog.show(activity, content);
        }
    }

    public static void openSendFeedback(Activity activity) {
        String email = "info@appsite.example";
        String subject = "Feedback Appsite";

        // ACTION_SENDTO with a mailto: URI matches only email apps, with the recipient already
        // filled in.
        Intent send = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            // The body adds the device, model, SDK level and app version name. If the package
            // lookup fails, the mail still opens with just a subject.
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(AppController.getInstance().getPackageName(), 0);
            String version = pInfo.versionName;
            send.putExtra(Intent.EXTRA_TEXT, "... \nDevice: " + Build.DEVICE + "\nModel: " + Build.MODEL +
                    "\nBuild: " + Build.VERSION.SDK_INT + "\nVersion: " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // A chooser is always shown, even when only one email app exists.
            activity.startActivity(Intent.createChooser(send, "Send email..."));
            GA.sendEvent(AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER), "AppRate", "feedback", "feedback");
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

}
