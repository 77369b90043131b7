/*
 * Returns from a parameter slider to the parameter row by hiding the seek bar layout and showing
 * the scroll view, undoing what ParamClickListener does.
 */
package com.raltarix.hdrcamera;

import android.view.View;

class ShowPanelClickListener implements View.OnClickListener {
    final HdrEditorActivity activity;

    ShowPanelClickListener(HdrEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.seekbarLayout.setVisibility(View.INVISIBLE);
        activity.scrollView.setVisibility(View.VISIBLE);
    }
}
