/*
 * Callback given to the camera's filter grid: it closes the grid and replays the filter-name
 * animation.
 */
package com.raltarix.hdrcamera;

class UiRefreshTask implements Runnable {
	final HdrCameraActivity activity;

	UiRefreshTask(final HdrCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.hidePreviews();
		activity.startZoomAnimation();
	}
}
