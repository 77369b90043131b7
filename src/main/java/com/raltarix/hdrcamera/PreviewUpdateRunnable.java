/*
 * Puts the latest PreviewFrame bitmap in the single preview and applies the given vertical scale
 * and rotation to it and to every grid view, so all of them match. It then asks the activity to
 * refresh its display.
 */
package com.raltarix.hdrcamera;

import com.kasitskyi.common.PreviewFrame;

class PreviewUpdateRunnable implements Runnable {
    final HdrCameraController controller;
    final float scale;
    final int rotation;

    PreviewUpdateRunnable(HdrCameraController controller, float scale, int rotation) {
        this.controller = controller;
        this.scale = scale;
        this.rotation = rotation;
    }

    @Override
    public void run() {
        controller.previewView.setImageBitmap(PreviewFrame.bitmap);

        // A scale of -1 mirrors the image top to bottom.
        controller.previewView.setScaleY(scale);
        controller.previewView.setRotation(rotation);

        for (int row = 0; row < controller.previewViews.length; row++) {
            for (int col = 0; col < controller.previewViews[row].length; col++) {
                controller.previewViews[row][col].setScaleY(scale);
                controller.previewViews[row][col].setRotation(rotation);
            }
        }

        controller.activity.refreshDisplay();
    }
}
