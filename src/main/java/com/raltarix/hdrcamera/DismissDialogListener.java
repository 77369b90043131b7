/*
 * Dialog button handler that only dismisses the dialog; the stored editor activity is never used,
 * so the editor stays as it was.
 */
package com.raltarix.hdrcamera;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final HdrEditorActivity activity;

    DismissDialogListener(HdrEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
