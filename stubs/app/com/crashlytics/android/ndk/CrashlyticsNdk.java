/*
 * Stand-in for Crashlytics' native crash kit (the service can't be had here): a kit that does
 * nothing.
 */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
