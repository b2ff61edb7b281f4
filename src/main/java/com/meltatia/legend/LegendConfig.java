package com.meltatia.legend;

import android.os.Environment;

import java.io.File;

/**
 * App-wide settings.
 */
public class LegendConfig {

    /**
     * Where exported legends are saved: the "Legend" folder of the shared pictures directory.
     */
    public static final String EXTERNAL_DIRECTORY_PATH =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()
                    + File.separator + "Legend";
}
