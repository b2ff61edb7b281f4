/*
 * Subclass of fl that passes its constructor bytes to the superclass and overrides b() to return
 * the bytes from k.a.
 */
package com.google.android.gms.common;

final class ag extends fl {
    ag(byte[] bytes) {
        super(bytes);
    }

    @Override // fl
    protected byte[] b() {
        return k.a("");
    }
}
