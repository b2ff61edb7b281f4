package com.meltatia.androidbridge;

import java.nio.ByteBuffer;

/**
 * Owns one direct ByteBuffer of bufferSize bytes, allocated once and reused for every frame.
 */
public class SXRawVideoRenderer$Frame {
    final SXRawVideoRenderer renderer;
    private ByteBuffer buffer;

    public SXRawVideoRenderer$Frame(SXRawVideoRenderer renderer, int bufferSize) {
        this.renderer = renderer;
        this.buffer = ByteBuffer.allocateDirect(bufferSize);
    }

    public ByteBuffer getBuffer() {
        return this.buffer;
    }
}
