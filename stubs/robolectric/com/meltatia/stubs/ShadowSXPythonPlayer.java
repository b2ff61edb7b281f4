/*
 * Stand-in for the native renderer behind SXPythonPlayer: a Robolectric shadow of its native
 * methods. It draws nothing. run reads the project JSON and calls the player's onReady, or its
 * onError with a Python-style traceback when it can't read the project (not a JSON project, or a
 * media file that is not there). The other calls keep plain state.
 */
package com.meltatia.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltatia.androidbridge.SXPythonPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = SXPythonPlayer.class, isInAndroidSdk = false)
public class ShadowSXPythonPlayer {
    private static final AtomicLong handles = new AtomicLong();

    @RealObject private SXPythonPlayer player;

    public boolean playing;
    public double position;
    public int framesDrawn;
    public int viewportWidth;
    public int viewportHeight;
    public boolean disposed;

    @Implementation
    protected long create(String process, String folder) {
        return handles.incrementAndGet();
    }

    @Implementation
    protected void run(long cptr, String inputJson) {
        String error = readProject(inputJson);
        if (error == null) {
            ReflectionHelpers.callInstanceMethod(player, "onReady");
        } else {
            ReflectionHelpers.callInstanceMethod(player, "onError",
                    ClassParameter.from(String.class, traceback(error)));
        }
    }

    /**
     * Returns the Python error the renderer would raise for this input, or null for a project it
     * can read.
     */
    static String readProject(String json) {
        JsonObject project;
        try {
            project = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return "ValueError: No JSON object could be decoded";
        }
        if (!project.has("content")) {
            return "KeyError: 'content'";
        }
        for (JsonElement content : project.getAsJsonArray("content")) {
            for (JsonElement part : content.getAsJsonObject().getAsJsonArray("video")) {
                JsonElement url = part.getAsJsonObject().get("url");
                if (url != null && !url.isJsonNull() && !new File(url.getAsString()).isFile()) {
                    return "IOError: [Errno 2] No such file or directory: '" + url.getAsString() + "'";
                }
            }
        }
        return null;
    }

    static String traceback(String error) {
        return "Python error in renderer-picker\n"
                + "Traceback (most recent call last):\n"
                + "  File \"<string>\", line 1, in <module>\n"
                + "  File \"/data/tmp_python_lib/director/player.py\", line 41, in run\n"
                + "  File \"/data/tmp_python_lib/director/project.py\", line 88, in load\n"
                + error;
    }

    @Implementation
    protected void setViewport(long cptr, int x, int y, int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
    }

    @Implementation
    protected void setupViewerAsEmbedded(long cptr, int x, int y, int width, int height) {
        setViewport(cptr, x, y, width, height);
    }

    @Implementation
    protected void drawFrame(long cptr) {
        framesDrawn++;
    }

    @Implementation
    protected void play(long cptr) {
        playing = true;
    }

    @Implementation
    protected void pause(long cptr) {
        playing = false;
    }

    @Implementation
    protected void seek(long cptr, double pos) {
        position = pos;
    }

    @Implementation
    protected void dispose(long cptr) {
        disposed = true;
    }
}
