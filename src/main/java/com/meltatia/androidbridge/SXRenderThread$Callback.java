package com.meltatia.androidbridge;

/**
 * All three methods are called on the render thread.
 */
public interface SXRenderThread$Callback {
        void fpsUpdate(int fps, int droppedFrames);

        void readyToDraw();

        void onFirstFrame();
    }
