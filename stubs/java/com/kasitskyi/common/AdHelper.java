// Stand-in for the maker's common library (com.kasitskyi.common): ad stand-in, a plain "Ad" placeholder.
package com.kasitskyi.common;

import android.view.View;
import android.widget.TextView;

public final class AdHelper {
    public static void loadAd(View adView) {
        ((TextView) adView).setText("Ad");
    }
}
