/*
 * A FrameLayout with a toggle button and four action buttons. When opened, the action buttons fan
 * out horizontally, two to each side; when closed, they collapse back to an invisible, centered
 * pose. Fields are bound in onFinishInflate, which also hides the action buttons, and button taps
 * are forwarded to an optional OnToolbeltActionListener. Opening and closing can each run with or
 * without animation and are tracked by isOpened, isOpening and isClosing. In the animated paths,
 * the final flags are set in the end callback of the capture-photo button's animation. A toggle
 * tap opens the belt, and once it is opening or open, the tap reports onStartAction instead;
 * closing is left to callers through closeToolbelt.
 */
package com.meltatia.legend.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.meltatia.legend.R;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class ToolbeltLayout extends FrameLayout {

    private static final Interpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();
    private static final Interpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    /**
     * Duration in milliseconds for the action-button slide and fade; the toggle's rotation uses
     * 200 ms instead.
     */
    private static final long ANIM_DURATION = 400;
    private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();

    @Bind(R.id.btn_fab_pick_media)
    ImageButton btnFabPickMedia;
    @Bind(R.id.btn_fab_capture_photo)
    ImageButton btnFabCapturePhoto;
    @Bind(R.id.btn_fab_search)
    ImageButton btnFabSearch;
    @Bind(R.id.btn_fab_toggle_toolbelt)
    ImageButton btnFabToggleToolbelt;
    @Bind(R.id.btn_fab_delete_media)
    ImageButton btnFabDeleteMedia;

    private OnToolbeltActionListener onToolbeltActionListener;

    /**
     * Field initializers run after super() in every constructor, so getResources() is available
     * here. Search and pick-media end at plus and minus this offset, delete and capture at 1.9
     * times it. For example, a 60px dimension puts delete at 114 and capture at -114.
     */
    private float translationValue = getResources().getDimension(R.dimen.wheel_translation);

    /**
     * isOpened stays true throughout a closing animation and only turns true at the end of an
     * opening animation. The open and close guards depend on both of these facts.
     */
    boolean isOpened;
    boolean isOpening;
    boolean isClosing;

    public ToolbeltLayout(Context context) {
        super(context);
        isOpened = false;
        isOpening = false;
        isClosing = false;
    }

    public ToolbeltLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        isOpened = false;
        isOpening = false;
        isClosing = false;
    }

    public ToolbeltLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        isOpened = false;
        isOpening = false;
        isClosing = false;
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21 onward.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ToolbeltLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        isOpened = false;
        isOpening = false;
        isClosing = false;
    }

    /**
     * Binding must come first, because resetFabsInitialState dereferences the bound buttons, and
     * the child views exist only once inflation has finished.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        resetFabsInitialState();
    }

    /**
     * Enabling a ViewGroup does not change its children, so each button is updated explicitly.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        btnFabToggleToolbelt.setEnabled(enabled);
        btnFabSearch.setEnabled(enabled);
        btnFabCapturePhoto.setEnabled(enabled);
        btnFabDeleteMedia.setEnabled(enabled);
        btnFabPickMedia.setEnabled(enabled);
    }

    /**
     * Defines the closed pose: invisible, fully transparent and untranslated. The toggle button is
     * left as it is.
     */
    final void resetFabsInitialState() {
        resetFab(btnFabCapturePhoto);
        resetFab(btnFabSearch);
        resetFab(btnFabDeleteMedia);
        resetFab(btnFabPickMedia);
    }

    private void resetFab(View view) {
        view.setVisibility(INVISIBLE);
        view.setAlpha(0f);
        view.setTranslationX(0f);
    }

    /**
     * Applies the same end state that the open animation reaches, for the non-animated path.
     */
    private void openFab(View view, float translationX) {
        view.setVisibility(VISIBLE);
        view.setAlpha(1f);
        view.setTranslationX(translationX);
    }

    /**
     * Traces of the condition: when idle and closed, it opens. While opening or open, it calls
     * onStartAction. While closing, it calls openToolbelt, but isOpened is still true at that
     * point, so that call does nothing and the tap has no effect.
     */
    @OnClick(R.id.btn_fab_toggle_toolbelt)
    public void onBtnFabToggleToolbelt() {
       if (!(isOpened || isOpening) || isClosing) {
           openToolbelt(true);
       } else if (onToolbeltActionListener != null) {
           onToolbeltActionListener.onStartAction();
       }
    }

    /**
     * The listener is optional, so each forwarding handler checks it for null first.
     */
    @OnClick(R.id.btn_fab_pick_media)
    public void onBtnFabPickMedia() {
        if (onToolbeltActionListener != null) {
            onToolbeltActionListener.onPickMediaAction();
        }
    }

    @OnClick(R.id.btn_fab_search)
    public void onBtnFabSearch() {
        if (onToolbeltActionListener != null) {
            onToolbeltActionListener.onSearchAction();
        }
    }

    @OnClick(R.id.btn_fab_capture_photo)
    public void onBtnFabCapturePhoto() {
        if (onToolbeltActionListener != null) {
            onToolbeltActionListener.onCapturePhotoAction();
        }
    }

    @OnClick(R.id.btn_fab_delete_media)
    public void onBtnFabDeleteMedia() {
        if (onToolbeltActionListener != null) {
            onToolbeltActionListener.onDeleteMediaAction();
        }
    }

    /**
     * This is a no-op while opening or when already open. The non-animated path sets isOpened
     * immediately and leaves isOpening false.
     */
    public void openToolbelt(boolean animate) {
        if (!isOpening && !isOpened) {
            if (animate) {
                performOpenAnimation();
            } else {
                isOpened = true;
                // The buttons end where performOpenAnimation leaves them.
                openFab(btnFabSearch, translationValue);
                openFab(btnFabDeleteMedia, translationValue * 1.9f);
                openFab(btnFabPickMedia, -translationValue);
                openFab(btnFabCapturePhoto, -translationValue * 1.9f);
            }
        }
    }

    /**
     * The toggle spins from -180 to 0 degrees over 200 ms and swaps to the done icon as the spin
     * starts. Each action button is made visible before its fade so the fade can be seen. All four
     * action-button animations share ANIM_DURATION, so the capture-photo end callback marks when
     * opening is complete.
     */
    private void performOpenAnimation() {
        isOpening = true;
        btnFabToggleToolbelt.setRotation(-180f);
        btnFabToggleToolbelt.animate().rotation(0f).setDuration(200).setInterpolator(DECCELERATE_INTERPOLATOR).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                btnFabToggleToolbelt.setImageResource(R.drawable.ic_action_done);
            }
        });
        btnFabSearch.setVisibility(VISIBLE);
        btnFabSearch.animate().alpha(1f).translationX(translationValue).setDuration(ANIM_DURATION).setInterpolator(new OvershootInterpolator());
        btnFabDeleteMedia.setVisibility(VISIBLE);
        btnFabDeleteMedia.animate().alpha(1f).translationX(translationValue * 1.9f).setDuration(ANIM_DURATION).setInterpolator(OVERSHOOT_INTERPOLATOR);
        btnFabPickMedia.setVisibility(VISIBLE);
        btnFabPickMedia.animate().alpha(1f).translationX(-translationValue).setDuration(ANIM_DURATION).setInterpolator(OVERSHOOT_INTERPOLATOR);
        btnFabCapturePhoto.setVisibility(VISIBLE);
        btnFabCapturePhoto.animate().alpha(1f).translationX(-translationValue * 1.9f).setDuration(ANIM_DURATION).setInterpolator(new OvershootInterpolator()).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isOpened = true;
                        isOpening = false;
                    }
                });
    }

    /**
     * Requires the belt to be fully open, so a close request during an opening animation is
     * ignored, because isOpened is still false then.
     */
    public void closeToolbelt(boolean animate) {
        if (!isClosing && isOpened) {
            if (animate) {
                performCloseAnimation();
            } else {
                isOpened = false;
                resetFabsInitialState();
            }
        }
    }

    /**
     * The action buttons fade and slide back to 0 but stay VISIBLE until the capture-photo end
     * callback hides them through resetFabsInitialState. isOpened is cleared only in that
     * callback, so the toggle cannot reopen the belt mid-close.
     */
    private void performCloseAnimation() {
        isClosing = true;
        btnFabToggleToolbelt.setRotation(180f);
        // A linear spin from 180 to 0 degrees. The icon switches back to the dots image when the
        // spin starts.
        btnFabToggleToolbelt.animate().rotation(0f).setDuration(200).setInterpolator(new LinearInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                btnFabToggleToolbelt.setImageResource(R.drawable.ic_dots_black);
            }
        });

        btnFabDeleteMedia.animate().alpha(0f).translationX(0f).setDuration(ANIM_DURATION).setInterpolator(OVERSHOOT_INTERPOLATOR);
        btnFabPickMedia.animate().alpha(0f).translationX(0f).setDuration(ANIM_DURATION).setInterpolator(OVERSHOOT_INTERPOLATOR);
        btnFabSearch.animate().alpha(0f).translationX(0f).setDuration(ANIM_DURATION).setInterpolator(OVERSHOOT_INTERPOLATOR);
        btnFabCapturePhoto.animate().alpha(0f).translationX(0f).setDuration(ANIM_DURATION).setInterpolator(OVERSHOOT_INTERPOLATOR).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        resetFabsInitialState();
                        isClosing = false;
                        isOpened = false;
                    }
                });
    }

    public boolean isOpened() {
        return isOpened;
    }

    public void setOnToolbeltActionListener(OnToolbeltActionListener onToolbeltActionListener) {
        this.onToolbeltActionListener = onToolbeltActionListener;
    }

    /**
     * onStartAction is fired by a toggle tap while the belt is opening or open; the other four
     * methods map one-to-one to the action buttons.
     */
    public interface OnToolbeltActionListener {
        void onPickMediaAction();
        void onCapturePhotoAction();
        void onSearchAction();
        void onDeleteMediaAction();
        void onStartAction();
    }
}
