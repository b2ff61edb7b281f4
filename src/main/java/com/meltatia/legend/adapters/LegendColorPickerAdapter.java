/*
 * Offers a fixed list of legend colour pairs in a RecyclerView. Each row shows a text sample in
 * the font colour and a foreground swatch in the background colour, over a backdrop in the font
 * colour. The selected row is marked by shrinking its foreground swatch. Clicks go from the
 * holder's callback to toggleSelection, which rebinds the old and new rows and hands the chosen
 * LegendColor to the listener, while setSelection and getSelectedItem map between that index and a
 * colour.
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
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.meltatia.androidbridge.models.SXLegendModel.LegendColor;
import com.meltatia.legend.R;

import java.util.List;

public class LegendColorPickerAdapter extends RecyclerView.Adapter<LegendColorPickerAdapter.LegendColorViewHolder> {

    public static final int ANIMATION_DELAY_FACTOR = 20;
    public static final int ANIM_DURATION = 300;
    /**
     * This scale is applied on both axes to the selected row's foreground swatch; unselected rows
     * use a scale of 1.
     */
    public static final float SCALE_REDUCTION_SELECTION = .87f;

    public static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();
    private Context context;
    private List<LegendColor> legendColors;
    private int selectedItem = -1;

    private OnColorSelectedListener onColorSelectedListener;

    // Set once the first enter animation has finished; later binds skip the animation.
    boolean animationsLocked;

    public LegendColorPickerAdapter(Context context, List<LegendColor> legendColors) {
        this.context = context;

        // Rejecting null here lets getItemCount and binding use the list without further checks.
        if (legendColors == null) {
            throw new IllegalArgumentException("legendColors must not be null");
        }
        this.legendColors = legendColors;
    }

    @Override
    public LegendColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_texture_color_picker, parent, false);
        return new LegendColorViewHolder(view, new LegendColorViewHolder.ViewHolderCallback() {
            @Override
            public void onClick(LegendColorViewHolder holder) {
                toggleSelection(holder.getAdapterPosition());
            }
        });
    }


    @Override
    public void onBindViewHolder(final LegendColorViewHolder holder, final int position) {
        runEnterAnimation(holder.itemView, position);

        holder.itemView.setTag(position);

        LegendColor legendColor = legendColors.get(position);
        holder.tvTextColorSample.setTextColor(legendColor.fontColor);
        holder.vForegroundSample.setBackgroundColor(legendColor.bgColor);
        // The backdrop takes the font colour, matching the text sample, while the foreground
        // swatch shows the background colour.
        holder.vBackgroundSample.setBackgroundColor(legendColor.fontColor);

        // This is reset on every bind because a recycled holder may still carry the shrunken
        // swatch of its previous row.
        holder.setSelected(selectedItem == position);
    }

    private void runEnterAnimation(View view, int position) {
        if (animationsLocked) return;

        view.setScaleY(0f);
        view.setScaleX(0f);

        // Row 2 waits 500 + 20*2 = 540 ms, then grows from scale 0 to 1 over 300 ms with
        // overshoot.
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

    @Override
    public int getItemCount() {
        return legendColors.size();
    }

    public void toggleSelection(int position) {
        // Clicking the selected row again does nothing; otherwise the selection moves even when no
        // listener is set.
        if (selectedItem != position) {
            int lastSelectedItem = selectedItem;
            selectedItem = position;
            notifyItemChanged(lastSelectedItem);
            notifyItemChanged(position);

            if (onColorSelectedListener != null) {
                LegendColor legendColor = legendColors.get(position);
                onColorSelectedListener.onColorSelected(legendColor);
            }
        }
    }

    public void setSelection(String textColor) {
        // The colour is found with a probe built from the text colour and 0 for the other two
        // arguments, so whether it matches depends on how LegendColor defines equality, and
        // indexOf returns -1 when nothing matches.
        selectedItem = legendColors.indexOf(new LegendColor(textColor, 0, 0));

    }


    public LegendColor getSelectedItem() {
        // With no selection the index is -1, and List.get throws IndexOutOfBoundsException.
        return legendColors.get(selectedItem);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
        this.onColorSelectedListener = onColorSelectedListener;
    }

    public interface OnColorSelectedListener {

        void onColorSelected(LegendColor legendColorModel);

    }


    public static class LegendColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @Bind(R.id.vBackgroundSample)
        public View vBackgroundSample;
        @Bind(R.id.vForegroundSample)
        public View vForegroundSample;
        @Bind(R.id.tvTextColorSample)
        public TextView tvTextColorSample;
        private final ViewHolderCallback viewHolderCallback;


        public LegendColorViewHolder(View itemView, ViewHolderCallback viewHolderCallback) {
            super(itemView);

            this.viewHolderCallback = viewHolderCallback;

            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        public void setSelected(boolean selected) {
            // Only the foreground swatch scales, so the text sample and the backdrop stay at full
            // size.
            vForegroundSample.setScaleX(selected ? SCALE_REDUCTION_SELECTION : 1);
            vForegroundSample.setScaleY(selected ? SCALE_REDUCTION_SELECTION : 1);
        }

        @Override
        public void onClick(View view) {
            viewHolderCallback.onClick(this);

        }

        public interface ViewHolderCallback {

            void onClick(LegendColorViewHolder holder);
        }
    }
}
