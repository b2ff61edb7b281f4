package com.meltatia.androidbridge.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meltatia.androidbridge.Bridge;
import com.meltatia.androidbridge.SXAndroidBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LibDataUtilsTest {
    private File effects;
    private File stray;

    @Before
    public void setUp() throws Exception {
        Bridge.awaitInstall();
        effects = new File(SXAndroidBridge.LIB_DATA_DIR_PATH, "themes/effects.txt");
        stray = new File(SXAndroidBridge.LIB_DATA_DIR_PATH, "stray.txt");
    }

    @Test
    public void freshInstallUnpacksTheData() {
        assertTrue(effects.isFile());
        assertTrue(new File(SXAndroidBridge.LIB_DATA_INSTALL_PATH, ".nomedia").isFile());
    }

    @Test
    public void installWithoutOverwriteKeepsTheExistingData() throws Exception {
        assertTrue(effects.delete());
        assertTrue(stray.createNewFile());
        LibDataUtils.importLibraryDataOnDevice(RuntimeEnvironment.getApplication(), false);
        assertFalse(effects.exists());
        assertTrue(stray.exists());
    }

    @Test
    public void installWithOverwriteReplacesIt() throws Exception {
        assertTrue(effects.delete());
        assertTrue(stray.createNewFile());
        LibDataUtils.importLibraryDataOnDevice(RuntimeEnvironment.getApplication(), true);
        assertTrue(effects.isFile());
        assertFalse(stray.exists());
    }
}
