/*
 * Builds a fixed two-element k array once, at class initialization, from one aj and one ak
 * instance.
 */
package com.google.android.gms.common;

final class ai {
    static final k[] a;

    static {
        k[] array = new k[2];
        array[0] = new aj(k.a(""));
        array[1] = new ak(k.a(""));
        a = array;
    }
}
