/*
 * Builds a fixed two-element k array once, at class initialization, from one am and one an
 * instance.
 */
package com.google.android.gms.common;

final class al {
    static final k[] a;

    static {
        k[] array = new k[2];
        array[0] = new am(k.a(""));
        array[1] = new an(k.a(""));
        a = array;
    }
}
