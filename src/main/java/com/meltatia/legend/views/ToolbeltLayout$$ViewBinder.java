/*
 * Connects ToolbeltLayout's five ImageButton fields to views looked up by resource ID in a source,
 * and sends each button's clicks to the matching handler on the target. bind must run before any
 * of those fields is used, and unbind clears them again. The layout starts this from
 * onFinishInflate through ButterKnife.bind(this).
 */
package com.meltatia.legend.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meltatia.legend.R;

public class ToolbeltLayout$$ViewBinder<T extends ToolbeltLayout> implements ButterKnife.ViewBinder<T> {

    /**
     * Each button goes through the same three steps: look up the required view, cast it into the
     * target's field, then attach a click listener. The local view reference is reused for each
     * button in turn.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails if the ID is absent from the source, and the description names
        // the field and handler that needed it.
        View view = finder.findRequiredView(source, R.id.btn_fab_toggle_toolbelt, "field 'btnFabToggleToolbelt' and method 'onBtnFabToggleToolbelt'");
        target.btnFabToggleToolbelt = finder.castView(view, R.id.btn_fab_toggle_toolbelt, "field 'btnFabToggleToolbelt'");
        // ButterKnife's DebouncingOnClickListener suppresses rapid repeated clicks, so a quick
        // double tap produces a single handler call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onBtnFabToggleToolbelt();
            }
        });

        view = finder.findRequiredView(source, R.id.btn_fab_capture_photo, "field 'btnFabCapturePhoto' and method 'onBtnFabCapturePhoto'");
        target.btnFabCapturePhoto = finder.castView(view, R.id.btn_fab_capture_photo, "field 'btnFabCapturePhoto'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onBtnFabCapturePhoto();
            }
        });

        view = finder.findRequiredView(source, R.id.btn_fab_search, "field 'btnFabSearch' and method 'onBtnFabSearch'");
        target.btnFabSearch = finder.castView(view, R.id.btn_fab_search, "field 'btnFabSearch'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onBtnFabSearch();
            }
        });

        view = finder.findRequiredView(source, R.id.btn_fab_pick_media, "field 'btnFabPickMedia' and method 'onBtnFabPickMedia'");
        target.btnFabPickMedia = finder.castView(view, R.id.btn_fab_pick_media, "field 'btnFabPickMedia'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onBtnFabPickMedia();
            }
        });

        view = finder.findRequiredView(source, R.id.btn_fab_delete_media, "field 'btnFabDeleteMedia' and method 'onBtnFabDeleteMedia'");
        target.btnFabDeleteMedia = finder.castView(view, R.id.btn_fab_delete_media, "field 'btnFabDeleteMedia'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onBtnFabDeleteMedia();
            }
        });
    }

    /**
     * Only the field references are cleared here. The click listeners stay attached to the views
     * and still hold the target.
     */
    @Override
    public void unbind(T target) {
        target.btnFabToggleToolbelt = null;
        target.btnFabCapturePhoto = null;
        target.btnFabSearch = null;
        target.btnFabPickMedia = null;
        target.btnFabDeleteMedia = null;
    }
}
