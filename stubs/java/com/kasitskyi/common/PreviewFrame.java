// Stand-in for the maker's common library (com.kasitskyi.common): the last preview frame, kept across camera restarts.
package com.kasitskyi.common;

import android.graphics.Bitmap;

public abstract class PreviewFrame {
    public static Bitmap bitmap;
}
