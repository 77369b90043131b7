// Stand-in for the maker's common library (com.kasitskyi.common): contrast stretch of preview frames.
package com.kasitskyi.common;

import android.graphics.Bitmap;

public abstract class BitmapUtils {
    // Stretches the 1% and 99% luminance levels to 0..255, the same for each channel.
    public static void postProcess(Bitmap bmp, boolean enhance, int width, int height) {
        if (!enhance) {
            return;
        }
        final int n = width * height;
        final int[] pixels = new int[n];
        final int[] hist = new int[256];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int p : pixels) {
            hist[(77 * (p >> 16 & 255) + 150 * (p >> 8 & 255) + 29 * (p & 255)) >> 8]++;
        }
        final int lo = level(hist, n / 100), hi = level(hist, n - 1 - n / 100);
        if (hi <= lo) {
            return;
        }
        final int[] lut = new int[256];
        for (int v = 0; v < 256; v++) {
            lut[v] = Math.max(0, Math.min(255, (v - lo) * 255 / (hi - lo)));
        }
        for (int i = 0; i < n; i++) {
            final int p = pixels[i];
            pixels[i] = p & 0xff000000 | lut[p >> 16 & 255] << 16 | lut[p >> 8 & 255] << 8 | lut[p & 255];
        }
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    // The level below which more than `count` pixels lie.
    private static int level(int[] hist, int count) {
        int v = 0, sum = hist[0];
        while (sum <= count) {
            sum += hist[++v];
        }
        return v;
    }
}
