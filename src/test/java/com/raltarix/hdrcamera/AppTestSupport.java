package com.raltarix.hdrcamera;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.raltarix.hdrcamera.stubs.ShadowSceneCamera;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waits for the app's worker threads while the main looper runs. */
final class AppTestSupport {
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
        waitFor(() -> {
            try {
                return ShadowSceneCamera.deliverFrame();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        waitFor(() -> view.getDrawable() != before);
    }
}
