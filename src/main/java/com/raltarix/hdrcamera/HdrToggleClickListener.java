/*
 * Handles the camera's HDR button: logs the click, moves HdrEngine to its next HDR mode, and
 * updates the button icon to match.
 */
package com.raltarix.hdrcamera;

import android.view.View;

import com.kasitskyi.common.Analytics;

class HdrToggleClickListener implements View.OnClickListener {
	final HdrCameraActivity activity;

	HdrToggleClickListener(final HdrCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		Analytics.logEvent("activity_camera_hdr_enabled_btn");
		HdrEngine.nextHdrMode();
		activity.hdrEnabledButton.setImageResource(HdrEngine.getHdrModeIcon());
	}
}
