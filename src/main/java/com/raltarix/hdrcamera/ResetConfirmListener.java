package com.raltarix.hdrcamera;

import android.content.DialogInterface;

/**
 * Saves the image, dismisses the dialog, then closes the editor, in that order.
 */
class ResetConfirmListener implements DialogInterface.OnClickListener {
    final HdrEditorActivity activity;

    ResetConfirmListener(HdrEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.saveImage();
        dialog.dismiss();
        activity.closeEditor();
    }
}
