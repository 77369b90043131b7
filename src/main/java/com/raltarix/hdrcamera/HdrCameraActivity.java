/*
 * Camera screen for HDR filters. It binds its views to the base camera activity's fields and
 * builds a 4-by-6 grid of filter preview images. It also creates the HdrCameraController and
 * CameraHandler that the base class uses. Opening and closing the grid switches the controller
 * between multi-profile and single-profile rendering, and Back closes the grid before leaving.
 * Each filter change restarts an animation that shrinks the filter-name label from size 80 to 60
 * over one second.
 */
package com.raltarix.hdrcamera;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kasitskyi.common.BaseCameraActivity;
import com.kasitskyi.common.CameraHandler;
import com.kasitskyi.common.Logger;

@SuppressWarnings({"ConstantConditions", "SuspiciousNameCombination"})
public class HdrCameraActivity extends BaseCameraActivity {
	LinearLayout previewsLayout;
	HdrCameraController controller;
	ImageButton nextFilterButton;
	ImageButton chooseFilterButton;
	ImageButton hdrEnabledButton;
	TextView filterTextView;
	// Built lazily by onZoomStart and cleared in onResume; while it is null, startZoomAnimation
	// does nothing.
	ValueAnimator zoomAnimator = null;

	public HdrCameraActivity() {
		super(HdrGalleryActivity.class);
	}

	// Showing the grid goes with multi-profile rendering, and hiding it returns to the single
	// active profile.
	final void showPreviews() {
		previewsLayout.setVisibility(View.VISIBLE);
		controller.setMultiProfile(true);
	}

	final void hidePreviews() {
		previewsLayout.setVisibility(View.GONE);
		controller.setMultiProfile(false);
	}


	@Override
	public void onBackPressed() {
		// Back first closes an open preview grid; the normal back handling runs only once the grid
		// is hidden.
		if (previewsLayout.getVisibility() == View.VISIBLE) {
			hidePreviews();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Window flags are requested before setContentView, since Android requires window features
		// to be requested before content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_camera);
		// These base-class view fields, as well as previewController and afController below, are
		// all assigned before super.onCreate runs.
		previewsLayout = findViewById(R.id.activity_camera_previews_layout);
		mainControlsLayout = findViewById(R.id.activity_camera_main_controls_layout);
		paramsLayout = findViewById(R.id.activity_camera_params_layout);
		waitView = findViewById(R.id.activity_camera_wait);
		dialogBgLayout = findViewById(R.id.activity_camera_dialog_bg_layout);
		countdownBg = findViewById(R.id.activity_camera_countdown_bg);
		zoomTextView = findViewById(R.id.activity_camera_zoom_tv);
		dialogLayout = findViewById(R.id.activity_camera_dialog_layout);
		imageView = findViewById(R.id.activity_camera_image_view);
		flashModeButton = findViewById(R.id.activity_camera_flash_mode_btn);
		timerButton = findViewById(R.id.activity_camera_timer_btn);
		switchCameraButton = findViewById(R.id.activity_camera_switch_camera_btn);
		moreButton = findViewById(R.id.activity_camera_more_btn);
		shutterButton = findViewById(R.id.activity_camera_shutter_button);
		countdownTextView = findViewById(R.id.activity_camera_countdown_tv);
		galleryButton = findViewById(R.id.activity_camera_gallery_btn);
		startRecordingButton = findViewById(R.id.activity_camera_start_recording_btn);
		stopRecordingButton = findViewById(R.id.activity_camera_stop_recording_btn);
		stopRecordingTextView = findViewById(R.id.activity_camera_stop_recording_tv);
		surfaceView = findViewById(R.id.activity_camera_surface_view);
		filterTextView = findViewById(R.id.activity_camera_filter_tv);
		resetAfButton = findViewById(R.id.activity_camera_reset_af_btn);

		// 4 rows by 6 columns gives 24 image views, filled by buildFilterGrid. UiRefreshTask is
		// the callback handed to the grid.
		final ImageView[][] previewViews = new ImageView[4][6];
		FilterBarBuilder.buildFilterGrid(previewsLayout, previewViews, new UiRefreshTask(this), hideableViews);
		// One controller instance serves as the base class's previewController and is also passed
		// to the CameraHandler.
		previewController = controller = new HdrCameraController(imageView, previewViews, this);
		afController = new CameraHandler(this, resetAfButton, controller);
		super.onCreate(savedInstanceState);

		Logger.info("HdrCameraActivity.onCreate()");

		nextFilterButton = findViewById(R.id.activity_camera_next_filter_btn);
		nextFilterButton.setOnClickListener(new NextFilterClickListener(this));

		chooseFilterButton = findViewById(R.id.activity_camera_choose_filter_btn);
		chooseFilterButton.setOnClickListener(new ChooseFilterClickListener(this));

		hdrEnabledButton = findViewById(R.id.activity_camera_hdr_enabled_btn);
		hdrEnabledButton.setOnClickListener(new HdrToggleClickListener(this));

		// hideableViews was already given to buildFilterGrid, so these additions go into that same
		// list.
		hideableViews.add(dialogLayout);
		hideableViews.add(nextFilterButton);
		hideableViews.add(chooseFilterButton);
		hideableViews.add(hdrEnabledButton);
		hideableViews.add(switchCameraButton);
		hideableViews.add(moreButton);
		hideableViews.add(timerButton);
		hideableViews.add(flashModeButton);
		hideableViews.add(galleryButton);
		hideableViews.add(startRecordingButton);
		hideableViews.add(countdownTextView);
		hideableViews.add(zoomTextView);
		hideableViews.add(stopRecordingButton);
		hideableViews.add(resetAfButton);
		hideableViews.add(stopRecordingTextView);
		hideableViews.add(filterTextView);
	}

	@Override
	protected void onResume() {
		Logger.info("HdrCameraActivity.onResume");
		// The HDR icon is reread on every resume because HdrEngine's mode is static. Clearing
		// zoomAnimator makes the next onZoomStart build a fresh animator.
		hdrEnabledButton.setImageResource(HdrEngine.getHdrModeIcon());
		zoomAnimator = null;
		super.onResume();
	}

	@Override
	public void onZoomStart() {
		// The animator is created once per resume, the first time zooming starts, and reused after
		// that.
		if (zoomAnimator == null) {
			final float startSize = 80, endSize = 60;
			zoomAnimator = ValueAnimator.ofFloat(startSize, endSize);
			//noinspection MagicNumber
			zoomAnimator.setDuration(1000);
			zoomAnimator.addUpdateListener(new ZoomTextAnimatorListener(this));
			zoomAnimator.addListener(new AnimationVisibilityListener(this));
		}
		startZoomAnimation();
	}

	void startZoomAnimation() {
		if (zoomAnimator == null) {
			return;   // not initialized
		}
		// The label is set each time, so it names the profile that is current when the animation
		// starts.
		filterTextView.setText(HdrEngine.getProfileName());
		// Cancelling a running animation first makes a repeated call restart from size 80.
		if (zoomAnimator.isRunning()) {
			zoomAnimator.cancel();
		}
		zoomAnimator.start();
	}
}
