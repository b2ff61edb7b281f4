package com.meltatia.androidbridge;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test helpers: runs the main looper until a condition holds, and waits for the bridge's data
 * install, which the app's start began (so that no install runs on into the next test).
 */
public final class Bridge {
    private Bridge() {
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8));
            Thread.sleep(10);
        }
    }

    public static void awaitInstall() throws Exception {
        final boolean[] installed = {false};
        SXAndroidBridge.notifyWhenInstalled(new SXAndroidBridge.InstallationCallback() {
            @Override
            public void onSXDataInstalled() {
                installed[0] = true;
            }
        });
        waitUntil(() -> installed[0]);
    }
}
