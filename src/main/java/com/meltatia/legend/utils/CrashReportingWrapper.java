package com.meltatia.legend.utils;

import android.content.Context;

import b.a.a.a.f;

import com.a.a.a_2;

/**
 * Static helpers; log, logException and addData all go through the object returned by a_2.e().
 */
public class CrashReportingWrapper {

    public static void init(Context context) {
        f.a(context, new a_2());
    }

    public static void log(int priority, String tag, String msg) {
        a_2.e().c.a(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        a_2.e().c.a(throwable);
    }

    public static void addData(String key, String data) {
        a_2.e().c.a(key, data);
    }
}
