// Stand-in for the maker's common library (com.kasitskyi.common): image size limit from the heap size.
package com.kasitskyi.common;

import android.app.ActivityManager;
import android.content.Context;

public abstract class DeviceUtils {
    // A 32nd of the app's heap: room for a few ARGB bitmaps and work buffers.
    public static int getMaxPixelsHint(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024 / 32;
    }
}
