/*
 * Stand-in for the device's H.264 encoder: Robolectric lists no codecs, so install registers one
 * "video/avc" encoder taking nv12 input with Robolectric's ShadowMediaCodecList and
 * ShadowMediaCodec. It passes each frame through as its output sample.
 */
package com.meltatia.stubs;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteBuffer;

public final class Encoder {
    public static final String NAME = "OMX.device.h264.encoder";
    private static final int BUFFER_SIZE = 1920 * 1088 * 3 / 2;

    private Encoder() {
    }

    public static void install() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(NAME)
                .setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setIsEncoder(true)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build())
                .build());
        ShadowMediaCodec.addEncoder(NAME, new ShadowMediaCodec.CodecConfig(BUFFER_SIZE, BUFFER_SIZE,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }
                }));
    }
}
