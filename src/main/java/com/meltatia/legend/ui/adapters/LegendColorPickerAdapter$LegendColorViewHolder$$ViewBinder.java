/*
 * Finds the row's text sample and its background and foreground swatch views by id, and stores
 * them on the holder. The text sample is cast to its TextView field type. Each view is required,
 * so a layout lacking one fails with a message naming the field. unbind sets all three fields back
 * to null.
 */
package com.meltatia.legend.ui.adapters;

import com.meltatia.legend.R;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

// Named as ButterKnife looks it up: "<holder class>$$ViewBinder".
public class LegendColorPickerAdapter$LegendColorViewHolder$$ViewBinder<T extends LegendColorPickerAdapter.LegendColorViewHolder>
        implements ViewBinder<T> {
    @Override
    public void bind(Finder finder, T target, Object source) {
        target.tvTextColorSample = finder.castView(finder.findRequiredView(source,
                R.id.tvTextColorSample, "field 'tvTextColorSample'"), R.id.tvTextColorSample, "field" +
                " 'tvTextColorSample'");
        target.vBackgroundSample = finder.findRequiredView(source, R.id.vBackgroundSample, "field " +
                "'vBackgroundSample'");
        target.vForegroundSample = finder.findRequiredView(source, R.id.vForegroundSample, "field " +
                "'vForegroundSample'");
    }

    @Override
    public void unbind(T target) {
        target.tvTextColorSample = null;
        target.vBackgroundSample = null;
        target.vForegroundSample = null;
    }
}
