/*
 * ButterKnife binder for FlickrSearchActivity: it looks up each view by id, casts it into the
 * matching field and routes the cancel button's clicks to target.cancel(); unbind clears the same
 * fields. findRequiredView fails with the given description if an id is absent from the inflated
 * layout.
 */
package com.meltatia.legend.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.meltatia.legend.R;

public class FlickrSearchActivity$$ViewBinder<T extends FlickrSearchActivity>
    implements butterknife.ButterKnife.ViewBinder<T> {

  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rvFlickrPhotos, "field 'rvFlickrPhotos'");
    target.rvFlickrPhotos = finder.castView(view, R.id.rvFlickrPhotos, "field 'rvFlickrPhotos'");
    view = finder.findRequiredView(source, R.id.etSearch, "field 'etSearch'");
    target.etSearch = finder.castView(view, R.id.etSearch, "field 'etSearch'");
    view = finder.findRequiredView(source, R.id.lSearchBoxContainer, "field 'lSearchBoxContainer'");
    target.lSearchBoxContainer = finder.castView(view, R.id.lSearchBoxContainer, "field 'lSearchBoxContainer'");
    view = finder.findRequiredView(source, R.id.lRoot, "field 'lRoot'");
    target.lRoot = finder.castView(view, R.id.lRoot, "field 'lRoot'");
    // The framework's android.R.id.progress id, stored as a plain View with no cast.
    view = finder.findRequiredView(source, android.R.id.progress, "field 'progressView'");
    target.progressView = view;
    view = finder.findRequiredView(source, R.id.btCancel, "field 'btCancel' and method 'cancel'");
    target.btCancel = finder.castView(view, R.id.btCancel, "field 'btCancel'");
    // The debouncing listener drops rapid repeat clicks, so a quick double tap calls cancel only
    // once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cancel();
      }
    });
  }

  /**
   * Fields are null again after this, so code touching views afterwards must check for null.
   */
  @Override public void unbind(T target) {
    target.rvFlickrPhotos = null;
    target.etSearch = null;
    target.lSearchBoxContainer = null;
    target.lRoot = null;
    target.progressView = null;
    target.btCancel = null;
  }
}
