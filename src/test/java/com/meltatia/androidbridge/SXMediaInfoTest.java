/*
 * Checks the JSON that SXMediaInfo.getMediaInfo writes to an output file for an image, for a video
 * and for a file of unknown type. The image is a real JPEG made by writeImage, which
 * SXImageUtilsTest also uses. The video is only an empty file whose metadata is registered under
 * its path with Robolectric's ShadowMediaMetadataRetriever.
 */
package com.meltatia.androidbridge;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SXMediaInfoTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Bridge.awaitInstall();
    }

    /**
     * Fills the bitmap with one opaque colour and writes it as a JPEG at quality 90, so the file
     * has a real size to read back.
     */
    public static File writeImage(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF10B3F9);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * getMediaInfo reports through a file, not through a return value, so this helper reads that
     * file back as UTF-8 and parses it.
     */
    private JsonObject mediaInfo(File input) throws Exception {
        File output = folder.newFile();
        SXMediaInfo.getMediaInfo(RuntimeEnvironment.getApplication(), input.getPath(), output.getPath());
        String json = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(json).getAsJsonObject();
    }

    @Test
    public void imageInfoHoldsTypeSizeAndOrientation() throws Exception {
        JsonObject info = mediaInfo(writeImage(new File(folder.getRoot(), "photo.jpg"), 64, 48));
        assertEquals("image", info.get("type").getAsString());
        assertEquals(64, info.get("width").getAsInt());
        assertEquals(48, info.get("height").getAsInt());
        assertEquals("EXIF_ORIENTATION_1", info.get("exif_orientation").getAsString());
    }

    @Test
    public void videoInfoHoldsSizeAndTheUtcDate() throws Exception {
        String clip = folder.newFile("clip.mp4").getPath();
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DATE, "20170102T030405.000Z");
        TimeZone zone = TimeZone.getDefault();
        // Paris is set as the default zone so that a date read in local time instead of UTC would
        // differ from the expected value. The finally block restores the previous zone for the
        // tests that follow.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            JsonObject info = mediaInfo(new File(clip));
            assertEquals("video", info.get("type").getAsString());
            assertEquals(640, info.get("width").getAsInt());
            // The expected milliseconds are the metadata's instant taken in UTC.
            assertEquals(1483326245000L, info.get("date").getAsLong());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void unknownExtensionGivesEmptyObject() throws Exception {
        // The result must be a JSON object with no members at all.
        assertEquals(0, mediaInfo(folder.newFile("notes.xyz")).size());
    }
}
