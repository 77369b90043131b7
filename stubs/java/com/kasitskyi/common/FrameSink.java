// Stand-in for the maker's common library (com.kasitskyi.common): recycles shown bitmaps, saving them as JPEGs while recording.
package com.kasitskyi.common;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;

public class FrameSink implements Runnable {
    public static final Object STOP_MARKER = new Object();
    private final ArrayBlockingQueue resultQueue, bitmapQueue;
    private volatile File dir;
    private volatile int count;

    public FrameSink(ArrayBlockingQueue resultQueue, ArrayBlockingQueue bitmapQueue) {
        this.resultQueue = resultQueue;
        this.bitmapQueue = bitmapQueue;
    }

    @Override
    public void run() {
        try {
            for (Object item; (item = resultQueue.take()) != STOP_MARKER; ) {
                final File d = dir;
                if (d != null) {
                    try (FileOutputStream out = new FileOutputStream(new File(d, String.format(Locale.US, "%05d.jpg", count + 1)))) {
                        ((Bitmap) item).compress(Bitmap.CompressFormat.JPEG, 90, out);
                        count++;
                    } catch (IOException e) {
                        Logger.error(e);
                    }
                }
                bitmapQueue.put(item);
            }
        } catch (InterruptedException e) {
            Logger.error(e);
        }
    }

    public boolean isCapturing() {
        return dir != null;
    }

    public void startCapture(File dir) {
        dir.mkdirs();
        count = 0;
        this.dir = dir;
    }

    public void stopCapture() {
        dir = null;
    }

    public int getCapturedCount() {
        return count;
    }
}
