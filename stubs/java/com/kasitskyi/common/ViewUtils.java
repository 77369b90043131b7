// Stand-in for the maker's common library (com.kasitskyi.common): shows or hides a view by alpha.
package com.kasitskyi.common;

import android.view.View;

public abstract class ViewUtils {
    public static void setShown(View v, boolean shown) {
        v.setAlpha(shown ? 1 : 0);
    }
}
