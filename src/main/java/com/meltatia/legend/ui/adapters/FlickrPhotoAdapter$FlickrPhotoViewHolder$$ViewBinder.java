/*
 * Binds a row's photo view to the holder field by id, casting it to the field's image type. It
 * fails with the field name if the id is missing, and unbind clears the field.
 */
package com.meltatia.legend.ui.adapters;

import com.meltatia.legend.R;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

// Named as ButterKnife looks it up: "<holder class>$$ViewBinder".
public class FlickrPhotoAdapter$FlickrPhotoViewHolder$$ViewBinder<T extends FlickrPhotoAdapter.FlickrPhotoViewHolder>
        implements ViewBinder<T> {
    @Override
    public void bind(Finder finder, T target, Object source) {
        target.ivPhoto = finder.castView(finder.findRequiredView(source, R.id.iv_photo,
                "field 'ivPhoto'"), R.id.iv_photo, "field 'ivPhoto'");
    }

    @Override
    public void unbind(T target) {
        target.ivPhoto = null;
    }
}
