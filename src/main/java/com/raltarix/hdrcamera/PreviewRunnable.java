/*
 * Hands one processed camera frame to the views. The frame is shown only if its processor still
 * serves the controller's current frame queue and the controller is not paused: as the per-profile
 * grid in multi-profile mode, otherwise in the single preview. showPreview is then called.
 */
package com.raltarix.hdrcamera;

import android.graphics.Bitmap;

import com.kasitskyi.common.Logger;

class PreviewRunnable implements Runnable {
    final FrameProcessor processor;
    final Bitmap bitmap;

    PreviewRunnable(FrameProcessor processor, Bitmap bitmap) {
        this.processor = processor;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // Render preview only for the current frame queue while not paused.
        if (processor.frameQueue.equals(processor.controller.frameQueue) &&
                !processor.controller.paused) {
            if (processor.controller.multiProfile) {
                int idx = 0;
                for (int row = 0; row < processor.controller.previewViews.length; row++) {
                    for (int col = 0; col < processor.controller.previewViews[row].length; col++) {
                        // Cells take bitmaps row by row, so profileBitmaps needs at least one
                        // entry per cell.
                        processor.controller.previewViews[row][col].setImageBitmap(
                                processor.controller.profileBitmaps[idx++]);
                    }
                }
            } else {
                processor.controller.previewView.setImageBitmap(bitmap);
            }

            processor.controller.activity.showPreview();
        }

        // Push resulting bitmap back to result queue.
        try {
            // Runs even for a skipped frame, so the bitmap goes back to the result queue unless
            // the put is interrupted.
            processor.resultQueue.put(bitmap);
        } catch (InterruptedException e) {
            Logger.exception(e);
        }
    }
}
