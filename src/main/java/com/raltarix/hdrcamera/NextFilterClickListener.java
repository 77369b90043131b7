/*
 * Moves the camera to the next filter profile and replays the filter-name animation, doing nothing
 * while the activity reports it is busy.
 */
package com.raltarix.hdrcamera;

import android.view.View;

import com.kasitskyi.common.Analytics;

class NextFilterClickListener implements View.OnClickListener {
	final HdrCameraActivity activity;

	NextFilterClickListener(final HdrCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		if (activity.isBusy()) {
			return;
		}
		HdrEngine.nextProfile();
		activity.startZoomAnimation();
		Analytics.logEvent("next_filter_button");
	}
}
