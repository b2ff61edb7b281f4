package com.meltatia.androidbridge.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.meltatia.androidbridge.Bridge;
import com.meltatia.androidbridge.models.SXLegendModel;
import com.meltatia.stubs.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class SXPreviewLayoutTest {
    private SXPreviewLayout preview;
    private View progress;
    private View play;
    private View error;

    @Before
    public void setUp() throws Exception {
        // Frames come at the display's pace, as the main looper's clock moves, and not at once.
        ShadowChoreographer.setPaused(true);
        Bridge.awaitInstall();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        preview = new SXPreviewLayout(activity);
        progress = child(android.R.id.progress);
        play = child(android.R.id.button1);
        error = child(android.R.id.message);
        preview.onFinishInflate();
        activity.setContentView(preview);
        Bridge.waitUntil(preview::isAttachedToWindow);
    }

    private View child(int id) {
        View view = new View(preview.getContext());
        view.setId(id);
        preview.addView(view);
        return view;
    }

    @After
    public void tearDown() {
        preview.stop();
    }

    private void start(SXLegendModel model) throws Exception {
        preview.start(1, model, 0);
        Display.showSurfaces(preview);
    }

    @Test
    public void firstFrameHidesProgressThenTapTogglesPauseAndPlay() throws Exception {
        SXLegendModel model = new SXLegendModel();
        model.setLegendText("Hello");
        start(model);
        assertEquals(View.VISIBLE, progress.getVisibility());

        Bridge.waitUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals(View.GONE, error.getVisibility());

        preview.togglePause();
        assertTrue(preview.isPaused());
        assertEquals(View.VISIBLE, play.getVisibility());

        preview.togglePause();
        assertFalse(preview.isPaused());
        assertEquals(View.GONE, play.getVisibility());
    }

    @Test
    public void projectTheRendererRefusesShowsTheErrorView() throws Exception {
        SXLegendModel model = new SXLegendModel();
        model.setupLegendForImage("/no/such/photo.jpg");
        start(model);

        Bridge.waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, progress.getVisibility());
    }
}
