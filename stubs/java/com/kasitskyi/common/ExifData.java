// Stand-in for the maker's common library (com.kasitskyi.common): the EXIF tags kept from a photo.
package com.kasitskyi.common;

import android.media.ExifInterface;

import java.util.HashMap;
import java.util.Map;

public class ExifData {
    static final String[] TAGS = ("Make Model DateTime ExposureTime FNumber ISOSpeedRatings FocalLength WhiteBalance"
            + " Flash GPSLatitude GPSLatitudeRef GPSLongitude GPSLongitudeRef").split(" ");
    public int orientation;
    public final Map<String, String> tags = new HashMap<>();

    public ExifData() {
    }

    ExifData(ExifInterface exif) {
        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        for (String tag : TAGS) {
            if (exif.getAttribute(tag) != null) {
                tags.put(tag, exif.getAttribute(tag));
            }
        }
    }
}
