/*
 * Opens the crop screen on the editor's current result bitmap and logs the tap.
 */
package com.raltarix.hdrcamera;

import android.view.View;

import com.kasitskyi.common.Analytics;
import com.kasitskyi.common.ucrop.CropLauncher;

class CropClickListener implements View.OnClickListener {
    final HdrEditorActivity activity;

    CropClickListener(HdrEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Analytics.logEvent("activity_editor_hdr_crop_btn");
        // CropLauncher takes its input and its callback through static fields, so both are set
        // before start().
        CropLauncher.bitmap = activity.resultBitmap;
        CropLauncher.listener = new CropCallback(this);
        new CropLauncher().start(activity);
    }
}
