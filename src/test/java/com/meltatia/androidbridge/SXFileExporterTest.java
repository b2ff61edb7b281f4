/*
 * Checks what the SXFileExporter constructor does to the model it is given: the width and height
 * it writes for each ratio and quality, and its refusal of an unknown format. A third test drives
 * SXRawVideoRenderer's frame pool by reflection to check that cancel returns while a producer
 * thread waits for a free frame.
 */
package com.meltatia.androidbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.meltatia.androidbridge.models.SXLegendModel;
import com.meltatia.androidbridge.models.SXProjectModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SXFileExporterTest {
    private SXLegendModel model;

    @Before
    public void setUp() throws Exception {
        Bridge.awaitInstall();
        model = new SXLegendModel();
    }

    /**
     * The exporter object is thrown away; the tests read only what its constructor wrote into
     * model.
     */
    private void export(String format, int quality) {
        new SXFileExporter(model, format, quality, "/tmp/out." + format, new SXFileExporter.Callback.EmptyCallback());
    }

    @Test
    public void widthFollowsTheRatioAndIsEven() {
        model.aspect_ratio = SXProjectModel.ASPECT_RATIO_16_9;
        export(SXFileExporter.FORMAT_MP4, SXFileExporter.QUALITY_720P);
        assertEquals(1280, model.width);
        assertEquals(720, model.height);

        // 512 × 16 / 9 is about 910.2, and the expected width is the even 910.
        export(SXFileExporter.FORMAT_GIF, SXFileExporter.QUALITY_512P);
        assertEquals(910, model.width);

        model.aspect_ratio = SXProjectModel.ASPECT_RATIO_1_1;
        export(SXFileExporter.FORMAT_GIF, SXFileExporter.QUALITY_360P);
        assertEquals(360, model.width);
    }

    @Test(expected = RuntimeException.class)
    public void unknownFormatIsRefused() {
        export("webm", SXFileExporter.QUALITY_512P);
    }

    @Test
    public void cancelGoesThroughWhileTheRendererWaitsForAFreeFrame() throws Exception {
        final SXRawVideoRenderer renderer = new SXRawVideoRenderer("/tmp/", "raw", "{}", 16, 16, "nv12", 1, 3);
        // The renderer has filled every pool frame and none was read yet, so its next one waits.
        SXRawVideoRenderer.Frame first = ReflectionHelpers.callInstanceMethod(renderer, "getAvailableFrame");
        ReflectionHelpers.callInstanceMethod(renderer, "getAvailableFrame");
        ReflectionHelpers.callInstanceMethod(renderer, "getAvailableFrame");
        Thread producer = new Thread(() -> ReflectionHelpers.callInstanceMethod(renderer, "getAvailableFrame"));
        producer.start();
        // Polls until the producer is parked inside its fourth getAvailableFrame call, so that
        // cancel is tried while the producer is really waiting.
        while (producer.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }

        Thread consumer = new Thread(renderer::cancel);
        consumer.start();
        consumer.join(2000);
        boolean blocked = consumer.isAlive();
        // Freeing a frame lets the producer finish even if cancel did block, so both joins end and
        // the assertion can report the result.
        renderer.releaseFrame(first);
        producer.join();
        consumer.join();
        assertFalse("cancel waited for the renderer", blocked);
    }
}
