/*
 * Advances HdrEngine to the next HDR mode, then updates the mode button, refreshes the controller
 * and reloads the preview, so every view shows the new mode.
 */
package com.raltarix.hdrcamera;

import android.view.View;

import com.kasitskyi.common.Analytics;

class HdrModeClickListener implements View.OnClickListener {
    final HdrEditorActivity activity;

    HdrModeClickListener(HdrEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Analytics.logEvent("activity_editor_hdr_hdr_mode_btn");
        HdrEngine.nextHdrMode();
        activity.updateHdrModeButton();
        activity.getController().refresh();
        activity.reloadPreview();
    }
}
