/*
 * Shows a list of named animation effects in a RecyclerView, where each row plays its own frame
 * animation looked up by drawable name, and keeps track of one selected row. setEffects supplies
 * the names and redraws the list. onBindViewHolder runs a staggered scale-in, starts the row's
 * AnimationDrawable and shows the border only on the selected row. A row click goes from the
 * holder through its callback to toggleSelection, which rebinds the old and new rows and reports
 * the position to the registered listener.
 */
package com.meltatia.legend.adapters;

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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.meltatia.legend.R;

public class AnimEffectPickerAdapter extends RecyclerView.Adapter<AnimEffectPickerAdapter.AnimEffectViewHolder> {

    public static final int ANIMATION_DELAY_FACTOR = 20;
    public static final int ANIM_DURATION = 300;


    public static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();
    /**
     * -1 means no row is selected, and getSelectedItem returns -1 in that case.
     */
    protected int selectedItem = -1;
    private Context context;
    private String[] effects;

    private OnEffectSelectedListener onEffectSelectedListener;

    // Set once the first enter animation has finished; later binds skip the animation.
    boolean animationsLocked;

    public AnimEffectPickerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public AnimEffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_effects, parent, false);
        // The callback uses the holder's current adapter position, not the position the row was
        // bound at.
        return new AnimEffectViewHolder(view, new AnimEffectViewHolder.ViewHolderCallback() {
            @Override
            public void onClick(AnimEffectViewHolder holder) {
                toggleSelection(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public void onBindViewHolder(AnimEffectViewHolder holder, final int position) {
        runEnterAnimation(holder.itemView, position);

        holder.itemView.setTag(position);

        String resource = effects[position];

        // Each effect string is a drawable resource name, and getIdentifier turns it into an id,
        // returning 0 when the app package has no drawable of that name.
        int draw_id = context.getResources().
                getIdentifier(resource, "drawable", context.getPackageName());

        holder.startAnimation(draw_id);

        // This is set on every bind because a recycled holder keeps the border state of its
        // previous row.
        holder.setSelected(selectedItem == position);
    }

    @Override
    public int getItemCount() {
        // There are zero rows until setEffects is given a non-null array.
        return effects != null ? effects.length : 0;
    }

    private void runEnterAnimation(View view, int position) {
        if (animationsLocked) return;

        view.setScaleY(0f);
        view.setScaleX(0f);

        // The start delay grows with position: row 0 waits 500 ms and row 5 waits 500 + 20*5 = 600
        // ms, then each row scales from 0 to 1 over 300 ms with overshoot.
        view.animate()
                .scaleY(1)
                .scaleX(1)
                .setStartDelay(500 + (ANIMATION_DELAY_FACTOR * position))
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


    public void toggleSelection(int position) {
        // Clicking the row that is already selected does nothing, and the selection only changes
        // when a listener is registered.
        if (selectedItem != position && onEffectSelectedListener != null) {
            int lastSelectedItem = selectedItem;
            selectedItem = position;
            // Both rows are rebound so that onBindViewHolder moves the border from the old row to
            // the new one.
            notifyItemChanged(lastSelectedItem);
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

    /**
     * This only stores the index without notifying, so rows already on screen show the change only
     * when they are bound again.
     */
    public void setSelection(int selection) {
        selectedItem = selection;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setOnEffectSelectedListener(OnEffectSelectedListener onEffectSelectedListener) {
        this.onEffectSelectedListener = onEffectSelectedListener;
    }

    public interface OnEffectSelectedListener {

        void onEffectSelected(int position);

    }


    public static class AnimEffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @Bind(R.id.vSelectBorder)
        public View vSelectBorder;
        @Bind(R.id.ivEffectAnim)
        public ImageView ivEffectAnim;
        private final ViewHolderCallback viewHolderCallback;


        public AnimEffectViewHolder(View itemView, ViewHolderCallback viewHolderCallback) {
            super(itemView);

            this.viewHolderCallback = viewHolderCallback;

            // This fills the @Bind fields through the generated ViewBinder, which assigns them
            // directly, so the fields cannot be private.
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        public void setSelected(boolean selected) {
            vSelectBorder.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            viewHolderCallback.onClick(this);

        }

        /**
         * The resource must be an animation-list drawable, because the background is cast to
         * AnimationDrawable before the animation starts.
         */
        public void startAnimation(int animID) {
            ivEffectAnim.setBackgroundResource(animID);
            AnimationDrawable anim = (AnimationDrawable) ivEffectAnim.getBackground();
            anim.start();

        }


        public interface ViewHolderCallback {

            void onClick(AnimEffectViewHolder holder);
        }
    }
}
