/*
 * Covers the share screen: opening with a legend model, picking colour and effect, choosing save
 * or share from popup menus, and running exports to the end. The choreographer is paused so frames
 * follow the main looper's clock, and each click advances that clock 20 ms. The screen starts each
 * export, but the test runs it by building the service from the next started-service intent. Every
 * service so built is kept in a list and destroyed in tearDown. Analytics events are cleared in
 * setUp and the billing store is reset in tearDown, so event counts and purchases start empty in
 * each test.
 */
package com.meltatia.legend.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.meltatia.androidbridge.Bridge;
import com.meltatia.androidbridge.models.SXLegendModel;
import com.meltatia.legend.LegendConfig;
import com.meltatia.legend.R;
import com.meltatia.legend.services.ExportService;
import com.meltatia.legend.utils.billing.IabHelper;
import com.meltatia.legend.utils.billing.Store;
import com.meltatia.stubs.Display;
import com.meltatia.stubs.Encoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private ActivityController<ShareActivity> controller;
    /**
     * Every export service built by runExport, so tearDown can destroy any the test left; a test
     * that destroys one itself removes it first.
     */
    private final List<ServiceController<ExportService>> services = new ArrayList<>();
    private ShareActivity activity;

    @Before
    public void setUp() throws Exception {
        // Frames come at the display's pace, as the main looper's clock moves, and not at once.
        ShadowChoreographer.setPaused(true);
        Bridge.awaitInstall();
        Encoder.install();
        // Clears the recorded analytics events so counts and the last event belong to this test.
        Answers.getInstance().events.clear();
    }

    @After
    public void tearDown() {
        // A ButterKnife click is taken again only once the main looper ran past it. A snackbar still
        // up times out and slides away meanwhile: left up, it would hold the next test's snackbar in
        // the queue, where only a weak reference keeps it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // Resets the billing store so a purchase made in one test does not carry into the next.
        Store.reset();
        controller.pause().stop().destroy();
        for (ServiceController<ExportService> service : services) {
            service.destroy();
        }
    }

    /**
     * Opens the screen with a model whose text is Hello; only the reply flow carries a thread
     * token, otherwise the extra is null.
     */
    private void open(boolean replyFlow) throws Exception {
        SXLegendModel model = new SXLegendModel();
        model.setLegendText("Hello");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra(BaseActivity.EXTRA_PROJECT_MODEL, model)
                .putExtra(BaseActivity.EXTRA_IS_FB_REPLY_FLOW, replyFlow)
                .putExtra(BaseActivity.EXTRA_FB_THREAD_TOKEN, replyFlow ? "thread-1" : null);
        controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        activity = controller.get();
        // Surfaces are shown only after the preview is attached, the same order the preview
        // layout's own test uses.
        Bridge.waitUntil(activity.plLegendPreviewLayout::isAttachedToWindow);
        Display.showSurfaces(activity.plLegendPreviewLayout);
    }

    /**
     * Waits until the billing inventory is known; mp4 choices behave differently before and after.
     */
    private void knowInventory() throws Exception {
        Bridge.waitUntil(() -> activity.isIABInventoryRetrieved);
    }

    /**
     * The preview's progress view, which goes GONE once the first frame is drawn.
     */
    private View progressView() {
        return activity.plLegendPreviewLayout.findViewById(android.R.id.progress);
    }

    /**
     * Clicks as a person does, then lets a frame pass: ButterKnife takes the next click only once
     * the main looper ran past the frame that the click's changes asked for.
     */
    private void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Opens the popup through its button, then calls the menu's click listener with the given
     * item, as there is no real popup to tap.
     */
    private void pick(int buttonId, int actionId) {
        click(activity.findViewById(buttonId));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(actionId));
    }

    /** Runs the export service that the screen started, as the system does. */
    private ServiceController<ExportService> runExport() {
        // Each call consumes the oldest unread started-service intent, so one call runs one
        // export.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("an export was started", intent);
        ServiceController<ExportService> service = Robolectric.buildService(ExportService.class, intent);
        services.add(service);
        // create then startCommand with flags 0 and start id 1, the order the system uses.
        return service.create().startCommand(0, 1);
    }

    /**
     * The export counts as ended once the progress container is no longer VISIBLE, whether
     * INVISIBLE or GONE.
     */
    private void exportToTheEnd() throws Exception {
        runExport();
        Bridge.waitUntil(() -> activity.rlExportProgressContainer.getVisibility() != View.VISIBLE);
    }

    /**
     * Returns the most recent analytics event; with none recorded, get(-1) throws.
     */
    private CustomEvent lastAnalyticsEvent() {
        return Answers.getInstance().events.get(Answers.getInstance().events.size() - 1);
    }

    /**
     * Depth-first search for the first shown view with the id; hidden matches are skipped, so a
     * snackbar that has gone away is not found. Returns null if there is none.
     */
    private static View find(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void opensWithColourEffectPreviewAndEffectList() throws Exception {
        open(false);
        // A fresh model starts at effect 0 with one of the six listed colours.
        assertEquals(0, activity.sxLegendModel.effect);
        assertTrue(Arrays.asList("messenger", "darkgray", "offwhite", "mustard", "purple", "pink")
                .contains(activity.sxLegendModel.color));
        assertFalse(activity.plLegendPreviewLayout.isPaused());
        Bridge.waitUntil(() -> progressView().getVisibility() == View.GONE);

        assertEquals(View.GONE, activity.pbEffectProgress.getVisibility());
        assertEquals(SXLegendModel.MAX_EFFECTS, activity.effectPickerAdapter.getItemCount());
        assertEquals(SXLegendModel.COLORS.length, activity.legendColorPickerAdapter.getItemCount());
    }

    @Test
    public void pickingColourOrEffectRestartsThePreviewAndTapTogglesIt() throws Exception {
        open(false);
        Bridge.waitUntil(() -> progressView().getVisibility() == View.GONE);

        // Index 13 of the colour list is asserted to be blue; the progress view showing again
        // means the preview restarted.
        activity.legendColorPickerAdapter.toggleSelection(13);
        assertEquals("blue", activity.sxLegendModel.color);
        assertEquals(View.VISIBLE, progressView().getVisibility());

        activity.effectPickerAdapter.toggleSelection(4);
        assertEquals(4, activity.sxLegendModel.effect);

        // Each tap on the preview toggles pause; click advances the looper so the second tap is
        // taken.
        click(activity.plLegendPreviewLayout);
        assertTrue(activity.plLegendPreviewLayout.isPaused());
        click(activity.plLegendPreviewLayout);
        assertFalse(activity.plLegendPreviewLayout.isPaused());
    }

    @Test
    public void tuneSwitchesTheAspectRatioOfModelAndPreview() throws Exception {
        open(false);
        click(activity.btnTune);
        // Which ratio the tune button gives depends on the model's starting one, so either is
        // accepted.
        boolean large = activity.sxLegendModel.isLarge();
        assertTrue(large || activity.sxLegendModel.isSquare());

        // Measured at 1600×1600 exact, a large 16:9 preview is 1600 × 9/16 = 900 tall and a square
        // one stays 1600.
        int exactly = View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY);
        activity.plLegendPreviewLayout.measure(exactly, exactly);
        assertEquals(large ? 900 : 1600, activity.plLegendPreviewLayout.getMeasuredHeight());
    }

    @Test
    public void savingAGifShowsTheSnackbarWhoseActionViewsIt() throws Exception {
        open(false);
        pick(R.id.button_save_local_file, R.id.action_save_as_gif);
        // While exporting, the progress container shows and cancel is enabled.
        assertEquals(View.VISIBLE, activity.rlExportProgressContainer.getVisibility());
        assertTrue(activity.btnCancelExport.isEnabled());
        exportToTheEnd();

        // The snackbar is searched in the whole window, as it is not part of the activity's
        // layout.
        Bridge.waitUntil(() -> find(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_action) != null);
        click(find(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_action));
        // The snackbar's action opens the saved GIF with ACTION_VIEW.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/gif", view.getType());
        assertEquals("Save", lastAnalyticsEvent().name);
        assertEquals("gif", lastAnalyticsEvent().attributes.get("label"));

        // The unchanged scene is saved again from the same file, without a new export.
        pick(R.id.button_save_local_file, R.id.action_save_as_gif);
        // No service starts the second time, yet a second Save event is logged, making two in all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(2, Answers.getInstance().events.size());
    }

    @Test
    public void sharingAGifOpensTheChooser() throws Exception {
        open(false);
        pick(R.id.button_share, R.id.action_share_as_gif);
        exportToTheEnd();

        // When sharing ends, the screen starts a chooser whose wrapped intent has GIF type.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", send.getType());
        assertEquals("Share", lastAnalyticsEvent().name);
    }

    @Test
    public void aShareThatEndsWhileAwayLeavesTheNextSaveASave() throws Exception {
        open(false);
        pick(R.id.button_share, R.id.action_share_as_gif);
        // The activity is paused before the export runs, so the export finishes while the screen
        // is away.
        controller.pause();
        ServiceController<ExportService> service = runExport();
        // The service is done once it has stopped itself.
        Bridge.waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        // The system ends the service that stopped itself.
        services.remove(service);
        service.destroy();
        // Back in front, the progress container is hidden.
        controller.resume();
        assertEquals(View.INVISIBLE, activity.rlExportProgressContainer.getVisibility());

        // The next save must behave as a save, not as the share that ended while away: a snackbar,
        // and no chooser or other activity started.
        pick(R.id.button_save_local_file, R.id.action_save_as_gif);
        exportToTheEnd();
        Bridge.waitUntil(() -> find(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_action) != null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Save", lastAnalyticsEvent().name);
    }

    @Test
    public void messengerShareStartsMessenger() throws Exception {
        open(false);
        // The messenger button exports with no popup menu.
        click(activity.findViewById(R.id.button_share_messenger));
        exportToTheEnd();

        // Messenger is started for a result, addressed to the messenger package with a GIF.
        Intent messenger = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.orca", messenger.getPackage());
        assertEquals("image/gif", messenger.getType());
        assertEquals("Share FBM", lastAnalyticsEvent().name);
    }

    @Test
    public void cancelStopsTheExportAndHidesItsProgress() throws Exception {
        open(false);
        pick(R.id.button_save_local_file, R.id.action_save_as_gif);
        // Cancelling mid-export stops the service, hides progress and disables cancel.
        click(activity.btnCancelExport);

        assertEquals(ExportService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.INVISIBLE, activity.rlExportProgressContainer.getVisibility());
        assertFalse(activity.btnCancelExport.isEnabled());
        // Cancelled while they still slide out, the controls come back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_share).getVisibility());
    }

    @Test
    public void anExportErrorShowsTheToast() throws Exception {
        open(false);
        // The image path is set on the model after opening and has no file behind it, so the
        // export fails.
        activity.sxLegendModel.setupLegendForImage("/no/such/photo.jpg");
        pick(R.id.button_share, R.id.action_share_as_gif);
        runExport();

        Bridge.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.error_exporting), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.rlExportProgressContainer.getVisibility());
    }

    @Test
    public void mp4BeforeTheInventoryShowsTheNotReadyDialog() throws Exception {
        open(false);
        // Before the inventory is known, choosing mp4 shows the not-ready dialog; its neutral
        // button closes it and no export starts.
        pick(R.id.button_save_local_file, R.id.action_save_as_mp4);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.in_app_billing_not_ready),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void unpaidMp4StartsThePurchaseFlowAndNoExport() throws Exception {
        open(false);
        knowInventory();
        click(activity.findViewById(R.id.button_share));
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getTitle().toString()
                .endsWith(activity.getString(R.string.str_in_popup_menu)));
        // The listener is called here with the popup already opened for the title check, rather
        // than through pick.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_share_as_mp4));

        Intent purchase = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(IabHelper.ACTION_PURCHASE, purchase.getAction());
        assertEquals(ShareActivity.SKU_EXPORT_MP4, purchase.getStringExtra(IabHelper.EXTRA_SKU));
        // An OK result with an empty intent carries no purchase data, so the purchase flag stays
        // false and no export starts.
        shadowOf(activity).receiveResult(purchase, android.app.Activity.RESULT_OK, new Intent());
        assertFalse(activity.isMP4ExportPurchased);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void paidMp4Exports() throws Exception {
        // The store marks the mp4 item as bought before the screen opens, so the inventory fetched
        // on open includes it.
        Store.buy(ShareActivity.SKU_EXPORT_MP4);
        open(false);
        knowInventory();
        pick(R.id.button_save_local_file, R.id.action_save_as_mp4);
        exportToTheEnd();

        // Only .mp4 files in the external folder are counted; exactly one non-empty file must be
        // there, so a file left behind by another test would break the count.
        File[] saved = new File(LegendConfig.EXTERNAL_DIRECTORY_PATH).listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertEquals("mp4", lastAnalyticsEvent().attributes.get("label"));
    }
}
