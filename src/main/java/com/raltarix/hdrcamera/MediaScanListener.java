/*
 * Once the media scanner has indexed a saved file, announces the new picture with two broadcasts
 * carrying its content URI, then lets the activity know through onMediaScanned.
 */
package com.raltarix.hdrcamera;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    final HdrCameraController controller;

    MediaScanListener(HdrCameraController controller) {
        this.controller = controller;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        controller.activity.sendBroadcast(
                new Intent("android.hardware.action.NEW_PICTURE", uri));
        controller.activity.sendBroadcast(
                new Intent("com.android.camera.NEW_PICTURE", uri));
        controller.activity.onMediaScanned();
    }
}
