/*
 * Stand-in for the display's part of a TextureView. On a device the display gives an attached
 * TextureView its SurfaceTexture and takes it back when the view is detached; Robolectric never
 * does. showSurfaces does both for every TextureView under a view, once per TextureView.
 */
package com.meltatia.stubs;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class Display {
    private static final Set<TextureView> shown = Collections.newSetFromMap(new WeakHashMap<TextureView, Boolean>());

    private Display() {
    }

    public static void showSurfaces(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                showSurfaces(group.getChildAt(i));
            }
        } else if (view instanceof TextureView && view.isAttachedToWindow() && shown.add((TextureView) view)) {
            show((TextureView) view);
        }
    }

    private static void show(final TextureView view) {
        final TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
        final SurfaceTexture surface = new SurfaceTexture(0);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                view.removeOnAttachStateChangeListener(this);
                if (listener.onSurfaceTextureDestroyed(surface)) {
                    surface.release();
                }
            }
        });
        listener.onSurfaceTextureAvailable(surface, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
    }
}
