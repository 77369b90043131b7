/*
 * Writes seek bar moves back into HdrEngine.params and rerenders.
 */
package com.raltarix.hdrcamera;

import android.widget.SeekBar;

import com.kasitskyi.common.SeekBarChangeAdapter;

class ParamSeekListener extends SeekBarChangeAdapter {
    final ParamClickListener paramClickListener;
    final int maxProgress;

    ParamSeekListener(ParamClickListener paramClickListener, int maxProgress) {
        this.paramClickListener = paramClickListener;
        this.maxProgress = maxProgress;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags count; the setProgress call in ParamClickListener reports fromUser false
        // and changes nothing.
        if (fromUser) {
            // Progress 25 of 100 stores 0.25; then the controller refreshes and the preview
            // reloads.
            HdrEngine.params[paramClickListener.paramIndex] = 1f * progress / maxProgress;
            paramClickListener.activity.getController().refresh();
            paramClickListener.activity.reloadPreview();
        }
    }
}
