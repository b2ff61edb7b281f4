/*
 * Stand-in for Fabric (the service can't be had here): with records the kits it is given, where
 * the kits and a test can find them.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    public static final List<Kit> kits = new ArrayList<>();

    public static Fabric with(Context context, Kit... given) {
        kits.addAll(Arrays.asList(given));
        return new Fabric();
    }
}
