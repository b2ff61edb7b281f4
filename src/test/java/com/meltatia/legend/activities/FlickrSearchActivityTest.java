/*
 * Tests the photo search screen against a local server holding three 32×32 JPEGs, two of them
 * named sea-something. The endpoint and API key go in through system properties before the
 * activity is built, and tearDown clears them. A search is fired as the keyboard's search action.
 * The test then waits for the adapter and the laid-out rows, and a tapped photo must come back as
 * that photo's URL on the server.
 */
package com.meltatia.legend.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;

import com.meltatia.androidbridge.Bridge;
import com.meltatia.androidbridge.SXMediaInfoTest;
import com.meltatia.legend.R;
import com.meltatia.legend.clients.FlickrClient;
import com.meltatia.stubs.FlickrServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FlickrSearchActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private FlickrServer server;
    private ActivityController<FlickrSearchActivity> controller;
    private FlickrSearchActivity activity;

    @Before
    public void setUp() throws Exception {
        Bridge.awaitInstall();
        for (String name : new String[] {"sea-blue.jpg", "sea-green.jpg", "forest.jpg"}) {
            SXMediaInfoTest.writeImage(new File(folder.getRoot(), name), 32, 32);
        }
        server = new FlickrServer(folder.getRoot(), "test-key");
        // Both properties are set before the activity is built, and the server is given the same
        // key.
        System.setProperty(FlickrClient.ENDPOINT_SETTING, server.endpoint());
        System.setProperty(FlickrClient.API_KEY_SETTING, "test-key");
        controller = Robolectric.buildActivity(FlickrSearchActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // A ButterKnife click is taken again only once the main looper ran past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // The activity goes first, then the server it talked to, then the properties, so none
        // leaks into the next test.
        controller.pause().stop().destroy();
        server.stop();
        System.clearProperty(FlickrClient.ENDPOINT_SETTING);
        System.clearProperty(FlickrClient.API_KEY_SETTING);
    }

    /**
     * Fills the search box and fires IME_ACTION_SEARCH on it, as pressing the keyboard's search
     * key does.
     */
    private void search(String text) {
        activity.etSearch.setText(text);
        activity.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchShowsTheMatchingPhotosAndATapReturnsItsUrl() throws Exception {
        search("sea");
        // Both counts must reach 2: a view holder exists only once the list has laid out its rows,
        // and the tap below needs one.
        Bridge.waitUntil(() -> activity.rvFlickrPhotos.getAdapter().getItemCount() == 2
                && activity.rvFlickrPhotos.getChildCount() == 2);

        // The returned URL names sea-green.jpg, so position 1 is expected to hold that photo, with
        // the REST path swapped for the photo path.
        activity.rvFlickrPhotos.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(server.endpoint().replace("/services/rest/", "/photos/sea-green.jpg"),
                shadowOf(activity).getResultIntent().getDataString());
    }

    @Test
    public void cancelReturnsCanceled() {
        activity.btCancel.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aFailedSearchShowsTheToastAndKeepsTheList() throws Exception {
        search("forest");
        Bridge.waitUntil(() -> activity.rvFlickrPhotos.getAdapter().getItemCount() == 1);

        // The server was given test-key, so sending another key makes the next search fail.
        System.setProperty(FlickrClient.API_KEY_SETTING, "revoked-key");
        search("sea");
        Bridge.waitUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
        // The failed search keeps the single result from the search before.
        assertEquals(1, activity.rvFlickrPhotos.getAdapter().getItemCount());
    }
}
