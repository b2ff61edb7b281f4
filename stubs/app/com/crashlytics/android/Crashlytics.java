/*
 * Stand-in for Crashlytics (the service can't be had here): a Fabric kit whose core records what
 * it is given. getInstance answers the one given to Fabric.with, as the real kit does.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public final CrashlyticsCore core;

    public Crashlytics() {
        this(new CrashlyticsCore.Builder().build());
    }

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static Crashlytics getInstance() {
        for (int i = Fabric.kits.size() - 1; i >= 0; i--) {
            if (Fabric.kits.get(i) instanceof Crashlytics) {
                return (Crashlytics) Fabric.kits.get(i);
            }
        }
        throw new IllegalStateException("Crashlytics must be initialized by calling Fabric.with(Context) first");
    }

    public static class Builder {
        private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
