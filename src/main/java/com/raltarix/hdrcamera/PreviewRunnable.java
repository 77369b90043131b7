package com.raltarix.hdrcamera;

import android.graphics.Bitmap;

import com.kasitskyi.common.Logger;

/**
 * Shows a processed frame, then always hands the bitmap back for reuse.
 */
class PreviewRunnable implements Runnable {
    final FrameProcessor holder;
    final Bitmap bitmap;

    PreviewRunnable(FrameProcessor holder, Bitmap bitmap) {
        this.holder = holder;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // Render preview only for the current frame queue while not paused.
        if (holder.frameQueue.equals(holder.controller.frameQueue) &&
                !holder.controller.paused) {
            if (holder.controller.multiProfile) {
                // Profile bitmaps are laid out in row order, matching the grid's index order.
                int idx = 0;
                for (int row = 0; row < holder.controller.previewViews.length; row++) {
                    for (int col = 0; col < holder.controller.previewViews[row].length; col++) {
                        holder.controller.previewViews[row][col].setImageBitmap(
                                holder.controller.profileBitmaps[idx++]);
                    }
                }
            } else {
                holder.controller.previewView.setImageBitmap(bitmap);
            }

            holder.controller.activity.showPreview();
        }

        // Push resulting bitmap back to result queue.
        try {
            // Blocks until the result queue has room; an interrupt is only logged, so that bitmap
            // is dropped.
            holder.resultQueue.put(bitmap);
        } catch (InterruptedException e) {
            Logger.exception(e);
        }
    }
}
