/*
 * Maps a width/height pair to a fixed renderer profile name by testing it against nine exact sizes
 * in order, throwing a RuntimeException for any other size.
 */
package com.meltatia.androidbridge.utils;

public class RendererProfileUtils {

    /**
     * Expects width at index 0 and height at index 1, so an array with fewer than two elements
     * throws ArrayIndexOutOfBoundsException.
     */
    private static boolean compareDimensions(int[] dims, int w, int h) {

        return dims[0] == w && dims[1] == h;
    }

    public static String getProfile(int[] dims) {

        String profile = null;

        if (compareDimensions(dims, 512, 512)) {
            profile = "square512";
        } else if (compareDimensions(dims, 640, 640)) {
            profile = "square";
        } else if (compareDimensions(dims, 720, 720)) {
            profile = "square720";
        } else if (compareDimensions(dims, 1080, 1080)) {
            profile = "square1080";
        } else if (compareDimensions(dims, 1088, 1088)) {
            profile = "square1080-aligned";
        } else if (compareDimensions(dims, 910, 512)) {
            profile = "large512";
        } else if (compareDimensions(dims, 912, 512)) {
            profile = "large512-aligned";
        } else if (compareDimensions(dims, 1280, 720)) {
            profile = "large";
        } else if (compareDimensions(dims, 1920, 1080)) {
            profile = "large1080";
        } else {
            throw new RuntimeException(
                    "Unsupported profile (" + dims[0] + "x" + dims[1] + ")");
        }

        return profile;
    }
}
