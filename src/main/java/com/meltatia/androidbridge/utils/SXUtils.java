package com.meltatia.androidbridge.utils;

import com.meltatia.androidbridge.SXAndroidBridge;

public class SXUtils {

    private static native String[] getThemeList(String themesAssetsPath);

    /**
     * Returns an array of theme names found in the given path.
     *
     * @param themesAssetsPath Path to the themes assets
     * @return An array of theme names
     */
    public static String[] getThemes(String themesAssetsPath) {
        // Runs the bridge initialization check before entering native code.
        SXAndroidBridge.checkInitialization();
        return getThemeList(themesAssetsPath);
    }
}
