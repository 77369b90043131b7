// Stand-in for the camera device under Robolectric: a back and a front camera that film a scene
// image (-Dscene=photo.jpg, by default the tests' scene.jpg) as NV21 preview frames and take real JPEGs.
package com.raltarix.hdrcamera.stubs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ExifInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayDeque;

@Implements(Camera.class)
public class ShadowSceneCamera extends ShadowCamera {
    static volatile ShadowSceneCamera previewing;
    /** The scene's pixels, decoded once, and its width. */
    static int[] argb;
    static int sw;
    final ArrayDeque<byte[]> buffers = new ArrayDeque<>();
    @RealObject
    Camera camera;

    /** The scene's JPEG bytes. */
    public static byte[] scene() throws Exception {
        return Files.readAllBytes(new File(System.getProperty("scene")).toPath());
    }

    /** Fills one of the buffers the app added with a frame of the scene and hands it to the app; false when none is free. */
    public static boolean deliverFrame() throws Exception {
        final ShadowSceneCamera camera = previewing;
        if (camera == null) {
            return false;
        }
        final byte[] frame;
        synchronized (camera.buffers) {
            frame = camera.buffers.poll();
        }
        if (frame == null) {
            return false;
        }
        final Camera.Size size = camera.getParameters().getPreviewSize();
        final int w = size.width, h = size.height;
        if (argb == null) {
            final byte[] jpeg = scene();
            final Bitmap bmp = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            sw = bmp.getWidth();
            argb = new int[sw * bmp.getHeight()];
            bmp.getPixels(argb, 0, sw, 0, 0, sw, bmp.getHeight());
        }
        final int sh = argb.length / sw;
        for (int i = 0; i < w * h; i++) {
            final int c = argb[(i / w) * sh / h * sw + (i % w) * sw / w];
            final int r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
            frame[i] = (byte) ((77 * r + 150 * g + 29 * b) >> 8);
            if ((i / w) % 2 == 0 && i % 2 == 0) {
                final int uv = w * h + (i / w / 2) * w + i % w;
                frame[uv] = (byte) Math.max(0, Math.min(255, ((128 * r - 107 * g - 21 * b) >> 8) + 128));
                frame[uv + 1] = (byte) Math.max(0, Math.min(255, ((-43 * r - 85 * g + 128 * b) >> 8) + 128));
            }
        }
        camera.invokePreviewCallback(frame);
        return true;
    }

    @Implementation
    protected static int getNumberOfCameras() {
        // Always two here, unlike the platform Camera, which reports however many cameras the
        // device has.
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int id, Camera.CameraInfo info) {
        // Facing is copied straight from the id and the orientation is fixed at 90 or 270, rather
        // than read from the hardware as the platform does.
        info.facing = id;
        info.orientation = id == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
    }

    @Implementation
    protected Camera.Parameters getParameters() {
        final Camera.Parameters parameters = super.getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "4");
        parameters.set("zoom-ratios", "100,150,200,300,400");
        return parameters;
    }

    @Override
    @Implementation
    protected void addCallbackBuffer(byte[] buffer) {
        synchronized (buffers) {
            buffers.add(buffer);
        }
    }

    @Override
    @Implementation
    protected void startPreview() {
        super.startPreview();
        previewing = this;
    }

    @Override
    @Implementation
    protected void release() {
        previewing = null;
        super.release();
    }

    /** Calls the shutter callback, then hands the JPEG callback the scene as a camera's JPEG, EXIF included. */
    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        try {
            final File file = File.createTempFile("shot", ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(scene());
            }
            final ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_MAKE, "Robolectric");
            exif.setAttribute(ExifInterface.TAG_MODEL, "Scene camera");
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "1");
            exif.saveAttributes();
            if (shutter != null) {
                shutter.onShutter();
            }
            // The raw callback is ignored and a null jpeg callback throws, while the platform
            // Camera accepts null callbacks; the JPEG also arrives synchronously here, not later
            // on the camera's callback thread.
            jpeg.onPictureTaken(Files.readAllBytes(file.toPath()), camera);
            file.delete();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
