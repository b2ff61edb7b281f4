package com.meltatia.legend.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.meltatia.legend.R;

/**
 * Starts the intents that hand an exported file to other apps.
 */
public class ShareUtils {

    public static void startShareIntent(Activity activity, Uri uri, String mimeType, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public static void startViewIntent(Activity activity, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        activity.startActivity(intent);
    }

    /**
     * A send intent for Messenger alone, with the protocol version and this app's id that it asks
     * for.
     */
    public static Intent newFBMessengerIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.facebook.orca");
        intent.putExtra("com.facebook.orca.extra.PROTOCOL_VERSION", 20150314);
        intent.putExtra("com.facebook.orca.extra.APPLICATION_ID", activity.getString(R.string.facebook_app_id));
        return intent;
    }

    /**
     * Opens Messenger's share of the file, for a result under requestCode.
     */
    public static void shareForFBMessenger(Activity activity, Uri uri, String mimeType, int requestCode) {
        Intent intent = newFBMessengerIntent(activity);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivityForResult(intent, requestCode);
    }
}
