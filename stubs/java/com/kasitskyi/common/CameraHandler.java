// Stand-in for the maker's common library (com.kasitskyi.common): auto-focus button, frame buffers back to the camera.
package com.kasitskyi.common;

import android.app.Activity;
import android.hardware.Camera;
import android.widget.ImageButton;

public class CameraHandler {
    public volatile Camera camera;

    public CameraHandler(Activity activity, ImageButton resetAfButton, PreviewController controller) {
        resetAfButton.setOnClickListener(v -> {
            if (camera != null) {
                camera.autoFocus((success, c) -> Logger.debug("autoFocus: " + success));
            }
        });
    }

    public void recycleFrame(byte[] data) {
        final Camera c = camera;
        if (c != null) {
            c.addCallbackBuffer(data);
        }
    }
}
