/*
 * Presents the legend colour choices as rows that scale in. Each row paints a text sample and two
 * swatches from one LegendColor, and the foreground swatch shrinks when that row is selected. The
 * list is fixed at construction, and the selected index starts at no position. The selection
 * changes by tapping, which rebinds the old and new rows and reports the chosen colour. It can
 * also be set with setSelection, using a colour name.
 */
package com.meltatia.legend.ui.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.meltatia.androidbridge.models.SXLegendProject;
import com.meltatia.legend.R;

import java.util.List;

import butterknife.Bind;
import butterknife.ButterKnife;

public class LegendColorPickerAdapter
        extends RecyclerView.Adapter<LegendColorPickerAdapter.LegendColorViewHolder> {
    public static final int ANIM_DURATION = 300;
    public static final int ANIMATION_DELAY_FACTOR = 20;
    /**
     * Scale for the selected row's foreground swatch: at 0.87 the swatch draws at 87% of its width
     * and height.
     */
    public static final float SCALE_REDUCTION_SELECTION = 0.87f;
    public static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();
    private OnColorSelectedListener onColorSelectedListener;
    private List<SXLegendProject.LegendColor> legendColors;
    /**
     * Becomes true when the first row's scale-in ends. Later binds then leave each row at its
     * current scale.
     */
    boolean animationsLocked;
    /**
     * Starts as RecyclerView.NO_POSITION (-1), so no row is drawn as selected until a selection is
     * made.
     */
    private int selectedItem = RecyclerView.NO_POSITION;

    public LegendColorPickerAdapter(List<SXLegendProject.LegendColor> legendColors) {
        // Rejecting null here lets getItemCount and the other methods use the list without null
        // checks.
        if (legendColors == null) {
            throw new IllegalArgumentException("legendColors must not be null");
        }
        this.legendColors = legendColors;
    }

    @Override
    public LegendColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.legend_color_item, viewGroup, false);
        return new LegendColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LegendColorViewHolder holder, final int position) {
        runEnterAnimation(holder.itemView, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(position);
            }
        });

        final SXLegendProject.LegendColor legendColor = legendColors.get(position);
        // The text sample and the background view both take fontColor, while the foreground swatch
        // takes bgColor.
        holder.tvTextColorSample.setTextColor(legendColor.fontColor);
        holder.vForegroundSample.setBackgroundColor(legendColor.bgColor);
        holder.vBackgroundSample.setBackgroundColor(legendColor.fontColor);

        holder.setSelected(selectedItem == position);

    }

    private void runEnterAnimation(View view, int position) {
        if (!animationsLocked) {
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

    @Override
    public int getItemCount() {
        return legendColors.size();
    }

    public void toggleSelection(int position) {
        // Tapping the already selected row is ignored. Otherwise both rows rebind, so only the new
        // one is drawn shrunk.
        if (selectedItem != position) {
            int previousPosition = selectedItem;
            selectedItem = position;
            notifyItemChanged(previousPosition);
            notifyItemChanged(position);

            // The selection itself changes even without a listener; only the callback depends on
            // one being registered.
            if (onColorSelectedListener != null) {
                SXLegendProject.LegendColor selectedColor = legendColors.get(position);
                onColorSelectedListener.onColorSelected(selectedColor);
            }
        }
    }

    public void setSelection(String legendColorName) {
        // The probe carries only the name and zero colours, so whether it matches depends on how
        // LegendColor defines equals. If nothing matches, the index becomes -1. No rows are
        // notified here.
        final SXLegendProject.LegendColor selectedColor = new SXLegendProject.LegendColor
                (legendColorName, 0, 0);
        selectedItem = legendColors.indexOf(selectedColor);
    }

    public SXLegendProject.LegendColor getSelectedItem() {
        // Requires a valid selection: with -1, List.get throws IndexOutOfBoundsException.
        return legendColors.get(selectedItem);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
        this.onColorSelectedListener = onColorSelectedListener;
    }

    public static class LegendColorViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.vBackgroundSample)
        public View vBackgroundSample;

        @Bind(R.id.vForegroundSample)
        public View vForegroundSample;

        @Bind(R.id.tvTextColorSample)
        public TextView tvTextColorSample;

        public LegendColorViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        public void setSelected(boolean selected) {
            // Shrinks the foreground swatch about its centre pivot to 87% when selected, and
            // restores full size otherwise. The reset is needed because recycled rows keep the
            // scale from their earlier binding.
            vForegroundSample.setScaleX(selected ?
                    LegendColorPickerAdapter.SCALE_REDUCTION_SELECTION : 1f);
            vForegroundSample.setScaleY(selected ?
                    LegendColorPickerAdapter.SCALE_REDUCTION_SELECTION : 1f);
        }
    }

    public interface OnColorSelectedListener {
        void onColorSelected(SXLegendProject.LegendColor color);
    }
}
