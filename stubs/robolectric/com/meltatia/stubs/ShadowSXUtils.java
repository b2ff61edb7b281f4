/*
 * Stand-in for the native renderer behind SXUtils: a Robolectric shadow of getThemeList. It
 * answers the effect names listed in the installed renderer data (themes/effects.txt of the
 * placeholder libsx_data.zip); each names an animation-list drawable of the app.
 */
package com.meltatia.stubs;

import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.androidbridge.utils.SXUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@Implements(value = SXUtils.class, isInAndroidSdk = false)
public class ShadowSXUtils {

    @Implementation
    protected static String[] getThemeList(String themesAssetsPath) {
        try {
            List<String> names = Files.readAllLines(
                    Paths.get(SXAndroidBridge.LIB_DATA_DIR_PATH, "themes", "effects.txt"), StandardCharsets.UTF_8);
            return names.toArray(new String[0]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
