/*
 * Lists one legend preview per effect index, each scaled in by a staggered overshoot animation
 * until the first animation ends. A single legend model, held by this adapter, is reused for every
 * row. Binding sets the model's effect to the row position, starts the row's preview with that
 * model and then pauses it. A click passes the tagged position to toggleSelection, which only
 * informs the listener, because this adapter never assigns selectedItem itself.
 */
package com.meltatia.legend.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.meltatia.androidbridge.models.SXLegendModel;
import com.meltatia.androidbridge.views.SXPreviewLayout;
import com.meltatia.legend.R;

public class PreviewEffectPickerAdapter extends EffectPickerAdapter<PreviewEffectPickerAdapter.PreviewEffectViewHolder> implements View.OnClickListener {
    public static final   int                   ANIM_DURATION             = 300;
    public static final   int                   ANIMATION_DELAY_FACTOR    = 20;
    public static final   OvershootInterpolator OVERSHOOT_INTERPOLATOR    = new OvershootInterpolator();

    private               Context               context;
    private final SXLegendModel sxLegendModel;

    public PreviewEffectPickerAdapter(Context context, int maxEffectVariation, SXLegendModel sxLegendModel) {
        super(maxEffectVariation);
        this.context = context;
        this.sxLegendModel = sxLegendModel.copy();
    }

    @Override
    public PreviewEffectViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_legend_preview_picker, viewGroup, false);
        PreviewEffectViewHolder holder = new PreviewEffectViewHolder(view);
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(PreviewEffectViewHolder itemViewHolder, int i) {
        runEnterAnimation(itemViewHolder.itemView, i);
        itemViewHolder.itemView.setTag(i);

        // Each bind reuses the one model and sets its effect to the row index just before start is
        // called with it, so row 2 starts with effect 2.
        sxLegendModel.effect = i;
        itemViewHolder.plLegendPreview.setProgressAnimation(R.anim.triangle);
        itemViewHolder.plLegendPreview.showDebugViews(false);
        itemViewHolder.plLegendPreview.start(i, sxLegendModel, 3.5d);
        itemViewHolder.plLegendPreview.pause();

        setItemViewSelected(itemViewHolder, selectedItem == i, false);
    }

    private void setItemViewSelected(PreviewEffectViewHolder itemViewHolder, boolean selected, boolean hasSelectionChanged) {
    }

    // Scales items in until the first animation finishes, then locks further animations
    private void runEnterAnimation(View view, int position) {
        if (animationsLocked) return;

        view.setScaleY(0);
        view.setScaleX(0);
        // The delay is position * 20 + 500 ms when delayEnterAnimation is set, for example 520 ms
        // for row 1, and zero otherwise; the scale runs from 0 to 1 over 300 ms.
        view.animate()
                .scaleY(1)
                .scaleX(1)
                .setStartDelay(delayEnterAnimation ? position * ANIMATION_DELAY_FACTOR + 500 : 0)
                .setInterpolator(OVERSHOOT_INTERPOLATOR)
                .setDuration(ANIM_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Once any row finishes animating, later binds skip the enter animation.
                        animationsLocked = true;
                    }
                })
                .start();
    }

    @Override
    public void onClick(View v) {
        // Only the listener is told; selectedItem and the rows are not updated here, so clicking
        // the same position keeps calling toggleSelection until setSelection changes selectedItem.
        toggleSelection((int)v.getTag());
    }

    public static class PreviewEffectViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.plLegendPreview)
        public SXPreviewLayout plLegendPreview;

        public PreviewEffectViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
