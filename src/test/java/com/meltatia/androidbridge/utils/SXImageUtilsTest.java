package com.meltatia.androidbridge.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SXImageUtilsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Bridge.awaitInstall();
    }

    @Test
    public void resizeKeepsTheRatioWhenHeightIsZero() throws Exception {
        File input = SXMediaInfoTest.writeImage(new File(folder.getRoot(), "in.jpg"), 400, 300);
        File output = new File(folder.getRoot(), "out.jpg");

        SXImageUtils.resizeImage(RuntimeEnvironment.getApplication(), input.getPath(), output.getPath(), 100, 0, true);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(output.getPath(), options);
        byte[] head = Arrays.copyOf(Files.readAllBytes(output.toPath()), 2);
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, head);
        assertEquals(100, options.outWidth);
        assertEquals(75, options.outHeight);
    }
}
