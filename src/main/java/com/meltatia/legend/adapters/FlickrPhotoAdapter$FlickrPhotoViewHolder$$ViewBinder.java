package com.meltatia.legend.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.meltatia.legend.R;

// Generated code from Butter Knife. Do not modify!
public class FlickrPhotoAdapter$FlickrPhotoViewHolder$$ViewBinder<T extends com.meltatia.legend.adapters.FlickrPhotoAdapter.FlickrPhotoViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Fills ivPhoto from the required view found under its id, cast to ImageView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivPhoto, "field 'ivPhoto'");
    target.ivPhoto = finder.castView(view, R.id.ivPhoto, "field 'ivPhoto'");
  }

  /**
   * Drops the view reference on unbind.
   */
  @Override public void unbind(T target) {
    target.ivPhoto = null;
  }
}
