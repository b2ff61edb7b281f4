package com.meltatia.legend.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.meltatia.legend.R;

// Generated code from Butter Knife. Do not modify!
public class AnimEffectPickerAdapter$AnimEffectViewHolder$$ViewBinder<T extends com.meltatia.legend.adapters.AnimEffectPickerAdapter.AnimEffectViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Fills each field from the required view found under its id. The image field is also cast to
   * ImageView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vSelectBorder, "field 'vSelectBorder'");
    target.vSelectBorder = view;
    view = finder.findRequiredView(source, R.id.ivEffectAnim, "field 'ivEffectAnim'");
    target.ivEffectAnim = finder.castView(view, R.id.ivEffectAnim, "field 'ivEffectAnim'");
  }

  /**
   * Clears both fields so the holder no longer keeps its views.
   */
  @Override public void unbind(T target) {
    target.vSelectBorder = null;
    target.ivEffectAnim = null;
  }
}
