/*
 * A row of three share buttons that slide in and out and pass clicks on to an
 * OnShareActionListener. After inflation, ButterKnife.bind fills the button fields and click
 * handlers, and a one-shot pre-draw listener plays the intro slide-in once the layout has a
 * height. The Messenger button calls the listener directly. The other two open a popup whose items
 * map to the listener's mp4 and gif actions, and the first item is tinted yellow while mp4 is not
 * purchased. The show, hide and popup paths all read the shared state in controlsShowed,
 * fbMessengerOnlyMode and mp4Purchased.
 */
package com.meltatia.legend.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.meltatia.legend.R;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.internal.DebouncingOnClickListener;

public class ShareControlsLayout extends LinearLayout {

    /**
     * Each button's slide takes 400 ms; with the 100 ms stagger between buttons, a full show or
     * hide lasts 600 ms after its start delay.
     */
    private static final long ANIM_DURATION = 400L;
    /**
     * Overshoot makes sliding-in buttons pass their rest position and settle back; accelerate is
     * used for sliding out.
     */
    private static final Interpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();
    private static final Interpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();

    @Bind(R.id.button_share_messenger)
    ImageButton btnShareMessenger;
    @Bind(R.id.button_share)
    ImageButton btnShare;
    @Bind(R.id.button_save_local_file)
    ImageButton btnSaveToFile;
    OnShareActionListener onShareActionListener;
    /**
     * Starts true, so the first pre-draw plays the intro; the public showControls and hideControls
     * act only when this differs from the state they ask for.
     */
    boolean controlsShowed = true;
    /**
     * While false, every popup opened gets its first item restyled with the premium suffix and
     * colour.
     */
    private boolean mp4Purchased;
    private boolean fbMessengerOnlyMode;
    /**
     * Built lazily by getYellowColorSpan and then reused for every popup.
     */
    private ForegroundColorSpan yellowColorSpan;

    public ShareControlsLayout(Context context) {
        super(context);
    }

    public ShareControlsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareControlsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShareControlsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding fills the button fields that showControls reads; the intro itself waits until
        // the first pre-draw.
        ButterKnife.bind(this);
        setUpIntroAnimation();
    }

    @OnClick(R.id.button_share_messenger)
    public void fbMessengerShare(View view) {
        // Messenger sharing opens no popup, and the click is ignored when no listener is set.
        if (onShareActionListener != null) onShareActionListener.onFbMessengerShareAction();
    }

    @OnClick(R.id.button_share)
    public void generalShare(View view) {
        // The share and save buttons differ only in the menu resource they show; both popups
        // dispatch through the same item listener.
        showPopupExportMenu(view, R.menu.popup_share);
    }

    @OnClick(R.id.button_save_local_file)
    public void saveToFile(View view) {
        showPopupExportMenu(view, R.menu.popup_save);
    }

    private void showPopupExportMenu(View view, int menuId) {
        PopupMenu popup = new PopupMenu(getContext(), view);
        popup.inflate(menuId);
        // The restyling happens for each popup, because each new PopupMenu inflates fresh item
        // titles.
        if (!mp4Purchased) applyMp4PurchaseUI(popup);
        popup.setOnMenuItemClickListener(getPopupMenuListener());
        popup.show();
    }

    private void applyMp4PurchaseUI(PopupMenu popup) {
        // Get resources
        MenuItem item = popup.getMenu().getItem(0);
        Resources res = getResources();
        // Modify item title
        String title = item.getTitle() + res.getString(R.string.str_in_popup_menu);
        // Only the menu's first item is changed: the suffix string is appended to its title, and
        // the span covers the whole result, from 0 to its length.
        SpannableString styledText = new SpannableString(title);
        styledText.setSpan(getYellowColorSpan(res), 0, styledText.length(), 0);
        item.setTitle(styledText);
    }

    private PopupMenu.OnMenuItemClickListener getPopupMenuListener() {
        return new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Without a listener the click returns false, so the item is left unhandled;
                // otherwise every item, including an id that matches no case, is reported as
                // handled.
                if (onShareActionListener == null) return false;
                switch (item.getItemId()) {
                    case R.id.action_save_as_mp4:
                        onShareActionListener.onSaveAsMp4Action();
                        break;
                    case R.id.action_share_as_mp4:
                        onShareActionListener.onShareAsMp4Action();
                        break;
                    case R.id.action_save_as_gif:
                        onShareActionListener.onSaveAsGifAction();
                        break;
                    case R.id.action_share_as_gif:
                        onShareActionListener.onShareAsGifAction();
                        break;
                }
                return true;
            }
        };
    }

    private void setUpIntroAnimation() {
        // Intro controls animation
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing itself first makes this run on a single pre-draw; by then the layout
                // has been measured, so getHeight, which sets the slide distance, is known.
                getViewTreeObserver().removeOnPreDrawListener(this);
                // The 500 ms delay holds the intro back; if hideControls ran before this pre-draw,
                // controlsShowed is false and no intro plays.
                if (controlsShowed) showControls(true, true, 500);
                // Returning true lets this frame draw.
                return true;
            }
        });
    }

    // Controls animation methods

    public void showControls(boolean animated) {
        // The flag changes only when the state actually changes, so repeated calls asking for the
        // state already reached do nothing.
        if (!controlsShowed) {
            showControls(true, animated, 0);
            controlsShowed = true;
        }
    }

    public void hideControls(boolean animated) {
        if (controlsShowed) {
            showControls(false, animated, 0);
            controlsShowed = false;
        }
    }

    final void showControls(final boolean shown, boolean animated, int delay) {
        // The slide distance is two and a half times the layout height; for example, a 48 px tall
        // row gives 120 px. A height of 0 gives 0, which turns off the animated path.
        int h = (int) (getHeight() * 2.5);
        // The buttons are disabled at the start of a hide, so they take no clicks while sliding
        // out.
        btnShareMessenger.setEnabled(shown);
        btnShare.setEnabled(shown);
        btnSaveToFile.setEnabled(shown);
        // With animated false, or with zero height as before the first layout, the visibility
        // switches at once.
        if (animated && h > 0) {

            int translationY = shown ? 0 : h;
            Interpolator interpolator = shown ? OVERSHOOT_INTERPOLATOR : ACCELERATE_INTERPOLATOR;

            // SHARE MESSENGER BUTTON ANIMATION
            allViewVisible();
            // allViewVisible runs first even for a hide, so the buttons are on screen while they
            // move. Each button is then placed at its start position, h for a show or 0 for a
            // hide, so every slide covers the full distance.
            btnShareMessenger.setTranslationY(shown ? h : 0);
            btnShareMessenger.animate().translationY(translationY).setInterpolator(interpolator)
                    .setStartDelay(delay).setDuration(ANIM_DURATION).start();

            // SHARE BUTTON ANIMATION
            btnShare.setTranslationY(shown ? h : 0);
            // The start delays are delay, delay plus 100 and delay plus 200 ms, so the buttons
            // move one after another; for the intro that is 500, 600 and 700 ms.
            btnShare.animate().translationY(translationY).setInterpolator(interpolator)
                    .setStartDelay(delay + 100).setDuration(ANIM_DURATION).start();

            // SAVE TO FILE BUTTON ANIMATION
            btnSaveToFile.setTranslationY(shown ? h : 0);
            // Only this last button, which finishes last, gets a listener, so all three buttons
            // are hidden together when its slide-out ends.
            btnSaveToFile.animate().translationY(translationY).setInterpolator(interpolator)
                    .setStartDelay(delay + 200).setDuration(ANIM_DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        // A slide-out cut short by showing again leaves the buttons shown.
                        private boolean canceled;

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            canceled = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The listener also runs after a show, and the check on shown keeps a
                            // completed slide-in from hiding the buttons.
                            if (!shown && !canceled) allViewInvisible();
                        }
                    }).start();

        } else {
            // Without animation, the translation reset and the visibility change happen
            // immediately.
            if (shown) {
                allViewVisible();
            } else {
                allViewInvisible();
            }
        }
    }

    /**
     * In Messenger-only mode, the share and save buttons stay GONE.
     */
    private void allViewVisible() {
        // The translations are reset so that buttons shown without animation sit in place, even
        // after an earlier slide-out left them at h.
        btnSaveToFile.setTranslationY(0);
        btnShare.setTranslationY(0);
        btnShareMessenger.setTranslationY(0);
        btnSaveToFile.setVisibility(fbMessengerOnlyMode ? GONE : VISIBLE);
        btnShare.setVisibility(fbMessengerOnlyMode ? GONE : VISIBLE);
        btnShareMessenger.setVisibility(VISIBLE);
    }

    final void allViewInvisible() {
        // INVISIBLE keeps each button's space in the row, so the row keeps its size while the
        // buttons are hidden.
        btnSaveToFile.setVisibility(fbMessengerOnlyMode ? GONE : INVISIBLE);
        btnShare.setVisibility(fbMessengerOnlyMode ? GONE : INVISIBLE);
        btnShareMessenger.setVisibility(INVISIBLE);
    }

    /**
     * GONE removes the two buttons from the layout; showing and hiding the controls keeps them so.
     */
    public void setFbMessengerOnlyMode() {
        // Hides the buttons at once; the flag then makes allViewVisible and allViewInvisible keep
        // them GONE on every later show or hide.
        fbMessengerOnlyMode = true;
        btnShare.setVisibility(GONE);
        btnSaveToFile.setVisibility(GONE);
    }

    public void setOnShareActionListener(OnShareActionListener onShareActionListener) {
        this.onShareActionListener = onShareActionListener;
    }

    public void setMp4Purchased(boolean mp4Purchased) {
        // Read when a popup opens, so a change affects the next popup, not one already shown.
        this.mp4Purchased = mp4Purchased;
    }

    public ForegroundColorSpan getYellowColorSpan(Resources res) {
        if (yellowColorSpan == null) {
            // The colour is looked up from the Resources passed on the first call only; later
            // calls return the cached span whatever res they pass.
            int yColor = res.getColor(R.color.yellowPremium);
            yellowColorSpan = new ForegroundColorSpan(yColor);
        }
        return yellowColorSpan;
    }

    /**
     * One callback per export action; the popup calls the four mp4 and gif callbacks only while a
     * listener is set.
     */
    public interface OnShareActionListener {
        void onFbMessengerShareAction();

        void onShareAsMp4Action();

        void onSaveAsMp4Action();

        void onShareAsGifAction();

        void onSaveAsGifAction();
    }

    // Binary name ShareControlsLayout$$ViewBinder, the name ButterKnife looks up
    public static class $ViewBinder<T extends ShareControlsLayout> implements ButterKnife.ViewBinder<T> {
        @Override
        public void bind(ButterKnife.Finder finder, final T target, Object source) {
            View view;
            // findRequiredView fails with the given description if the id is missing from the
            // layout. Each field is filled first, and then its view gets a click listener that
            // calls the matching method.
            view = finder.findRequiredView(source, R.id.button_share, "field 'btnShare' and method 'generalShare'");
            target.btnShare = finder.castView(view, R.id.button_share, "field 'btnShare'");
            // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap opens one
            // popup, not two.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.generalShare(v);
                }
            });
            view = finder.findRequiredView(source, R.id.button_share_messenger,
                    "field 'btnShareMessenger' and method 'fbMessengerShare'");
            target.btnShareMessenger = finder.castView(view, R.id.button_share_messenger, "field 'btnShareMessenger'");
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.fbMessengerShare(v);
                }
            });
            view = finder.findRequiredView(source, R.id.button_save_local_file,
                    "field 'btnSaveToFile' and method 'saveToFile'");
            target.btnSaveToFile = finder.castView(view, R.id.button_save_local_file, "field 'btnSaveToFile'");
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.saveToFile(v);
                }
            });
        }

        @Override
        public void unbind(T target) {
            // Unbinding clears only the three fields; the click listeners set on the views stay in
            // place.
            target.btnShare = null;
            target.btnShareMessenger = null;
            target.btnSaveToFile = null;
        }
    }
}
