/*
 * Base for the app's screens that carries one legend model and the Messenger reply state from
 * screen to screen. On creation the state comes from the saved-instance bundle when present,
 * otherwise from the launching intent, and onSaveInstanceState writes it back under the same keys.
 * startNextActivity forwards all three values as extras. In the reply flow each next screen is
 * started for a result, and a RESULT_OK coming back finishes this screen with the same data, so
 * the result travels back down the screen stack.
 */
package com.meltatia.legend.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.meltatia.androidbridge.models.SXLegendModel;

import timber.log.Timber;

public abstract class BaseActivity extends AppCompatActivity {
  protected static final String EXTRA_PROJECT_MODEL = "com.meltatia.legend.extras.PROJECT_MODEL";
  /**
   * These two keys are read straight from the launching intent, so they must match the extras the
   * launching app sets.
   */
  protected static final String EXTRA_IS_FB_REPLY_FLOW = "com.facebook.orca.extra.IS_REPLY";
  protected static final String EXTRA_FB_THREAD_TOKEN = "com.facebook.orca.extra.THREAD_TOKEN";
  protected static final int REQUEST_CODE_BACK_TO_FB_MESSENGER = 10;
  protected static final int REQUEST_CODE_SHARE_TO_MESSENGER = 1273;
  protected static final Interpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
  protected static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
  protected static final Interpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();

  protected boolean isFBMessengerReplyFlow;
  protected String replyTokenFBMessenger;
  protected SXLegendModel sxLegendModel;

  @Override public void setContentView(@LayoutRes int layoutResID) {
    super.setContentView(layoutResID);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A non-null bundle means the activity is being recreated; saved values then take precedence
    // over the original intent extras.
    if (savedInstanceState != null) {
      Timber.d("Load saved app data");

      sxLegendModel = savedInstanceState.getParcelable(EXTRA_PROJECT_MODEL);
      replyTokenFBMessenger = savedInstanceState.getString(EXTRA_FB_THREAD_TOKEN);
      isFBMessengerReplyFlow = savedInstanceState.getBoolean(EXTRA_IS_FB_REPLY_FLOW);
    } else {
      Intent intent = getIntent();
      sxLegendModel = intent.getParcelableExtra(EXTRA_PROJECT_MODEL);
      // Defaults to false when the extra is absent; the token below may then be null.
      isFBMessengerReplyFlow = intent.getBooleanExtra(EXTRA_IS_FB_REPLY_FLOW, false);
      replyTokenFBMessenger = intent.getStringExtra(EXTRA_FB_THREAD_TOKEN);
    }

    // Guarantees subclasses a non-null model even when the screen was launched without the extra.
    if (sxLegendModel == null) {
      sxLegendModel = new SXLegendModel();
    }
  }

  @Override protected void onResume() {
    super.onResume();
  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    outState.putParcelable(EXTRA_PROJECT_MODEL, sxLegendModel);
    outState.putBoolean(EXTRA_IS_FB_REPLY_FLOW, isFBMessengerReplyFlow);
    outState.putString(EXTRA_FB_THREAD_TOKEN, replyTokenFBMessenger);

    super.onSaveInstanceState(outState);
  }

  /**
   * The intent is started from the given activity, but the extras always come from this instance's
   * fields.
   */
  public void startNextActivity(Activity activity, Class<?> nextActivityClass) {
    Intent intent = new Intent(activity, nextActivityClass);
    intent.putExtra(EXTRA_PROJECT_MODEL, sxLegendModel);
    intent.putExtra(EXTRA_IS_FB_REPLY_FLOW, isFBMessengerReplyFlow);
    intent.putExtra(EXTRA_FB_THREAD_TOKEN, replyTokenFBMessenger);

    // In the reply flow the result chain has to stay intact so the final RESULT_OK can reach the
    // screen Messenger launched.
    if (isFBMessengerReplyFlow) {
      activity.startActivityForResult(intent, REQUEST_CODE_BACK_TO_FB_MESSENGER);
    } else {
      activity.startActivity(intent);
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only results for this request code are handled; any other result is ignored here.
    if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_BACK_TO_FB_MESSENGER) {
      Timber.d("onActivityResult called with REQUEST_CODE_BACK_TO_FB_MESSENGER");

      // Passes the incoming data unchanged so it reaches this screen's own caller.
      setResult(Activity.RESULT_OK, data);
      finish();
      // Disables the exit animation so unwinding several screens in a row shows no transition for
      // each one.
      overridePendingTransition(0, 0);
    }
  }
}
