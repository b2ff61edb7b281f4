package com.meltatia.legend.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.meltatia.legend.R;

// Generated code from Butter Knife. Do not modify!
public class LegendColorPickerAdapter$LegendColorViewHolder$$ViewBinder<T extends com.meltatia.legend.adapters.LegendColorPickerAdapter.LegendColorViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vBackgroundSample, "field 'vBackgroundSample'");
    target.vBackgroundSample = view;
    view = finder.findRequiredView(source, R.id.vForegroundSample, "field 'vForegroundSample'");
    target.vForegroundSample = view;
    view = finder.findRequiredView(source, R.id.tvTextColorSample, "field 'tvTextColorSample'");
    target.tvTextColorSample = finder.castView(view, R.id.tvTextColorSample, "field 'tvTextColorSample'");
  }

  @Override public void unbind(T target) {
    target.vBackgroundSample = null;
    target.vForegroundSample = null;
    target.tvTextColorSample = null;
  }
}
