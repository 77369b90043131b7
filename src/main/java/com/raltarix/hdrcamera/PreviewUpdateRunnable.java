package com.raltarix.hdrcamera;

import com.kasitskyi.common.PreviewFrame;

/**
 * On the main thread, shows the latest frame and applies the same flip and rotation to every
 * preview.
 */
class PreviewUpdateRunnable implements Runnable {
    final HdrCameraController holder;
    final float scale;
    final int rotation;

    PreviewUpdateRunnable(HdrCameraController holder, float scale, int rotation) {
        this.holder = holder;
        this.scale = scale;
        this.rotation = rotation;
    }

    @Override
    public void run() {
        holder.previewView.setImageBitmap(PreviewFrame.bitmap);

        // A scale of -1 mirrors the view vertically; the rotation is in degrees.
        holder.previewView.setScaleY(scale);
        holder.previewView.setRotation(rotation);

        for (int row = 0; row < holder.previewViews.length; row++) {
            for (int col = 0; col < holder.previewViews[row].length; col++) {
                holder.previewViews[row][col].setScaleY(scale);
                holder.previewViews[row][col].setRotation(rotation);
            }
        }

        holder.activity.refreshDisplay();
    }
}
