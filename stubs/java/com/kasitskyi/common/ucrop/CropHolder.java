// Stand-in for the maker's common library (com.kasitskyi.common.ucrop): the bitmap handed to the crop screen.
package com.kasitskyi.common.ucrop;

import android.graphics.Bitmap;

public class CropHolder {
    public static Bitmap bitmap;
}
