/*
 * Logs the tap and opens the editor's wait dialog through showWaitDialog.
 */
package com.raltarix.hdrcamera;

import android.view.View;

import com.kasitskyi.common.Analytics;

class FiltersClickListener implements View.OnClickListener {
    final HdrEditorActivity activity;

    FiltersClickListener(HdrEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Analytics.logEvent("activity_editor_hdr_all_filters_btn");
        activity.showWaitDialog();
    }
}
