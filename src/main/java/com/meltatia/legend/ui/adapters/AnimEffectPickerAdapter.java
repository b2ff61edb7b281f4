/*
 * Shows a list of animated effect drawables, chosen by name. Each row scales in on first display
 * and plays its frame animation. A border marks the selected row, and a purchase badge covers
 * effects that are not yet available. setEffects supplies the names, and selectedPosition indexes
 * into that array. A tap goes through toggleSelection, which rebinds the old and new rows and
 * reports the new index to the listener. An effect is available when the all-purchased flag is set
 * or its name is in the free list in Effects.
 */
package com.meltatia.legend.ui.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.meltatia.legend.R;
import com.meltatia.legend.datas.Effects;

import java.util.Arrays;

import butterknife.Bind;
import butterknife.ButterKnife;

public class AnimEffectPickerAdapter extends RecyclerView.Adapter<AnimEffectPickerAdapter.AnimEffectViewHolder> {
    public static final int ANIM_DURATION = 300;
    /**
     * Per-row stagger for the scale-in: it starts after 500 ms plus 20 ms per position, so row 5
     * waits 600 ms and then grows over 300 ms.
     */
    public static final int ANIMATION_DELAY_FACTOR = 20;
    public static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();
    /**
     * Set once any row's scale-in finishes. From then on, every bind skips the enter animation,
     * including the rebinds caused by selection changes.
     */
    boolean animationsLocked;
    private boolean isAllEffectsPurchased = false;
    private OnEffectSelectedListener onEffectSelectedListener;
    private String[] effects; // names of the animated drawables
    /**
     * Used to index effects directly, so it must stay below that array's length whenever the
     * selection is read.
     */
    protected int selectedPosition = 0;

    @Override
    public AnimEffectViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.anim_effect_item, viewGroup, false);
        return new AnimEffectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AnimEffectViewHolder holder, final int position) {
        final Context context = holder.itemView.getContext();
        runEnterAnimation(holder.itemView, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(position);
            }
        });
        String effect = effects[position];
        // The effect name is resolved at runtime as a drawable resource name in the app's own
        // package.
        int animId = context.getResources().getIdentifier(effect, "drawable",
                context.getPackageName());
        holder.startAnimation(animId);
        holder.setSelected(selectedPosition == position);
        holder.setPurchased(isEffectAvailable(effect));
    }

    private boolean isEffectAvailable(String effect) {
        // An effect is available when the all-purchased flag is set, or when its name appears in
        // Effects.freeEffects; otherwise it stays locked.
        return isAllEffectsPurchased || Arrays.asList(Effects.freeEffects).contains(effect);
    }

    @Override
    public int getItemCount() {
        // Shows zero rows until setEffects supplies an array.
        return effects != null ? effects.length : 0;
    }

    private void runEnterAnimation(View view, int position) {
        if (!animationsLocked) {
            // Starts from zero scale so the row grows to full size with an overshoot past 1 before
            // settling.
            view.setScaleY(0);
            view.setScaleX(0);
            view.animate()
                    .scaleY(1)
                    .scaleX(1)
                    .setStartDelay(500 + position * ANIMATION_DELAY_FACTOR)
                    .setInterpolator(OVERSHOOT_INTERPOLATOR)
                    .setDuration(ANIM_DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animationsLocked = true;
                        }
                    })
                    .start();
        }
    }

    public void toggleSelection(int position) {
        // Does nothing when the tapped row is already selected or when no listener is registered;
        // in either case a tap changes neither the selection nor the borders.
        if (selectedPosition != position && onEffectSelectedListener != null) {
            int previousPosition = selectedPosition;
            selectedPosition = position;
            // Both the previous and the new row are rebound, which moves the selection border from
            // one to the other.
            notifyItemChanged(previousPosition);
            notifyItemChanged(position);
            if (onEffectSelectedListener != null) {
                onEffectSelectedListener.onEffectSelected(position);
            }
        }
    }

    public void setEffects(String[] effects) {
        this.effects = effects;
        notifyDataSetChanged();
    }

    public void setSelection(int position) {
        // Only stores the index; rows reflect it the next time they are bound.
        this.selectedPosition = position;
    }

    public void setAllEffectsPurchased(boolean allEffectsPurchased) {
        isAllEffectsPurchased = allEffectsPurchased;
        // Rebinds every row so each purchase badge is recomputed against the new flag.
        notifyDataSetChanged();
    }

    public boolean isCurrentSelectedEffectPurchased() {
        if (effects == null) {
            // With no effects loaded there is nothing to buy, so this reports true.
            return true;
        }
        String selectedEffect = effects[selectedPosition];
        return isEffectAvailable(selectedEffect);
    }

    public String getCurrentMarketingEffectName() {
        String selectedEffect = effects[selectedPosition];
        // Looks up the selected drawable name in Effects.marketMap and returns the value stored
        // for it.
        return Effects.marketMap.get(selectedEffect);
    }

    public void setOnEffectSelectedListener(OnEffectSelectedListener onEffectSelectedListener) {
        this.onEffectSelectedListener = onEffectSelectedListener;
    }

    public static class AnimEffectViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.drawable)
        public ImageView ivEffectAnim;

        @Bind(R.id.select)
        public View vSelectBorder;

        @Bind(R.id.purchase_status)
        public View vPurchaseStatus;

        public AnimEffectViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        public void setPurchased(boolean purchased) {
            // The badge is visible only for effects that are not yet available.
            vPurchaseStatus.setVisibility(purchased ? View.GONE : View.VISIBLE);
        }

        public void setSelected(boolean selected) {
            vSelectBorder.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        public void startAnimation(int animResource) {
            ivEffectAnim.setBackgroundResource(animResource);
            // The resource must be an animation-list drawable, otherwise this cast fails with
            // ClassCastException.
            AnimationDrawable drawable = (AnimationDrawable) ivEffectAnim.getBackground();
            drawable.start();
        }
    }

    public interface OnEffectSelectedListener {
        void onEffectSelected(int position);
    }
}
