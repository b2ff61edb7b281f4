/*
 * Runs one export of a project model on its own thread and reports back through a Callback. The
 * constructor validates the format, derives an even width from the requested height and the
 * model's ratio, adjusts sizes for older MP4 encoders, writes the size into the model and computes
 * a bitrate. run builds the matching exporter under the object lock and starts it with the model's
 * JSON. It then either deletes the output file, when cancelled or failed, or posts finished.
 * Progress and error reports from the exporter come back through the SXProgressListener methods,
 * which post to a shared Handler and are dropped once cancelled.
 */
package com.meltatia.androidbridge;

import android.os.Build;
import android.os.Handler;

import com.meltatia.androidbridge.models.SXProjectModel;

import timber.log.Timber;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

public class SXFileExporter extends Thread implements SXProgressListener {

    public static final String FORMAT_GIF = "gif";
    public static final String FORMAT_MP4 = "mp4";

    public static final int QUALITY_360P = 360;
    public static final int QUALITY_512P = 512;
    public static final int QUALITY_720P = 720;
    public static final int QUALITY_1080P = 1080;

    /**
     * Created and released only under this object's lock, so cancel sees either no exporter or one
     * that has not been released yet.
     */
    private volatile SXExporter exporter;
    /**
     * Created when the class is initialized; every callback is posted through it, so callbacks run
     * on its looper thread rather than on the export thread.
     */
    private static final Handler handler = new Handler();

    private SXProjectModel model;
    private int height, width;
    private final int MP4_BITRATE = (int)2e6;
    private final int MP4_FRAMERATE = 30;
    private int bitrate;
    String format;
    String outputPath;
    Callback callback;
    /**
     * Set from other threads; run reads both after the exporter's start returns to choose between
     * deleting the file and posting finished.
     */
    volatile boolean cancelled = false;
    volatile boolean failed = false;

    public SXFileExporter(SXProjectModel model, @Format String format, @Quality int quality, String outputPath, Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Callback could not be null");
        }

        this.outputPath = outputPath;
        this.format = format;
        if (!format.equals(FORMAT_GIF) && !format.equals(FORMAT_MP4)) {
            throw new RuntimeException("Unsupported export format " + format);
        }

        SXAndroidBridge.checkInitialization();

        double modelRatio[] = model.getRatioAsNumeric();
        height = quality;
        // Width keeps the model's ratio and is rounded to an even number: height 720 with ratio
        // 16:9 gives 720*16/9/2 = 640, so width 1280.
        width = (int)Math.round(height * modelRatio[0] / modelRatio[1] / 2.0) * 2;

        int newSize[] = new int[2];
        newSize[0] = width;
        newSize[1] = height;

        // Before API 18 the MP4 path uses SXLegacyMP4Exporter, and any size outside the listed
        // ones is rounded to multiples of 16 on both sides. Example: 360 at 16:9 gives 640x360,
        // which is not listed, so height becomes round(22.5)*16 = 368 and width round(40.89)*16 =
        // 656.
        if (format.equals(FORMAT_MP4) && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final int SUPPORTED_OUTPUT_SIZES[][] = {{512, 512}, {1280, 720}, {1920, 1080}};
            boolean ok = false;
            for (int sizeTest[] : SUPPORTED_OUTPUT_SIZES) {
                if (Arrays.equals(sizeTest, newSize)) {
                    ok = true;
                    break;
                }
            }

            if (!ok) {
                // We fixed the resolution to a multiple of 16
                height = (int)Math.round(height / 16.0) * 16;
                width = (int)Math.round(height * modelRatio[0] / modelRatio[1] / 16.0) * 16;
            }
        }

        // The final size is written back into the caller's model object, whose JSON is later
        // handed to the exporter.
        model.width = width;
        model.height = height;

        // Compute a decent bitrate from the chosen height. 4Mbps for a 512*512 video.
        bitrate = (int)Math.round(4e6 * ((double)height / 512));

        Timber.d("Export format=%s,dimension=%dx%d,bitrate=%d", format, width, height, bitrate);

        this.model = model;
        this.callback = callback;
        this.cancelled = false;
    }

    private void deleteFile(String path) {
        if (!new File(path).delete()) {
            Timber.e("Could not delete file %s", path);
        }
    }

    /**
     * The flag is set before taking the lock, so callbacks posted from then on are dropped. If no
     * exporter exists yet, the export still runs, but its file is deleted at the end and no
     * callback fires.
     */
    public void cancel() {
        cancelled = true;
        synchronized (this) {
            if (exporter != null) {
                exporter.cancel();
            }
        }
    }

    @Override
    public void onError(final String error) {
        // An export that reported an error ends with its partial file removed and no finished call.
        failed = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    callback.error(error);
                }
            }
        });
    }

    @Override
    public void onProgress(final double progress) {
        // Progress arrives as a fraction: 0.42 is reported as 42.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    callback.progress((int)(progress * 100));
                }
            }
        });
    }

    @Override
    public void run() {
        try {
            try {
                // Creation and listener setup happen under the lock so a concurrent cancel sees a
                // ready exporter; start runs outside it so cancel can get in while start blocks.
                synchronized (this) {
                    switch (format) {
                        case FORMAT_GIF:
                            exporter = new SXGIFExporter(width, height);
                            break;
                        case FORMAT_MP4:
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                exporter = new SXLegacyMP4Exporter(width, height, MP4_FRAMERATE, bitrate);
                            } else {
                                exporter = new SXMP4Exporter(width, height, MP4_FRAMERATE, bitrate);
                            }
                            break;
                        default:
                            Timber.e("Unsupported export format " + format);
                            throw new RuntimeException("Unsupported export format " + format);
                    }
                    exporter.setProgressListener(this);
                }

                // Blocks until the exporter finishes, fails or is cancelled; failures reported
                // through onError set failed before this returns.
                exporter.start(model.toJson(), outputPath);

                if (cancelled || failed) {
                    deleteFile(outputPath);
                } else {
                    // finished is posted only for an export that was neither cancelled nor failed,
                    // and it is still dropped if cancel comes before the post runs.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelled) {
                                callback.finished(outputPath, format);
                            }
                        }
                    });
                }
            } catch (IOException e) {
                // The partial file is removed, and the callback receives the error.
                deleteFile(outputPath);
                Timber.v(e, "An eror occured when exporting model to %s", outputPath);
                onError("An error occurred when exporting model: " + e.getMessage());
                return;
            }
        } finally {
            // Runs on every exit path, including runtime exceptions thrown by the exporter. Under
            // the lock, so cancel never reaches a released exporter.
            synchronized (this) {
                if (exporter != null) {
                    exporter.release();
                    exporter = null;
                }
            }
        }
    }

    public interface Callback {
        void error(String message);
        void progress(int percents);
        void finished(String outputPath, String format);

        /**
         * No-op Callback for callers that want no notifications, since the constructor rejects a
         * null callback.
         */
        class EmptyCallback implements Callback {

            public void error(String message) {
            }

            public void progress(int percents) {
            }

            public void finished(String outputPath, String format) {
            }

        }
    }

    /**
     * Source-only markers for the format and quality parameters; they have no members and are not
     * kept in the class file.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Format {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Quality {
    }

}
