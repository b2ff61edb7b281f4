/*
 * Lists Flickr photos in a RecyclerView, loading each row's small-size image URL into its
 * ImageView with Picasso, and reports the photo model of a clicked row to a listener. The list
 * starts empty and is replaced by setFlickrPhotos. A click travels from the holder's
 * OnClickListener through its callback to the adapter, which looks up the model by the holder's
 * adapter position.
 */
package com.meltatia.legend.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.meltatia.legend.R;
import com.meltatia.legend.models.FlickrPhotoModel;

import java.util.ArrayList;
import java.util.List;

public class FlickrPhotoAdapter extends RecyclerView.Adapter<FlickrPhotoAdapter.FlickrPhotoViewHolder> {

    public static final int ANIMATION_DELAY_FACTOR = 20;
    public static final int ANIM_DURATION = 300;

    public static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();
    private Context context;


    /**
     * The list starts empty, so getItemCount is 0 before any photos are set.
     */
    List<FlickrPhotoModel> flickrPhotos;
    OnPhotoSelected onPhotoSelectedListener;


    public FlickrPhotoAdapter(Context context) {
        this.context = context;
        flickrPhotos = new ArrayList<>();

    }

    @Override
    public FlickrPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_flickr_photo, parent, false);
        return new FlickrPhotoViewHolder(view, new FlickrPhotoViewHolder.ViewHolderCallback() {
            @Override
            public void onClick(FlickrPhotoViewHolder holder) {
                if (holder != null) {
                    // This uses the holder's current adapter position, so the model matches the
                    // row as it stands now rather than when the holder was created.
                    FlickrPhotoModel photoModel = flickrPhotos.get(holder.getAdapterPosition());
                    onPhotoSelectedListener.onPhotoSelected(photoModel);
                }
            }
        });
    }


    @Override
    public void onBindViewHolder(FlickrPhotoViewHolder holder, final int position) {
        FlickrPhotoModel photoModel = flickrPhotos.get(position);
        String photoUrl = photoModel.getPhotoUrlSmallSize();
        // Picasso loads the image asynchronously, and a newer load into the same recycled
        // ImageView replaces the earlier request.
        Picasso.with(context).load(photoUrl).into(holder.ivPhoto);
    }

    @Override
    public int getItemCount() {
        return flickrPhotos.size();
    }


    public void setFlickrPhotos(List<FlickrPhotoModel> flickrPhotos) {
        // The adapter keeps the caller's list itself rather than a copy, so later changes the
        // caller makes change what the adapter reads.
        this.flickrPhotos = flickrPhotos;
    }

    public void setOnPhotoSelectedListener(OnPhotoSelected onPhotoSelectedListener) {
        this.onPhotoSelectedListener = onPhotoSelectedListener;
    }

    public interface OnPhotoSelected {
        void onPhotoSelected(FlickrPhotoModel photoModel);
    }

    public static class FlickrPhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @Bind(R.id.ivPhoto)
        ImageView ivPhoto;
        private final ViewHolderCallback viewHolderCallback;

        public FlickrPhotoViewHolder(View itemView, ViewHolderCallback viewHolderCallback) {
            super(itemView);

            this.viewHolderCallback = viewHolderCallback;
            // ivPhoto is package-private so that the generated ViewBinder can assign it.
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            viewHolderCallback.onClick(this);
        }


        public interface ViewHolderCallback {

            void onClick(FlickrPhotoViewHolder holder);
        }
    }
}
