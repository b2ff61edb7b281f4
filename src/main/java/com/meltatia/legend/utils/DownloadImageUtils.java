/*
 * Fetches an image with Picasso on a new background thread, writes it as a JPEG into a directory
 * and reports the result through a Callback. downloadImageAndSave starts the worker thread, which
 * hands the bitmap to saveBitmapOnDisk. The load failure path and both save paths end in a
 * Callback call posted through the shared static handler, so callers get onSuccess or onError on
 * that handler's thread rather than on the worker.
 */
package com.meltatia.legend.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.squareup.picasso.Picasso;

import timber.log.Timber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class DownloadImageUtils {

    /**
     * Created when the class loads, so it binds to the Looper of the thread that first touches
     * this class, and results are delivered on that thread.
     */
    static final Handler handler = new Handler();

    public static void downloadImageAndSave(final Context context, final String imageUrl,
                                            final String destDirPath, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Retrieve bitmap first
                    Picasso picasso = Picasso.with(context);
                    // get() loads synchronously, which is why this runs off the calling thread.
                    Bitmap bitmap = picasso.load(imageUrl).get();
                    saveBitmapOnDisk(bitmap, destDirPath, callback);
                } catch (IOException e) {
                    notifyError(e.getMessage(), callback);
                }
            }
        }).start();
    }

    static void saveBitmapOnDisk(Bitmap bitmap, String dirPath, Callback callback) {
        // The name is the current time in milliseconds, for example 1234567890123.jpg; two saves
        // in the same millisecond write to the same file, and the later one replaces the earlier.
        String fileName = String.valueOf(Calendar.getInstance().getTimeInMillis());
        String filePath = FileUtils.getDirectory(dirPath) + File.separator + fileName + ".jpg";
        File file = new File(filePath);
        try {
            file.createNewFile();
            FileOutputStream ostream = new FileOutputStream(file);
            try {
                // JPEG at quality 75. The finally block closes the stream even if compress throws,
                // and any exception here is reported through onError, after which the success path
                // is skipped.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, ostream);
            } finally {
                ostream.close();
            }
        } catch (Exception e) {
            notifyError(e.getMessage(), callback);
            return;
        }
        Timber.d("Bitmap saved at %s", filePath);
        notifySuccess(callback, file);
    }


    private static void notifySuccess(Callback callback, final File file) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(file);
            }
        });
    }

    static void notifyError(final String errorMessage, final Callback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(errorMessage);
            }
        });
    }


    public interface Callback {
        void onSuccess(File file);

        void onError(String errorMessage);
    }
}
