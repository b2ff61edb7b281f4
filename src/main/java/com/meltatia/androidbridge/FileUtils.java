package com.meltatia.androidbridge;

import android.content.res.AssetManager;

import timber.log.Timber;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers that install the library data from the app's assets and remove library and cache
 * files.
 */
public class FileUtils {

    /**
     * Delete the specified file or directory
     *
     * @param fileOrDir,    the file or directory to delete
     * @param suffixToNotRemove, files ending with this suffix are kept (null removes everything)
     */
    private static void deleteRecursive(File fileOrDir, String suffixToNotRemove) {
        // Children are deleted before their directory because File.delete fails on a non-empty
        // directory.
        if (fileOrDir.isDirectory()) {
            for (File child : fileOrDir.listFiles()) {
                deleteRecursive(child, suffixToNotRemove);
            }
        }

        // A null suffix deletes everything. Otherwise matching files are kept, so any directory
        // still holding one stays, as does a directory whose own name ends with the suffix.
        if (suffixToNotRemove == null
                || (suffixToNotRemove != null && !fileOrDir.getName().endsWith(suffixToNotRemove))) {
            fileOrDir.delete();
        }
    }

    /**
     * Check if data directory exists on device side
     *
     * @return true if data directory exists otherwise false
     */
    public static boolean checkIfDataDirExists() {

        File libDataDir = new File(SXAndroidBridge.LIB_DATA_DIR_PATH);

        return libDataDir.exists() && libDataDir.isDirectory();

    }

    /**
     * Remove all cached files in the cache path
     */
    public static void clearCacheFiles() {
        File cachePath = new File(SXAndroidBridge.CACHE_PATH);
        if (cachePath.exists()) {

            Timber.d("Start remove cache data");

            long start = System.currentTimeMillis();

            // Files ending in ".meta", and the directories that contain them, survive the clear.
            FileUtils.deleteRecursive(cachePath, ".meta");

            long delta = System.currentTimeMillis() - start;
            Timber.d("Remove cache data complete in " + delta + "ms");
        }
    }

    /**
     * Create .nomedia file on the specific path
     *
     * @param path, the path of the directory
     */
    public static void createNoMediaFile(String path) {

        // createNewFile returns false without error when the file already exists, so repeated
        // imports are harmless.
        File noMedia = new File(path, ".nomedia");
        try {
            noMedia.createNewFile();
        } catch (IOException e) {
            Timber.v(e, e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Remove all library data under lib folder
     */
    public static void deleteLibraryData() {

        Timber.d("Start remove library data");

        long start = System.currentTimeMillis();

        // With a null suffix the library data directory itself is removed too, so
        // checkIfDataDirExists turns false and the next import runs again.
        FileUtils.deleteRecursive(new File(SXAndroidBridge.LIB_DATA_DIR_PATH), null);

        long delta = System.currentTimeMillis() - start;

        Timber.d("Remove library data complete in " + delta + "ms");
    }

    /**
     * Import unzipped data files to device
     *
     * @param assetManager, retrieve by the Context object
     * @param forceReimportAssets, if reimport forced
     * @throws IOException
     */
    public static void importLibraryDataOnDevice(AssetManager assetManager, boolean forceReimportAssets)
            throws IOException {

        // Any existing data directory, even a partly filled one, skips the import unless it is
        // forced.
        if (forceReimportAssets || !FileUtils.checkIfDataDirExists()) {
            // Unzip data from assets to device
            FileUtils.unzipDataToDevice("data.zip", assetManager);

            // Add .nomedia file to ignore MediaProvider
            FileUtils.createNoMediaFile(SXAndroidBridge.LIB_DIR_INSTALL_PATH);
        }
    }

    /**
     * Unzip data file to a specified directory on device
     *
     * @param fileName,      the name of the zip file be unzipped
     * @param assetManager, retrieve by the Context object
     * @throws IOException
     */
    private static void unzipDataToDevice(String fileName, AssetManager assetManager) throws IOException {

        InputStream is = assetManager.open(fileName);
        ZipInputStream zis = new ZipInputStream(is);

        Timber.d("Start unzipping & installing our data");

        long start = System.currentTimeMillis();

        try {
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {

                if (ze.isDirectory()) {
                    // Entry names are appended directly, so LIB_DIR_INSTALL_PATH must end with a
                    // path separator.
                    String p = SXAndroidBridge.LIB_DIR_INSTALL_PATH + ze.getName();
                    File fmd = new File(p);
                    if (!fmd.isDirectory()) {
                        fmd.mkdirs();
                    }
                } else {
                    // A file's parent directory is created only from a directory entry that comes
                    // earlier in the zip.
                    FileOutputStream fout = new FileOutputStream(
                            SXAndroidBridge.LIB_DIR_INSTALL_PATH + ze.getName());
                    BufferedOutputStream bufout = new BufferedOutputStream(fout);
                    try {

                        byte[] buffer = new byte[1024];
                        int read;
                        // Here -1 means the end of the current entry, not of the whole archive.
                        while ((read = zis.read(buffer)) != -1) {
                            bufout.write(buffer, 0, read);
                        }
                    } finally {
                        // closeEntry moves to the next entry. Closing bufout flushes the buffered
                        // bytes into fout before fout is closed.
                        zis.closeEntry();
                        bufout.close();
                        fout.close();
                    }
                }
            }
        } catch (IOException e) {
            // A partial import is removed, so the next import runs again.
            deleteLibraryData();
            throw e;
        } finally {
            // Closing the zip stream also closes the asset stream under it.
            zis.close();
        }

        long delta = System.currentTimeMillis() - start;
        Timber.d("Unzipping complete in " + delta + "ms");
    }

}
