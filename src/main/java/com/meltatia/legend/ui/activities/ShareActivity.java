/*
 * Shows a screen where a legend project is previewed, restyled and exported. Two horizontal
 * pickers set the color and the animation effect; each pick writes into sxDirectorInput and
 * refreshes the SXPreviewLayout. A share or save action runs only when the selected effect is
 * purchased or the purchase call returns true. It then sets action flags and starts a GIF or MP4
 * export in ExportProjectHelper, whose callbacks drive the progress UI. On finish the flags choose
 * between sharing and a snackbar, the file is copied to external storage, analytics are sent and
 * the flags are cleared.
 */
package com.meltatia.legend.ui.activities;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.androidbridge.models.SXLegendProject;
import com.meltatia.androidbridge.utils.SXUtils;
import com.meltatia.androidbridge.views.SXPreviewLayout;
import com.meltatia.legend.LegendConfig;
import com.meltatia.legend.R;
import com.meltatia.legend.helpers.AnalyticsHelper;
import com.meltatia.legend.helpers.ExportProjectHelper;
import com.meltatia.legend.helpers.LegendIabHelper;
import com.meltatia.legend.ui.adapters.AnimEffectPickerAdapter;
import com.meltatia.legend.ui.adapters.LegendColorPickerAdapter;
import com.meltatia.legend.ui.dialogs.SettingsDialogFragment;
import com.meltatia.legend.ui.layouts.CircularProgressLayout;
import com.meltatia.legend.ui.layouts.ShareControlsLayout;
import com.meltatia.legend.ui.notifications.ExportNotification;
import com.meltatia.legend.utils.CommonUtils;
import com.meltatia.legend.utils.FileUtils;
import com.meltatia.legend.utils.ShareUtils;

import timber.log.Timber;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Every interface listed here feeds an event back into this activity. These are SX data
 * installation, export progress, billing, both pickers, the settings dialog and the share
 * controls.
 */
public class ShareActivity extends BaseActivity
        implements SXAndroidBridge.InstallationCallback, ExportProjectHelper.Listener,
                   LegendIabHelper.Listener,
                   AnimEffectPickerAdapter.OnEffectSelectedListener,
                   LegendColorPickerAdapter.OnColorSelectedListener,
                   SettingsDialogFragment.SettingsDialogListener,
                   ShareControlsLayout.OnShareActionListener {


    @Bind(R.id.l_root) LinearLayout lRoot;
    @Bind(R.id.rv_legend_color_picker) RecyclerView rvLegendColorPicker;
    @Bind(R.id.rv_effect_picker) RecyclerView rvEffectPicker;

    @Bind(R.id.l_preview) SXPreviewLayout lPreview;

    @Bind(R.id.l_circular_progress) CircularProgressLayout lCircularProgress;

    @Bind(R.id.l_share_controls) ShareControlsLayout lShareControls;

    @Bind(R.id.pb_effect_progress) ProgressBar pbEffectProgress;
    @Bind(R.id.tv_premium_style_info) TextView tvPremiumStyleInfo;
    /**
     * The check guards against a delayed run after the view binder's unbind has set
     * tvPremiumStyleInfo back to null.
     */
    private Runnable hidePremiumRunnable = new Runnable() {
        @Override
        public void run() {
            if (tvPremiumStyleInfo != null) {
                tvPremiumStyleInfo.setVisibility(View.GONE);
            }
        }
    };

    LegendColorPickerAdapter legendColorPickerAdapter;
    AnimEffectPickerAdapter effectPickerAdapter;

    /**
     * Used as a ViewPropertyAnimator duration, so it is in milliseconds.
     */
    private static final long ANIM_DURATION = 400;

    public static final String ANALYTICS_ACTION_SAVE = "Save";
    public static final String ANALYTICS_ACTION_SHARE = "Share";
    public static final String ANALYTICS_ACTION_SHARE_FBM = "Share FBM";

    private LegendIabHelper legendIabHelper;
    private ExportProjectHelper exportProjectHelper;
    /**
     * These three flags record which action started the current export. exportFinished and
     * dispatchExportToAnalytics read them, and resetActionFlags clears them after finish, error or
     * cancel. A messenger share sets both shareSelected and fbMessengerShareSelected.
     */
    private boolean saveToFileSelected;
    private boolean shareSelected;
    private boolean fbMessengerShareSelected;
    /**
     * The aspect ratio and effect name are captured in exportStarted, so the analytics event
     * reports the settings the export began with even if they change while it runs.
     */
    private String exportAspectRatio;
    private String exportEffect;

    public static final int ANIM_START_DELAY = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The billing and export helpers are created before the layout is bound, so they already
        // exist when any view callback fires.
        setupIabHelper();
        setupExportProjectHelper();

        setContentView(R.layout.activity_share);
        // Every setup call below touches bound views, so it must come after ButterKnife.bind.
        ButterKnife.bind(this);

        // A color is chosen at random only on a fresh start; when the activity is recreated from
        // saved state, the color is left as it is.
        if (savedInstanceState == null) {
            // nextInt(7) yields an index from 0 to 6, so only the first seven entries of COLORS
            // can be picked here.
            sxDirectorInput.project.color =
                    SXLegendProject.COLORS[new Random().nextInt(7)].name;
        }

        setupEffectPicker();
        setupLegendColorPicker();
        // The adapters are not attached here; the pre-draw listener attaches them once the first
        // frame is about to draw.
        setUpPreDrawBindings();
        setUpPreviewControlsTransition();

        lShareControls.setOnShareActionListener(this);
        if (isFBMessengerReplyFlow) {
            lShareControls.setFbMessengerOnlyMode();
        }

        // The preview starts only after both pickers are seeded from sxDirectorInput, so the first
        // rendered scene matches the shown selections.
        startScene();
    }

    private void setupExportProjectHelper() {
        exportProjectHelper = new ExportProjectHelper();
        exportProjectHelper.registerListener(this);
    }

    private void setupIabHelper() {
        legendIabHelper = new LegendIabHelper();
        legendIabHelper.setupInAppBilling(this);
        legendIabHelper.registerListener(this);
    }

    /**
     * Turns off every change animation, so only children appearing or disappearing in the preview
     * animate, each over 150 ms.
     */
    private void setUpPreviewControlsTransition() {
        LayoutTransition previewControlsLayoutTransition = new LayoutTransition();
        previewControlsLayoutTransition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        previewControlsLayoutTransition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        previewControlsLayoutTransition.disableTransitionType(LayoutTransition.CHANGING);
        previewControlsLayoutTransition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
        previewControlsLayoutTransition.setDuration(150);
        lPreview.setLayoutTransition(previewControlsLayoutTransition);
    }

    /**
     * The adapter starts with no effects. notifyWhenInstalled later calls onSXDataInstalled, which
     * fills it in.
     */
    private void setupEffectPicker() {
        effectPickerAdapter = new AnimEffectPickerAdapter();
        effectPickerAdapter.setSelection(sxDirectorInput.project.effect);
        effectPickerAdapter.setOnEffectSelectedListener(this);

        final LinearLayoutManager layoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvEffectPicker.setLayoutManager(layoutManager);
        rvEffectPicker.setHasFixedSize(true);
        // Removing the item animator stops selection changes from cross-fading rows.
        rvEffectPicker.setItemAnimator(null);

        SXAndroidBridge.notifyWhenInstalled(this);
    }

    @Override
    public void onSXDataInstalled() {
        // The effects are only loaded once the SX data is installed.
        final String sxConfig = sxDirectorInput.toJson();
        // Serializes the current director input to JSON and asks SXUtils for the theme list, which
        // becomes the effect adapter's items.
        effectPickerAdapter.setEffects(SXUtils.getThemes(sxConfig));

        updatePremiumStyleMessage();
        // Hides the spinner that covers the effect picker until the effects are loaded.
        pbEffectProgress.setVisibility(View.GONE);
    }

    private void setupLegendColorPicker() {
        // Arrays.asList returns a fixed-size list backed by the COLORS array, so the adapter
        // cannot add or remove colors.
        final List<SXLegendProject.LegendColor> legendColorList = Arrays.asList(SXLegendProject.COLORS);
        legendColorPickerAdapter = new LegendColorPickerAdapter(legendColorList);
        legendColorPickerAdapter.setSelection(sxDirectorInput.project.color);
        legendColorPickerAdapter.setOnColorSelectedListener(this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvLegendColorPicker.setLayoutManager(layoutManager);
        rvLegendColorPicker.setHasFixedSize(true);
        rvLegendColorPicker.setItemAnimator(null);
    }

    @Override
    public void onColorSelected(SXLegendProject.LegendColor legendColor) {
        Timber.d("Color \"%s\" selected", legendColor.name);
        // The color is stored by name, the same form setSelection receives in
        // setupLegendColorPicker.
        sxDirectorInput.project.color = legendColor.name;
        // A color change rebuilds the scene synchronously.
        updateScene(false);
    }

    @Override
    public void onEffectSelected(int selectedEffect) {
        Timber.d("Effect \"%d\" selected", selectedEffect);
        // The premium message reads its state from the adapter, so it is refreshed before the
        // effect id is copied into the project.
        updatePremiumStyleMessage();
        sxDirectorInput.project.effect = selectedEffect;
        updateScene(false);
    }

    private void updatePremiumStyleMessage() {
        // The message names the selected effect's marketing name and shows only while that effect
        // is not purchased.
        tvPremiumStyleInfo.setText(
                getString(R.string.share_premium_style_text,
                          effectPickerAdapter.getCurrentMarketingEffectName()));
        tvPremiumStyleInfo.setVisibility(effectPickerAdapter.isCurrentSelectedEffectPurchased() ?
                                         View.GONE : View.VISIBLE);
        // Removing the pending hide before posting a new one means the message stays up for the
        // full time after the latest call. With selections at 0 ms and 6000 ms it hides at 16000
        // ms, not 10000 ms.
        tvPremiumStyleInfo.removeCallbacks(hidePremiumRunnable);
        tvPremiumStyleInfo.postDelayed(hidePremiumRunnable, PREMIUM_MESSAGE_DURATION);
    }

    private void startScene() {
        lPreview.setProgressAnimation(R.anim.progressbar_100);
        lPreview.start(sxDirectorInput);
    }

    /**
     * Every scene change also clears the export helper's saved path. async is true only for the
     * aspect-ratio change made in the settings dialog.
     */
    private void updateScene(boolean async) {
        lPreview.update(sxDirectorInput, async);
        exportProjectHelper.resetSavedPath();
    }

    // Once the root layout is about to be drawn, start the intro animation and attach the picker adapters
    private void setUpPreDrawBindings() {
        lRoot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes this run once. Returning true lets the frame
                // draw.
                lRoot.getViewTreeObserver().removeOnPreDrawListener(this);
                startIntroAnimation();
                rvLegendColorPicker.setAdapter(legendColorPickerAdapter);
                rvEffectPicker.setAdapter(effectPickerAdapter);
                return true;
            }
        });
    }

    final void startIntroAnimation() {
        // The preview starts fully transparent, waits ANIM_START_DELAY (500 ms) and then fades in
        // over ANIM_DURATION (400 ms), so it is fully opaque 900 ms after the animation starts.
        lPreview.setAlpha(0);
        lPreview.animate()
            .alpha(1)
            .setStartDelay(ANIM_START_DELAY)
            .setDuration(ANIM_DURATION)
            .setInterpolator(DECCELERATE_INTERPOLATOR);
    }

    /**
     * Lifecycle methods
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Playback is resumed here and paused in onPause, so the preview never runs while the
        // activity is in the background.
        lPreview.play();

        exportProjectHelper.onActivityResume();

        //If while the activity was in the background the exportProjectHelper finished the export etc. we need to update
        // the ui.
        setExportingUI(exportProjectHelper.isExportRunning(), false);
    }

    @Override
    protected void onPause() {
        // The preview and export helper are paused before super.onPause, the reverse of the order
        // used in onResume.
        lPreview.pause();
        exportProjectHelper.onActivityPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both helpers are released and nulled. Clearing the export listener stops further export
        // callbacks reaching this destroyed activity.
        if (legendIabHelper != null) {
            legendIabHelper.dispose();
            legendIabHelper = null;
        }

        if (exportProjectHelper != null) {
            exportProjectHelper.clearListener();
            exportProjectHelper = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (legendIabHelper != null && !legendIabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * User actions
     */
    @OnClick(R.id.tv_premium_style_info)
    public void onPremiumMessageClick(View v) {
        legendIabHelper.purchaseAllStylesFlow(this);
    }

    @OnClick(R.id.l_preview)
    public void onPreviewClick(View v) {
        lPreview.togglePause();
    }

    @OnClick(R.id.b_tune)
    public void onTuneAction() {
        // The preview stays paused while the dialog is open; onSettingsDialogDismissed resumes it.
        new SettingsDialogFragment().show(getSupportFragmentManager(), "tune");
        lPreview.pause();
    }

    @Override
    public void onSettingsDialogDismissed(SettingsDialogFragment settingsDialog) {
        lPreview.play();
        // The dialog's aspect ratio is always copied back. The scene is only rebuilt,
        // asynchronously, when the dialog reports a change.
        sxDirectorInput.parameters.aspect_ratio = settingsDialog.getSelectedAspectRatio();
        if (settingsDialog.didChangeAspectRatio()) {
            updateScene(true);
        }
    }

    /**
     * Share controls callbacks
     */
    @Override
    public void onFbMessengerShareAction() {
        // If the effect is already purchased, the || skips the purchase flow. Otherwise the export
        // starts only when purchaseAllStylesFlow returns true. The same gate guards every share
        // and save action below.
        if (effectPickerAdapter.isCurrentSelectedEffectPurchased() || legendIabHelper.purchaseAllStylesFlow(this)) {
            shareSelected = true;
            fbMessengerShareSelected = true;
            exportProjectHelper.startGIFExport(this, sxDirectorInput);
        }
    }

    @Override
    public void onSaveAsGifAction() {
        if (effectPickerAdapter.isCurrentSelectedEffectPurchased() || legendIabHelper.purchaseAllStylesFlow(this)) {
            saveToFileSelected = true;
            exportProjectHelper.startGIFExport(this, sxDirectorInput);
        }
    }

    @Override
    public void onSaveAsMp4Action() {
        if (effectPickerAdapter.isCurrentSelectedEffectPurchased() || legendIabHelper.purchaseAllStylesFlow(this)) {
            saveToFileSelected = true;
            // MP4 exports pass the quality from exportPrefHelper; GIF exports take no quality
            // argument.
            exportProjectHelper.startMP4Export(this, sxDirectorInput, exportPrefHelper.getQuality());
        }
    }

    @Override
    public void onShareAsGifAction() {
        if (effectPickerAdapter.isCurrentSelectedEffectPurchased() || legendIabHelper.purchaseAllStylesFlow(this)) {
            shareSelected = true;
            exportProjectHelper.startGIFExport(this, sxDirectorInput);
        }
    }

    @Override
    public void onShareAsMp4Action() {
        if (effectPickerAdapter.isCurrentSelectedEffectPurchased() || legendIabHelper.purchaseAllStylesFlow(this)) {
            shareSelected = true;
            exportProjectHelper.startMP4Export(this, sxDirectorInput, exportPrefHelper.getQuality());
        }
    }

    @OnClick(R.id.b_cancel_export)
    public void onCancelExportAction() {
        // Cancelling also restores the controls and clears the flags, so a later export starts
        // with no stale action.
        exportProjectHelper.cancelExport(this);
        setExportingUI(false);
        resetActionFlags();
    }

    /**
     * Export callbacks
     */
    @Override
    public void exportStarted(String outputFormat, int sizeInKb) {
        // The progress ring is cleared and then relabelled with the format and size before the
        // export UI is shown.
        lCircularProgress.clearExportProgress();
        lCircularProgress.updateExportProgressText(
                getString(R.string.project_export_started_progress_text, outputFormat, sizeInKb));
        setExportingUI(true);
        // exportFor is 0 for a save and 1 for any share.
        ExportNotification.exportFor = (saveToFileSelected) ? 0 : 1;
        exportAspectRatio = sxDirectorInput.parameters.aspect_ratio;
        exportEffect = effectPickerAdapter.getCurrentMarketingEffectName();
    }

    @Override
    public void exportProgress(int percent) {
        lCircularProgress.setProgress(percent);
    }

    @Override
    public void exportFinished(String videoPath, String outputFormat, int sizeInKb) {
        // A share takes precedence over a save. A messenger share always has shareSelected set, so
        // it takes the share branch.
        setExportingUI(false);

        if (shareSelected) {
            shareContent(videoPath, outputFormat);
        } else if (saveToFileSelected) {
            showFinishedSnackBar(videoPath, outputFormat, sizeInKb);
        }

        // The file is copied to external storage after every finished export, whether it was
        // shared or saved.
        saveOnExternalStorage(videoPath);

        // Analytics must run before resetActionFlags, because it reads the same flags to pick its
        // action label.
        dispatchExportToAnalytics(outputFormat, sizeInKb);
        resetActionFlags();
    }

    private void saveOnExternalStorage(String videoPath) {
        final File videoFile = new File(videoPath);
        // The copy keeps the exported file's name inside the external directory. An export at
        // /x/out.gif becomes <external dir>/out.gif.
        final File externalFile = new File(FileUtils.getDirectory(LegendConfig.EXTERNAL_DIRECTORY_PATH) +
                                           File.separator + videoFile.getName());
        FileUtils.copyFileTo(videoFile, externalFile);
        // After copying, the external file's Uri is handed to CommonUtils.addFileToMediaStore.
        CommonUtils.addFileToMediaStore(getApplicationContext(), Uri.fromFile(externalFile));
    }

    @Override
    public void exportError() {
        // An error shows a long toast and restores the non-exporting UI. The flags are cleared so
        // the next action starts fresh.
        Toast.makeText(this, getString(R.string.project_export_error_message), Toast.LENGTH_LONG).show();
        setExportingUI(false);
        resetActionFlags();
    }

    private void dispatchExportToAnalytics(String outputFormat, int sizeInKb) {
        String action = null;
        // The label is chosen with messenger share first, then share, then save. If no flag is
        // set, action stays null and no event is sent. The size is sent as a decimal string.
        if (shareSelected && fbMessengerShareSelected) {
            action = ANALYTICS_ACTION_SHARE_FBM;
        } else if (shareSelected) {
            action = ANALYTICS_ACTION_SHARE;
        } else if (saveToFileSelected) {
            action = ANALYTICS_ACTION_SAVE;
        }

        if (action != null) {
            AnalyticsHelper.sendExportEvent(action, outputFormat, exportAspectRatio, exportEffect, String.valueOf(sizeInKb));
        }
    }

    private void resetActionFlags() {
        saveToFileSelected = false;
        shareSelected = false;
        fbMessengerShareSelected = false;
    }

    /**
     * Utils
     */
    private void setExportingUI(boolean isExporting) {
        // This overload always animates; onResume calls the two-argument form with false so the UI
        // jumps straight to its current state.
        setExportingUI(isExporting, true);
    }

    private void setExportingUI(boolean isExporting, boolean animated) {
        // While exporting, the share controls are hidden and the preview is moved to position 4.0
        // and paused. Otherwise the controls return and playback resumes.
        lCircularProgress.showExportProgressControls(isExporting);
        if (isExporting) {
            lShareControls.hideControls(animated);
            lPreview.seek(4.0);
            lPreview.pause();
        } else {
            lShareControls.showControls(animated);
            lPreview.play();
        }
    }

    private void shareContent(String videoPath, String outputFormat) {
        // Formats other than "gif" and "mp4" match no case, so nothing is shared.
        switch (outputFormat) {
        case "gif":
            shareGIF(videoPath);
            break;
        case "mp4":
            shareMP4(videoPath);
            break;
        }
    }

    private void shareGIF(String gifPath) {
        // Every file Uri in this class uses the same authority string,
        // "com.meltatia.legend.files".
        final Uri uri = FileProvider.a(this, "com.meltatia.legend.files", new File(gifPath));
        // A GIF goes to the messenger share path only when that flag is set. Otherwise it opens a
        // generic share chooser titled with R.string.share_send_to.
        if (fbMessengerShareSelected) {
            startShareIntentForFBMessenger(uri, "image/gif");
        } else {
            ShareUtils.startShareIntent(this, uri, "image/gif", getString(R.string.share_send_to));
        }
    }

    private void startShareIntentForFBMessenger(Uri uri, String mediaType) {
        Timber.d("Share a %s at %s to FB Messenger", mediaType, uri);
        // The reply-flow flag is passed through, the same flag that switches the share controls to
        // messenger-only mode in onCreate.
        ShareUtils.shareToFBMessenger(this, uri, mediaType, 1273, isFBMessengerReplyFlow);
    }

    private void shareMP4(String mp4Path) {
        // MP4 exports always use the generic share chooser; only GIF exports can go to the
        // messenger.
        ShareUtils.startShareIntent(this, FileProvider.a(this, "com.meltatia.legend.files", new File(mp4Path)),
                                    "video/mp4", getString(R.string.share_send_to));
    }

    /**
     * Snackbar setup
     */
    private void showFinishedSnackBar(final String videoPath, final String outputFormat, final int sizeInKb) {
        // The message shows the format and size. The snackbar's see action opens the exported file
        // in a viewer picked by format, and an unknown format opens nothing.
        String finishedMessage = getString(R.string.project_export_done_message, outputFormat, sizeInKb);
        Snackbar.a(lRoot, finishedMessage, FINISHED_EXPORT_SNACKBAR_DURATION)
                    .a(R.string.snackbar_action_see, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (outputFormat) {
                            case "gif":
                                viewGIF(videoPath);
                                break;
                            case "mp4":
                                viewMP4(videoPath);
                                break;
                            }
                        }
                    })
                    .a();
    }

    public static final int FINISHED_EXPORT_SNACKBAR_DURATION = 7000;
    /**
     * Used as the postDelayed delay in updatePremiumStyleMessage, so the premium message hides
     * 10000 ms after it is last updated.
     */
    public static final int PREMIUM_MESSAGE_DURATION = 10000;

    final void viewGIF(String gifPath) {
        ShareUtils.startViewIntent(this, FileProvider.a(this, "com.meltatia.legend.files", new File(gifPath)),
                                   "image/gif");
    }

    final void viewMP4(String mp4Path) {
        ShareUtils.startViewIntent(this, FileProvider.a(this, "com.meltatia.legend.files", new File(mp4Path)),
                                   "video/mp4");
    }

    /**
     * IAP Listener
     */
    @Override
    public void onAllStylesPurchased(boolean used) {
        // The adapter gets the flag whether it is true or false. The premium message is only
        // hidden when it is true, and otherwise keeps its current visibility.
        effectPickerAdapter.setAllEffectsPurchased(used);
        if (used) {
            tvPremiumStyleInfo.setVisibility(View.GONE);
        }
    }
}
