/*
 * Helpers shared by the app tests. waitFor polls a condition while draining the Robolectric main
 * looper, so callbacks that worker threads post to the UI thread get run. showFrame builds on it
 * to push one frame through the scene-camera shadow and wait for the view's drawable to change.
 * bitmap, scene and diff read the shown image, decode the reference scene and compare pixels.
 */
package com.raltarix.hdrcamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.raltarix.hdrcamera.stubs.ShadowSceneCamera;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waits for the app's worker threads while the main looper runs. */
final class AppTestSupport {
    /**
     * Fails with "timed out" once 20 seconds pass. The looper is idled before the first check and
     * after every 5 ms sleep, because a condition often becomes true only after main-thread
     * callbacks run.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        final long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The camera films one frame; returns once the app shows it in the given view. */
    static void showFrame(ImageView view) throws Exception {
        final Drawable before = view.getDrawable();
        // Retries deliverFrame until it returns true. Checked exceptions are rethrown unchecked
        // because a BooleanSupplier cannot throw them.
        waitFor(() -> {
            try {
                return ShadowSceneCamera.deliverFrame();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Compares by identity, so a new drawable counts as a change even when its pixels match
        // the old one.
        waitFor(() -> view.getDrawable() != before);
    }

    static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static Bitmap scene() throws Exception {
        final byte[] jpeg = ShadowSceneCamera.scene();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** Mean difference of two same-sized bitmaps, per colour channel (0..255). */
    static double diff(Bitmap a, Bitmap b) {
        // Sizes come from a, so b must be at least as large. Only the low 24 bits (three colour
        // channels) are compared and alpha is skipped. Example: one pixel 0x00FF0000 against
        // 0x00000000 gives 255 / (3 * 1) = 85.
        final int w = a.getWidth(), h = a.getHeight();
        final int[] p = new int[w * h], q = new int[w * h];
        a.getPixels(p, 0, w, 0, 0, w, h);
        b.getPixels(q, 0, w, 0, 0, w, h);
        long sum = 0;
        for (int i = 0; i < p.length; i++) {
            for (int shift = 0; shift < 24; shift += 8) {
                sum += Math.abs((p[i] >> shift & 255) - (q[i] >> shift & 255));
            }
        }
        return sum / (3.0 * p.length);
    }
}
