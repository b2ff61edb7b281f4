package com.meltatia.legend.views;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Fills the annotated fields of ToolbeltLayout and attaches the click handlers when
 * ButterKnife.bind runs in onFinishInflate.
 */
public class ToolbeltLayout$$ViewBinder<T extends ToolbeltLayout> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        ToolbeltLayout view = target;

        // findRequiredView throws if the id is not found. The description string is used to name
        // the field and method in that error.
        View view2 = (View) finder.findRequiredView(source, 2131624070, "field 'btnFabToggleToolbelt' and method 'onBtnFabToggleToolbelt'");
        view.btnFabToggleToolbelt = (ImageButton) finder.castView(view2, 2131624070, "field 'btnFabToggleToolbelt'");
        // DebouncingOnClickListener drops a repeated click that arrives before the previous one
        // has been handled, so a quick double tap runs the handler once.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onBtnFabToggleToolbelt();
            }
        });

        view2 = (View) finder.findRequiredView(source, 2131624067, "field 'btnFabCapturePhoto' and method 'onBtnFabCapturePhoto'");
        view.btnFabCapturePhoto = (ImageButton) finder.castView(view2, 2131624067, "field 'btnFabCapturePhoto'");
        view2.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onBtnFabCapturePhoto();
            }
        });

        // The search button calls onBtnFabCaptureVideo, which forwards to onSearchAction.
        view2 = (View) finder.findRequiredView(source, 2131624068, "field 'btnFabSearch' and method 'onBtnFabCaptureVideo'");
        view.btnFabSearch = (ImageButton) finder.castView(view2, 2131624068, "field 'btnFabSearch'");
        view2.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onBtnFabCaptureVideo();
            }
        });

        view2 = (View) finder.findRequiredView(source, 2131624066, "field 'btnFabPickMedia' and method 'onBtnFabPickMedia'");
        view.btnFabPickMedia = (ImageButton) finder.castView(view2, 2131624066, "field 'btnFabPickMedia'");
        view2.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onBtnFabPickMedia();
            }
        });

        view2 = (View) finder.findRequiredView(source, 2131624069, "field 'btnFabDeleteMedia' and method 'onBtnFabDeleteMedia'");
        view.btnFabDeleteMedia = (ImageButton) finder.castView(view2, 2131624069, "field 'btnFabDeleteMedia'");
        view2.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onBtnFabDeleteMedia();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.btnFabToggleToolbelt = null;
        target.btnFabCapturePhoto = null;
        target.btnFabSearch = null;
        target.btnFabPickMedia = null;
        target.btnFabDeleteMedia = null;
    }
}
