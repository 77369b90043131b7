/*
 * Loads the editor's input in two steps. runInBackground resets HdrEngine, applies settings saved
 * next to the controller's base path, reads the image bytes from the content URI and passes them
 * to native code, then allocates resultBitmap at the decoded size and reads the metadata. Any read
 * or native failure shows an error and clears loadSucceeded, so onFinished does nothing. Otherwise
 * onFinished updates the HDR button, shows resultBitmap and reloads the preview.
 */
package com.raltarix.hdrcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.kasitskyi.common.BackgroundTask;
import com.kasitskyi.common.IoUtils;
import com.kasitskyi.common.JniCommon;
import com.kasitskyi.common.Logger;

import java.io.File;
import java.io.IOException;

class InputLoadTask extends BackgroundTask {
    final HdrEditorActivity activity;
    final Uri inputUri;
    boolean loadSucceeded = true;

    InputLoadTask(HdrEditorActivity activity, Context context, String title, String text,
                  Uri uri) {
        super(context, title, text);
        this.activity = activity;
        inputUri = uri;
    }

    @Override
    protected void runInBackground() {
        Logger.debug("doInBackground...");
        // Reset first, so a missing or partial settings file leaves defaults rather than values
        // from an earlier image.
        HdrEngine.resetAll();
        HdrEngine.loadSettings(new File(activity.getController().basePath() + ".json"));
        try {
            final byte[] bytes = IoUtils.readStream(activity.getContentResolver().openInputStream(inputUri),
                    33554432);
            // A null read counts as invalid input, the same as a native decode failure.
            if (bytes == null) {
                Logger.error("Can't read input file");
                activity.showError(activity.getString(R.string.invalid_input));
                loadSucceeded = false;
                return;
            }

            final int maxPixelsHint = HdrEngine.getMaxPixels(activity);
            Logger.debug("maxPixelsHint = " + maxPixelsHint);

            HdrEngine.setInput(bytes, maxPixelsHint);
            // Created only after setInput, since its size is read from the native image.
            activity.resultBitmap = Bitmap.createBitmap(
                    HdrEngine.getImageWidth(),
                    HdrEngine.getImageHeight(),
                    Bitmap.Config.ARGB_8888);
            activity.metadata = IoUtils.readMetadata(bytes);
            activity.metadata.orientation = 0;
        } catch (JniCommon.JniException e) {
            Logger.exception(e);
            activity.showError(activity.getString(R.string.invalid_input));
            loadSucceeded = false;
            return;
        } catch (IOException e) {
            Logger.exception(e);
            activity.showError(e.getMessage());
            loadSucceeded = false;
            return;
        }
        Logger.debug("doInBackground...done!");
    }

    @Override
    protected void onFinished() {
        if (!loadSucceeded) {
            return;
        }
        activity.updateHdrModeButton();
        activity.imageView.setImageBitmap(activity.resultBitmap);
        activity.reloadPreview();
    }
}
