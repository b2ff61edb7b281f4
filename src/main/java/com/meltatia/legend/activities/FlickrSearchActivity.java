/*
 * Screen where the user types a keyword, searches Flickr and picks one photo from a three-column
 * grid; the chosen photo's URL is returned to the caller as the result intent's data. A search
 * starts from the keyboard's search action, and its outcome arrives later as Otto events on
 * FlickrClientBus. The activity receives those events only while resumed, because it registers in
 * onResume and unregisters in onPause. A success replaces the adapter's list and a failure shows a
 * toast; both stop the spinner. Cancel returns RESULT_CANCELED.
 */
package com.meltatia.legend.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.meltatia.legend.R;
import com.meltatia.legend.adapters.FlickrPhotoAdapter;
import com.meltatia.legend.clients.FlickrClient;
import com.meltatia.legend.events.FlickrClientBus;
import com.meltatia.legend.events.FlickrClientBus.FlickrFailureEvent;
import com.meltatia.legend.events.FlickrClientBus.FlickrSuccessEvent;
import com.meltatia.legend.models.FlickrPhotoModel;
import com.meltatia.legend.services.ExportService;

import timber.log.Timber;

import java.util.List;

public class FlickrSearchActivity extends AppCompatActivity
    implements FlickrPhotoAdapter.OnPhotoSelected {
  private static final int COLUMN_COUNT = 3;

  public static final int REQUEST_CODE = 348;
  public static final String EXTRA_IMAGE_SAVE_DIR_PATH
      = "com.meltatia.legend.extras.IMAGE_SAVE_DIR_PATH";
  public static final String EXTRA_IMAGE_SAVE_PATH
      = "com.meltatia.legend.extras.IMAGE_SAVE_PATH";

  /**
   * Filled by the generated binder during ButterKnife.bind in onCreate.
   */
  @Bind(R.id.lRoot) RelativeLayout lRoot;
  @Bind(R.id.rvFlickrPhotos) RecyclerView rvFlickrPhotos;
  @Bind(R.id.etSearch) EditText etSearch;
  @Bind(R.id.lSearchBoxContainer) LinearLayout lSearchBoxContainer;
  @Bind(R.id.btCancel) Button btCancel;
  @Bind(android.R.id.progress) View progressView;

  private Animation progressAnimation;
  private FlickrPhotoAdapter flickrPhotoAdapter;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_flickr_search);
    // Binding must follow setContentView so the ids resolve in the inflated layout.
    ButterKnife.bind(this);

    // Loaded once and reused by every showProgress call.
    progressAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_centered);

    setUpFlickrPhotosList();
    setUpSearchBox();
  }

  private void setUpFlickrPhotosList() {
    // vertical orientation, reversed layout
    GridLayoutManager layoutManager
        = new GridLayoutManager(this, COLUMN_COUNT, GridLayoutManager.VERTICAL, true);
    // With a reversed layout the first results sit at the bottom of the grid.
    rvFlickrPhotos.setLayoutManager(layoutManager);
    // Tells RecyclerView that its size does not depend on adapter contents, so data changes skip a
    // relayout of the list itself.
    rvFlickrPhotos.setHasFixedSize(true);

    flickrPhotoAdapter = new FlickrPhotoAdapter(this);
    // Taps on a photo come back to this activity's onPhotoSelected.
    flickrPhotoAdapter.setOnPhotoSelectedListener(this);
    rvFlickrPhotos.setAdapter(flickrPhotoAdapter);
  }

  private void setUpSearchBox() {
    etSearch.requestFocus();

    etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other editor actions are ignored; returning false leaves the action unconsumed, so
        // default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          performSearch(etSearch.getText().toString());
        }

        return false;
      }
    });
  }

  @OnClick(R.id.btCancel) public void cancel() {
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  @Override protected void onResume() {
    super.onResume();
    // While unregistered, this activity's handlers receive no search results, so a response
    // arriving while paused is not shown.
    FlickrClientBus.getInstance().register(this);
    Timber.d("ExportService running: %s", ExportService.isRunning);
  }

  @Override protected void onPause() {
    FlickrClientBus.getInstance().unregister(this);
    super.onPause();
  }

  final void performSearch(String searchKey) {
    // Stays visible until one of the two bus handlers below runs.
    showProgress();
    FlickrClient.getInstance().doFlickrSearch(searchKey, 1, 42);
  }

  @Subscribe public void flickrSuccess(FlickrSuccessEvent event) {
    hideProgress();
    // Assumes the response and its photos object are present; a null list leaves the grid showing
    // the previous results.
    List<FlickrPhotoModel> flickrPhotos = event.flickrPhotoSearchResponse.photos.photo;

    if (flickrPhotos != null) {
      Timber.d("Successfully get flickr photos list");
      updateFlickrData(flickrPhotos);
    }
  }

  @Subscribe public void flickrError(FlickrFailureEvent event) {
    hideProgress();
    Timber.e("Flickr client error: %s", event.error.getMessage());
    Toast.makeText(this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
  }

  private void updateFlickrData(List<FlickrPhotoModel> newFlickrPhotos) {
    flickrPhotoAdapter.setFlickrPhotos(newFlickrPhotos);
    // Full refresh; every visible cell is rebound.
    flickrPhotoAdapter.notifyDataSetChanged();
  }

  @Override public void onPhotoSelected(FlickrPhotoModel flickrPhotoModel) {
    String defaultPhotoUrl = flickrPhotoModel.getPhotoUrlDefaultSize();
    Timber.d("Photo selected, url: %s", defaultPhotoUrl);

    Intent intent = new Intent();
    // The caller reads the photo location from the result intent's getData.
    intent.setData(Uri.parse(defaultPhotoUrl));
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  private void showProgress() {
    // The null check skips the spinner when views are not bound.
    if (progressView != null) {
      progressView.setVisibility(View.VISIBLE);
      progressView.startAnimation(progressAnimation);
    }
  }

  private void hideProgress() {
    if (progressView != null) {
      progressView.clearAnimation();
      progressView.setVisibility(View.GONE);
    }
  }
}
