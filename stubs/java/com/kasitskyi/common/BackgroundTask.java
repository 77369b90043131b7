// Stand-in for the maker's common library (com.kasitskyi.common): runs work on a worker thread, then onFinished on the main one.
package com.kasitskyi.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class BackgroundTask {
    private final ProgressDialog dialog;

    protected BackgroundTask() {
        dialog = null;
    }

    protected BackgroundTask(Context context, String title, String text) {
        dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(text);
        dialog.setCancelable(false);
    }

    protected abstract void runInBackground();

    protected abstract void onFinished();

    public void execute() {
        if (dialog != null) {
            dialog.show();
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                runInBackground();
            } catch (RuntimeException e) {
                Logger.exception(e);
            }
            handler.post(() -> {
                if (dialog != null) {
                    dialog.dismiss();
                }
                onFinished();
            });
        }).start();
    }
}
