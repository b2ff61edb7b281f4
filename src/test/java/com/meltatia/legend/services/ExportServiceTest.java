/*
 * Robolectric tests that start ExportService with an intent and watch the outcome in three places:
 * events on ExportBus, the output file in a temporary folder, and the notification the service
 * posts. The subscriber object copies bus events into fields, and each test waits on those fields
 * through Bridge.waitUntil, because the export runs off the test thread. setUp must install the
 * bridge and the stub H.264 encoder before any service starts, since mp4 export needs a codec that
 * Robolectric does not list. tearDown unregisters the subscriber and destroys every service the
 * test started.
 */
package com.meltatia.legend.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.meltatia.androidbridge.Bridge;
import com.meltatia.androidbridge.models.SXLegendModel;
import com.meltatia.legend.events.ExportBus;
import com.meltatia.stubs.Encoder;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportServiceTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each controller is recorded here when it is built, so tearDown can destroy it even if the
     * test fails before stopping it.
     */
    private final List<ServiceController<ExportService>> services = new ArrayList<>();
    private ExportBus.FinishedEvent finished;
    private ExportBus.ErrorEvent error;
    private int progressEvents;
    private final Object subscriber = new Object() {
        @Subscribe public void onProgress(ExportBus.ProgressEvent event) {
            progressEvents++;
        }

        @Subscribe public void onFinished(ExportBus.FinishedEvent event) {
            finished = event;
        }

        @Subscribe public void onError(ExportBus.ErrorEvent event) {
            error = event;
        }
    };

    @Before
    public void setUp() throws Exception {
        Bridge.awaitInstall();
        Encoder.install();
        ExportBus.getInstance().register(subscriber);
    }

    @After
    public void tearDown() {
        ExportBus.getInstance().unregister(subscriber);
        for (ServiceController<ExportService> service : services) {
            service.destroy();
        }
    }

    /**
     * create followed by startCommand(0, 1) runs onCreate and then onStartCommand with flags 0 and
     * start id 1. The controller is added to services before it starts, so a failure at start
     * still leaves it for tearDown.
     */
    private ServiceController<ExportService> start(SXLegendModel model, String path, String format, int exportFor) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExportService.class)
                .putExtra("com.meltatia.legend.extras.PROJECT_MODEL", model)
                .putExtra(ExportService.EXTRA_EXPORT_PATH, path)
                .putExtra(ExportService.EXTRA_EXPORT_FORMAT, format)
                .putExtra(ExportService.EXTRA_EXPORT_FOR, exportFor);
        ServiceController<ExportService> service = Robolectric.buildService(ExportService.class, intent);
        services.add(service);
        return service.create().startCommand(0, 1);
    }

    private static SXLegendModel legend() {
        SXLegendModel model = new SXLegendModel();
        model.setLegendText("Hello");
        return model;
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The test takes the first notification posted, which assumes the export posts exactly
        // one.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void gifExportEndsWithTheFileAndTheFinishedNotification() throws Exception {
        String path = new File(folder.getRoot(), "legend.gif").getPath();
        ServiceController<ExportService> service = start(legend(), path, "gif", 0);

        // The test waits for the bus event rather than the file, because the file exists before
        // the exporter has finished writing it.
        Bridge.waitUntil(() -> finished != null);
        assertEquals(path, finished.path);
        assertEquals("gif", finished.format);
        assertTrue(progressEvents > 0);
        byte[] header = new byte[10];
        try (FileInputStream in = new FileInputStream(path)) {
            assertEquals(10, in.read(header));
        }
        assertEquals("GIF89a", new String(header, 0, 6, "US-ASCII"));
        // Bytes 6 to 9 hold the width and height, each low byte first. For example, header[6]=0x00
        // and header[7]=0x02 give 0 | 2<<8 = 512.
        assertEquals(512, (header[6] & 0xFF) | (header[7] & 0xFF) << 8);
        assertEquals(512, (header[8] & 0xFF) | (header[9] & 0xFF) << 8);

        Notification notification = notification();
        assertEquals("Your legend is ready", text(notification));
        // contentIntent is a PendingIntent, and its shadow exposes the Intent it wraps. A gif
        // opens straight in a viewer, while an mp4 exported with exportFor 1 opens a chooser.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("image/gif", open.getType());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void mp4ExportWritesTheVideo() throws Exception {
        String path = new File(folder.getRoot(), "legend.mp4").getPath();
        start(legend(), path, "mp4", 1);

        Bridge.waitUntil(() -> finished != null);
        assertEquals("mp4", finished.format);
        assertTrue(new File(path).length() > 0);
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_CHOOSER, open.getAction());
    }

    @Test
    public void stoppingTheServiceCancelsTheExport() throws Exception {
        File file = new File(folder.getRoot(), "legend.gif");
        ServiceController<ExportService> service = start(legend(), file.getPath(), "gif", 0);
        Bridge.waitUntil(() -> progressEvents > 0);

        // The service is destroyed once progress has been seen, so the export is mid-run. Clearing
        // services stops tearDown from destroying it a second time.
        service.destroy();
        services.clear();
        Bridge.waitUntil(() -> !file.exists());
        // The sleep gives the exporter thread time to post any late event, and idle then runs
        // whatever was queued on the main looper, so a stray FinishedEvent would arrive before
        // assertNull.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(finished);
        assertFalse(file.exists());
    }

    @Test
    public void projectTheRendererRefusesEndsInTheErrorNotification() throws Exception {
        SXLegendModel model = legend();
        // A photo that does not exist makes the project unreadable, so the renderer ends in
        // onError instead of onFinished.
        model.setupLegendForImage("/no/such/photo.jpg");
        String path = new File(folder.getRoot(), "legend.gif").getPath();
        start(model, path, "gif", 0);

        Bridge.waitUntil(() -> error != null);
        assertNotNull(error.error);
        // The output file written so far must be deleted after the failure.
        Bridge.waitUntil(() -> !new File(path).exists());
        assertNull(finished);
        assertEquals("Sorry, the export failed", text(notification()));
    }

    @Test
    public void anMp4FileThatCantBeWrittenEndsInTheErrorNotification() throws Exception {
        // The folder "gone" is never created, so the mp4 output cannot be opened.
        start(legend(), new File(folder.getRoot(), "gone/legend.mp4").getPath(), "mp4", 0);

        Bridge.waitUntil(() -> error != null);
        assertNull(finished);
        assertEquals("Sorry, the export failed", text(notification()));
    }
}
