/*
 * Rerenders the editor image in runInBackground via applyHdrToBitmap, then invalidates the image
 * view in onFinished so the new pixels are drawn.
 */
package com.raltarix.hdrcamera;

import com.kasitskyi.common.BackgroundTask;

class HdrEditorRefreshTask extends BackgroundTask {
    final HdrEditorActivity activity;

    HdrEditorRefreshTask(HdrEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void runInBackground() {
        activity.applyHdrToBitmap();
    }

    @Override
    protected void onFinished() {
        activity.imageView.invalidate();
    }
}
