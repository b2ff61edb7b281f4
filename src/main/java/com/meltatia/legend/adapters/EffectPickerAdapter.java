/*
 * Holds the state that the effect picker adapters share: a fixed item count, the selected position
 * (-1 until one is set), the flags that drive the enter animation, and an optional listener told
 * of new selections. toggleSelection only notifies the listener; the position itself is stored
 * through selectedItem or setSelection.
 */
package com.meltatia.legend.adapters;

import android.support.v7.widget.RecyclerView;

public abstract class EffectPickerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected boolean animationsLocked = false;
    protected boolean delayEnterAnimation = true;
    protected int selectedItem = -1;

    private final int maxEffectVariation;
    private OnEffectSelectedListener onEffectSelectedListener;

    public EffectPickerAdapter(int maxEffectVariation) {
        this.maxEffectVariation = maxEffectVariation;
    }

    @Override
    public int getItemCount() {
        return maxEffectVariation;
    }

    public void toggleSelection(int pos) {

        // Fires only when pos differs from the current selection and a listener is set;
        // selectedItem is left unchanged here.
        if (selectedItem != pos && onEffectSelectedListener != null) {
            onEffectSelectedListener.onEffectSelected(pos);
        }
    }

    public int setSelection(int pos) {
        selectedItem = pos;
        return selectedItem;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setAnimationsLocked(boolean animationsLocked) {
        this.animationsLocked = animationsLocked;
    }

    public void setDelayEnterAnimation(boolean delayEnterAnimation) {
        this.delayEnterAnimation = delayEnterAnimation;
    }

    public void setOnEffectSelectedListener(OnEffectSelectedListener onEffectSelectedListener) {
        this.onEffectSelectedListener = onEffectSelectedListener;
    }

    public interface OnEffectSelectedListener {
        void onEffectSelected(int position);
    }
}
