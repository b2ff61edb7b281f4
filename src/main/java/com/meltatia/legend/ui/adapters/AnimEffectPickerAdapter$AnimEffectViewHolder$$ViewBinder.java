/*
 * Attaches the effect row's three views to the holder fields by resource id, and clears them again
 * on unbind. Each lookup is required, so a layout missing one of these ids fails with a message
 * naming the field. The drawable view is also cast to the field's image type.
 */
package com.meltatia.legend.ui.adapters;

import com.meltatia.legend.R;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

// Named as ButterKnife looks it up: "<holder class>$$ViewBinder".
public class AnimEffectPickerAdapter$AnimEffectViewHolder$$ViewBinder<T extends AnimEffectPickerAdapter.AnimEffectViewHolder>
        implements ViewBinder<T> {
    @Override
    public void bind(Finder finder, T target, Object source) {
        target.vPurchaseStatus = finder.findRequiredView(source, R.id.purchase_status,
                "field 'vPurchaseStatus'");
        target.vSelectBorder = finder.findRequiredView(source, R.id.select, "field 'vSelectBorder'");
        target.ivEffectAnim = finder.castView(finder.findRequiredView(source, R.id.drawable,
                "field 'ivEffectAnim'"), R.id.drawable, "field 'ivEffectAnim'");
    }

    @Override
    public void unbind(T target) {
        target.vPurchaseStatus = null;
        target.vSelectBorder = null;
        target.ivEffectAnim = null;
    }
}
