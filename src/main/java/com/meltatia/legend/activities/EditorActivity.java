package com.meltatia.legend.activities;

import android.content.Intent;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.meltatia.legend.LegendConfig;
import com.meltatia.legend.R;
import com.meltatia.legend.utils.DownloadImageUtils;
import com.meltatia.legend.utils.FileUtils;
import com.meltatia.legend.views.ToolbeltLayout;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * The launcher: the legend's text, the media behind it, and the toolbelt that picks, captures,
 * searches or deletes the media and starts the share screen.
 */
public class EditorActivity extends BaseActivity implements ToolbeltLayout.OnToolbeltActionListener {
  static final int REQUEST_CODE_PICK_MEDIA = 1;
  static final int REQUEST_CODE_CAPTURE_PHOTO = 2;

  @Bind(R.id.etLegend) EditText etLegend;
  @Bind(R.id.ivMedia) ImageView ivMedia;
  @Bind(R.id.lToolbelt) ToolbeltLayout lToolbelt;

  private File capturedPhoto;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_editor);
    ButterKnife.bind(this);
    lToolbelt.setOnToolbeltActionListener(this);
    etLegend.setText(sxLegendModel.getLegendText());
    showMedia();
  }

  @Override public void onPickMediaAction() {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("*/*");
    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"});
    startActivityForResult(intent, REQUEST_CODE_PICK_MEDIA);
  }

  @Override public void onCapturePhotoAction() {
    capturedPhoto = newMediaFile(".jpg");
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.meltatia.legend.files", capturedPhoto));
    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    startActivityForResult(intent, REQUEST_CODE_CAPTURE_PHOTO);
  }

  @Override public void onSearchAction() {
    startActivityForResult(new Intent(this, FlickrSearchActivity.class), FlickrSearchActivity.REQUEST_CODE);
  }

  @Override public void onDeleteMediaAction() {
    sxLegendModel.setupLegendForText();
    sxLegendModel.setLegendText(etLegend.getText().toString());
    showMedia();
  }

  @Override public void onStartAction() {
    sxLegendModel.setLegendText(etLegend.getText().toString());
    startNextActivity(this, ShareActivity.class);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK_MEDIA) {
      importMedia(data.getData());
    } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CAPTURE_PHOTO) {
      setMedia(capturedPhoto.getPath(), false);
    } else if (resultCode == RESULT_OK && requestCode == FlickrSearchActivity.REQUEST_CODE) {
      DownloadImageUtils.downloadImageAndSave(this, data.getDataString(), LegendConfig.EXTERNAL_DIRECTORY_PATH,
          new DownloadImageUtils.Callback() {
            @Override public void onSuccess(File file) {
              setMedia(file.getPath(), false);
            }

            @Override public void onError(String errorMessage) {
              showError(errorMessage);
            }
          });
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  private File newMediaFile(String extension) {
    return new File(FileUtils.getDirectory(LegendConfig.EXTERNAL_DIRECTORY_PATH),
        "MEDIA_" + FileUtils.getDateStringForFileName() + extension);
  }

  /**
   * Copies the picked image or video into the app's folder, where the renderer reads it.
   */
  private void importMedia(Uri uri) {
    String type = getContentResolver().getType(uri);
    if (type == null) {
      type = URLConnection.guessContentTypeFromName(uri.getPath());
    }
    boolean video = type != null && type.startsWith("video");
    File file = newMediaFile(video ? ".mp4" : ".jpg");
    try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
      byte[] buffer = new byte[8192];
      int count;
      while ((count = in.read(buffer)) != -1) {
        out.write(buffer, 0, count);
      }
    } catch (IOException e) {
      showError(e.getMessage());
      return;
    }
    setMedia(file.getPath(), video);
  }

  private void showError(String errorMessage) {
    Timber.e("Could not get the media: %s", errorMessage);
    Toast.makeText(this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
  }

  /**
   * The typed text goes into the model first, so that the new media part carries it.
   */
  private void setMedia(String path, boolean video) {
    sxLegendModel.setLegendText(etLegend.getText().toString());
    if (video) {
      sxLegendModel.setupLegendForVideo(path);
    } else {
      sxLegendModel.setupLegendForImage(path);
    }
    showMedia();
  }

  private void showMedia() {
    String path = sxLegendModel.getMediaFilePath();
    if (path == null) {
      ivMedia.setImageDrawable(null);
      ivMedia.setVisibility(View.GONE);
    } else {
      if (sxLegendModel.getProjectContent().videoParts.get(0).isVideo()) {
        ivMedia.setImageBitmap(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND));
      } else {
        Picasso.with(this).load(new File(path)).fit().centerCrop().into(ivMedia);
      }
      ivMedia.setVisibility(View.VISIBLE);
    }
  }
}
