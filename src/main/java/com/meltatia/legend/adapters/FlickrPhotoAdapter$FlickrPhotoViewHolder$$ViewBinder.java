package com.meltatia.legend.adapters;

import android.view.View;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class FlickrPhotoAdapter$FlickrPhotoViewHolder$$ViewBinder<T extends com.meltatia.legend.adapters.FlickrPhotoAdapter.FlickrPhotoViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Fills ivPhoto from the required view found under the number paired with its name, cast to
   * ImageView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624096, "field 'ivPhoto'");
    target.ivPhoto = finder.castView(view, 2131624096, "field 'ivPhoto'");
  }

  /**
   * Drops the view reference on unbind.
   */
  @Override public void unbind(T target) {
    target.ivPhoto = null;
  }
}
