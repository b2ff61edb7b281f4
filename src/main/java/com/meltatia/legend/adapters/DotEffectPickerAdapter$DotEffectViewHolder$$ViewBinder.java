/*
 * Binds and releases the item view of a DotEffectViewHolder: bind looks up the required vItem view
 * in the source and stores it on the holder, and unbind clears it.
 */
package com.meltatia.legend.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.meltatia.legend.R;

public class DotEffectPickerAdapter$DotEffectViewHolder$$ViewBinder<T extends DotEffectPickerAdapter.DotEffectViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vItem, "field 'vItem'");
    target.vItem = view;
  }

  @Override public void unbind(T target) {
    target.vItem = null;
  }
}
