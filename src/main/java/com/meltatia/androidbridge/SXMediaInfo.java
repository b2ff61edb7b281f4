/*
 * Collects basic metadata for a media file and writes it to an output path. getMediaInfo guesses a
 * MIME type from the file name. Video files go to MediaMetadataRetriever, and image files go to
 * EXIF reading plus a bounds-only bitmap decode. The collected key/value result is written out in
 * its string form. Missing or unparsable fields are skipped instead of failing the call, so the
 * output may hold only some keys, or none for unsupported types.
 */
package com.meltatia.androidbridge;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import com.google.gson.JsonObject;

import timber.log.Timber;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SXMediaInfo {

    /**
     * Fills type, width and height, plus rotation, date, duration and fps when the container
     * reports them. A missing width or height is stored as 0.
     */
    private static JsonObject getVideoMediaInfo(final String clip) throws IOException {
        JsonObject mediaInfo = new JsonObject();

        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(clip);

        mediaInfo.addProperty("type", "video");

        /* Dimensions */
        String tmp = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        final int widthLocal = tmp != null ? Integer.parseInt(tmp) : 0;
        tmp = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        final int heightLocal = tmp != null ? Integer.parseInt(tmp) : 0;
        String rotationLocal = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        if (rotationLocal != null) {
            int rotation = Integer.parseInt(rotationLocal);
            mediaInfo.addProperty("rotation", rotation);
        }
        // Non-positive sizes are reported but still stored, so callers may see width=0 or
        // height=0.
        if (widthLocal <= 0 || heightLocal <= 0) {
            Timber.e("Media %s has incorrect dimensions width=%d height=%d", clip, widthLocal, heightLocal);
        }
        mediaInfo.addProperty("width", widthLocal);
        mediaInfo.addProperty("height", heightLocal);

        /* Date of the video */
        String dateMetadata = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
        if (dateMetadata != null) {
            // The parsed date is stored as epoch milliseconds. A string that does not fit the
            // pattern leaves the date key out. The trailing Z marks UTC.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSS'Z'",
                    Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            final Date date;
            try {
                date = format.parse(dateMetadata);
                mediaInfo.addProperty("date", date.getTime());
            } catch (ParseException e) {
                Timber.e("Could not parse date: %s", e.toString());
            }
        }

        /* Duration */
        String durationMetadata = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (durationMetadata != null) {
            // The duration text is in milliseconds and is stored as a float.
            mediaInfo.addProperty("duration", Float.parseFloat(durationMetadata));
        }

        /* Framerate */
        String fpsMetadata;
        // Only the capture frame rate key is read, so a file without it gets no fps entry.
        fpsMetadata = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
        if (fpsMetadata != null) {
            mediaInfo.addProperty("fps", Float.parseFloat(fpsMetadata));
        }

        metadataRetriever.release();
        return mediaInfo;
    }

    /**
     * EXIF failures drop only the EXIF keys; width and height are still tried afterwards and are
     * stored only when the bounds decode succeeds.
     */
    private static JsonObject getImageMediaInfo(final String clip) {
        JsonObject mediaInfo = new JsonObject();

        mediaInfo.addProperty("type", "image");

        // Getting EXIF info.
        try {
            ExifInterface exif = new ExifInterface(clip);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // An undefined orientation (0) becomes normal (1), so the stored value reads
            // EXIF_ORIENTATION_1 instead of EXIF_ORIENTATION_0.
            if (orientation == ExifInterface.ORIENTATION_UNDEFINED) {
                orientation = ExifInterface.ORIENTATION_NORMAL;
            }
            mediaInfo.addProperty("exif_orientation", "EXIF_ORIENTATION_" + orientation);
            // Latitude and longitude are passed as the raw EXIF strings, which are null when the
            // tag is absent.
            mediaInfo.addProperty("latitude", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
            mediaInfo.addProperty("longitude", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
            String date = exif.getAttribute(ExifInterface.TAG_DATETIME);
            if (date != null) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                    mediaInfo.addProperty("date", format.parse(date).getTime());
                } catch (Exception e) {
                    Timber.d(e, "Could not parse date %s", date);
                }
            }
        } catch (Exception e) {
            Timber.d(e, "Could not get Exif information: %s", e);
        }

        // Getting image size.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decodes only the header, so outWidth and outHeight are filled without allocating pixels.
        // Both stay -1 when the file cannot be decoded.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(clip, opts);
        if (opts.outWidth == -1 || opts.outHeight == -1) {
            Timber.e("Could not get image dimensions");
        } else {
            mediaInfo.addProperty("width", opts.outWidth);
            mediaInfo.addProperty("height", opts.outHeight);
        }

        return mediaInfo;
    }

    public native static void nativeHistogramOperation(String input, float[] rArray, float[] gArray,
            float[] bArray);

    /**
     * Uses the platform default charset. Open and write errors are logged and passed on as
     * IOException, as are failures in flush or close.
     */
    private static void writeJSON(String path, JsonObject json) throws IOException {
        FileOutputStream f = null;
        try {
            f = new FileOutputStream(path);
            f.write(json.toString().getBytes());
        } catch (Exception e) {
            Timber.d(e, e.getMessage());
            throw e;
        } finally {
            if (f != null) {
                f.flush();
                f.close();
            }
        }
    }

    public static void getMediaInfo(final Context context, final String input, final String output) throws IOException {
        // The type comes only from the name's extension: clip.mp4 gives video/mp4, while an
        // unknown extension gives null and falls into the unsupported branch.
        String mimeType = URLConnection.guessContentTypeFromName(input);
        Timber.d("Getting media info for %s and outputs it to %s", input, output);

        JsonObject mediaInfo = null;

        if (mimeType != null && mimeType.startsWith("video")) {
            mediaInfo = getVideoMediaInfo(input);
        } else if (mimeType != null && mimeType.startsWith("image")) {
            mediaInfo = getImageMediaInfo(input);
        } else {
            Timber.e("Unsupported mime type %s", mimeType);
        }

        // Unsupported types still produce an output file, holding an empty result.
        if (mediaInfo == null) {
            mediaInfo = new JsonObject();
        }

        Timber.d("Media information %s", mediaInfo.toString());
        writeJSON(output, mediaInfo);
    }
}
