/*
 * Builds a flickr.photos.search URL on the caller's thread, then fetches and parses it on a new
 * worker thread. The result moves to the main thread, where it is posted on FlickrClientBus as a
 * success or failure event. The one shared instance holds a main-looper Handler and a Gson that
 * every search uses, while each call starts its own thread and opens its own connection.
 */
package com.meltatia.legend.clients;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.meltatia.legend.events.FlickrClientBus;
import com.meltatia.legend.models.FlickrPhotoSearchResponse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the Flickr REST API off the main thread and posts the outcome on FlickrClientBus on the
 * main thread. The endpoint and the API key are the settings legend.flickr.endpoint and
 * legend.flickr.apiKey, read at each call.
 */
public class FlickrClient {
    /**
     * Both settings are JVM system properties read through System.getProperty, so an unset one
     * falls back to the default declared below it.
     */
    public static final String ENDPOINT_SETTING = "legend.flickr.endpoint";
    public static final String API_KEY_SETTING = "legend.flickr.apiKey";
    private static final String DEFAULT_ENDPOINT = "https://api.flickr.com/services/rest/";
    private static final String DEFAULT_API_KEY = "YOUR_FLICKR_API_KEY";

    private static final FlickrClient INSTANCE = new FlickrClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    public static FlickrClient getInstance() {
        return INSTANCE;
    }

    public void doFlickrSearch(final String text, final int page, final int perPage) {
        // appendQueryParameter encodes each value, so search text with spaces or symbols goes in
        // as one parameter. nojsoncallback=1 makes Flickr answer with bare JSON that Gson can
        // read.
        final String url = Uri.parse(System.getProperty(ENDPOINT_SETTING, DEFAULT_ENDPOINT)).buildUpon()
                .appendQueryParameter("method", "flickr.photos.search")
                .appendQueryParameter("api_key", System.getProperty(API_KEY_SETTING, DEFAULT_API_KEY))
                .appendQueryParameter("text", text)
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("per_page", String.valueOf(perPage))
                .appendQueryParameter("extras", "url_m,url_s")
                .appendQueryParameter("format", "json")
                .appendQueryParameter("nojsoncallback", "1")
                .build().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object event;
                try {
                    event = new FlickrClientBus.FlickrSuccessEvent(search(url));
                } catch (IOException | RuntimeException e) {
                    // Catching RuntimeException too means that a body Gson cannot parse, which it
                    // reports unchecked, also becomes a failure event instead of ending the thread
                    // with nothing posted.
                    event = new FlickrClientBus.FlickrFailureEvent(e);
                }
                // event is assigned in two branches, so it is not effectively final, and the
                // anonymous Runnable below can only capture this final copy.
                final Object outcome = event;
                // An Otto Bus made with new Bus() enforces the main thread, so the post is moved
                // there through the Handler instead of being made from this worker.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        FlickrClientBus.getInstance().post(outcome);
                    }
                });
            }
        }, "FlickrSearch").start();
    }

    private FlickrPhotoSearchResponse search(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Flickr answered HTTP " + connection.getResponseCode());
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                FlickrPhotoSearchResponse response = gson.fromJson(reader, FlickrPhotoSearchResponse.class);
                // Gson returns null for an empty body. Otherwise stat must be "ok", and the
                // exception message carries Flickr's code and message.
                if (response == null || !"ok".equals(response.stat)) {
                    throw new IOException(response == null ? "Empty answer"
                            : "Flickr error " + response.code + ": " + response.message);
                }
                return response;
            }
        } finally {
            connection.disconnect();
        }
    }
}
