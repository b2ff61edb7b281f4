/*
 * Exercises the editor screen under Robolectric. Each test opens the activity with an optional
 * intent, taps its floating buttons, reads the activity the screen started for a result, and
 * answers it as the system would. The tap helper advances the main looper after each click. Most
 * checks read the model's first video part. The search test adds a local photo server. The reply
 * test also installs an encoder, drives the share screen through an export, and feeds that
 * screen's result back into the editor.
 */
package com.meltatia.legend.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.meltatia.androidbridge.Bridge;
import com.meltatia.androidbridge.SXMediaInfoTest;
import com.meltatia.androidbridge.models.SXLegendModel;
import com.meltatia.legend.R;
import com.meltatia.legend.clients.FlickrClient;
import com.meltatia.stubs.Encoder;
import com.meltatia.stubs.FlickrServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    /**
     * Gives each test its own folder for media files, removed after the test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<EditorActivity> controller;
    private EditorActivity activity;

    @Before
    public void setUp() throws Exception {
        // Frames come at the display's pace, as the main looper's clock moves, and not at once.
        ShadowChoreographer.setPaused(true);
        Bridge.awaitInstall();
    }

    @After
    public void tearDown() {
        // A ButterKnife click is taken again only once the main looper ran past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Every test calls open, so controller is set here; the activity is taken through pause,
        // stop and destroy in that order.
        controller.pause().stop().destroy();
    }

    /**
     * A null intent opens the editor with no extras; setup takes the activity through its
     * lifecycle up to visible.
     */
    private void open(Intent intent) {
        controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * Clicks, then advances the main looper 20 ms so the click's posted work runs and the next
     * click is taken.
     */
    private void tap(int buttonId) {
        activity.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Takes the oldest activity started for a result that the test has not read yet; each call
     * consumes one.
     */
    private ShadowActivity.IntentForResult nextStarted() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Delivers RESULT_OK with the given data for the request that the started intent belongs to,
     * as if that activity had finished.
     */
    private void answer(ShadowActivity.IntentForResult started, Intent result) {
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    /**
     * The model's first video part; every editor check reads index 0 only.
     */
    private SXLegendModel.ProjectContent.VideoPart part() {
        return activity.sxLegendModel.getProjectContent().videoParts.get(0);
    }

    @Test
    public void pickMediaSetsAVideoAndKeepsTheText() throws Exception {
        open(null);
        // The text is set before the pick so the test can show that picking media leaves it as it
        // was.
        activity.etLegend.setText("Hello");
        tap(R.id.btn_fab_pick_media);
        ShadowActivity.IntentForResult pick = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        // An empty file is enough here, as only its .mp4 ending is checked.
        File clip = folder.newFile("clip.mp4");
        answer(pick, new Intent().setData(Uri.fromFile(clip)));

        assertTrue(part().isVideo());
        assertTrue(part().url.endsWith(".mp4"));
        assertEquals("Hello", activity.sxLegendModel.getLegendText());
        assertEquals(View.VISIBLE, activity.ivMedia.getVisibility());
    }

    @Test
    public void capturePhotoSetsTheTakenPhoto() throws Exception {
        open(null);
        tap(R.id.btn_fab_capture_photo);
        ShadowActivity.IntentForResult capture = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture intent names where the camera is to write through EXTRA_OUTPUT.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes the file that the provider's root path names.
        File photo = SXMediaInfoTest.writeImage(new File(output.getPath().substring("/root".length())), 40, 30);

        // A camera that wrote to EXTRA_OUTPUT returns no data, so null is passed; the part must
        // then point at the written photo.
        answer(capture, null);

        assertTrue(part().isImage());
        assertEquals(photo.getPath(), part().url);
    }

    @Test
    public void searchSavesTheReturnedPhotoAndSetsIt() throws Exception {
        // One 40×30 JPEG in a fresh folder, which the local photo server serves.
        File photos = folder.newFolder();
        SXMediaInfoTest.writeImage(new File(photos, "sea.jpg"), 40, 30);
        FlickrServer server = new FlickrServer(photos, "key");
        // The finally block stops the server even when an assertion fails.
        try {
            open(null);
            tap(R.id.btn_fab_search);
            ShadowActivity.IntentForResult search = nextStarted();
            assertEquals(FlickrSearchActivity.REQUEST_CODE, search.requestCode);
            assertEquals(FlickrSearchActivity.class.getName(), search.intent.getComponent().getClassName());

            // The search screen's answer is a photo URL on the local server, built by swapping the
            // REST path for the photo path.
            answer(search, new Intent().setData(Uri.parse(server.endpoint().replace("/services/rest/", "/photos/sea.jpg"))));
            // Saving is not done when the result arrives, so the test waits until the model has a
            // media path.
            Bridge.waitUntil(() -> activity.sxLegendModel.getMediaFilePath() != null);

            assertTrue(part().isImage());
            // The url names a local file, so the photo was saved to disk rather than kept as a
            // link.
            assertTrue(new File(part().url).isFile());
        } finally {
            server.stop();
        }
    }

    @Test
    public void deleteMediaGoesBackToTextAndKeepsIt() throws Exception {
        open(null);
        activity.etLegend.setText("Hi");
        // A capture answered with no data still makes the part an image, so there is media to
        // delete.
        tap(R.id.btn_fab_capture_photo);
        answer(nextStarted(), null);
        assertTrue(part().isImage());

        tap(R.id.btn_fab_delete_media);

        assertTrue(part().isText());
        assertNull(activity.sxLegendModel.getMediaFilePath());
        assertEquals("Hi", activity.sxLegendModel.getLegendText());
        assertEquals(View.GONE, activity.ivMedia.getVisibility());
    }

    @Test
    public void startHandsTheModelToTheShareScreen() throws Exception {
        open(null);
        // A 40×30 JPEG chosen through the pick flow.
        File photo = SXMediaInfoTest.writeImage(folder.newFile("photo.jpg"), 40, 30);
        tap(R.id.btn_fab_pick_media);
        answer(nextStarted(), new Intent().setData(Uri.fromFile(photo)));
        // Text set after the pick must still reach the share screen.
        activity.etLegend.setText("Hello world");

        // The wait makes sure the second tap lands on an opened toolbelt; the share screen is
        // expected to follow that tap.
        tap(R.id.btn_fab_toggle_toolbelt);
        Bridge.waitUntil(() -> activity.lToolbelt.isOpened());
        tap(R.id.btn_fab_toggle_toolbelt);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        SXLegendModel model = share.getParcelableExtra(BaseActivity.EXTRA_PROJECT_MODEL);
        assertEquals("Hello world", model.getLegendText());
        assertEquals(activity.sxLegendModel.getMediaFilePath(), model.getMediaFilePath());
        assertTrue(new File(model.getMediaFilePath()).isFile());
    }

    @Test
    public void toolbeltOpenedWithoutAnimationShowsTheFan() throws Exception {
        open(null);
        // false opens the toolbelt without animation, so the buttons' end positions can be checked
        // at once.
        activity.lToolbelt.openToolbelt(false);

        assertTrue(activity.lToolbelt.isOpened());
        // Each button's end translation is a multiple of the wheel_translation step: search and
        // delete go right by 1 and 1.9 steps, pick and capture go left by the same; a 100 px step
        // would put delete at 190.
        float step = activity.getResources().getDimension(R.dimen.wheel_translation);
        int[] buttons = {R.id.btn_fab_search, R.id.btn_fab_delete_media, R.id.btn_fab_pick_media, R.id.btn_fab_capture_photo};
        float[] ends = {step, step * 1.9f, -step, -step * 1.9f};
        for (int i = 0; i < buttons.length; i++) {
            View button = activity.findViewById(buttons[i]);
            assertTrue(button.isShown());
            // A delta of 0 demands exact values, so alpha and translation must be at their ends,
            // not part way.
            assertEquals(1f, button.getAlpha(), 0f);
            assertEquals(ends[i], button.getTranslationX(), 0f);
        }
    }

    @Test
    public void replyFlowEndsWithTheMessengerIntent() throws Exception {
        // The encoder is installed before any export starts, as this test runs one through the
        // share screen.
        Encoder.install();
        // The reply flag and thread token are the extras that put the editor into the messenger
        // reply path.
        open(new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra(BaseActivity.EXTRA_IS_FB_REPLY_FLOW, true)
                .putExtra(BaseActivity.EXTRA_FB_THREAD_TOKEN, "thread-7"));
        activity.etLegend.setText("Yes!");
        // onStartAction is called directly; in the reply flow it starts the share screen for a
        // result with REQUEST_CODE_BACK_TO_FB_MESSENGER.
        activity.onStartAction();
        ShadowActivity.IntentForResult next = nextStarted();
        assertEquals(BaseActivity.REQUEST_CODE_BACK_TO_FB_MESSENGER, next.requestCode);

        // The share screen is built from the intent the editor started, so it gets the same
        // extras.
        ActivityController<ShareActivity> shareController = Robolectric.buildActivity(ShareActivity.class, next.intent).setup();
        ShareActivity share = shareController.get();
        // The screen draws, and its controls' intro runs.
        Bridge.waitUntil(() -> share.lShareControls.getHeight() > 0);
        assertOnlyMessengerShows(share);
        share.onFbMessengerShareAction();
        // The controls slide out while the export runs.
        Bridge.waitUntil(() -> share.findViewById(R.id.button_share_messenger).getVisibility() == View.INVISIBLE);
        assertEquals(View.GONE, share.findViewById(R.id.button_share).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.button_save_local_file).getVisibility());
        // The share screen starts the export service, but Robolectric does not run started
        // services, so it is built and started by hand.
        Intent export = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(com.meltatia.legend.services.ExportService.class, export).create().startCommand(0, 1);
        // The share screen finishes once the export ends, and by then only the messenger button
        // shows again.
        Bridge.waitUntil(share::isFinishing);
        assertOnlyMessengerShows(share);
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        Intent messenger = shadowOf(share).getResultIntent();

        // The share screen's result intent goes back to the editor as the answer to its request.
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, messenger);

        // The editor then finishes with RESULT_OK and an intent for the messenger package,
        // carrying the thread token from the opening intent and a GIF type.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("com.facebook.orca", result.getPackage());
        assertEquals("thread-7", result.getStringExtra("com.facebook.orca.extra.THREAD_TOKEN"));
        assertEquals("image/gif", result.getType());
        // tearDown only tears down the editor's controller, so the share screen's is torn down
        // here.
        shareController.pause().stop().destroy();
    }

    /**
     * In the reply flow the messenger button is the only share control that shows; the other two
     * are GONE.
     */
    private static void assertOnlyMessengerShows(ShareActivity share) {
        assertEquals(View.VISIBLE, share.findViewById(R.id.button_share_messenger).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.button_share).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.button_save_local_file).getVisibility());
    }
}
