/*
 * Press and hold shows the image without HDR. On touch down it hides the seek bar and clears
 * hdrMode; on release it restores both and performs a click; a cancelled touch restores them
 * without the click.
 */
package com.raltarix.hdrcamera;

import android.view.MotionEvent;
import android.view.View;

import com.kasitskyi.common.ViewUtils;

class TouchHoldListener implements View.OnTouchListener {
    final HdrEditorActivity activity;

    TouchHoldListener(HdrEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ViewUtils.setShown(activity.seekbarLayout, false);
            activity.hdrMode = false;
            activity.reloadPreview();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.hdrMode = true;
            activity.reloadPreview();
            ViewUtils.setShown(activity.seekbarLayout, true);
            // We accept click event.
            v.performClick();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            activity.hdrMode = true;
            activity.reloadPreview();
            ViewUtils.setShown(activity.seekbarLayout, true);
        }

        // Returning false leaves the event to the view's own touch handling as well.
        return false;
    }
}
