/*
 * Streams audio from a native renderer to an AudioTrack on a dedicated thread.
 * startPlayingFromRenderer creates and starts an AudioRendererThread for a renderer pointer. That
 * thread opens a 44.1 kHz stereo 16-bit streaming track, then repeatedly pulls 4096 floats through
 * the native read method, scales them to shorts and writes them until finish clears its running
 * flag. stopPlaying requests the stop and joins the thread, so it must follow a
 * startPlayingFromRenderer call and acts on the thread that call created.
 */
package com.meltatia.androidbridge;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import timber.log.Timber;

public class SXAudioRenderer {

    private AudioRendererThread audioRendererThread;

    /**
     * Fills the given array from the native renderer at the pointer; the thread always passes its
     * bufferArray of bufferSize floats.
     */
    static public native void read(long audioRendererPtr, float[] audioBuffer);

    public void startPlayingFromRenderer(long inAudioRendererPtr) {
        Timber.d("Start Playing");
        audioRendererThread = new AudioRendererThread(inAudioRendererPtr);
        audioRendererThread.start();
    }

    public void stopPlaying() {
        Timber.d("Stop Playing");
        // This only clears the flag; the thread leaves its loop after the read and write in
        // progress return, which is why the join below is needed.
        audioRendererThread.finish();
        Timber.d("Wait for AudioRendererThread stop");
        //Waiting for audioRendererThread to properly die before destroying audioRendererPtr
        try { audioRendererThread.join(); } catch (InterruptedException e) { }
        Timber.d("AudioRendererThread stopped");
        audioRendererThread = null;
    }

    public static class AudioRendererThread extends Thread {

        AudioTrack audioTrack;
        volatile long audioRendererPtr;
        volatile boolean isRunning = true;
        int minStreamSize;
        int bufferSize;
        float[] bufferArray;
        short[] shortBufferArray;
        int amp;

        public AudioRendererThread(long ptr) {
            super();
            audioRendererPtr = ptr;
        }

        /**
         * Each float is multiplied by amp before the cast: with amp 10000, a sample of 0.5 becomes
         * 5000. The 4096 shorts hold 2048 stereo frames of interleaved left and right samples.
         */
        private void writeNewBuffer() {
            SXAudioRenderer.read(audioRendererPtr, bufferArray);
            for (int i = 0; i < bufferSize; i++) {
                shortBufferArray[i] = (short)(amp*(bufferArray[i]));
            }
            audioTrack.write(shortBufferArray, 0, bufferSize);
        }

        public void finish(){
            isRunning = false;
        }

        public void run() {
            // The smallest buffer the platform accepts for this rate and format, used as the
            // track's buffer size.
            minStreamSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            bufferSize = 4096;

            Timber.v("Creating audio track");

            audioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    44100, //samplerRate
                    AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    minStreamSize,
                    AudioTrack.MODE_STREAM);

            bufferArray = new float[bufferSize];
            shortBufferArray = new short[bufferSize];

            amp = 10000;

            audioTrack.play();

            while (isRunning) {
                writeNewBuffer();
            }
            Timber.v("Destroying audio track");
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
            Timber.d("Thread stopped");
        }
    }

}
