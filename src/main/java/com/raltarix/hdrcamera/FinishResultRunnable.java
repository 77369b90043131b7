package com.raltarix.hdrcamera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Returns the result URI to the calling activity and finishes it.
 */
class FinishResultRunnable implements Runnable {
    final HdrCameraController holder;
    final Uri resultUri;

    FinishResultRunnable(HdrCameraController holder, Uri resultUri) {
        this.holder = holder;
        this.resultUri = resultUri;
    }

    @Override
    public void run() {
        holder.activity.setResult(Activity.RESULT_OK, new Intent().setData(resultUri));
        holder.activity.finish();
    }
}
