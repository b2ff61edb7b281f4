/*
 * Checks how LibDataUtils.importLibraryDataOnDevice treats the unpacked library data. A fresh
 * install puts the data in place, and an install without overwrite leaves the folder as it is. An
 * install with overwrite replaces the whole folder, and a failed install throws and removes what
 * it wrote. effects is a file the archive provides, and stray is one it does not.
 */
package com.meltatia.androidbridge.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.meltatia.androidbridge.Bridge;
import com.meltatia.androidbridge.SXAndroidBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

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
        // Deleting an archive file and adding a foreign one marks the folder, so the outcome shows
        // whether the folder was rewritten.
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
        // The stray file is gone, so the folder was replaced rather than written over.
        assertFalse(stray.exists());
    }

    @Test
    public void aFailedInstallReportsItAndLeavesNoPartialData() throws Exception {
        File data = new File(RuntimeEnvironment.getApplication().getFilesDir(), "other");
        // Points the data path at another folder under the app's files dir, where the blocking
        // file is set up.
        SXAndroidBridge.LIB_DATA_DIR_PATH = data.getPath() + File.separator;
        // A file stands where the archive's themes folder goes, so its effects can't be written.
        assertTrue(new File(data, "themes").getParentFile().mkdirs());
        assertTrue(new File(data, "themes").createNewFile());

        assertThrows(IOException.class,
                () -> LibDataUtils.importLibraryDataOnDevice(RuntimeEnvironment.getApplication(), true));
        // The whole target folder is removed, including the blocking file that was set up before.
        assertFalse(data.exists());
    }
}
