/*
 * Forwards its bytes to fl and overrides b to return k.a of a constant string.
 */
package com.google.android.gms.common;

final class dx extends fl {
    dx(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return k.a("");
    }
}
