package com.meltatia.androidbridge.utils;

import timber.log.Timber;

import java.io.File;
import java.io.IOException;

public class FileUtils {

  /**
   * Creates a .nomedia file (empty) in a given directory, to tell Android not to scan the
   * folder in Gallery.
   *
   * @param directoryPath to the file you wish to create
   */
  public static void createNoMediaFile(String directoryPath) {
    File testNoMedia = new File(directoryPath, ".nomedia");
    try {
      // The return value is ignored, so an existing .nomedia file is left as it is.
      testNoMedia.createNewFile();
    } catch (IOException e) {
      Timber.d(e, e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Deletes a file or a directory and its content (recursive deletion).
   * <p>
   * If you don't "deleteRoot" then you'll just clean out the directory.
   *
   * @param fileOrDirectory the file to delete/clean
   * @param deleteRoot      true to delete the file, false to only clean its content
   */
  public static void deleteRecursive(File fileOrDirectory, boolean deleteRoot) {
    // listFiles returns null for plain files and unreadable directories, so those are only
    // deleted. Children are always deleted along with their root.
    File[] files = fileOrDirectory.listFiles();
    if (files != null) {
      for (File child : files) {
        deleteRecursive(child, true);
      }
    }
    if (deleteRoot) {
      fileOrDirectory.delete();
    }
  }

}
