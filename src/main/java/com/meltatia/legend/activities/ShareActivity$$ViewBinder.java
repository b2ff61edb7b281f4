/*
 * Binds the share screen's views into the fields of a ShareActivity and wires three of them to its
 * click handlers; unbind later clears those fields. bind looks up each view by id in the source,
 * casts it to the field's type and stores it on the target. The preview, cancel and tune views
 * also get debounced click listeners that forward to the activity. unbind is meant to follow bind,
 * and it only nulls the eleven fields, leaving the views and their listeners as they are.
 */
package com.meltatia.legend.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.meltatia.legend.R;

/**
 * The type parameter lets one binder serve ShareActivity or any subclass, since it only touches
 * fields and methods that ShareActivity declares.
 */
public class ShareActivity$$ViewBinder<T extends ShareActivity> implements ViewBinder<T> {
    /**
     * Each lookup passes a description naming the field, and the handler method where one exists,
     * so a missing view fails with a message saying which binding needed it.
     */
    @Override
    public void bind(final Finder finder, final T target, Object source) {
        View view;
        // The one local view is reused for every lookup, so each listener below attaches to the
        // view found just before it.
        view = finder.findRequiredView(source, R.id.lRoot, "field 'lRoot'");
        target.lRoot = finder.castView(view, R.id.lRoot, "field 'lRoot'");
        view = finder.findRequiredView(source, R.id.rvLegendColorPicker, "field 'rvLegendColorPicker'");
        target.rvLegendColorPicker = finder.castView(view, R.id.rvLegendColorPicker, "field 'rvLegendColorPicker'");
        view = finder.findRequiredView(source, R.id.rvEffectPicker, "field 'rvEffectPicker'");
        target.rvEffectPicker = finder.castView(view, R.id.rvEffectPicker, "field 'rvEffectPicker'");
        view = finder.findRequiredView(source, R.id.plLegendPreviewLayout, "field 'plLegendPreviewLayout' and method 'onPreviewClick'");
        target.plLegendPreviewLayout = finder.castView(view, R.id.plLegendPreviewLayout, "field 'plLegendPreviewLayout'");
        // The listener holds the final target, so clicks still reach this activity after unbind
        // nulls its fields; DebouncingOnClickListener drops clicks that follow each other too
        // quickly.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Only the preview handler receives the clicked view; the cancel and tune handlers
                // take no argument.
                target.onPreviewClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.pbExportProgress, "field 'pbExportProgress'");
        target.pbExportProgress = finder.castView(view, R.id.pbExportProgress, "field 'pbExportProgress'");
        view = finder.findRequiredView(source, R.id.btnCancelExport, "field 'btnCancelExport' and method 'onCancelExportAction'");
        target.btnCancelExport = finder.castView(view, R.id.btnCancelExport, "field 'btnCancelExport'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelExportAction();
            }
        });
        view = finder.findRequiredView(source, R.id.btnTune, "field 'btnTune' and method 'onTuneAction'");
        target.btnTune = finder.castView(view, R.id.btnTune, "field 'btnTune'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTuneAction();
            }
        });
        view = finder.findRequiredView(source, R.id.tvExportProgress, "field 'tvExportProgress'");
        target.tvExportProgress = finder.castView(view, R.id.tvExportProgress, "field 'tvExportProgress'");
        view = finder.findRequiredView(source, R.id.rlExportProgressContainer, "field 'rlExportProgressContainer'");
        target.rlExportProgressContainer = finder.castView(view, R.id.rlExportProgressContainer, "field 'rlExportProgressContainer'");
        view = finder.findRequiredView(source, R.id.lShareControls, "field 'lShareControls'");
        target.lShareControls = finder.castView(view, R.id.lShareControls, "field 'lShareControls'");
        view = finder.findRequiredView(source, R.id.pbEffectProgress, "field 'pbEffectProgress'");
        target.pbEffectProgress = finder.castView(view, R.id.pbEffectProgress, "field 'pbEffectProgress'");
    }

    /**
     * Only the references are dropped, so a later bind with a new source fills every field again.
     */
    @Override
    public void unbind(T target) {
        target.lRoot = null;
        target.rvLegendColorPicker = null;
        target.rvEffectPicker = null;
        target.plLegendPreviewLayout = null;
        target.pbExportProgress = null;
        target.btnCancelExport = null;
        target.btnTune = null;
        target.tvExportProgress = null;
        target.rlExportProgressContainer = null;
        target.lShareControls = null;
        target.pbEffectProgress = null;
    }
}
