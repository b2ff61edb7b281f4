/*
 * Holds a two-element k array, one ec and one ed, built during class initialization.
 */
package com.google.android.gms.common;

final class eb {
    static final k[] a;

    static {
        a = new k[]{new ec(k.a("")), new ed(k.a(""))};
    }
}
