/*
 * Runnable form of the editor's usual update: a controller refresh, then a preview reload.
 */
package com.raltarix.hdrcamera;

class RefreshRunnable implements Runnable {
    final HdrEditorActivity activity;

    RefreshRunnable(HdrEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.getController().refresh();
        activity.reloadPreview();
    }
}
