/*
 * Shows a project preview on a TextureView and sizes itself to the project's aspect ratio. start()
 * records the project, start time and ratio, shows progress and waits for installation;
 * onSXDataInstalled then adds a new TextureView, and when its surface becomes available an
 * SXRenderThread is created and started on it. The render thread reports back through the Listener
 * methods, each of which posts its view work with post(); readyToDraw begins a Choreographer loop
 * in doFrame that forwards every frame time to the thread's handler until paused. Removing the
 * TextureView leads to onSurfaceTextureDestroyed, which shuts down and joins the render thread and
 * clears the debug texts.
 */
package com.meltatia.androidbridge.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.androidbridge.SXAndroidBridge.InstallationCallback;
import com.meltatia.androidbridge.models.SXProjectModel;
import com.meltatia.androidbridge.rendering.SXRenderThread;
import com.meltatia.androidbridge.rendering.SXRenderThread.Listener;
import com.meltatia.androidbridge.rendering.SXRenderThread.RenderHandler;

import timber.log.Timber;

public class SXPreviewLayout extends FrameLayout implements TextureView.SurfaceTextureListener, Choreographer.FrameCallback, Listener, InstallationCallback {

    /**
     * Width divided by height, used by onMeasure; start() overwrites it from the project, e.g.
     * 16:9 gives about 1.778.
     */
    private double ratio = 1;
    /**
     * Start time handed to each newly created render thread, so a seek made before the surface
     * exists still takes effect.
     */
    private double seekTime = 0;
    private SXProjectModel sxProjectModel;
    /**
     * Kept so the start overloads without an id reuse the last one given.
     */
    private int previewID = 0;

    /**
     * Player statuses. Should be read-only.
     */
    boolean isPaused = false;

    Callback callback;

    TextView debugFpsCounterView;
    private TextView debugStateTextView;
    private Animation progressViewAnimation;
    private View playView;
    private View progressView;
    private SXRenderThread sxRenderThread;
    private View errorView;
    /**
     * Null until the first installation callback; each setUpTextureView call replaces it.
     */
    TextureView textureView;

    public SXPreviewLayout(Context context) {
        super(context);
    }

    public SXPreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SXPreviewLayout(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SXPreviewLayout(Context context, AttributeSet attrs,
                           int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns true only if the TextureView was a child and was removed; removal destroys its
     * surface, which ends the render thread through onSurfaceTextureDestroyed.
     */
    final boolean destroySurface() {

        boolean result = false;

        // Clean up surface if present
        if (isTextureViewAttached()) {
            removeView(textureView);
            result = true;
            Timber.d("Stop scene, remove TextureView");
        }

        return result;
    }

    /**
     * Shutdown is sent before the SurfaceTexture is released, then join blocks the calling thread
     * until the render thread exits; with no handler the thread is neither signalled nor joined,
     * but the reference is still cleared.
     */
    private void finishRenderThread(SurfaceTexture surface) {

        // We are about to finish, tell the thread to shutdown
        RenderHandler handler = sxRenderThread.getHandler();

        if (handler != null) {
            Timber.d("Send shutdown signal to render thread");
            handler.sendShutdown();

            surface.release();

            Timber.d("Wait for render thread to stop");
            try {
                sxRenderThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Timber.d("Render thread stopped");
        }

        sxRenderThread = null;

        // Remove any pending post
        Choreographer.getInstance().removeFrameCallback(this);
    }

    /**
     * The result, e.g. 60.0 on a 60 Hz screen, is passed to the render thread when it is created.
     */
    public static double getDisplayRefreshRate(Context c) {

        WindowManager wm = (WindowManager) c
                .getSystemService(Context.WINDOW_SERVICE);

        double refreshRate = wm.getDefaultDisplay().getRefreshRate();
        Timber.d("Device screen refresh rate is " + refreshRate + " fps");
        return refreshRate;
    }

    final void hideError() {

        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    private void hidePlayAction() {

        if (playView != null) {
            playView.setVisibility(View.GONE);
        }
    }

    final void hideProgress() {

        if (progressView != null) {
            progressView.clearAnimation();
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Requires start() to have set sxProjectModel. Pause is applied after start so a preview
     * paused before its surface existed begins paused.
     */
    private void initRenderThread(SurfaceTexture surface, int width, int height) {

        sxRenderThread = SXRenderThread.newInstance(
                sxProjectModel.toJson(),
                getDisplayRefreshRate(getContext()),
                seekTime,
                surface,
                width,
                height);

        sxRenderThread.setListener(this);
        sxRenderThread.start();

        // Apply pause if necessary
        if (isPaused) {
            sxRenderThread.pause();
        }
    }

    /**
     * indexOfChild gives -1 both when textureView is null and when it was already removed.
     */
    private boolean isTextureViewAttached() {
        return indexOfChild(textureView) >= 0;
    }

    final void setStateText(String text) {

        if (debugStateTextView != null) {
            debugStateTextView.setText(text);
        }
    }

    /**
     * Added last, so it draws above the TextureView, which sits at index 0.
     */
    private void setUpFPSCounter() {

        debugFpsCounterView = new TextView(getContext());
        debugFpsCounterView.setBackgroundColor(getResources().getColor(
                android.R.color.darker_gray));

        addView(debugFpsCounterView, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END));
    }

    private void setUpStateTextView() {

        debugStateTextView = new TextView(getContext());
        debugStateTextView.setBackgroundColor(getResources().getColor(
                android.R.color.darker_gray));

        addView(debugStateTextView, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.START));
    }

    /**
     * Removing any previous TextureView first shuts down its render thread before a new one can
     * start; index 0 keeps the new view behind the progress, play, error and debug views.
     */
    private void setUpTextureView() {

        destroySurface();

        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);

        addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    final void showError() {

        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    private void showPlayAction() {

        if (playView != null) {
            playView.setVisibility(View.VISIBLE);
        }
    }

    private void showProgress() {

        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);

            if (progressViewAnimation != null) {
                progressView.startAnimation(progressViewAnimation);
            }
        }
    }

    /**
     * Reposts itself each frame only while not paused, so pause() ends the loop after the current
     * frame; a missing handler also ends it.
     */
    @Override
    public void doFrame(long frameTimeNanos) {

        if (sxRenderThread == null) {
            return;
        }

        // Reschedule unless we're paused
        RenderHandler handler = sxRenderThread.getHandler();

        if (handler != null) {
            if (!isPaused) {
                Choreographer.getInstance().postFrameCallback(this);
            }

            handler.sendDoFrame(frameTimeNanos);
        }
    }

    @Override
    public void fpsUpdate(int fps, int drop) {

        // For example fps 58 and drop 2 give "58fps-2drop".
        final String message = String.format("%1$dfps-%2$ddrop", fps, drop);

        post(new Runnable() {
            @Override
            public void run() {
                // Update FPS counter TextView
                if (debugFpsCounterView != null) {
                    debugFpsCounterView.setText(message);
                }
            }
        });
    }

    public boolean isPaused() {
        return isPaused;
    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
        // Clearing the callback here means a first frame rendered after detachment reaches no
        // listener.
        callback = null;
    }

    @Override
    public void onError(String message) {

        Timber.d("Error callback");

        // Removing the TextureView here also tears down the failed render thread.
        post(new Runnable() {
            @Override
            public void run() {
                showError();
                hideProgress();
                destroySurface();
            }
        });
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // These children come from the inflated layout by platform ids and may be absent, which is
        // why every show/hide method checks for null.
        progressView = findViewById(android.R.id.progress);
        playView = findViewById(android.R.id.button1);
        errorView = findViewById(android.R.id.message);
    }

    @Override
    public void onFirstFrame() {

        Timber.d("First frame callback");

        post(new Runnable() {
            @Override
            public void run() {

                if (callback != null) {
                    // The bitmap is copied from the TextureView at its current size.
                    callback.onPreviewDrawFirstFrame(textureView.getBitmap());
                }

                hideProgress();
                hideError();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // An unspecified side takes the other side's size through the ratio, and its mode.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / ratio),
                            MeasureSpec.getMode(widthMeasureSpec)));
        } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(heightMeasureSpec) * ratio),
                            MeasureSpec.getMode(heightMeasureSpec)),
                    heightMeasureSpec);
        } else {

            // Example with ratio 16/9: 1000x800 gives optimalHeight 562, which fits, so 1000x562;
            // 1000x500 gives 562 > 500, so width becomes 888 and the result is 888x500.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int optimalHeight = (int) (width * (1.0 / ratio));

            if (optimalHeight > height) {
                width = (int) (height * ratio);
            } else {
                height = optimalHeight;
            }

            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void onSXDataInstalled() {
        // Registered through notifyWhenInstalled in start(); the render thread is only created
        // once this new view's surface is available.
        setUpTextureView();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                          int height) {

        Timber.d("onSurfaceTextureAvailable called");
        showProgress();
        initRenderThread(surface, width, height);
        Timber.d("%s used", sxRenderThread.getEglVersion());
        Timber.d("onSurfaceTextureAvailable complete");
    }

    /**
     * Returning false leaves releasing the SurfaceTexture to this class, which finishRenderThread
     * does right after signalling shutdown.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

        finishRenderThread(surface);
        resetStatsViews();

        Timber.d("onSurfaceTextureDestroyed complete");
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * The flag is set even with no render thread yet, so initRenderThread applies it later and
     * doFrame stops reposting.
     */
    public void pause() {

        if (!isPaused) {
            isPaused = true;
            showPlayAction();

            if (sxRenderThread != null) {
                sxRenderThread.pause();
            }
            Timber.d("Paused");
            setStateText("Paused");
        }
    }

    /**
     * Without a render thread only the flag and play view change; readyToDraw starts the frame
     * loop once a thread exists.
     */
    public void play() {

        if (isPaused) {
            isPaused = false;
            hidePlayAction();

            if (sxRenderThread != null) {
                sxRenderThread.play();
                Timber.d("Play & re-hooking choreographer");
                setStateText("Playing");

                // Restart scheduled callback, replacing one still pending from before the pause
                Choreographer.getInstance().removeFrameCallback(this);
                Choreographer.getInstance().postFrameCallback(this);
            }
        }
    }

    @Override
    public void readyToDraw() {

        Timber.d("Ready to draw callback");
        post(new Runnable() {
            @Override
            public void run() {

                // The frame callback is posted even when paused; doFrame then sends one frame and
                // does not repost.
                setStateText(isPaused ? "Paused" : "Playing");
                Timber.d("Start choreographer frame callback");
                Choreographer.getInstance().postFrameCallback(
                        SXPreviewLayout.this);
            }
        });
    }

    public void resetStatsViews() {

        if (debugStateTextView != null) {
            debugStateTextView.setText(null);
        }

        if (debugFpsCounterView != null) {
            debugFpsCounterView.setText(null);
        }
    }

    /**
     * Stored as well, so a render thread created later starts from this time.
     */
    public void seek(double time) {

        seekTime = time;

        if (sxRenderThread != null) {
            sxRenderThread.seek(time);
            Timber.d("Seek to %s", time);
        }
    }

    /**
     * @param callback A callback that will be triggered when the first frame was rendered.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
        // Remeasures so onMeasure applies the new ratio.
        requestLayout();
    }

    /**
     * Values of zero or below leave the previous animation in place; an unknown resource id makes
     * loadAnimation throw.
     */
    public void setProgressAnimation(int animation) {

        if (animation > 0) {
            progressViewAnimation = AnimationUtils.loadAnimation(getContext(),
                    animation);
        }
    }

    public void showDebugViews(boolean shouldShow) {

        // Removing first keeps repeated calls from stacking duplicate debug views, and recreating
        // them clears their texts.
        removeView(debugFpsCounterView);
        removeView(debugStateTextView);

        if (shouldShow) {
            setUpFPSCounter();
            setUpStateTextView();
        }
    }

    /**
     * Ratio comes from the project's numeric pair, e.g. {16, 9} gives about 1.778; layout is not
     * requested here, update(…, true) does that.
     */
    public void start(int previewID, SXProjectModel sxProjectModel, double timecode) {

        Timber.d("Scene start called.");
        SXAndroidBridge.checkInitialization();

        this.previewID = previewID;
        this.sxProjectModel = sxProjectModel;
        this.seekTime = timecode;

        double[] ratioArray = sxProjectModel.getRatioAsNumeric();
        ratio = ratioArray[0] / ratioArray[1];

        showProgress();
        hideError();

        // TextureView creation is deferred until the bridge reports installation.
        SXAndroidBridge.notifyWhenInstalled(this);
    }

    /**
     * Reuses the last preview id and seek time, so a restart resumes where the last seek left off.
     */
    public void start(SXProjectModel sxProjectModel) {
        start(previewID, sxProjectModel, seekTime);
    }

    public void start(SXProjectModel sxProjectModel, double timecode) {
        start(previewID, sxProjectModel, timecode);
    }

    /**
     * Removing the TextureView ends the render thread; the paused flag is kept for the next start.
     */
    public void stop() {

        hideProgress();
        destroySurface();
    }

    public void togglePause() {

        if (isPaused) {
            play();
        } else {
            pause();
        }
    }

    public void update(SXProjectModel sxProjectModel) {
        update(sxProjectModel, false);
    }

    /**
     * Always restarts the project at time 0 and leaves it playing, regardless of the previous
     * pause state.
     */
    public void update(SXProjectModel sxProjectModel, boolean shouldRelayout) {
        start(sxProjectModel, 0);
        play();
        if (shouldRelayout) {
            requestLayout();
        }
    }

    /**
     * Implemented by the owner of the view and invoked on the view's thread after the first frame.
     */
    public interface Callback {
        /**
         * Called when the first frame of the preview was rendered.
         *
         * @param previewBitmap A Bitmap object containing the first frame of the preview.
         */
        void onPreviewDrawFirstFrame(Bitmap previewBitmap);
    }
}
