package com.meltatia.legend.adapters;

public interface EffectPickerAdapter$OnEffectSelectedListener {
    /**
     * Receives the picked adapter position.
     */
    void onEffectSelected(int position);
}
