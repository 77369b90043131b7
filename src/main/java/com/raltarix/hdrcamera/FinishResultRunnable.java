/*
 * Returns resultUri to the caller as an OK result, then finishes the controller's activity; the
 * result is set before finish() so it is delivered.
 */
package com.raltarix.hdrcamera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

class FinishResultRunnable implements Runnable {
    final HdrCameraController controller;
    final Uri resultUri;

    FinishResultRunnable(HdrCameraController controller, Uri resultUri) {
        this.controller = controller;
        this.resultUri = resultUri;
    }

    @Override
    public void run() {
        controller.activity.setResult(Activity.RESULT_OK, new Intent().setData(resultUri));
        controller.activity.finish();
    }
}
