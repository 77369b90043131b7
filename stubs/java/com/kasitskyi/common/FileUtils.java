// Stand-in for the maker's common library (com.kasitskyi.common): file helpers (temp files, EXIF, pictures folder).
package com.kasitskyi.common;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public final class FileUtils {
    public static File createTempFile() {
        try {
            return File.createTempFile("hdr", ".jpg");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void writeBytes(byte[] data, File file) throws IOException {
        Files.write(file.toPath(), data);
    }

    public static ExifData readExif(File file) {
        try {
            return new ExifData(new ExifInterface(file.getPath()));
        } catch (IOException e) {
            Logger.exception(e);
            return new ExifData();
        }
    }

    public static void writeExif(ExifData data, File file) throws IOException {
        final ExifInterface exif = new ExifInterface(file.getPath());
        data.tags.forEach(exif::setAttribute);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(data.orientation));
        exif.saveAttributes();
    }

    public static void writeOriginalExif(ExifData data, File file) {
        try {
            writeExif(data, file);
        } catch (IOException e) {
            Logger.exception(e);
        }
    }

    public static void copyToUri(Context context, File file, Uri uri) throws IOException {
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            Files.copy(file.toPath(), out);
        }
    }

    public static File getPicturesDir(Context context) {
        final File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir;
    }
}
