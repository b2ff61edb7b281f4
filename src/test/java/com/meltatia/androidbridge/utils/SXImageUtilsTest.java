/*
 * Checks that SXImageUtils writes a complete JPEG of the requested size, for both a resized image
 * and a video frame, and leaves the output file closed afterwards. The input image comes from
 * SXMediaInfoTest.writeImage. The video frame is a bitmap registered with Robolectric's
 * ShadowMediaMetadataRetriever.
 */
package com.meltatia.androidbridge.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meltatia.androidbridge.Bridge;
import com.meltatia.androidbridge.SXMediaInfoTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SXImageUtilsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Bridge.awaitInstall();
    }

    /** Checks that the output is a whole JPEG of this size, which this process no longer holds open. */
    private static void assertJpeg(File output, int width, int height) throws IOException {
        // toRealPath resolves links in the temporary folder's path so that it compares equal to
        // the targets under /proc/self/fd. Each entry there links to a file that this process
        // holds open.
        Path path = output.toPath().toRealPath();
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                assertFalse("output left open", Files.readSymbolicLink(fd.toPath()).equals(path));
            } catch (IOException closedMeanwhile) {
                // Another thread closed this descriptor while it was listed.
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, which fills outWidth and outHeight without building a
        // bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(output.getPath(), options);
        byte[] head = Arrays.copyOf(Files.readAllBytes(output.toPath()), 2);
        // The first two bytes must be the JPEG start-of-image marker.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, head);
        assertEquals(width, options.outWidth);
        assertEquals(height, options.outHeight);
    }

    @Test
    public void resizeKeepsTheRatioWhenHeightIsZero() throws Exception {
        File input = SXMediaInfoTest.writeImage(new File(folder.getRoot(), "in.jpg"), 400, 300);
        File output = new File(folder.getRoot(), "out.jpg");

        // A height of 0 keeps the ratio: 300 × 100 / 400 gives the expected 75.
        SXImageUtils.resizeImage(RuntimeEnvironment.getApplication(), input.getPath(), output.getPath(), 100, 0, true);

        assertJpeg(output, 100, 75);
    }

    @Test
    public void videoThumbnailIsTheFrameAtTheAskedSize() throws Exception {
        String clip = new File(folder.getRoot(), "clip.mp4").getPath();
        ShadowMediaMetadataRetriever.addFrame(clip, 2000000, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        File output = new File(folder.getRoot(), "thumb.jpg");

        // The requested time matches the one the frame was registered at, and the 320 × 180 frame
        // is expected back at 160 × 90.
        SXImageUtils.createVideoThumbnail(RuntimeEnvironment.getApplication(), clip, output.getPath(), 160, 90, 2000000);

        assertJpeg(output, 160, 90);
    }
}
