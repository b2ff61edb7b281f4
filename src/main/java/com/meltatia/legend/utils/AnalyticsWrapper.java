package com.meltatia.legend.utils;

import android.content.Context;

import b.a.a.a.f;

import com.crashlytics.android.a.a_2;
import com.crashlytics.android.a.n;
import com.crashlytics.android.b_2;
import com.google.android.gms.analytics.j;
import com.google.android.gms.analytics.s;

/**
 * Static facade; init must run before sendActionEvent, because tracker is only assigned in init.
 */
public class AnalyticsWrapper {

    // TRACKER
    public static final String GOOGLE_ANALYTICS_ID = "UA-XXXXXXX-X";
    private static s tracker;

    public static void init(Context context, boolean debug) {

        // Fabric
        f.a(context, new b_2()
                .a(new com.crashlytics.android.c.s().a(debug).a())
                .a(), new com.crashlytics.android.ndk.b_2());

        // Google Analytics Tracker
        j ga = j.a(context);
        ga.a(debug);
        // A later init call replaces the tracker; the debug flag goes to both setups.
        tracker = ga.a(GOOGLE_ANALYTICS_ID);
        tracker.a(true);
        tracker.b(true);
    }


    public static void sendActionEvent(String action, String label) {
        // Each action is reported to both backends with the same action and label.
        a_2.c().a(new n(action).a("label", label));
        tracker.a(new com.google.android.gms.analytics.n()
                .a("Action")
                .a("Action")
                .b(action)
                .c(label)
                .a());
    }

    // Crashlytics

    public static void log(int logLevel, String tag, String message) {
        com.crashlytics.android.a_2.e().c.a(logLevel, tag, message);
    }

    public static void logException(Throwable t) {
        com.crashlytics.android.a_2.e().c.a(t);
    }

    public static void addCrashData(String key, String value) {
        com.crashlytics.android.a_2.e().c.a(key, value);
    }

}
