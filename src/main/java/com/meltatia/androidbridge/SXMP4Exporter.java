package com.meltatia.androidbridge;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import timber.log.Timber;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes raw frames from SXRawVideoRenderer with a MediaCodec H.264 encoder into an MP4 file
 * through android.media.MediaMuxer. SXFileExporter picks this class from API 18 on; below it,
 * SXLegacyMP4Exporter does the same with the native SXMP4Muxer.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class SXMP4Exporter implements SXExporter {

    private static final String MIME_TYPE = "video/avc";
    private static final int IFRAME_INTERVAL = 1;
    private static final long TIMEOUT_US = 1000;

    private final int width, height, frameRate;
    private final String pixelFormat;
    private final MediaCodec encoder;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private MediaMuxer muxer;
    private int trackIndex;
    private long tsOffset;
    private double progress;
    private SXProgressListener listener;
    private volatile boolean cancelled;

    public SXMP4Exporter(int width, int height, int frameRate, int bitRate) throws IOException {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;

        MediaCodecInfo codecInfo = SXLegacyMP4Exporter.getMediaCodecInfo(MIME_TYPE);
        if (codecInfo == null) {
            throw new RuntimeException("No codec found supporting mime " + MIME_TYPE);
        }
        int colorFormat = 0;
        String format = null;
        // The first listed color format that the renderer can produce is used.
        for (int candidate : codecInfo.getCapabilitiesForType(MIME_TYPE).colorFormats) {
            format = SXPixelFormat.getPixelFormat(candidate);
            if (format != null) {
                colorFormat = candidate;
                break;
            }
        }
        if (format == null) {
            throw new RuntimeException("Encoder has unsupported input color format");
        }
        pixelFormat = format;

        MediaFormat inputFormat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        inputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        inputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        inputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        inputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        Timber.d("Configuring encoder %s with input format %s", codecInfo.getName(), inputFormat);

        encoder = MediaCodec.createByCodecName(codecInfo.getName());
        try {
            encoder.configure(inputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
        } catch (RuntimeException e) {
            encoder.release();
            throw e;
        }
    }

    /**
     * Blocks until the renderer has produced every frame and the encoder has written them all, or
     * until the export is cancelled or the renderer reports an error.
     */
    @Override
    public void start(String model, String outputPath) throws IOException {
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        trackIndex = -1;
        tsOffset = -1;
        SXRawVideoRenderer renderer = new SXRawVideoRenderer(SXAndroidBridge.LIB_CACHE_PATH,
                "" + System.currentTimeMillis(), model, width, height, pixelFormat, 1, 3);
        renderer.start();

        long frameIndex = 0;
        SXRawVideoRenderer.Frame frame = null;
        try {
            while (!cancelled) {
                drainEncoder(false);
                if (frame == null) {
                    frame = renderer.getFrame();
                }
                if (frame != null) {
                    // The frame goes back to the renderer's pool once its bytes are in the encoder;
                    // while no input buffer is free it is kept for the next pass.
                    if (queueFrame(frame.getBuffer(), frameIndex, false)) {
                        frameIndex += 1;
                        progress = renderer.getProgress();
                        renderer.releaseFrame(frame);
                        frame = null;
                    }
                } else if (renderer.hasFinished()) {
                    String error = renderer.getLastError();
                    if (error != null) {
                        Timber.e("An error occurred while rendering model: %s", error);
                        listener.onError("An error occurred while rendering model: " + error);
                    } else {
                        // An empty buffer carries the end of stream, then every frame is written.
                        while (!queueFrame(null, frameIndex, true)) {
                            drainEncoder(false);
                        }
                        drainEncoder(true);
                    }
                    break;
                }
            }
            if (cancelled) {
                renderer.cancel();
            }
        } finally {
            if (trackIndex != -1) {
                muxer.stop();
            }
            muxer.release();
            muxer = null;
            try {
                renderer.join();
            } catch (InterruptedException e) {
                Timber.v(e, "Error while stopping renderer thread");
            }
        }
    }

    /**
     * Copies the frame into a free input buffer, with its presentation time from the frame index.
     *
     * @return false when no input buffer was free; the caller keeps the frame and tries again
     */
    private boolean queueFrame(ByteBuffer frame, long frameIndex, boolean endOfStream) {
        int inputBufferId = encoder.dequeueInputBuffer(TIMEOUT_US);
        if (inputBufferId < 0) {
            return false;
        }
        ByteBuffer inputBuffer = encoder.getInputBuffers()[inputBufferId];
        inputBuffer.clear();
        int size = 0;
        if (frame != null) {
            frame.rewind();
            size = frame.remaining();
            inputBuffer.put(frame);
        }
        encoder.queueInputBuffer(inputBufferId, 0, size, frameIndex * 1000000L / frameRate,
                endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        return true;
    }

    /**
     * Writes the encoded frames that are ready. With endOfStream, it waits for the end-of-stream
     * buffer, unless the export is cancelled.
     */
    private void drainEncoder(boolean endOfStream) {
        while (true) {
            int status = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || cancelled) {
                    return;
                }
            } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format holds the codec config, so the track starts from it.
                trackIndex = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
            } else if (status >= 0) {
                ByteBuffer encodedData = encoder.getOutputBuffers()[status];
                boolean isConfig = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (bufferInfo.size != 0 && !isConfig && trackIndex != -1) {
                    // The first written frame becomes time zero.
                    if (tsOffset == -1) {
                        tsOffset = bufferInfo.presentationTimeUs;
                    }
                    bufferInfo.presentationTimeUs -= tsOffset;
                    encodedData.position(bufferInfo.offset);
                    encodedData.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
                    listener.onProgress(progress);
                }
                encoder.releaseOutputBuffer(status, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    @Override
    public void setProgressListener(SXProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void release() {
        encoder.stop();
        encoder.release();
    }
}
