/*
 * Checks that getProfile maps an exact width and height to its renderer profile name and throws
 * for a size it does not know, even one pixel off a known size.
 */
package com.meltatia.androidbridge.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RendererProfileUtilsTest {
    @Test
    public void knownSizeGivesItsProfile() {
        assertEquals("large", RendererProfileUtils.getProfile(new int[] {1280, 720}));
        assertEquals("square512", RendererProfileUtils.getProfile(new int[] {512, 512}));
    }

    @Test(expected = RuntimeException.class)
    public void unsupportedSizeThrows() {
        RendererProfileUtils.getProfile(new int[] {1280, 719});
    }
}
