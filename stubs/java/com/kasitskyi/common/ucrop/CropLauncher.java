// Stand-in for the maker's common library (com.kasitskyi.common.ucrop): opens the crop screen (request code 69).
package com.kasitskyi.common.ucrop;

import android.app.Activity;
import android.content.Intent;

public class CropLauncher extends CropHolder {
    public static CropListener listener;

    public void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, CropActivity.class), 69);
    }
}
