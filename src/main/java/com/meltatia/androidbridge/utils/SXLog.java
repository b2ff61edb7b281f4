package com.meltatia.androidbridge.utils;

import android.util.Log;

import d.a.a_2;

/**
 * Helper class to make Java call the callback used
 * by Python to log messages
 */
public class SXLog {
  public static void log(int level, String tag, String message) {
    a_2.a(tag);
    // Each android.util.Log level maps to its own call. Unknown levels are handled the same way as
    // ERROR.
    switch (level) {
      case Log.VERBOSE:
        a_2.a(message, new Object[0]);
        break;
      case Log.DEBUG:
        a_2.b(message);
        break;
      case Log.INFO:
        a_2.c(message);
        break;
      case Log.WARN:
        a_2.d(message);
        break;
      case Log.ERROR:
        a_2.e(message);
        break;
      case Log.ASSERT:
        a_2.f(message);
        break;
      default:
        a_2.e(message);
    }
  }
}
