package com.meltatia.legend.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    /**
     * Creates the directory when it does not exist yet.
     *
     * @return the directory's path
     */
    public static String getDirectory(String path) {
        File directory = new File(path);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IllegalStateException("Could not create directory " + path);
        }
        return directory.getPath();
    }

    /**
     * The current date and time, down to the millisecond, as it goes into a file name.
     */
    public static String getDateStringForFileName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
    }
}
