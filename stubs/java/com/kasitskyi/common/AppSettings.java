// Stand-in for the maker's common library (com.kasitskyi.common): the two settings, in SharedPreferences.
package com.kasitskyi.common;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {
    private final SharedPreferences prefs;

    public AppSettings(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    // Keep originals.
    public boolean isEnabled() {
        return prefs.getBoolean("keep", false);
    }

    public void setEnabled(boolean enabled) {
        prefs.edit().putBoolean("keep", enabled).apply();
    }

    public boolean isEnhanceEnabled() {
        return prefs.getBoolean("enhance", false);
    }

    public void setEnhanceEnabled(boolean enabled) {
        prefs.edit().putBoolean("enhance", enabled).apply();
    }
}
