/*
 * Sets each animated value of the zoom animator as the filter label's text size in sp, which
 * shrinks the name from 80 to 60.
 */
package com.raltarix.hdrcamera;

import android.animation.ValueAnimator;

class ZoomTextAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
	final HdrCameraActivity activity;

	ZoomTextAnimatorListener(final HdrCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationUpdate(final ValueAnimator animator) {
		activity.filterTextView.setTextSize((Float) animator.getAnimatedValue());
	}
}
