package com.meltatia.androidbridge.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import timber.log.Timber;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Utilities to create thumbnails and resized pictures.
 */
public class SXImageUtils {

  /**
   * Creates and saves a thumbnail of the desired size for a specific video at a certain time.
   *
   * @param context     Application context
   * @param videoPath   Absolute path to the source video.
   * @param outputPath  Absolute path to the output thumbnail.
   * @param targetWidth Width of the thumbnail.
   * @param targetHeight Height of the thumbnail.
   * @param timeUs      Timestamp relative to the video's beginning at which the thumbnail should be taken (in
   *                    microseconds).
   * @throws IOException If the output file cannot be opened or written.
   */
  public static void createVideoThumbnail(Context context, String videoPath, String outputPath, int targetWidth, int targetHeight,
                                          long timeUs) throws IOException {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    Bitmap bitmap;
    try {
      retriever.setDataSource(videoPath);

      // The single-argument form returns the nearest sync frame, not necessarily the exact time.
      bitmap = retriever.getFrameAtTime(timeUs);
    } finally {
      try {
        // A failure during release is logged and swallowed, so it cannot replace an earlier
        // exception or a good bitmap.
        retriever.release();
      } catch (RuntimeException e) {
        Timber.v(e, e.getMessage());
      }
    }

    if (bitmap == null) {
      throw new RuntimeException("Unable to extract a video thumbnail from " + videoPath + " at time=" + timeUs);
    }

    // The frame is scaled to exactly the target size, and the aspect ratio is not kept.
    bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);

    FileOutputStream out = new FileOutputStream(outputPath);
    bitmap.compress(Bitmap.CompressFormat.JPEG, 99, out);
    out.close();
  }

  /**
   * Resize a picture to reach the desired thumbnail size, calculating the desired sampling size
   * before decoding.
   * This algorithm should both save time and not load the memory too much.
   *
   * @param context     Application context
   * @param inputPath   Absolute path to the source image.
   * @param outputPath  Absolute path to the output thumbnail.
   * @param targetWidth Width of the thumbnail.
   * @param targetHeight Height of the thumbnail; 0 to derive it from the width and the image ratio.
   * @param ratioKeeping Whether a sample size should be computed from the source dimensions.
   * @throws IOException If the output file cannot be opened or written.
   */
  public static void resizeImage(Context context, String inputPath, String outputPath, int targetWidth, int targetHeight,
                                 boolean ratioKeeping) throws IOException {
    Bitmap bitmap;
    BitmapFactory.Options options = new BitmapFactory.Options();
    // The first pass reads only the dimensions, without allocating pixels.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(inputPath, options);
    int image_w = options.outWidth;
    int image_h = options.outHeight;

    // Ratio scale of the original image.
    int scale = 1;
    // Integer division, e.g. 4000 px to width 500 gives 8. The decoder rounds down to a power of
    // two and treats values of 0 or 1 as 1, so the exact size comes from the scaling after
    // decoding.
    if (ratioKeeping && targetWidth > 0) {
      // Landscape images, or a missing target height, sample by width. Otherwise the ratio is
      // taken by height.
      if (image_w > image_h || targetHeight == 0) {
        scale = image_w / targetWidth;
      } else {
        scale = image_h / targetHeight;
      }
    }
    if (targetHeight == 0) {
      // Example: 4000x3000 at width 500 gives height 375.
      targetHeight = (int) (image_h * ((double) targetWidth / image_w));
    }
    Timber.d("Resize dimensions=%dx%d->%dx%d, sampleSize=%d", image_w, image_h, targetWidth, targetHeight, scale);

    options.inJustDecodeBounds = false;
    options.inScaled = true;
    options.inSampleSize = scale;
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

    bitmap = BitmapFactory.decodeFile(inputPath, options);
    // resize
    bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
    FileOutputStream out = new FileOutputStream(outputPath);
    bitmap.compress(Bitmap.CompressFormat.JPEG, 99, out);
    out.close();
  }
}
