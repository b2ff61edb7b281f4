/*
 * Wraps a native MP4 muxing context whose handle is kept in cptr. The constructor creates the
 * context for an output path. After that, streams are added, start is called, frames are written
 * per track, and stop and clear end the session. Each Java method passes cptr to its native
 * counterpart, and the setup and write calls turn any nonzero status into an IOException.
 */
package com.meltatia.androidbridge;

import java.io.IOException;

class SXMP4Muxer {

    /**
     * Native context handle. The constructor throws rather than leave it zero.
     */
    private long cptr;

    public SXMP4Muxer(String path) throws IOException {
        cptr = create(path);
        if (cptr == 0) {
            throw new IOException("Could not create muxer context");
        }
    }

    protected native long create(String path);

    /**
     * Any status other than 0 throws, so a normal return always yields 0.
     */
    public int addH264Stream(int width, int height, int timeScale, int bitRate, byte[] codecData) throws IOException {
        int res = addH264Stream(cptr, width, height, timeScale, bitRate, codecData);
        if (res != 0) {
            throw new IOException("Could not add h264 stream");
        }
        return res;
    }

    protected native int addH264Stream(long cptr, int width, int height, int timeScale, int bitRate, byte[] codecData);

    public int clear() {
        return clear(cptr);
    }

    protected native int clear(long cptr);

    public void start() throws IOException {
        int res = start(cptr);
        if (res != 0) {
            throw new IOException("Could not start muxer");
        }
    }

    protected native int start(long cptr);

    public int stop() {
        return stop(cptr);
    }

    protected native int stop(long cptr);

    public void writeFrame(int trackIndex, byte[] rawFrame, long pts, int flags) throws IOException {
        int res = writeFrame(cptr, trackIndex, rawFrame, pts, flags);
        if (res != 0) {
            throw new IOException("Could not write frame");
        }
    }

    protected native int writeFrame(long cptr, int trackIndex, byte[] rawFrame, long pts, int flags);

}
