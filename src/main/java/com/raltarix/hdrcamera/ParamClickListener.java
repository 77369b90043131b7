/*
 * Opens the slider for one edit parameter: it hides the parameter row, shows the seek bar at the
 * parameter's current value with the button's icon, and binds the bar to this index.
 */
package com.raltarix.hdrcamera;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.kasitskyi.common.Analytics;

class ParamClickListener implements View.OnClickListener {
    final HdrEditorActivity activity;
    final int paramIndex;
    final Button paramButton;

    ParamClickListener(HdrEditorActivity activity, int paramIndex, Button paramButton) {
        this.activity = activity;
        this.paramIndex = paramIndex;
        this.paramButton = paramButton;
    }

    @Override
    public void onClick(View v) {
        Analytics.logEventValue("hdr_editor_param_clicked", "" + paramIndex);
        activity.seekbarLayout.setVisibility(View.VISIBLE);
        activity.scrollView.setVisibility(View.INVISIBLE);

        SeekBar seekBar = activity.findViewById(R.id.activity_editor_hdr_seek_bar);

        final int maxProgress = seekBar.getMax();
        // Maps 0..1 to progress with rounding: a max of 100 and a value of 0.337 give 34.
        seekBar.setProgress((int) (maxProgress *
                HdrEngine.params[paramIndex] + 0.5f));
        ImageView iv = activity.findViewById(R.id.activity_editor_hdr_cur_param_imageview);
        iv.setImageDrawable(paramButton.getCompoundDrawables()[1]);
        // A fresh listener replaces the last one, so the shared bar only edits the parameter
        // picked most recently.
        seekBar.setOnSeekBarChangeListener(new ParamSeekListener(this, maxProgress));
    }
}
