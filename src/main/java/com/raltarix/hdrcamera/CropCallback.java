/*
 * Applies the rectangle and angle chosen in the crop screen to the native image through HdrEngine,
 * then has the editor's controller refresh.
 */
package com.raltarix.hdrcamera;

import com.kasitskyi.common.ucrop.CropListener;

class CropCallback extends CropListener {
    final CropClickListener clickListener;

    CropCallback(CropClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCropped(int left, int top, int width, int height, float angle) {
        HdrEngine.cropImage(left, top, width, height, angle);
        clickListener.activity.getController().refresh();
    }
}
