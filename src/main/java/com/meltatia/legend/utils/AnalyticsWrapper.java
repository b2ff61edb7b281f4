/*
 * Sends crash reports, logs and custom events to Crashlytics and Google Analytics through static
 * methods. init must run first: it registers Fabric with Crashlytics and its NDK kit, and it
 * creates the shared static tracker that sendActionEvent uses. In debug mode the Crashlytics core
 * is disabled and Analytics runs as a dry run, so hits are built but not sent.
 */
package com.meltatia.legend.utils;

import android.content.Context;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsWrapper {

    // TRACKER
    public static final String GOOGLE_ANALYTICS_ID = "UA-XXXXXXX-X";
    /**
     * Set only by init, so it stays null until init has run.
     */
    private static Tracker tracker;

    public static void init(Context context, boolean debug) {

        // Fabric
        Fabric.with(context, new Crashlytics.Builder()
                .core(new com.crashlytics.android.core.CrashlyticsCore.Builder().disabled(debug).build())
                .build(), new com.crashlytics.android.ndk.CrashlyticsNdk());

        // Google Analytics Tracker
        GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
        ga.setDryRun(debug);
        tracker = ga.newTracker(GOOGLE_ANALYTICS_ID);
        tracker.enableExceptionReporting(true);
        tracker.enableAutoActivityTracking(true);
    }


    /**
     * Each action is reported twice: once as an Answers custom event named after the action with
     * the label as an attribute, and once as an Analytics event hit in the Action category.
     */
    public static void sendActionEvent(String action, String label) {
        Answers.getInstance().logCustom(new CustomEvent(action).putCustomAttribute("label", label));
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setCategory("Action")
                .setAction(action)
                .setLabel(label)
                .build());
    }

    // Crashlytics

    public static void log(int logLevel, String tag, String message) {
        // Like logException and addCrashData, this goes through the core kit of the Crashlytics
        // instance registered in init.
        Crashlytics.getInstance().core.log(logLevel, tag, message);
    }

    public static void logException(Throwable t) {
        Crashlytics.getInstance().core.logException(t);
    }

    public static void addCrashData(String key, String value) {
        Crashlytics.getInstance().core.setString(key, value);
    }

}
