/*
 * Keeps the activity's filter label on screen only while an animation runs: it is shown at start
 * and hidden again on end or cancel, so a cancelled animation does not leave it showing.
 */
package com.raltarix.hdrcamera;

import android.animation.Animator;
import android.view.View;

class AnimationVisibilityListener implements Animator.AnimatorListener {
    final HdrCameraActivity activity;

    AnimationVisibilityListener(HdrCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        activity.filterTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.filterTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        activity.filterTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * Repeats leave the label as it is.
     */
    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
