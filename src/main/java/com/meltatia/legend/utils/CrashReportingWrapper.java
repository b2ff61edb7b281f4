/*
 * Exposes Crashlytics through static methods; init must run first, because it registers with
 * Fabric the Crashlytics kit that the other calls fetch.
 */
package com.meltatia.legend.utils;

import android.content.Context;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;

/**
 * Static helpers; log, logException and addData all go through the object returned by Crashlytics.getInstance().
 */
public class CrashReportingWrapper {

    public static void init(Context context) {
        Fabric.with(context, new Crashlytics());
    }

    public static void log(int priority, String tag, String msg) {
        Crashlytics.getInstance().core.log(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        Crashlytics.getInstance().core.logException(throwable);
    }

    public static void addData(String key, String data) {
        // Stores data under key as a custom string attached to later crash reports.
        Crashlytics.getInstance().core.setString(key, data);
    }
}
