package com.meltatia.legend.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.meltatia.legend.R;

public class EditorActivity$$ViewBinder<T extends EditorActivity>
    implements butterknife.ButterKnife.ViewBinder<T> {

  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.etLegend, "field 'etLegend'");
    target.etLegend = finder.castView(view, R.id.etLegend, "field 'etLegend'");
    view = finder.findRequiredView(source, R.id.ivMedia, "field 'ivMedia'");
    target.ivMedia = finder.castView(view, R.id.ivMedia, "field 'ivMedia'");
    view = finder.findRequiredView(source, R.id.lToolbelt, "field 'lToolbelt'");
    target.lToolbelt = finder.castView(view, R.id.lToolbelt, "field 'lToolbelt'");
  }

  @Override public void unbind(T target) {
    target.etLegend = null;
    target.ivMedia = null;
    target.lToolbelt = null;
  }
}
