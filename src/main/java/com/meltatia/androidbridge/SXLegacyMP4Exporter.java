/*
 * Encodes frames from an SXRawVideoRenderer to H.264 with a MediaCodec encoder, using the older
 * buffer-array API, and writes the result through SXMP4Muxer. The constructor picks the first
 * encoder for video/avc, a supported YUV420 colour format and its pixel format name, then
 * configures and starts the codec. start creates the muxer and renderer, then loops: it drains
 * encoder output, fetches frames one ahead and queues each frame. The last frame is queued with
 * the end-of-stream flag, followed by a drain to the end. The muxer track is added when the codec
 * config buffer arrives, and each written frame triggers a progress report.
 */
package com.meltatia.androidbridge;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import timber.log.Timber;

import java.io.IOException;
import java.nio.ByteBuffer;

class SXLegacyMP4Exporter implements SXExporter {

    private static final String MIME_TYPE = "video/avc";
    private static final int IFRAME_INTERVAL = 1;
    final int US_PER_SECOND = 1000000;
    private SXMP4Muxer muxer;
    private SXProgressListener listener;
    private MediaCodec encoder;
    private MediaCodec.BufferInfo bufferInfo;
    private byte[] trackCodecData;
    private int trackIndex;
    private boolean muxerStarted;
    private int width, height, bitRate, frameRate, colorFormat, stride, sliceHeight;
    private double progress;
    private String pixelFormat;
    /**
     * Timestamp of the first encoded frame, or -1 until one is written; it is subtracted so the
     * file starts at zero.
     */
    private long tsOffset;
    /**
     * nbQueuedFrames drives input timestamps and is not reset by start, while nbQueuedFramesRel
     * and nbEncodedFrames are reset on each start call.
     */
    private long nbQueuedFrames, nbQueuedFramesRel, nbEncodedFrames;
    private volatile boolean cancelled;


    public SXLegacyMP4Exporter(int width, int height, int frameRate, int bitRate) throws IOException {
        this.width = width;
        this.height = height;
        this.stride = width;
        this.sliceHeight = height;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
        this.colorFormat = 0;
        this.pixelFormat = "unknown";
        this.tsOffset = -1;
        this.nbQueuedFrames = 0;
        this.nbQueuedFramesRel = 0;
        this.nbEncodedFrames = 0;
        this.progress = 0;
        this.cancelled = false;

        setupEncoder();
    }

    private long computePresentationTimeUsec(long inputTimeFrame) {
        // Multiplies before dividing to keep whole microseconds: frame 45 at 30 fps gives
        // 45*1000000/30 = 1500000.
        return (inputTimeFrame * US_PER_SECOND) / frameRate;
    }

    /**
     * Pulls encoded buffers with a 1 ms timeout. Without endOfStream it returns at the first empty
     * poll so the caller can queue more input. With endOfStream it keeps polling until a buffer
     * carries the end-of-stream flag or cancel is set.
     */
    private void drainEncoder(boolean endOfStream) throws IOException {
        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        int encoderStatus;

        while (true) {
            encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 1000);

            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || cancelled) {
                    break;
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                encoderOutputBuffers = encoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                Timber.d("Output buffer format changed");
            } else if (encoderStatus < 0) {
                // let's ignore it
                Timber.d("Got buffer with negative index %d, ignoring", encoderStatus);
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("Got null output buffer at index " + encoderStatus);
                }

                // The codec config buffer holds no picture; its bytes define the H.264 track, so
                // the muxer is started here before any frame is written.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data is kept and used to add the H264 stream to the muxer.

                    trackCodecData = new byte[bufferInfo.size];
                    encodedData.position(bufferInfo.offset);
                    encodedData.limit(bufferInfo.offset + bufferInfo.size);
                    encodedData.get(trackCodecData);

                    trackIndex = muxer.addH264Stream(width, height, US_PER_SECOND, bitRate, trackCodecData);
                    muxer.start();

                    muxerStarted = true;
                } else {
                    // setupMuxer clears muxerStarted but trackCodecData persists. A later start
                    // call therefore adds the track from the stored config if no new config buffer
                    // arrives first.
                    if (trackCodecData != null && !muxerStarted) {
                        trackIndex = muxer.addH264Stream(width, height, US_PER_SECOND, bitRate, trackCodecData);
                        muxer.start();

                        muxerStarted = true;
                    }

                    if (bufferInfo.size != 0) {
                        // adjust the ByteBuffer values to match BufferInfo

                        byte[] data = new byte[bufferInfo.size];
                        long pts = bufferInfo.presentationTimeUs;
                        // Non-zero for key frames; it is passed to the muxer as an int flag.
                        int isSync = bufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME;

                        encodedData.position(bufferInfo.offset);
                        encodedData.limit(bufferInfo.offset + bufferInfo.size);
                        encodedData.get(data);

                        // Example: a first pts of 66666 is written as 0, and a following pts of
                        // 100000 as 33334.
                        if (tsOffset == -1) {
                            tsOffset = pts;
                        }

                        muxer.writeFrame(trackIndex, data, pts - tsOffset, isSync);

                        nbEncodedFrames += 1;

                        // Reports the renderer progress stored when a frame was queued, not a
                        // count of encoded frames.
                        onProgress();
                    }
                }

                // The buffer goes back to the codec without rendering, since the encoder has no
                // output surface.
                encoder.releaseOutputBuffer(encoderStatus, false);

                if (endOfStream) {
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // reached EOS
                        break;
                    } else if (cancelled) {
                        break;
                    }
                }
            }
        }
    }

    private void flushEncoder() {
        if (encoder != null) {
            encoder.flush();
        }
    }

    /**
     * break exits only the switch, so the loop checks every listed format and the last accepted
     * one wins; 0 means none was accepted, which setupEncoder rejects.
     */
    private int getColorFormat(MediaCodecInfo codecInfo, String mimeType) {
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);

        int cFormat = 0;
        for (int format : capabilities.colorFormats) {
        switch (format) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                if (codecInfo.getName().startsWith("OMX.SEC")) {
                    if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                        continue; // Samsung haves, but does not handle well, this format
                    }
                }
                cFormat = format;
                break;
            default:
                Timber.d("Skipping unsupported color format %d (0x%x)", format, format);
                break;
        }
    }

        return cFormat;
    }

    /**
     * Returns the first encoder in the platform list that declares the mime type, or null when
     * none does.
     */
    static MediaCodecInfo getMediaCodecInfo(String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (type.equals(mimeType)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }

    private void onError(String error) {
        // There is no null check here, so setProgressListener must be called before start.
        listener.onError(error);
    }

    private void onProgress() {
        listener.onProgress(progress);
    }

    private void releaseEncoder() {
        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }
    }

    private void releaseMuxer() {
        if (muxer != null) {
            muxer.stop();
            muxer.clear();
            muxer = null;
        }
    }

    /**
     * Submits a frame of ByteBuffer for the encoder.
     *
     * @return true if an input buffer was pending, false otherwise
     */
    private boolean render(ByteBuffer byteBuffer, boolean endOfStream) {
        // Waits up to 1 ms for a free input buffer; false tells the caller to drain and retry. The
        // frame's whole backing array is copied and its limit is the queued size. The timestamp
        // uses nbQueuedFrames before the caller increments it, so the first frame sits at 0 µs.
        ByteBuffer[] encoderInputBuffers = encoder.getInputBuffers();
        int flags = 0;

        int inputBufferId = encoder.dequeueInputBuffer(1000);

        if (inputBufferId >= 0) {
            ByteBuffer inputBuffer = encoderInputBuffers[inputBufferId];

            if (endOfStream) {
                flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            }

            inputBuffer.put(byteBuffer.array());
            encoder.queueInputBuffer(inputBufferId, 0, byteBuffer.limit(), computePresentationTimeUsec(nbQueuedFrames), flags);

            return true;
        } else {
            return false;
        }
    }

    private void setupEncoder() throws IOException {
        bufferInfo = new MediaCodec.BufferInfo();

        MediaCodecInfo codecInfo = getMediaCodecInfo(MIME_TYPE);
        if (codecInfo == null) {
            throw new RuntimeException("No codec found supporting mime " + MIME_TYPE);
        }

        colorFormat = getColorFormat(codecInfo, MIME_TYPE);

        if (colorFormat == 0) {
            throw new RuntimeException("Encoder has unsupported input color format");
        }

        pixelFormat = SXPixelFormat.getPixelFormat(colorFormat);

        if (pixelFormat == null) {
            throw new RuntimeException("Unsupported color format " + colorFormat);
        }

        if (codecInfo.getName().startsWith("OMX.Nvidia.")) {
            stride = (stride + (1<<4)-1) / (1<<8);
            sliceHeight = (sliceHeight + (1<<4)-1) / (1<<8);
        }

        encoder = MediaCodec.createByCodecName(codecInfo.getName());

        MediaFormat inputFormat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        inputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        inputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        inputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        inputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        inputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        inputFormat.setInteger(MediaFormat.KEY_STRIDE, stride);
        inputFormat.setInteger(MediaFormat.KEY_SLICE_HEIGHT, sliceHeight);

        Timber.d("Configuring encoder with input format " + inputFormat);

        // If configure or start throws, the codec is released before rethrowing, so it is not left
        // allocated.
        try {
            encoder.configure(inputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
        } catch (RuntimeException e) {
            encoder.release();
            throw e;
        }
    }

    /**
     * A new muxer is made on each start call; trackIndex stays -1 until drainEncoder adds the
     * H.264 stream.
     */
    private void setupMuxer(String outFile) throws IOException {
        muxer = new SXMP4Muxer(outFile);
        trackIndex = -1;
        muxerStarted = false;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void release() {
        // The muxer is not touched here, because start closes it in its finally block.
        releaseEncoder();
    }

    @Override
    public void setProgressListener(SXProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void start(String model, String outputPath) throws IOException {
        SXRawVideoRenderer renderer = null;
        // The per-call counters and the timestamp offset are reset so each file starts from zero
        // time.
        nbQueuedFramesRel = 0;
        nbEncodedFrames = 0;
        tsOffset = -1;

        try {
            setupMuxer(outputPath);

            renderer = new SXRawVideoRenderer(SXAndroidBridge.LIB_CACHE_PATH,
                                              "" + System.currentTimeMillis(),
                                              model,
                                              width, height,
                                              SXPixelFormat.getPixelFormat(colorFormat),
                                              1,
                                              3);
            renderer.start();

            SXRawVideoRenderer.Frame currentFrame = null;
            SXRawVideoRenderer.Frame nextFrame = null;

            // Runs until the renderer has finished and both held frames are consumed, or until
            // cancel. One frame is held back so the last one can be recognised. With frames A, B,
            // C, A is queued once B is fetched and B once C is fetched. C, with no next frame
            // after the renderer has finished, is queued with end of stream.
            while ((renderer.hasFinished() == false || currentFrame != null || nextFrame != null) && !cancelled) {
                // Consuming at the same rate as producing avoid 'dequeueInputBuffer time out' from MediaCodec.
                drainEncoder(false);

                if (currentFrame == null) {
                    currentFrame = renderer.getFrame();
                }

                // The next frame is fetched only behind a current one, so frames keep their order.
                if (currentFrame != null && nextFrame == null) {
                    nextFrame = renderer.getFrame();
                }

                if (currentFrame != null && nextFrame != null) {
                    boolean added = render(currentFrame.getBuffer(), false);

                    // When no input buffer is free, both frames stay held and are tried again on
                    // the next pass after draining.
                    if (added) {
                        nbQueuedFrames += 1;
                        nbQueuedFramesRel += 1;
                        // Progress is sampled here and reported as encoded frames come out of
                        // drainEncoder.
                        progress = renderer.getProgress();

                        renderer.releaseFrame(currentFrame);
                        currentFrame = nextFrame;
                        nextFrame = null;
                    }
                } else if (currentFrame != null && nextFrame == null && renderer.hasFinished()) {
                    // we got the last frame, sending EOS
                    boolean added = false;

                    // Adding the EOS frame
                    while (!added) {
                        // Draining inside the retry frees input buffers, so the end-of-stream
                        // frame can eventually be accepted.
                        drainEncoder(false);
                        added = render(currentFrame.getBuffer(), true);
                    }
                    nbQueuedFrames += 1;
                    nbQueuedFramesRel += 1;
                    renderer.releaseFrame(currentFrame);
                    currentFrame = null;

                    // Keeps polling until the end-of-stream output buffer arrives or cancel is
                    // set.
                    drainEncoder(true);
                } else {
                    // Reached when there is no current frame or no next frame yet; a renderer
                    // error ends the loop, and otherwise the loop polls again.
                    String errorMsg = renderer.getLastError();
                    renderer.clearLastError();
                    if (errorMsg != null) {
                        Timber.e("An error occurred while rendering model: " + errorMsg);
                        onError("An error occurred while rendering model: " + errorMsg);
                        break;
                    }
                }
            }

            // An error that ended the render between two passes of the loop is reported too.
            String lastError = renderer.getLastError();
            if (lastError != null && !cancelled) {
                Timber.e("An error occurred while rendering model: " + lastError);
                onError("An error occurred while rendering model: " + lastError);
            }

            // Discards anything still pending in the codec before release stops it.
            flushEncoder();
            if (cancelled) {
                renderer.cancel();
            }
        } finally {
            // Runs on every exit, so the muxer is closed and the renderer thread joined even when
            // encoding throws.
            releaseMuxer();
            if (renderer != null) {
                try {
                    renderer.join();
                } catch (InterruptedException e) {
                    Timber.v(e, "Error while stopping renderer thread");
                }
            }
        }
    }

}
