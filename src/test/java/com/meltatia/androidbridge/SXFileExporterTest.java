package com.meltatia.androidbridge;

import static org.junit.Assert.assertEquals;

import com.meltatia.androidbridge.models.SXLegendModel;
import com.meltatia.androidbridge.models.SXProjectModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SXFileExporterTest {
    private SXLegendModel model;

    @Before
    public void setUp() throws Exception {
        Bridge.awaitInstall();
        model = new SXLegendModel();
    }

    private void export(String format, int quality) {
        new SXFileExporter(model, format, quality, "/tmp/out." + format, new SXFileExporter.Callback.EmptyCallback());
    }

    @Test
    public void widthFollowsTheRatioAndIsEven() {
        model.aspect_ratio = SXProjectModel.ASPECT_RATIO_16_9;
        export(SXFileExporter.FORMAT_MP4, SXFileExporter.QUALITY_720P);
        assertEquals(1280, model.width);
        assertEquals(720, model.height);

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
}
