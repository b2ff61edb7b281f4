/*
 * Holds a single static Otto Bus and the two event types that FlickrClient posts on it: a success
 * event wrapping the parsed search answer, and a failure event wrapping the exception that stopped
 * the search.
 */
package com.meltatia.legend.events;

import com.meltatia.legend.models.FlickrPhotoSearchResponse;
import com.squareup.otto.Bus;

/**
 * Carries FlickrClient's outcomes to the search screen, on the main thread.
 */
public class FlickrClientBus {
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

    public static class FlickrSuccessEvent {
        public final FlickrPhotoSearchResponse flickrPhotoSearchResponse;

        public FlickrSuccessEvent(FlickrPhotoSearchResponse flickrPhotoSearchResponse) {
            this.flickrPhotoSearchResponse = flickrPhotoSearchResponse;
        }
    }

    public static class FlickrFailureEvent {
        public final Throwable error;

        public FlickrFailureEvent(Throwable error) {
            this.error = error;
        }
    }
}
