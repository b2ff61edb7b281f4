/*
 * Connects ShareActivity to its layout: each view the activity needs is looked up by resource id,
 * cast and stored in one of eight fields. Four of those views also get debounced click listeners
 * that forward to the activity's handlers. The tune and cancel-export buttons are looked up only
 * to attach listeners and are never stored. bind must run before the activity touches any of these
 * fields. unbind clears the eight fields again, leaving the listeners on the views.
 */
package com.meltatia.legend.ui.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ShareActivity$$ViewBinder<T extends ShareActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup goes through findRequiredView, so a layout without one of these ids fails here
    // rather than leaving a null field behind.
    view = finder.findRequiredView(source, 2131689594, "field 'lRoot'");
    target.lRoot = finder.castView(view, 2131689594, "field 'lRoot'");
    view = finder.findRequiredView(source, 2131689611, "field 'rvLegendColorPicker'");
    target.rvLegendColorPicker = finder.castView(view, 2131689611, "field 'rvLegendColorPicker'");
    view = finder.findRequiredView(source, 2131689609, "field 'rvEffectPicker'");
    target.rvEffectPicker = finder.castView(view, 2131689609, "field 'rvEffectPicker'");
    // This view is both stored as lPreview and given a click listener, so the lookup's description
    // names the field and the method.
    view = finder.findRequiredView(source, 2131689606, "field 'lPreview' and method 'onPreviewClick'");
    target.lPreview = finder.castView(view, 2131689606, "field 'lPreview'");
    // DebouncingOnClickListener drops clicks that follow too closely after one already handled, so
    // a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPreviewClick(p0);
      }
    });
    view = finder.findRequiredView(source, 2131689612, "field 'lCircularProgress'");
    target.lCircularProgress = finder.castView(view, 2131689612, "field 'lCircularProgress'");
    view = finder.findRequiredView(source, 2131689613, "field 'lShareControls'");
    target.lShareControls = finder.castView(view, 2131689613, "field 'lShareControls'");
    view = finder.findRequiredView(source, 2131689610, "field 'pbEffectProgress'");
    target.pbEffectProgress = finder.castView(view, 2131689610, "field 'pbEffectProgress'");
    view = finder.findRequiredView(source, 2131689607, "field 'tvPremiumStyleInfo' and method 'onPremiumMessageClick'");
    target.tvPremiumStyleInfo = finder.castView(view, 2131689607, "field 'tvPremiumStyleInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPremiumMessageClick(p0);
      }
    });
    // No field is kept for this button; the lookup exists only to wire its click to onTuneAction,
    // which takes no view argument.
    view = finder.findRequiredView(source, 2131689608, "method 'onTuneAction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTuneAction();
      }
    });
    view = finder.findRequiredView(source, 2131689668, "method 'onCancelExportAction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelExportAction();
      }
    });
  }

  /**
   * Only the stored fields are nulled here; views reached through the listeners stay alive until
   * the views themselves are released.
   */
  @Override public void unbind(T target) {
    target.lRoot = null;
    target.rvLegendColorPicker = null;
    target.rvEffectPicker = null;
    target.lPreview = null;
    target.lCircularProgress = null;
    target.lShareControls = null;
    target.pbEffectProgress = null;
    target.tvPremiumStyleInfo = null;
  }
}
