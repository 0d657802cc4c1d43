/*
 * Builds and opens a system share chooser for an event, a wish-list entry, or the application's
 * own store link, through four onClick overloads that each run the same steps. Each one records
 * the share with MixPanelUtil and fills a base ACTION_SEND intent of type message/rfc822 with a
 * message and subject. It wraps that intent in Intent.createChooser, then asks the PackageManager
 * for every activity that takes text/plain ACTION_SEND. Matches whose package name contains one of
 * a fixed set of substrings become LabeledIntents with their own text, passed as
 * EXTRA_INITIAL_INTENTS. The overloads share no state and differ only in where the title, link,
 * Context and task flag come from.
 */
package com.dalvotor.event.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.text.Html;

import com.dalvotor.event.AppController;
import com.dalvotor.event.R;
import com.dalvotor.event.fragment.EventDetailFragment;
import com.dalvotor.event.model.Events;
import com.dalvotor.event.model.WishEventList;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and no fields, so each call queries the PackageManager afresh and
 * builds every intent from scratch.
 */
public class ShareEvent {

    // -------------------------------------------------------------------------------------------------
    public static void onClick(EventDetailFragment fragment) {
        // Shares the title and URL of the given fragment; a null fragment switches to fixed
        // download text and a fixed link. Tracking runs before anything is built, so it is
        // recorded even when no chooser ends up opening.
        MixPanelUtil.trackEventShare();

        // Resources come from the application object rather than the fragment's activity, so
        // string lookup still works when fragment is null.
        Resources res = AppController.getInstance().getResources();

        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);

        // This resource text is the default body; the null branch below replaces it along with the
        // subject and link.
        String shareBody = res.getString(R.string.share);
        String shareSubject;
        String shareUrl;
        if (fragment != null) {
            shareSubject = fragment.getTitle();
            shareUrl = fragment.getUrl();
        } else {
            shareSubject = "favolosa";
            shareUrl = "play.google.com/store/apps/details?id=com.dalvotor.event";
            shareBody = "Scarica l'applicazione ";
        }

        // The message is body, space, title, full stop, two spaces, link: body "See", title "Jazz
        // Night" and link "a/b" give "See Jazz Night.  a/b". Html.fromHtml turns it into styled
        // text, so any HTML markup in a title is interpreted rather than shown as typed.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareBody + " " + shareSubject + ".  " + shareUrl));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.subject));
        // The chooser's own list is built from this rfc822 intent; the text/plain entries gathered
        // below are added to it separately.
        emailIntent.setType("message/rfc822");

        // A text/plain query is used for discovery because it matches far more apps than the
        // rfc822 type set on the base intent. Without a fragment the application starts the
        // chooser, in a new task.
        Context context = fragment != null ? fragment.getActivity() : AppController.getInstance();
        // With a non-null fragment, getActivity() must return an activity here, so the fragment
        // must still be attached when this runs.
        PackageManager packageManager = context.getPackageManager();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // The chooser is created before the loop and only receives its initial-intent extra after
        // the loop has filled the list.
        Intent openInChooser = Intent.createChooser(emailIntent, res.getString(R.string.share_chooser_text));

        // Flags of 0 add no extra filtering, and the loop visits each result once in the order the
        // PackageManager returns.
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(shareIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the label, append it, and repackage it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // This test comes first, so a package containing "android.email" is never also offered
            // as a labeled entry; if several match, the last one seen wins because setPackage
            // overwrites.
            if (packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            } else if (packageName.contains("twitter") || packageName.contains("facebook")
                    || packageName.contains("telegram") || packageName.contains("hangout") || packageName.contains("whatsapp")
                    || packageName.contains("android.gm") || packageName.contains("google.android.apps.plus")
                    || packageName.contains("com.android.mms")) {
                // Each entry names the exact component from the query result, so the chooser opens
                // that activity directly instead of resolving the intent again.
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Branches are tried in this order and the first matching substring decides the
                // text. Only "facebook" gets the bare link, and only "android.gm" gets styled
                // text, a fixed subject and the rfc822 type.
                if (packageName.contains("twitter")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody + " " + shareSubject + ".  " + shareUrl);
                } else if (packageName.contains("facebook")) {
                    // Facebook gets only the link
                    intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                } else if (packageName.contains("google.android.apps.plus")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody + " " + shareSubject + ".  " + shareUrl);
                } else if (packageName.contains("whatsapp")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody + " " + shareSubject + ".  " + shareUrl);
                } else if (packageName.contains("telegram")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody + " " + shareSubject + ".  " + shareUrl);
                } else if (packageName.contains("hangout")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody + " " + shareSubject + ".  " + shareUrl);
                } else if (packageName.contains("android.gm")) {
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareBody + " " + shareSubject + ".  " + shareUrl));
                    // A fixed literal, unlike the base intent's subject, which comes from
                    // R.string.subject.
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Eventa it's just awesome");
                    intent.setType("message/rfc822");
                } else if (packageName.contains("com.android.mms")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody + " " + shareSubject + ".  " + shareUrl);
                }
                // Label and icon come from the resolved activity, so the entry looks like that
                // app's usual chooser entry. Packages matching none of the substrings are never
                // added.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(packageManager), ri.icon));
            }
        }

        // convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
        // With no matches the array has length 0 and the chooser shows only the rfc822 handlers.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        if (fragment == null)
            openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A RuntimeException from the launch, such as no activity found, is caught and dropped, so
        // the caller gets no sign that nothing opened.
        try {
            context.startActivity(openInChooser);
        } catch (RuntimeException e) {
        }
    }

    // -------------------------------------------------------------------------------------------------
    public static void onClick(Activity activity) {
        // Shares only the fixed store link, with no event title. The chooser is started from the
        // Activity itself, so no FLAG_ACTIVITY_NEW_TASK is needed or added.
        MixPanelUtil.trackEventShare();
        Resources res = AppController.getInstance().getResources();

        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);

        // With an empty body, every message below except the "facebook" one is two spaces followed
        // by the link.
        String shareBody = "";
        String shareUrl = "play.google.com/store/apps/details?id=com.dalvotor.event";

        // Uses a two-space separator with no title or full stop, unlike the other overloads.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareBody + "  " + shareUrl));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.subject));
        emailIntent.setType("message/rfc822");

        // The activity must be non-null, since both the package query and the launch go through
        // it.
        PackageManager packageManager = activity.getPackageManager();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        Intent openInChooser = Intent.createChooser(emailIntent, res.getString(R.string.share_chooser_text));

        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(shareIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the label, append it, and repackage it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // Same dispatch as the fragment overload: an "android.email" match pins the base
            // intent, and the listed substrings become labeled entries.
            if (packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            } else if (packageName.contains("twitter") || packageName.contains("facebook")
                    || packageName.contains("telegram") || packageName.contains("hangout")
                    || packageName.contains("whatsapp") || packageName.contains("android.gm")
                    || packageName.contains("google.android.apps.plus")
                    || packageName.contains("com.android.mms")) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                if (packageName.contains("twitter")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody + "  " + shareUrl);
                } else if (packageName.contains("facebook")) {
                    // Facebook gets only the link
                    intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                } else if (packageName.contains("google.android.apps.plus")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody + "  " + shareUrl);
                } else if (packageName.contains("whatsapp")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody + "  " + shareUrl);
                } else if (packageName.contains("telegram")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody + "  " + shareUrl);
                } else if (packageName.contains("hangout")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody + "  " + shareUrl);
                } else if (packageName.contains("android.gm")) {
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareBody + "  " + shareUrl));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Eventa it's just awesome");
                    intent.setType("message/rfc822");
                } else if (packageName.contains("com.android.mms")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody + "  " + shareUrl);
                }
                // Entries keep the query's order, minus the unmatched and "android.email"
                // packages.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(packageManager), ri.icon));
            }
        }

        // convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        // Launched from the caller's activity, so the chooser joins that activity's task.
        try {
            activity.startActivity(openInChooser);
        } catch (RuntimeException e) {
        }
    }

    // -------------------------------------------------------------------------------------------------
    public static void onClick(Context context, Events.event event) {
        // Shares an Events.event from any Context; a null event gives the same fallback text and
        // link as a null fragment does.
        MixPanelUtil.trackEventShare();

        Resources res = AppController.getInstance().getResources();

        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);

        String shareBody = res.getString(R.string.share);
        String shareSubject;
        String shareUrl;
        // The title and URL are read once here; every message below is built from these two
        // values.
        if (event != null) {
            shareSubject = event.getTitle();
            shareUrl = event.getUrl();
        } else {
            shareSubject = "favolosa";
            shareUrl = "play.google.com/store/apps/details?id=com.dalvotor.event";
            shareBody = "Scarica l'applicazione ";
        }

        // Same layout as the fragment overload: body, space, title, full stop, two spaces, link.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareBody + " " + shareSubject + ".  " + shareUrl));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.subject));
        emailIntent.setType("message/rfc822");

        // A null event still works here, because the package manager comes from context and not
        // from the event.
        PackageManager packageManager = context.getPackageManager();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        Intent openInChooser = Intent.createChooser(emailIntent, res.getString(R.string.share_chooser_text));

        // Each call re-queries, so apps installed or removed between shares are reflected.
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(shareIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the label, append it, and repackage it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // The last "android.email" match decides the base intent's package.
            if (packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            } else if (packageName.contains("twitter") || packageName.contains("facebook")
                    || packageName.contains("telegram") || packageName.contains("hangout") || packageName.contains("whatsapp")
                    || packageName.contains("android.gm") || packageName.contains("google.android.apps.plus")
                    || packageName.contains("com.android.mms")) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                if (packageName.contains("twitter")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody + " " + shareSubject + ".  " + shareUrl);
                } else if (packageName.contains("facebook")) {
                    // Facebook gets only the link
                    intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                } else if (packageName.contains("google.android.apps.plus")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody + " " + shareSubject + ".  " + shareUrl);
                } else if (packageName.contains("whatsapp")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody + " " + shareSubject + ".  " + shareUrl);
                } else if (packageName.contains("telegram")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody + " " + shareSubject + ".  " + shareUrl);
                } else if (packageName.contains("hangout")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody + " " + shareSubject + ".  " + shareUrl);
                } else if (packageName.contains("android.gm")) {
                    // The "android.gm" entry is the only one here given styled text, a fixed
                    // subject and the rfc822 type.
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareBody + " " + shareSubject + ".  " + shareUrl));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Eventa it's just awesome");
                    intent.setType("message/rfc822");
                } else if (packageName.contains("com.android.mms")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody + " " + shareSubject + ".  " + shareUrl);
                }
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(packageManager), ri.icon));
            }
        }

        // convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        // Added whether or not context is an Activity, so the launch also works from the
        // application object or another non-activity Context.
        openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Failures to launch are swallowed as in the other overloads.
            context.startActivity(openInChooser);
        } catch (RuntimeException e) {
        }
    }

    // -------------------------------------------------------------------------------------------------
    public static void onClick(Context context, final WishEventList event) {
        // Same steps as the Events.event overload, reading the title and URL from a WishEventList
        // instead.
        MixPanelUtil.trackEventShare();
        Resources res = AppController.getInstance().getResources();

        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);

        String shareBody = res.getString(R.string.share);
        String shareSubject;
        String shareUrl;
        // A null entry falls back to the download text, placeholder subject and fixed link.
        if (event != null) {
            shareSubject = event.getTitle();
            shareUrl = event.getUrl();
        } else {
            shareSubject = "favolosa";
            shareUrl = "play.google.com/store/apps/details?id=com.dalvotor.event";
            shareBody = "Scarica l'applicazione ";
        }

        // Body, space, title, full stop, two spaces, link, passed through Html.fromHtml as in the
        // other overloads.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareBody + " " + shareSubject + ".  " + shareUrl));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.subject));
        emailIntent.setType("message/rfc822");

        PackageManager packageManager = context.getPackageManager();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        Intent openInChooser = Intent.createChooser(emailIntent, res.getString(R.string.share_chooser_text));

        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(shareIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the label, append it, and repackage it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // An "android.email" match pins the base intent and is kept out of the labeled list.
            if (packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            } else if (packageName.contains("twitter") || packageName.contains("facebook")
                    || packageName.contains("telegram") || packageName.contains("hangout") || packageName.contains("whatsapp")
                    || packageName.contains("android.gm") || packageName.contains("google.android.apps.plus")
                    || packageName.contains("com.android.mms")) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The first matching substring in this order picks the text for the entry.
                if (packageName.contains("twitter")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody + " " + shareSubject + ".  " + shareUrl);
                } else if (packageName.contains("facebook")) {
                    // Facebook gets only the link
                    intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                } else if (packageName.contains("google.android.apps.plus")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody + " " + shareSubject + ".  " + shareUrl);
                } else if (packageName.contains("whatsapp")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody + " " + shareSubject + ".  " + shareUrl);
                } else if (packageName.contains("telegram")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody + " " + shareSubject + ".  " + shareUrl);
                } else if (packageName.contains("hangout")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody + " " + shareSubject + ".  " + shareUrl);
                } else if (packageName.contains("android.gm")) {
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareBody + " " + shareSubject + ".  " + shareUrl));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Eventa it's just awesome");
                    intent.setType("message/rfc822");
                } else if (packageName.contains("com.android.mms")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody + " " + shareSubject + ".  " + shareUrl);
                }
                // Each kept match is wrapped with its own label and icon from the query result.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(packageManager), ri.icon));
            }
        }

        // convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        // Always added, since the Context passed in need not be an Activity.
        openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(openInChooser);
        } catch (RuntimeException e) {
        }
    }

}
