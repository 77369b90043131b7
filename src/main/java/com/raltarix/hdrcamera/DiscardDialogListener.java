/*
 * Dialog button handler: dismisses the dialog first, then leaves the editor through
 * closeWithoutSaving.
 */
package com.raltarix.hdrcamera;

import android.content.DialogInterface;

class DiscardDialogListener implements DialogInterface.OnClickListener {
    final HdrEditorActivity activity;

    DiscardDialogListener(HdrEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.closeWithoutSaving();
    }
}
