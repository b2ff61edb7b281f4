package com.meltatia.run;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.legend.activities.EditorActivity;
import com.meltatia.legend.clients.FlickrClient;
import com.meltatia.stubs.Display;
import com.meltatia.stubs.Encoder;
import com.meltatia.stubs.FlickrServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Opens the app in Robolectric as a person does: the Application starts, then the launcher. The
 * device's parts come from stubs/: the Flickr API on loopback (with a few photos), the H.264
 * encoder and the display. It prints what the screen shows and saves a screenshot to
 * target/editor.png. This is no test: README's run command starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenApp {

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(OpenApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void open() throws Exception {
        File photos = Files.createTempDirectory("flickr").toFile();
        for (String name : new String[] {"sea.jpg", "mountain.jpg", "city.jpg"}) {
            Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            photo.eraseColor(0xFF10B3F9);
            try (FileOutputStream out = new FileOutputStream(new File(photos, name))) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        FlickrServer flickr = new FlickrServer(photos, "local-key");
        System.setProperty(FlickrClient.ENDPOINT_SETTING, flickr.endpoint());
        System.setProperty(FlickrClient.API_KEY_SETTING, "local-key");
        Encoder.install();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), EditorActivity.class);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, launcher).setup().get();
        final boolean[] installed = {false};
        SXAndroidBridge.notifyWhenInstalled(() -> installed[0] = true);
        for (int i = 0; i < 500 && !installed[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = editor.getWindow().getDecorView();
        Display.showSurfaces(root);

        System.out.println("The screen shows " + editor.getClass().getSimpleName()
                + " (renderer data installed: " + installed[0] + "):");
        print(root);
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        File file = new File("target/editor.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot saved to " + file);
        flickr.stop();
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + (text.length() > 0 ? "\"" + text.getText() + "\"" : "hint \"" + text.getHint() + "\""));
        } else if (view.getContentDescription() != null) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
