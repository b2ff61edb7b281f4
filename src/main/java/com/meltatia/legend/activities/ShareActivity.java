/*
 * Drives a screen where the user picks a color and an animation effect for a legend shown in an
 * SXPreviewLayout, then exports it as a GIF or MP4 to save or share. Picker callbacks edit the
 * shared sxLegendModel and restart the preview, which also drops cached export paths. Share
 * actions set action flags, then start ExportService or replay a cached result. ExportBus
 * progress, finished and error events arrive only between onResume and onPause; they update the
 * UI, send the file to a share, a snackbar or Messenger, and clear the flags. MP4 export is gated
 * by in-app billing, whose setup in onCreate queries the inventory; until that returns, MP4
 * actions show a retry dialog.
 */
package com.meltatia.legend.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.androidbridge.models.SXLegendModel;
import com.meltatia.androidbridge.models.SXLegendModel.LegendColor;
import com.meltatia.androidbridge.utils.SXUtils;
import com.meltatia.androidbridge.views.SXPreviewLayout;
import com.meltatia.legend.LegendConfig;
import com.meltatia.legend.R;
import com.meltatia.legend.adapters.AnimEffectPickerAdapter;
import com.meltatia.legend.adapters.LegendColorPickerAdapter;
import com.meltatia.legend.events.ExportBus;
import com.meltatia.legend.events.ExportBus.ErrorEvent;
import com.meltatia.legend.events.ExportBus.FinishedEvent;
import com.meltatia.legend.events.ExportBus.ProgressEvent;
import com.meltatia.legend.services.ExportService;
import com.meltatia.legend.utils.AnalyticsWrapper;
import com.meltatia.legend.utils.FileUtils;
import com.meltatia.legend.utils.ShareUtils;
import com.meltatia.legend.utils.billing.IabHelper;
import com.meltatia.legend.utils.billing.IabHelper.QueryInventoryFinishedListener;
import com.meltatia.legend.utils.billing.IabResult;
import com.meltatia.legend.utils.billing.Inventory;
import com.meltatia.legend.utils.billing.Purchase;
import com.meltatia.legend.views.ShareControlsLayout;

import timber.log.Timber;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ShareActivity extends BaseActivity
        implements AnimEffectPickerAdapter.OnEffectSelectedListener, LegendColorPickerAdapter.OnColorSelectedListener, ShareControlsLayout.OnShareActionListener {
    /**
     * Delay in milliseconds before the preview fades in; ANIM_DURATION is the length of the fade.
     */
    public static final int ANIM_START_DELAY = 500;
    private static final long ANIM_DURATION = 400;

    /**
     * Request code for the purchase flow; onActivityResult hands results to iabHelper, which picks
     * out this one.
     */
    static final int REQUEST_CODE_IAB = 7584;
    /**
     * This one SKU is used to launch the purchase, to read the inventory and to confirm a finished
     * purchase.
     */
    static final String SKU_EXPORT_MP4 = "export_mp4";

    @Bind(R.id.lRoot)
    LinearLayout lRoot;

    @Bind(R.id.plLegendPreviewLayout)
    SXPreviewLayout plLegendPreviewLayout;

    @Bind(R.id.rvEffectPicker)
    RecyclerView rvEffectPicker;

    @Bind(R.id.rvLegendColorPicker)
    RecyclerView rvLegendColorPicker;

    @Bind(R.id.btnCancelExport)
    ImageButton btnCancelExport;

    @Bind(R.id.btnTune)
    ImageButton btnTune;

    @Bind(R.id.lShareControls)
    ShareControlsLayout lShareControls;

    @Bind(R.id.pbExportProgress)
    ProgressBar pbExportProgress;

    @Bind(R.id.rlExportProgressContainer)
    RelativeLayout rlExportProgressContainer;

    @Bind(R.id.tvExportProgress)
    TextView tvExportProgress;

    @Bind(R.id.pbEffectProgress)
    ProgressBar pbEffectProgress;

    /**
     * Both adapters are built in onCreate but attached to their RecyclerViews only on the first
     * pre-draw.
     */
    AnimEffectPickerAdapter effectPickerAdapter;
    LegendColorPickerAdapter legendColorPickerAdapter;

    /**
     * Set only after a successful inventory query; until then mp4Flow shows the not-ready dialog,
     * and isMP4ExportPurchased means nothing.
     */
    boolean isIABInventoryRetrieved;
    boolean isMP4ExportPurchased;
    /**
     * Disposed and nulled in onDestroy; the billing callbacks check it first and do nothing once
     * it is null.
     */
    IabHelper iabHelper;

    /**
     * Path of the last finished export in each format for the current model. Non-null means a
     * share or save can reuse the file, and updateScene clears both.
     */
    private String lastSavedGifPath;
    private String lastSavedMP4Path;

    /**
     * Action flags say what to do with the next finished export: sharing wins over saving, and
     * fbMessengerShareSelected only sends a share to Messenger. They are cleared after each
     * finish, error or cancel, and in onResume when no export runs.
     */
    private boolean saveToFileSelected;
    private boolean shareSelected;
    private boolean fbMessengerShareSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupInAppBilling();
        setContentView(R.layout.activity_share);
        ButterKnife.bind(this);
        // nextInt(6) yields 0 to 5, so each new screen starts with one of the first six COLORS
        // entries and with effect 0.
        sxLegendModel.color = SXLegendModel.COLORS[new Random().nextInt(6)].name;
        sxLegendModel.effect = 0;

        // The preview starts with the model set just above, so this must follow those lines.
        startScene();

        // Both pickers take their first selection from the model's color and effect.
        setupEffectPicker();
        setupLegendColorPicker();
        // The adapters and intro animation wait for the first pre-draw, after the layout has been
        // measured.
        setUpPreDrawBindings();
        lShareControls.setOnShareActionListener(this);

        // In a Messenger reply flow, the share controls offer only the Messenger share.
        if (isFBMessengerReplyFlow) {
            lShareControls.setFbMessengerOnlyMode();
        }
    }

    private void startScene() {
        plLegendPreviewLayout.setProgressAnimation(R.anim.rotate_centered);
        plLegendPreviewLayout.start(1, sxLegendModel, 0);
    }

    private void setupEffectPicker() {
        initEffectPicker();
        effectPickerAdapter.setSelection(sxLegendModel.effect);
        effectPickerAdapter.setOnEffectSelectedListener(this);
        // A horizontal, non-reversed list; with no item animator, selection changes redraw without
        // change animations.
        LinearLayoutManager layoutManager = new LinearLayoutManager(ShareActivity.this, LinearLayoutManager.HORIZONTAL, false);
        rvEffectPicker.setLayoutManager(layoutManager);
        rvEffectPicker.setHasFixedSize(true);
        rvEffectPicker.setItemAnimator(null);
    }

    private void initEffectPicker() {
        Timber.d("Start python communication for themes list");
        effectPickerAdapter = new AnimEffectPickerAdapter(this);
        // The effect list fills only once the SX data is installed, and pbEffectProgress stays
        // visible until then. The themes come from the model's JSON as it is when the callback
        // runs.
        SXAndroidBridge.notifyWhenInstalled(new SXAndroidBridge.InstallationCallback() {
            @Override
            public void onSXDataInstalled() {
                String[] themes = SXUtils.getThemes(sxLegendModel.toJson());
                effectPickerAdapter.setEffects(themes);
                pbEffectProgress.setVisibility(View.GONE);
            }
        });
    }

    private void setupLegendColorPicker() {
        initColorPicker();
        legendColorPickerAdapter.setSelection(sxLegendModel.color);
        legendColorPickerAdapter.setOnColorSelectedListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvLegendColorPicker.setLayoutManager(layoutManager);
        rvLegendColorPicker.setHasFixedSize(true);
        rvLegendColorPicker.setItemAnimator(null);
    }

    private void initColorPicker() {
        // Arrays.asList wraps COLORS without copying, so the picker shows every entry in array
        // order.
        List<LegendColor> colors = Arrays.asList(SXLegendModel.COLORS);
        legendColorPickerAdapter = new LegendColorPickerAdapter(this, colors);
    }

    /**
     * Stores the color's name in the model; updateScene then restarts the preview and drops cached
     * exports.
     */
    @Override
    public void onColorSelected(SXLegendModel.LegendColor color) {
        Timber.d("Color \"%s\" selected", color.name);
        sxLegendModel.color = color.name;
        updateScene();
    }

    @Override
    public void onEffectSelected(int effect) {
        Timber.d("Effect \"%d\" selected", effect);
        sxLegendModel.effect = effect;
        updateScene();
    }

    /**
     * Any model change makes earlier exports stale, so both cached paths are cleared here and the
     * next share or save exports again.
     */
    private void updateScene() {
        plLegendPreviewLayout.start(sxLegendModel, 0.0);
        plLegendPreviewLayout.play();
        lastSavedGifPath = null;
        lastSavedMP4Path = null;
    }

    private void setUpPreDrawBindings() {
        // The listener removes itself so its body runs once. Returning true lets that first frame
        // draw.
        lRoot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                lRoot.getViewTreeObserver().removeOnPreDrawListener(this);
                startIntroAnimation();
                rvLegendColorPicker.setAdapter(legendColorPickerAdapter);
                rvEffectPicker.setAdapter(effectPickerAdapter);
                return true;
            }
        });
    }

    /**
     * The preview is set fully transparent, then fades to opaque; ViewPropertyAnimator starts on
     * its own, so no start() call is needed.
     */
    final void startIntroAnimation() {
        plLegendPreviewLayout.setAlpha(0f);
        plLegendPreviewLayout
                .animate()
                .alpha(1f)
                .setStartDelay(ANIM_START_DELAY)
                .setDuration(ANIM_DURATION)
                .setInterpolator(DECCELERATE_INTERPOLATOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes here; setExportingUI below pauses it again if an export is running.
        plLegendPreviewLayout.play();
        ExportBus.getInstance().register(this);
        // The export may have started or ended while paused, so the UI is resynced from the
        // service state, without animation. An export that ended meanwhile sent its event to no
        // one, so its action flags are cleared.
        setExportingUI(ExportService.isRunning, false);
        if (!ExportService.isRunning) {
            resetActionFlags();
        }
        Timber.d("ExportService running: %s", ExportService.isRunning);
    }

    @Override
    protected void onPause() {
        // Playback and bus events stop before the superclass pauses, so no ExportBus event reaches
        // the paused screen.
        plLegendPreviewLayout.pause();
        ExportBus.getInstance().unregister(this);
        super.onPause();
    }

    @OnClick(R.id.plLegendPreviewLayout)
    public void onPreviewClick(View view) {
        plLegendPreviewLayout.togglePause();
    }

    /**
     * Messenger shares always export a GIF. Both flags are set, so shareGIF sends the file to
     * Messenger and analytics logs "Share FBM".
     */
    @Override
    public void onFbMessengerShareAction() {
        shareSelected = true;
        fbMessengerShareSelected = true;
        startGIFExport();
    }

    @Override
    public void onSaveAsGifAction() {
        // GIF export needs no purchase, so this flag is never rolled back.
        saveToFileSelected = true;
        startGIFExport();
    }

    @Override
    public void onSaveAsMp4Action() {
        // The flag must be set before the export starts, it may finish right away
        saveToFileSelected = true;
        // If nothing started, because billing is not ready or a purchase was launched, the flag is
        // cleared. Otherwise a later, unrelated export would be treated as a save.
        if (!mp4Flow()) {
            saveToFileSelected = false;
        }
    }

    @Override
    public void onShareAsGifAction() {
        shareSelected = true;
        startGIFExport();
    }

    @Override
    public void onShareAsMp4Action() {
        // The flag must be set before the export starts, it may finish right away
        shareSelected = true;
        // Same rollback as the MP4 save when no export was started.
        if (!mp4Flow()) {
            shareSelected = false;
        }
    }

    @OnClick(R.id.btnCancelExport)
    public void onCancelExportAction() {
        cancelExport();
    }

    /**
     * nextInt(2) gives 0 or 1 with equal odds: 1 picks "large" at 16:9, and 0 picks "square" at
     * 1:1. The preview gets the model through update rather than a restart, and the cached export
     * paths are kept.
     */
    @OnClick(R.id.btnTune)
    public void onTuneAction() {
        Random random = new Random();
        if (random.nextInt(2) == 1) {
            sxLegendModel.aspect_ratio = "large";
            plLegendPreviewLayout.setRatio(16D / 9D);
        } else {
            sxLegendModel.aspect_ratio = "square";
            plLegendPreviewLayout.setRatio(1D);
        }
        plLegendPreviewLayout.update(sxLegendModel);
    }

    /**
     * Returns true only when the inventory is known and the MP4 SKU is owned, so an export or
     * cached replay ran. If not owned, the purchase flow opens and false is returned; a successful
     * purchase does not start the export, so the user taps again. With no inventory yet, the retry
     * dialog is shown.
     */
    private boolean mp4Flow() {
        boolean started = false;
        if (isIABInventoryRetrieved) {
            if (isMP4ExportPurchased) {
                startMP4Export();
                started = true;
            } else {
                purchaseMP4Export();
            }
        } else {
            IABNotReadyYet();
        }
        return started;
    }

    /**
     * A fresh timestamped path is built, but if this model already has an MP4, a FinishedEvent for
     * it is replayed at once. That replay calls exportFinished directly, which is why callers set
     * their flag first.
     */
    private void startMP4Export() {
        String exportPath = getLegendSavePath() + ".mp4";
        if (lastSavedMP4Path == null) {
            startExportService(exportPath, "mp4");
        } else {
            exportFinished(new FinishedEvent(lastSavedMP4Path, "mp4"));
        }
    }

    /**
     * Same cache-or-export choice as startMP4Export, for the GIF file.
     */
    private void startGIFExport() {
        String exportPath = getLegendSavePath() + ".gif";
        if (lastSavedGifPath == null) {
            startExportService(exportPath, "gif");
        } else {
            exportFinished(new FinishedEvent(lastSavedGifPath, "gif"));
        }
    }

    /**
     * Yields a path like <external dir>/LEGEND_<date string>, with no extension; the caller
     * appends .gif or .mp4.
     */
    private String getLegendSavePath() {
        return FileUtils.getDirectory(LegendConfig.EXTERNAL_DIRECTORY_PATH) + File.separator +
                "LEGEND_" + FileUtils.getDateStringForFileName();
    }

    /**
     * EXTRA_EXPORT_FOR is 1 for a share and 0 otherwise, read from shareSelected, so the flags
     * must be set before this call. Progress is cleared and the exporting UI shown before the
     * service starts, so the first ProgressEvent lands on an empty bar.
     */
    private void startExportService(String path, String format) {
        Intent intent = new Intent(this, ExportService.class);
        intent.putExtra(ExportService.EXTRA_PROJECT_MODEL, sxLegendModel);
        intent.putExtra(ExportService.EXTRA_EXPORT_PATH, path);
        intent.putExtra(ExportService.EXTRA_EXPORT_FORMAT, format);
        intent.putExtra(ExportService.EXTRA_EXPORT_FOR, shareSelected ? 1 : 0);
        Timber.d("Start export service with format %s at path=%s", format, path);
        clearExportProgress();
        updateExportProgressText(format);
        setExportingUI(true);
        startService(intent);
    }

    private void clearExportProgress() {
        // Export progress is shown as secondary progress, the same value exportProgress writes.
        pbExportProgress.setSecondaryProgress(0);
    }

    private void updateExportProgressText(String format) {
        // The string resource is filled with the format name, for example "gif".
        final String formatted = getString(R.string.share_export_progress, format);
        tvExportProgress.setText(formatted);
    }

    /**
     * The UI and flags are reset right here rather than waiting for any event from the service.
     */
    private void cancelExport() {
        Intent intent = new Intent(this, ExportService.class);
        Timber.d("Stopping export service");
        stopService(intent);
        setExportingUI(false);
        resetActionFlags();
    }

    /**
     * Progress arrives only while the bus registration from onResume is active.
     */
    @Subscribe
    public void exportProgress(ProgressEvent event) {
        pbExportProgress.setSecondaryProgress(event.progress);
    }

    /**
     * Also called directly for cached replays. The path is cached by format, then one action runs:
     * a share if shareSelected, else a snackbar if only saving, else nothing beyond the UI reset.
     * Analytics reads the flags, so the reset must come last.
     */
    @Subscribe
    public void exportFinished(FinishedEvent event) {
        Timber.d("Export finished at path: %s", event.path);
        setExportingUI(false);
        // Formats other than "gif" and "mp4" are not cached.
        if (event.format.equals("gif")) {
            lastSavedGifPath = event.path;
        } else if (event.format.equals("mp4")) {
            lastSavedMP4Path = event.path;
        }

        if (shareSelected) {
            shareContent(event);
        } else if (saveToFileSelected) {
            showFinishedSnackBar(event);
        }
        dispatchToAnalytics(event);
        resetActionFlags();
    }

    /**
     * Unknown formats fall through to default and nothing is shared.
     */
    private void shareContent(FinishedEvent event) {
        switch (event.format) {
            case "gif":
                shareGIF(event.path);
                break;
            case "mp4":
                shareMP4(event.path);
                break;
            default:
                break;
        }
    }

    private void shareGIF(String path) {
        Uri uri = Uri.fromFile(new File(path));
        if (fbMessengerShareSelected) {
            startShareIntentForFBMessenger(uri, "image/gif");
        } else {
            ShareUtils.startShareIntent(this, uri, "image/gif", getString(R.string.share_gif_text));
        }
    }

    private void shareMP4(String path) {
        // MP4 shares always use the generic share intent, even when fbMessengerShareSelected is
        // set.
        ShareUtils.startShareIntent(this, Uri.fromFile(new File(path)), "video/mp4", getString(R.string.share_gif_text));
    }

    /**
     * The snackbar's View action uses the captured event, so it opens the exact file saved, even
     * if the cached paths change later.
     */
    private void showFinishedSnackBar(final FinishedEvent event) {
        final String formatted = getString(R.string.share_saved_at, event.format);
        Snackbar.make(lRoot, formatted, Snackbar.LENGTH_LONG)
                .setAction(R.string.share_action_view, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (event.format) {
                            case "gif":
                                viewGIF(event.path);
                                break;
                            case "mp4":
                                viewMP4(event.path);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Opens the saved GIF in a viewer through ShareUtils; viewMP4 does the same for video/mp4.
     */
    final void viewGIF(String path) {
        ShareUtils.startViewIntent(this, Uri.fromFile(new File(path)), "image/gif");
    }

    final void viewMP4(String path) {
        ShareUtils.startViewIntent(this, Uri.fromFile(new File(path)), "video/mp4");
    }

    /**
     * The label follows exportFinished's order: "Share FBM" or "Share" when sharing, "Save" when
     * only saving, and nothing otherwise. The format is sent as the second value.
     */
    private void dispatchToAnalytics(FinishedEvent event) {
        String eventLabel;
        if (shareSelected) {
            eventLabel = fbMessengerShareSelected ? "Share FBM" : "Share";
            AnalyticsWrapper.sendActionEvent(eventLabel, event.format);
        } else if (saveToFileSelected) {
            eventLabel = "Save";
            AnalyticsWrapper.sendActionEvent(eventLabel, event.format);
        }
    }

    private void resetActionFlags() {
        saveToFileSelected = false;
        shareSelected = false;
        fbMessengerShareSelected = false;
    }

    /**
     * A failed export is logged and shown as a toast. The UI and flags are reset as on cancel.
     */
    @Subscribe
    public void exportError(ErrorEvent event) {
        Timber.e("Export error: %s", event.error);
        Toast.makeText(this, getString(R.string.error_exporting), Toast.LENGTH_LONG).show();
        setExportingUI(false);
        resetActionFlags();
    }

    /**
     * In a reply flow, the file goes back to the caller as this activity's result, with the thread
     * token, and the activity finishes. Otherwise ShareUtils starts a Messenger share under
     * REQUEST_CODE_SHARE_TO_MESSENGER.
     */
    private void startShareIntentForFBMessenger(final Uri newFileUri, final String mimeType) {
        Timber.d("startShareIntentForFBMessenger");
        if (isFBMessengerReplyFlow) {
            Intent intent = ShareUtils.newFBMessengerIntent(this);
            intent.setDataAndType(newFileUri, mimeType);
            intent.putExtra(EXTRA_FB_THREAD_TOKEN, replyTokenFBMessenger);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ShareUtils.shareForFBMessenger(this, newFileUri, mimeType, REQUEST_CODE_SHARE_TO_MESSENGER);
        }
    }

    /**
     * Animates by default; onResume calls the two-argument form without animation.
     */
    private void setExportingUI(boolean isExporting) {
        setExportingUI(isExporting, true);
    }

    /**
     * While exporting, the share controls hide and the preview seeks to 4.0 and stays paused.
     * Otherwise the controls return and playback resumes.
     */
    private void setExportingUI(boolean isExporting, boolean animate) {
        showExportProgressControls(isExporting);

        if (isExporting) {
            lShareControls.hideControls(animate);
            plLegendPreviewLayout.seek(4.0);
            plLegendPreviewLayout.pause();
        } else {
            lShareControls.showControls(animate);
            plLegendPreviewLayout.play();
        }
    }

    private void showExportProgressControls(boolean isExporting) {
        // INVISIBLE keeps the container's layout space, so the screen does not shift. The cancel
        // button is enabled only while the container shows.
        rlExportProgressContainer.setVisibility(isExporting ? View.VISIBLE : View.INVISIBLE);
        btnCancelExport.setEnabled(isExporting);
    }

    // in-app billing stuff

    private void purchaseMP4Export() {
        // Uses an empty developer payload. The result returns through onActivityResult to
        // iabHelper, which calls mPurchaseFinishedListener.
        iabHelper.launchPurchaseFlow(this, SKU_EXPORT_MP4, REQUEST_CODE_IAB, mPurchaseFinishedListener, "");
    }

    private void setupInAppBilling() {
        iabHelper = new IabHelper(this, getPublicIABLicenseKey().replace("oS", "j"));
        iabHelper.enableDebugLogging(false);

        startIabSetup();
    }

    /**
     * Also used by the retry dialog. On success it moves on to queryInventory unless the helper
     * was disposed meanwhile. Failures and exceptions are only logged, so isIABInventoryRetrieved
     * stays false and MP4 actions keep showing the dialog.
     */
    final void startIabSetup() {
        try {
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Timber.e("Problem setting up in-app billing: " + result);
                    } else if (iabHelper != null) {
                        queryInventory();
                    }
                }
            });
        } catch (Exception e) {
            Timber.v(e, e.getMessage());
        }
    }

    final void queryInventory() {
        String[] skus = new String[1];
        skus[0] = SKU_EXPORT_MP4;
        try {
            // Asynchronous: results go to gotInventoryListener, and any exception is only logged
            // at verbose level.
            iabHelper.queryInventoryAsync(gotInventoryListener);
        } catch (Exception e) {
            Timber.v(e, e.getMessage());
        }
    }

    private String getPublicIABLicenseKey() {
        return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    }

    /**
     * Billing gets the first chance at each result; results it does not handle go to the
     * superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (iabHelper != null) {
            if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                // Not handled by in-app billing
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Disposing and nulling the helper makes the later billing callbacks return early.
        super.onDestroy();
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
    }

    /**
     * On success it records ownership and updates the share controls, and only then marks the
     * inventory as retrieved. On failure nothing changes, so MP4 actions keep showing the retry
     * dialog.
     */
    QueryInventoryFinishedListener gotInventoryListener = new QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (iabHelper == null) return;
            if (result.isFailure()) {
                Timber.e("Failed to query inventory: " + result);
            } else {
                isMP4ExportPurchased = inventory.hasPurchase(SKU_EXPORT_MP4);
                lShareControls.setMp4Purchased(isMP4ExportPurchased);
                isIABInventoryRetrieved = true;
            }
        }
    };

    /**
     * Tapping OK retries: it queries the inventory again if setup has finished, otherwise it
     * reruns setup. The dialog does not wait for the result, so the user taps the MP4 action again
     * afterwards.
     */
    public void IABNotReadyYet() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.in_app_billing_not_ready);

        builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (iabHelper == null) return;
                if (iabHelper.isSetupDone()) {
                    queryInventory();
                } else {
                    startIabSetup();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A successful purchase only unlocks MP4 in memory and on the controls; it does not start an
     * export. Purchases of other SKUs are ignored.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (iabHelper == null) return;

            if (result.isFailure()) {
                Timber.e("Error purchasing: " + result);
            } else if (purchase.getSku().equals(SKU_EXPORT_MP4)) {
                // give user access to premium content and update the UI
                isMP4ExportPurchased = true;
                lShareControls.setMp4Purchased(true);
            }
        }
    };
}
