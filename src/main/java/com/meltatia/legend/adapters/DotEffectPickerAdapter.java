/*
 * Shows a list of selectable dot items, with the count taken from the base adapter, and scales
 * each one in with a staggered overshoot animation until the first animation ends. Each holder's
 * item view carries its position as a tag and uses this adapter as its click listener. A click
 * reads the tag, notifies the listener through toggleSelection, refreshes the old and new rows and
 * records the new selection. Binding enables vItem only for the selected position, so the enabled
 * state marks the choice.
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

import com.meltatia.legend.R;

public class DotEffectPickerAdapter extends EffectPickerAdapter<DotEffectPickerAdapter.DotEffectViewHolder> implements View.OnClickListener {
    public static final   int                   ANIM_DURATION             = 300;
    public static final   int                   ANIMATION_DELAY_FACTOR    = 20;
    public static final   OvershootInterpolator OVERSHOOT_INTERPOLATOR    = new OvershootInterpolator();
    private               Context               context;

    public DotEffectPickerAdapter(Context context, int maxEffectVariation) {
        super(maxEffectVariation);
        this.context = context;
    }

    @Override
    public DotEffectViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_dot_picker, viewGroup, false);
        DotEffectViewHolder holder = new DotEffectViewHolder(view);
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(DotEffectViewHolder itemViewHolder, int i) {
        runEnterAnimation(itemViewHolder.itemView, i);
        itemViewHolder.itemView.setTag(i);
        // The row whose index equals selectedItem gets vItem enabled; while selectedItem is still
        // the initial -1, no row is enabled.
        setItemViewSelected(itemViewHolder, selectedItem == i, false);
    }

    private void setItemViewSelected(DotEffectViewHolder itemViewHolder, boolean selected, boolean hasSelectionChanged) {
        itemViewHolder.vItem.setEnabled(selected);
    }

    // Scales items in until the first animation finishes, then locks further animations
    private void runEnterAnimation(View view, int position) {
        if (animationsLocked) return;

        view.setScaleY(0);
        view.setScaleX(0);
        // With delayEnterAnimation set, row 3 starts after 3 * 20 + 500 = 560 ms; otherwise every
        // row starts at once and scales from 0 to 1 over 300 ms.
        view.animate()
                .scaleY(1)
                .scaleX(1)
                .setStartDelay(delayEnterAnimation ? position * ANIMATION_DELAY_FACTOR + 500 : 0)
                .setInterpolator(OVERSHOOT_INTERPOLATOR)
                .setDuration(ANIM_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Set as soon as any one row finishes, so rows bound after that skip the
                        // enter animation.
                        animationsLocked = true;
                    }
                })
                .start();
    }

    @Override
    public void onClick(View v) {
        int position = (int)v.getTag();
        // The old selectedItem is notified before it is overwritten, so that row re-binds as
        // disabled while the clicked row re-binds as enabled.
        if (selectedItem != position) {
            toggleSelection(position);
            notifyItemChanged(selectedItem);
            notifyItemChanged(position);
            selectedItem = position;
        }
    }

    public static class DotEffectViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.vItem)
        public View vItem;

        public DotEffectViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }
}
