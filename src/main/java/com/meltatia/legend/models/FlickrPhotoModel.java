package com.meltatia.legend.models;

/**
 * One photo of a flickr.photos.search answer, with the URLs of its medium (default) and small
 * sizes, which the search asks for as extras.
 */
public class FlickrPhotoModel {
    public String id;
    public String title;
    public String url_m;
    public String url_s;

    public String getPhotoUrlDefaultSize() {
        return url_m;
    }

    public String getPhotoUrlSmallSize() {
        return url_s;
    }
}
