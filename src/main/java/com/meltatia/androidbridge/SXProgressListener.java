/*
 * Callback contract for reporting fractional progress and error messages.
 */
package com.meltatia.androidbridge;

interface SXProgressListener {
    public void onProgress(double progression);
    public void onError(final String error);
}
