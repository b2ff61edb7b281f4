/*
 * Drives the preview layout with a paused choreographer, so frames come only as the main looper's
 * clock moves. Each test builds a fresh layout inside a set-up activity and adds plain child views
 * carrying the framework ids for progress, play and error. It then starts the layout with a legend
 * model and shows its surfaces. The private render thread and its player's shadow are read by
 * reflection to check thread priority and play state. tearDown stops the preview so playback ends
 * with each test.
 */
package com.meltatia.androidbridge.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;
import android.view.View;

import com.meltatia.androidbridge.Bridge;
import com.meltatia.androidbridge.models.SXLegendModel;
import com.meltatia.stubs.Display;
import com.meltatia.stubs.ShadowSXPythonPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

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
        // The three children must be added before onFinishInflate is called, as they would be
        // after real inflation.
        progress = child(android.R.id.progress);
        play = child(android.R.id.button1);
        error = child(android.R.id.message);
        preview.onFinishInflate();
        activity.setContentView(preview);
        Bridge.waitUntil(preview::isAttachedToWindow);
    }

    /**
     * Makes an empty View with the given id, adds it to the preview and returns it, so tests can
     * read its visibility.
     */
    private View child(int id) {
        View view = new View(preview.getContext());
        view.setId(id);
        preview.addView(view);
        return view;
    }

    @After
    public void tearDown() {
        // Stops the preview started by the test so its playback does not carry into the next test.
        preview.stop();
    }

    /**
     * Every start here is followed by showing the preview's surfaces, so that is done in one
     * place.
     */
    private void start(SXLegendModel model) throws Exception {
        preview.start(1, model, 0);
        Display.showSurfaces(preview);
    }

    /**
     * Reads the private field by reflection, so this name must match the layout's field.
     */
    private Thread renderThread() {
        return ReflectionHelpers.getField(preview, "sxRenderThread");
    }

    /**
     * Shadow of the render thread's player, so tests can read its playing flag.
     */
    private ShadowSXPythonPlayer player() {
        return Shadow.extract(ReflectionHelpers.getField(renderThread(), "player"));
    }

    @Test
    public void firstFrameHidesProgressThenTapTogglesPauseAndPlay() throws Exception {
        SXLegendModel model = new SXLegendModel();
        model.setLegendText("Hello");
        start(model);
        // Straight after start no frame has been drawn, so the progress view still shows.
        assertEquals(View.VISIBLE, progress.getVisibility());

        Bridge.waitUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals(View.GONE, error.getVisibility());
        // Only the render thread runs in the background; the UI thread that made it keeps its own.
        assertEquals(Process.THREAD_PRIORITY_BACKGROUND, Process.getThreadPriority((int) renderThread().getId()));
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));
        assertTrue(player().playing);

        // togglePause flips the pause state, and the play button follows it: shown while paused,
        // gone while playing.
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
        // An image path with no file behind it is a project the renderer refuses.
        model.setupLegendForImage("/no/such/photo.jpg");
        start(model);

        Bridge.waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void pausedBeforeThePlayerIsReadyItStaysPaused() throws Exception {
        // pause comes before start, so the player must take up the paused state once it is ready.
        preview.pause();
        start(new SXLegendModel());

        Bridge.waitUntil(() -> progress.getVisibility() == View.GONE);
        assertFalse(player().playing);
    }

    @Test
    public void anUnspecifiedSideFollowsTheRatio() {
        // With a 16:9 ratio and width 320 exact, the unspecified height becomes 320 / (16/9) =
        // 180.
        preview.setRatio(16D / 9D);
        preview.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(320, preview.getMeasuredWidth());
        assertEquals(180, preview.getMeasuredHeight());

        // Height 90 exact with an unspecified width gives 90 × 16/9 = 160.
        preview.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY));
        assertEquals(160, preview.getMeasuredWidth());
        assertEquals(90, preview.getMeasuredHeight());
    }
}
