package com.meltatia.legend;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.legend.utils.AnalyticsWrapper;

import timber.log.Timber;

/**
 * The app's start: logging, analytics, then the renderer bridge, which installs its data in the
 * background.
 */
public class LegendApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new Timber.DebugTree());
        AnalyticsWrapper.init(this, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        SXAndroidBridge.init(this);
    }
}
