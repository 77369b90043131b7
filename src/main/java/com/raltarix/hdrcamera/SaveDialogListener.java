/*
 * Save button of the editor's dialog: saves the image first, then dismisses the dialog and closes
 * the editor.
 */
package com.raltarix.hdrcamera;

import android.content.DialogInterface;

class SaveDialogListener implements DialogInterface.OnClickListener {
    final HdrEditorActivity activity;

    SaveDialogListener(HdrEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.saveImage();
        dialog.dismiss();
        activity.closeEditor();
    }
}
