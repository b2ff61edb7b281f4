package com.meltatia.androidbridge.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;

import com.meltatia.androidbridge.SXAndroidBridge;

import timber.log.Timber;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This class implements all the utils methods used to manage the Meltatia library data stored
 * on the device.
 */
public class LibDataUtils {

  /**
   * Delete all files on the device containing our library data as well as the library cache.
   */
  public static void deleteLibraryData() {
    Timber.d("Start remove library data at %s", SXAndroidBridge.LIB_DATA_INSTALL_PATH);
    long startTime = System.currentTimeMillis();

    // Clean library data
    FileUtils.deleteRecursive(new File(SXAndroidBridge.LIB_DATA_INSTALL_PATH), false);
    // Clean cache
    FileUtils.deleteRecursive(new File(SXAndroidBridge.LIB_CACHE_PATH), true);

    long elapsed = System.currentTimeMillis() - startTime;
    Timber.d("Remove library data complete in " + elapsed + "ms");
  }

  /**
   * Retrieves application's version code from the context.
   *
   * @param context any context
   * @return the version code, or 0 if it cannot be read
   */
  public static int getAppVersionCode(Context context) {
    int versionCode = 0;
    try {
      PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      versionCode = pinfo.versionCode;
    } catch (Exception e) {
      Timber.d(e, e.getMessage());
    }
    return versionCode;
  }

  /**
   * Extract zip from assets into the library data directory.
   *
   * @param context   the context
   * @param overwrite should we overwrite even if data is already there
   * @throws IOException if the archive cannot be opened, read or extracted
   */
  public static void importLibraryDataOnDevice(Context context, boolean overwrite) throws IOException {
    File libData = new File(SXAndroidBridge.LIB_DATA_DIR_PATH);
    // The existence of LIB_DATA_DIR_PATH is the only marker. Without overwrite, an existing
    // directory is kept even if its content is partial.
    if (overwrite || !libData.exists()) {
      // Clean library data
      deleteLibraryData();

      // unzip the archive containing the data
      unzipDataToDevice("libsx_data.zip", SXAndroidBridge.LIB_DATA_DIR_PATH, context.getAssets());
      // Create a .nomedia file in order to not appear in the gallery app.
      FileUtils.createNoMediaFile(SXAndroidBridge.LIB_DATA_INSTALL_PATH);
    }
  }

  /**
   * Unzip a given archive to a given directory
   *
   * @param fileName   Name of the zip file (in the assets)
   * @param filePath   Path (on the device) where the data will be unzipped
   * @param assets     Application's assets
   * @throws IOException if the archive cannot be opened, read or extracted; the partly
   *                     extracted directory is then removed
   */
  private static void unzipDataToDevice(String fileName, String filePath, AssetManager assets) throws IOException {
    InputStream is = assets.open(fileName);
    ZipInputStream zis = new ZipInputStream(is);
    ZipEntry ze;
    Timber.d("Start unzipping & installing our data to %s", filePath);
    long startTime = System.currentTimeMillis();
    try {
      byte[] buffer = new byte[1024];
      int count;
      while ((ze = zis.getNextEntry()) != null) {
        if (ze.isDirectory()) {
          // Entry names are appended directly, so filePath must end with a separator. The archive
          // must list a directory entry before any file inside it.
          File dir = new File(filePath + ze.getName());
          if (!dir.isDirectory()) {
            dir.mkdirs();
          }
        } else {
          // If this open fails, the outer catch ends the whole extraction.
          FileOutputStream fout = new FileOutputStream(filePath + ze.getName());
          BufferedOutputStream bufferOut = new BufferedOutputStream(fout);
          try {
            // read returns -1 at the end of the current entry, not the archive.
            while ((count = zis.read(buffer)) != -1) {
              bufferOut.write(buffer, 0, count);
            }
          } catch (Exception e) {
            Timber.d(e, "Error while installing %s: %s", filePath + ze.getName(), e.getMessage());
            throw e;
          } finally {
            zis.closeEntry();
            bufferOut.close();
            fout.close();
          }
        }
      }
    } catch (Exception e) {
      Timber.d(e, e.getMessage());
      // A partial install is removed, so that the next start installs the data again.
      FileUtils.deleteRecursive(new File(filePath), true);
      throw e;
    } finally {
      zis.close();
    }
    long elapsed = System.currentTimeMillis() - startTime;
    Timber.d("Unzipping complete in " + elapsed + "ms");
  }


}
