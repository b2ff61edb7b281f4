/*
 * Binds and releases the preview of a PreviewEffectViewHolder: bind finds the required
 * plLegendPreview view in the source and casts it to the holder's field type, and unbind clears
 * it.
 */
package com.meltatia.legend.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.meltatia.legend.R;

public class PreviewEffectPickerAdapter$PreviewEffectViewHolder$$ViewBinder<T extends PreviewEffectPickerAdapter.PreviewEffectViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.plLegendPreview, "field 'plLegendPreview'");
    target.plLegendPreview = finder.castView(view, R.id.plLegendPreview, "field 'plLegendPreview'");
  }

  @Override public void unbind(T target) {
    target.plLegendPreview = null;
  }
}
