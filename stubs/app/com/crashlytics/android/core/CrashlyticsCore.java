/*
 * Stand-in for Crashlytics' core (the service can't be had here): it records the logs,
 * exceptions and keys it is given, unless it was built disabled.
 */
package com.crashlytics.android.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrashlyticsCore {
    public final boolean disabled;
    public final List<String> logs = new ArrayList<>();
    public final List<Throwable> exceptions = new ArrayList<>();
    public final Map<String, String> strings = new HashMap<>();

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public void log(int priority, String tag, String msg) {
        if (!disabled) {
            logs.add(priority + "/" + tag + ": " + msg);
        }
    }

    public void logException(Throwable throwable) {
        if (!disabled) {
            exceptions.add(throwable);
        }
    }

    public void setString(String key, String value) {
        if (!disabled) {
            strings.put(key, value);
        }
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
