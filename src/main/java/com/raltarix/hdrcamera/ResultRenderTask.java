/*
 * Renders the filter previews. In the background it fits the image into the first preview view's
 * inner area and has HdrEngine render every preview bitmap at that size; when finished it shows
 * them and reveals the previews scroll view. With a zero image width or height, both steps do
 * nothing.
 */
package com.raltarix.hdrcamera;

import android.content.Context;
import android.view.View;

import com.kasitskyi.common.BackgroundTask;

class ResultRenderTask extends BackgroundTask {
    final HdrEditorActivity activity;
    boolean sizeValid = true;

    ResultRenderTask(HdrEditorActivity activity, Context context, String title, String text) {
        super(context, title, text);
        this.activity = activity;
    }

    @Override
    protected void runInBackground() {
        sizeValid = HdrEngine.getImageHeight() > 0 && HdrEngine.getImageWidth() > 0;
        if (!sizeValid) {
            return;
        }

        int maxHeight = activity.previewViews[0].getHeight() - activity.previewViews[0].getPaddingTop() -
                activity.previewViews[0].getPaddingBottom();
        int maxWidth = activity.previewViews[0].getWidth() - activity.previewViews[0].getPaddingRight() -
                activity.previewViews[0].getPaddingLeft();

        // Calculate output size.
        int outW, outH;
        // A cross-multiplied aspect test: a 3000x4000 image in a 200x200 area is taller and gives
        // 150x200, while a 4000x3000 image gives 200x150.
        if (HdrEngine.getImageWidth() * maxHeight < HdrEngine.getImageHeight() * maxWidth) {
            outH = maxHeight;
            outW = HdrEngine.getImageWidth() * maxHeight / HdrEngine.getImageHeight();
        } else {
            outW = maxWidth;
            outH = HdrEngine.getImageHeight() * maxWidth / HdrEngine.getImageWidth();
        }

        // Round both sizes down to even values.
        outH &= ~1;
        // With the line above, 151 becomes 150 and even sizes stay as they are.
        outW &= ~1;

        HdrEngine.generateResults(activity.previewBitmaps, outW, outH);
    }

    @Override
    protected void onFinished() {
        if (!sizeValid) {
            return;
        }
        // previewBitmaps must hold at least as many bitmaps as there are preview views.
        for (int i = 0; i < activity.previewViews.length; i++) {
            activity.previewViews[i].setImageBitmap(activity.previewBitmaps[i]);
        }
        activity.previewsScrollView.setVisibility(View.VISIBLE);
    }
}
