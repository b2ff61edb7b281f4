/*
 * Exporter contract driven by SXFileExporter: set a listener, start, cancel if needed, then
 * release.
 */
package com.meltatia.androidbridge;

import java.io.IOException;

interface SXExporter {

    void start(String model, String outputPath) throws IOException;

    void setProgressListener(SXProgressListener listener);

    void cancel();

    void release();

}
