/*
 * Runs one file export in the background as an Android started service and reports its progress.
 * startService packs the project model, path, format and quality into an intent. onStartCommand
 * unpacks them, and startExport builds an SXFileExporter with the service as its callback. The
 * progress, finished and error callbacks each post an ExportBus event and update
 * ExportNotification. On destroy, dispose cancels the exporter, and it removes the notification
 * only if the export never finished or failed.
 */
package com.meltatia.legend.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.meltatia.androidbridge.SXFileExporter;
import com.meltatia.androidbridge.models.SXProjectModel;
import com.meltatia.legend.events.ExportBus;
import com.meltatia.legend.ui.notifications.ExportNotification;

import timber.log.Timber;

public class ExportService extends Service implements SXFileExporter.Callback {

    public static final String EXTRA_PROJECT_MODEL = "com.meltatia.legend.extras.PROJECT_MODEL";
    private static final String EXTRA_EXPORT_QUALITY = "com.meltatia.androidbridge.extras.EXTRA_EXPORT_QUALITY";
    public static final String EXTRA_EXPORT_PATH = "com.meltatia.androidbridge.extras.EXPORT_PATH";
    public static final String EXTRA_EXPORT_FORMAT = "com.meltatia.androidbridge.extras.EXPORT_FORMAT";
    public static final String EXTRA_EXPORT_FOR = "com.meltatia.androidbridge.extras.EXTRA_EXPORT_FOR";

    private SXFileExporter sxFileExporter;

    /**
     * Static, so other code can check it without binding. It is set in onCreate and cleared in
     * onDestroy.
     */
    public static boolean isRunning = false;

    /**
     * Tells dispose whether the notification already shows a final result that should stay.
     */
    private boolean exportEnded = false;

    public ExportService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.d("onCreate");
        // onCreate runs once per service instance, so later start commands on a live service do
        // not post the started notification again.
        ExportNotification.notifyExportStarted(getApplicationContext());
        isRunning = true;
    }

    public static void startService(Context context, SXProjectModel projectModel,
                                    String exportPath, String format, int exportQuality) {
        Intent intent = new Intent(context, ExportService.class);
        intent.putExtra(EXTRA_PROJECT_MODEL, projectModel);
        intent.putExtra(EXTRA_EXPORT_PATH, exportPath);
        intent.putExtra(EXTRA_EXPORT_FORMAT, format);
        intent.putExtra(EXTRA_EXPORT_QUALITY, exportQuality);
        Timber.d("Start export service with format %s at path=%s", format, exportPath);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Timber.d("onStartCommand, Received start id " + startId + ": " + intent);

        // Because onStartCommand returns START_STICKY, the system may restart the service with a
        // null intent; with no job to run, it just stops.
        if (intent == null) {
            Timber.d("Null intent, stopSelf() and return START_NOT_STICKY");
            stopSelf();
            return START_NOT_STICKY;
        } else {
            final SXProjectModel projectModel = intent.getParcelableExtra(EXTRA_PROJECT_MODEL);
            final String path = intent.getStringExtra(EXTRA_EXPORT_PATH);
            final String format = intent.getStringExtra(EXTRA_EXPORT_FORMAT);
            // Falls back to QUALITY_512P when the extra is absent.
            final int exportQuality = intent.getIntExtra(EXTRA_EXPORT_QUALITY, SXFileExporter.QUALITY_512P);
            // startService never puts this extra, so intents built there give 0.
            ExportNotification.exportFor = intent.getIntExtra(EXTRA_EXPORT_FOR, 0);
            startExport(projectModel, format, exportQuality, path);
            return START_STICKY;
        }
    }

    private void startExport(SXProjectModel projectModel, String format, int exportQuality, String exportPath) {
        // Reset for each new job so that dispose treats it as still in progress.
        exportEnded = false;
        sxFileExporter = new SXFileExporter(projectModel, format, exportQuality, exportPath, this);
        sxFileExporter.start();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Timber.d("onTaskRemoved");
        stopSelf();
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy");
        isRunning = false;
        dispose();
        super.onDestroy();
    }

    private void dispose() {
        Timber.d("Dispose");
        // An export stopped before finished or error, for example by onTaskRemoved, has its
        // in-progress notification removed.
        if (!exportEnded) {
            ExportNotification.cancel(getApplicationContext());
        }
        if (sxFileExporter != null) {
            sxFileExporter.cancel();
            sxFileExporter = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Timber.d("onBind(%s)", intent);
        // Binding is not supported; clients only start the service.
        return null;
    }

    @Override
    public void progress(int progress) {
        ExportBus.getInstance().post(new ExportBus.ProgressEvent(progress));
        ExportNotification.notifyExportProgress(getApplicationContext(), progress);
    }

    @Override
    public void finished(String path, String format) {
        Timber.d("Export finished at path: %s", path);
        ExportBus.getInstance().post(new ExportBus.FinishedEvent(path, format));
        ExportNotification.notifyExportFinished(getApplicationContext(), path, getMimeType(format));
        // Set before stopSelf so that dispose in onDestroy keeps the finished notification.
        exportEnded = true;
        stopSelf();
    }

    private String getMimeType(String format) {
        // For example, "gif" gives "image/gif" and "mp4" gives "video/mp4".
        return (format.equals("gif") ? "image" : "video") + "/" + format;
    }

    @Override
    public void error(String errorMessage) {
        Timber.e("Export error: %s", errorMessage);
        ExportBus.getInstance().post(new ExportBus.ErrorEvent(errorMessage));
        ExportNotification.notifyExportError(getApplicationContext());
        exportEnded = true;
        stopSelf();
    }

}
