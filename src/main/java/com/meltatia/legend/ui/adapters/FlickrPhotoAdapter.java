/*
 * Lists Flickr photo thumbnails. Each row loads its model's small-size URL through Picasso into
 * its image view. A tap hands that row's model to the selection listener. Both the photo list and
 * the listener are supplied from outside through setters.
 */
package com.meltatia.legend.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.meltatia.legend.R;
import com.meltatia.legend.models.FlickrPhotoModel;

import java.util.List;

import butterknife.Bind;
import butterknife.ButterKnife;

public class FlickrPhotoAdapter
        extends RecyclerView.Adapter<FlickrPhotoAdapter.FlickrPhotoViewHolder> {
    private List<FlickrPhotoModel> flickrPhotos;
    OnPhotoSelected onPhotoSelectedListener;

    @Override
    public FlickrPhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.flickr_photo_item, viewGroup, false);
        return new FlickrPhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FlickrPhotoViewHolder holder, int position) {
        final FlickrPhotoModel model = flickrPhotos.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so it must be set before any row
                // can be tapped.
                onPhotoSelectedListener.onPhotoSelected(model);
            }
        });
        String url = model.getPhotoUrlSmallSize();
        Context context = holder.itemView.getContext();
        // Picasso fetches and decodes the image off the main thread and sets it on the view once
        // it is ready.
        Picasso.with(context).load(url).into(holder.ivPhoto);
    }

    @Override
    public int getItemCount() {
        // A list that has not been supplied yet shows as zero rows.
        return flickrPhotos != null ? flickrPhotos.size() : 0;
    }

    public void setFlickrPhotos(List<FlickrPhotoModel> flickrPhotos) {
        // Only stores the reference; no notify call is made here, so the list appears once the
        // adapter is next refreshed.
        this.flickrPhotos = flickrPhotos;
    }

    public void setOnPhotoSelectedListener(OnPhotoSelected onPhotoSelectedListener) {
        this.onPhotoSelectedListener = onPhotoSelectedListener;
    }

    public static class FlickrPhotoViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.iv_photo)
        ImageView ivPhoto;

        public FlickrPhotoViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    public interface OnPhotoSelected {
        void onPhotoSelected(FlickrPhotoModel flickrPhotoModel);
    }
}
