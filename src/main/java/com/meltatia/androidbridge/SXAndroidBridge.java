package com.meltatia.androidbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meltatia.androidbridge.utils.LibDataUtils;

import timber.log.Timber;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the bridge: init sets the renderer's paths under the app's own directories,
 * loads the native renderer and installs its data off the main thread. Callers that need the data
 * wait for it through notifyWhenInstalled. Every directory path ends with a separator, because
 * the installers append entry names to them.
 */
public class SXAndroidBridge {

    public static String LIB_DATA_INSTALL_PATH;
    public static String LIB_DIR_INSTALL_PATH;
    public static String LIB_DATA_DIR_PATH;
    public static String BUNDLE_PATH;
    public static String FONT_PATH;
    public static String PYTHON_PATH;
    public static String CACHE_PATH;
    public static String LIB_CACHE_PATH;

    private static boolean initialized;
    private static boolean installed;
    private static final List<InstallationCallback> waitingCallbacks = new ArrayList<>();

    public static void init(final Context context) {
        LIB_DATA_INSTALL_PATH = context.getFilesDir().getPath() + File.separator + "sxlib" + File.separator;
        LIB_DIR_INSTALL_PATH = LIB_DATA_INSTALL_PATH;
        LIB_DATA_DIR_PATH = LIB_DATA_INSTALL_PATH + "data" + File.separator;
        BUNDLE_PATH = LIB_DATA_DIR_PATH + "bundle" + File.separator;
        FONT_PATH = LIB_DATA_DIR_PATH + "fonts" + File.separator;
        PYTHON_PATH = LIB_DATA_DIR_PATH + "python" + File.separator;
        CACHE_PATH = context.getCacheDir().getPath() + File.separator;
        LIB_CACHE_PATH = CACHE_PATH + "sxlib" + File.separator;

        System.loadLibrary("androidbridge");
        synchronized (waitingCallbacks) {
            initialized = true;
            installed = false;
        }

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LibDataUtils.importLibraryDataOnDevice(context, false);
                } catch (IOException e) {
                    Timber.e(e, "Could not install the renderer data");
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onInstalled();
                    }
                });
            }
        }, "SXDataInstall").start();
    }

    public static void checkInitialization() {
        if (!initialized) {
            throw new IllegalStateException("SXAndroidBridge.init(Context) must be called first");
        }
    }

    /**
     * Calls the callback on the main thread once the data is installed, at once if it already is.
     */
    public static void notifyWhenInstalled(InstallationCallback callback) {
        synchronized (waitingCallbacks) {
            if (!installed) {
                waitingCallbacks.add(callback);
                return;
            }
        }
        callback.onSXDataInstalled();
    }

    private static void onInstalled() {
        List<InstallationCallback> callbacks;
        synchronized (waitingCallbacks) {
            installed = true;
            callbacks = new ArrayList<>(waitingCallbacks);
            waitingCallbacks.clear();
        }
        for (InstallationCallback callback : callbacks) {
            callback.onSXDataInstalled();
        }
    }

    public interface InstallationCallback {
        void onSXDataInstalled();
    }
}
