/*
 * Handles the choose-filter button by showing the camera activity's preview grid, which turns on
 * multi-profile rendering, then logs the click.
 */
package com.raltarix.hdrcamera;

import android.view.View;

import com.kasitskyi.common.Analytics;

class ChooseFilterClickListener implements View.OnClickListener {
	final HdrCameraActivity activity;

	ChooseFilterClickListener(final HdrCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		activity.showPreviews();
		Analytics.logEvent("choose_filter_button_click");
	}
}
