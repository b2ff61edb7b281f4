/*
 * Shows and updates one notification under a fixed id, so each call replaces what the previous one
 * showed. While exporting it is an ongoing progress bar out of 100, then it becomes an
 * auto-cancelling finished or error state. exportFor, set from outside before the export ends,
 * decides which intent the finished state opens, and cancel removes whichever state is shown.
 */
package com.meltatia.legend.ui.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.meltatia.legend.R;

import java.io.File;

/**
 * The one notification of ExportService: ongoing with its progress while exporting, then the
 * finished or error state. The finished one opens the file: to view it when it was saved, to share
 * it when it was shared.
 */
public class ExportNotification {
    private static final int NOTIFICATION_ID = 4201;

    /**
     * What the current export is for: 1 to share the file, 0 to save it.
     */
    public static int exportFor;

    /**
     * Starting is simply the progress state at 0.
     */
    public static void notifyExportStarted(Context context) {
        notifyExportProgress(context, 0);
    }

    /**
     * The progress is determinate out of 100, and ongoing keeps the user from swiping the
     * notification away while the export runs.
     */
    public static void notifyExportProgress(Context context, int progress) {
        show(context, builder(context, R.string.notification_exporting)
                .setProgress(100, progress, false)
                .setOngoing(true));
    }

    public static void notifyExportFinished(Context context, String path, String mimeType) {
        Uri uri = Uri.fromFile(new File(path));
        Intent intent;
        // Any value other than 1 opens the file for viewing.
        if (exportFor == 1) {
            Intent send = new Intent(Intent.ACTION_SEND).setType(mimeType).putExtra(Intent.EXTRA_STREAM, uri);
            intent = Intent.createChooser(send, context.getString(R.string.share_gif_text));
        } else {
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType);
        }
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent left by an earlier
        // export, so a chooser from an earlier share does not open the older file.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        show(context, builder(context, R.string.notification_export_finished)
                .setContentIntent(contentIntent)
                .setAutoCancel(true));
    }

    public static void notifyExportError(Context context) {
        show(context, builder(context, R.string.error_exporting).setAutoCancel(true));
    }

    public static void cancel(Context context) {
        manager(context).cancel(NOTIFICATION_ID);
    }

    /**
     * Every state shares the icon and the app name as its title; only the text line differs.
     */
    private static NotificationCompat.Builder builder(Context context, int text) {
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(text));
    }

    private static void show(Context context, NotificationCompat.Builder builder) {
        manager(context).notify(NOTIFICATION_ID, builder.build());
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
