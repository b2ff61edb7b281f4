package com.meltatia.legend.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.meltatia.legend.R;

/**
 * Holds the dot view, which ButterKnife binds in the constructor.
 */
public class DotEffectPickerAdapter$DotEffectViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.vItem)
    public View vItem;

    public DotEffectPickerAdapter$DotEffectViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

}
