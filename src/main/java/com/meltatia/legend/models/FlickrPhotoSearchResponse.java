package com.meltatia.legend.models;

import java.util.List;

/**
 * The JSON answer of flickr.photos.search, as Gson reads it. A failed call has stat "fail" with
 * its code and message, and no photos.
 */
public class FlickrPhotoSearchResponse {
    public Photos photos;
    public String stat;
    public int code;
    public String message;

    public static class Photos {
        public int page;
        public int pages;
        public int perpage;
        public String total;
        public List<FlickrPhotoModel> photo;
    }
}
