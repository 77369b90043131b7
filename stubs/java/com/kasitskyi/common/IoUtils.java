// Stand-in for the maker's common library (com.kasitskyi.common): bounded reads, EXIF from bytes.
package com.kasitskyi.common;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class IoUtils {
    // For the native decoder: 0 = accurate integer DCT.
    public static int decodeOptions = 0;

    public static byte[] readFile(String path, int max) {
        try {
            return readStream(new FileInputStream(path), max);
        } catch (IOException e) {
            Logger.exception(e);
            return null;
        }
    }

    // Reads and closes the stream; null when longer than max.
    public static byte[] readStream(InputStream in, int max) throws IOException {
        try (in) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) > 0 && out.size() <= max; ) {
                out.write(buffer, 0, n);
            }
            return out.size() > max ? null : out.toByteArray();
        }
    }

    public static ExifData readMetadata(byte[] data) throws IOException {
        return new ExifData(new ExifInterface(new ByteArrayInputStream(data)));
    }
}
