package com.meltatia.legend.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.meltatia.androidbridge.views.SXPreviewLayout;
import com.meltatia.legend.R;

/**
 * Holds the preview layout, which ButterKnife binds in the constructor.
 */
public class PreviewEffectPickerAdapter$PreviewEffectViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.plLegendPreview)
    public SXPreviewLayout plLegendPreview;

    public PreviewEffectPickerAdapter$PreviewEffectViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
