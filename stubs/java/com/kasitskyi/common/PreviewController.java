// Stand-in for the maker's common library (com.kasitskyi.common): the app's preview pipeline, as the camera screen drives it.
package com.kasitskyi.common;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;

public abstract class PreviewController {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public volatile boolean paused;
    public final ImageView previewView;
    public int previewWidth, previewHeight;

    public PreviewController(ImageView previewView) {
        this.previewView = previewView;
    }

    public abstract int getMaxPixels(Context context);

    public abstract void stopProcessing();

    public abstract String describe();

    public abstract void start(CameraHandler frameRecycler, FrameSink frameSink, float scale, int rotation, int width, int height,
                               ArrayBlockingQueue bitmapQueue, ArrayBlockingQueue resultQueue);

    public abstract void saveResult(byte[] data, boolean fromCamera, File file, boolean openEditor, Uri uri);

    public abstract void queueFrame(byte[] data);
}
