package com.meltatia.androidbridge.utils;

import android.util.Log;

import timber.log.Timber;

/**
 * Helper class to make Java call the callback used
 * by Python to log messages
 */
public class SXLog {
  public static void log(int level, String tag, String message) {
    Timber.tag(tag);
    // Each android.util.Log level maps to its own call. Unknown levels are handled the same way as
    // ERROR.
    switch (level) {
      case Log.VERBOSE:
        Timber.v(message);
        break;
      case Log.DEBUG:
        Timber.d(message);
        break;
      case Log.INFO:
        Timber.i(message);
        break;
      case Log.WARN:
        Timber.w(message);
        break;
      case Log.ERROR:
        Timber.e(message);
        break;
      case Log.ASSERT:
        Timber.wtf(message);
        break;
      default:
        Timber.e(message);
    }
  }
}
