/*
 * Editor screen that loads an image into the native engine, shows it with filter previews and
 * parameter buttons, and saves or shares the result. Loading, rendering and preview refresh run in
 * task classes that call back into this activity. applyHdrToBitmap draws either the HDR result or
 * the original into resultBitmap. Saving and sharing write the result with EXIF, an optional .orig
 * copy of the source and a .json of engine settings beside the output. deleteStaleFiles drops
 * those side files when no output was written.
 */
package com.raltarix.hdrcamera;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.kasitskyi.common.AdHelper;
import com.kasitskyi.common.Analytics;
import com.kasitskyi.common.AppSettings;
import com.kasitskyi.common.BaseEditorActivity;
import com.kasitskyi.common.ExifData;
import com.kasitskyi.common.FileUtils;
import com.kasitskyi.common.LegalNoticesAvtivity;
import com.kasitskyi.common.Logger;
import com.kasitskyi.common.ZoomImageView;
import com.kasitskyi.common.ucrop.CropHolder;

import java.io.File;

@SuppressWarnings({"ConstantConditions", "SuspiciousNameCombination"})
public class HdrEditorActivity extends BaseEditorActivity {
	private Button hdrModeButton;
	private ImageButton applyButton;
	ExifData metadata;
	private AppSettings preferences;
	HorizontalScrollView previewsScrollView;
	private View beforeAfterButton;
	private LinearLayout paramsLayout;
	ZoomImageView imageView;
	View scrollView;
	View seekbarLayout;
	Bitmap resultBitmap = null;
	// 24 views for the filter strip, while previewBitmaps is sized from the engine's profile
	// count.
	final ImageView[] previewViews = new ImageView[24];
	final Bitmap[] previewBitmaps = new Bitmap[HdrEngine.getProfileCount()];
	// true draws the HDR result and false draws the original; applyHdrToBitmap reads this flag.
	boolean hdrMode = true;
	// Starts true so that nothing renders before onResume; applyHdrToBitmap returns early while it
	// is set.
	private boolean paused = true; // initially paused, then onResume() is called

	final void showWaitDialog() {
		new ResultRenderTask(this, this, "Please wait", null).execute();
	}

	private void deleteStaleFiles() {
		// A missing or empty output means nothing was saved, so the .orig and .json side files are
		// removed as well.
		final File outputFile = new File(getOutput().getPath());
		if (!outputFile.exists() || outputFile.length() == 0) {
			new File(outputFile.getAbsolutePath() + ".orig").delete();
			new File(outputFile.getAbsolutePath() + ".json").delete();
		}
	}

	private void saveOriginalFile() {
		// The .orig copy is written only when this setting is on, the same rule the camera
		// controller uses when deciding whether to keep it.
		if (!preferences.isEnabled()) {
			return;
		}
		final File orig = new File(getOutput().getPath() + ".orig");
		HdrEngine.saveOriginalJpeg(orig.getAbsolutePath());
		FileUtils.writeOriginalExif(metadata, orig);
	}

	private void hideScrollView() {
		previewsScrollView.setVisibility(View.GONE);
	}

	@Override
	@SuppressWarnings("CallToThreadRun")
	protected void loadImage(final Uri uri) {
		new InputLoadTask(this, this, "Please wait...", "The image is being processed.", uri).execute();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 69 with RESULT_OK marks a finished crop. The shared CropHolder bitmap is
		// freed and cleared, and a new ARGB_8888 result bitmap is made at the engine's current
		// image size.
		if (resultCode == RESULT_OK && requestCode == 69) {
			CropHolder.bitmap.recycle();
			//noinspection AssignmentToStaticFieldFromInstanceMethod
			CropHolder.bitmap = null;
			resultBitmap = Bitmap.createBitmap(HdrEngine.getImageWidth(), HdrEngine.getImageHeight(), Bitmap.Config.ARGB_8888);
			imageView.setImageBitmap(resultBitmap);
			reloadPreview();
		}
	}

	@Override
	public void onBackPressed() {
		// Order of Back: close the filter strip, else apply an open parameter slider, else confirm
		// if nothing has been saved yet; only after a save does it leave.
		if (previewsScrollView.getVisibility() == View.VISIBLE) {
			hideScrollView();
		} else if (seekbarLayout.getVisibility() == View.VISIBLE) {
			applyButton.callOnClick();
		} else if (getOutput().getSavedUri() == null) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Please confirm");
			builder.setCancelable(false);
			// If the output file exists, the text reads "Changes are not saved"; otherwise it
			// reads "Image is not saved".
			builder.setMessage((new File(getOutput().getPath()).exists() ? "Changes are" : "Image is") + " not saved. What would you like to do?");
			builder.setPositiveButton("Save", new SaveDialogListener(this));
			builder.setNeutralButton("Keep editing", new DismissDialogListener(this));
			builder.setNegativeButton("Discard", new DiscardDialogListener(this));
			builder.create().show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	@SuppressWarnings({"NestedMethodCall", "HardcodedFileSeparator", "ObjectEquality"})
	protected void onCreate(final Bundle savedInstanceState) {
		Logger.info("HdrEditorActivity.onCreate()");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The fullscreen flag is set before super.onCreate and setContentView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hdr_editor);
		AdHelper.loadAd(findViewById(R.id.adView));
		final ComponentName callingActivity = getCallingActivity();
		final String callerName = callingActivity != null ? callingActivity.getClassName() : "UNKNOWN";
		Analytics.logDetails("HdrEditorActivity.onCreate", "called from: " + callerName);
		Logger.info("called from: " + callerName);
		preferences = new AppSettings(this);

		previewsScrollView = findViewById(R.id.activity_editor_hdr_previews_scroll_view);
		paramsLayout = findViewById(R.id.activity_editor_hdr_params_layout);
		scrollView = findViewById(R.id.activity_editor_hdr_scroll_view);
		seekbarLayout = findViewById(R.id.activity_editor_hdr_seekbar_layout);
		imageView = findViewById(R.id.activity_editor_hdr_image);
		applyButton = findViewById(R.id.activity_editor_hdr_apply_btn);
		applyButton.setOnClickListener(new ShowPanelClickListener(this));
		beforeAfterButton = findViewById(R.id.activity_editor_hdr_before_after_btn);
		beforeAfterButton.setOnTouchListener(new TouchHoldListener(this));
		final Button allFiltersButton = findViewById(R.id.activity_editor_hdr_all_filters_btn);
		allFiltersButton.setOnClickListener(new FiltersClickListener(this));
		final Button cropButton = findViewById(R.id.activity_editor_hdr_crop_btn);
		cropButton.setOnClickListener(new CropClickListener(this));
		hdrModeButton = findViewById(R.id.activity_editor_hdr_hdr_mode_btn);
		hdrModeButton.setOnClickListener(new HdrModeClickListener(this));

		FilterBarBuilder.buildFilterStrip(previewsScrollView, previewViews, new RefreshRunnable(this), null);

		// Each child of paramsLayout must be a Button matched by index to one engine parameter; a
		// count mismatch fails at startup.
		if (paramsLayout.getChildCount() != HdrEngine.params.length) {
			throw new RuntimeException("paramsLayout.getChildCount() != params.length");
		}
		for (int idx = 0; idx < HdrEngine.params.length; idx++) {
			final Button button = (Button) paramsLayout.getChildAt(idx);
			button.setOnClickListener(new ParamClickListener(this, idx, button));
		}
		if (getInputUri() != null) {
			loadImage(getInputUri());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.activity_image_editor_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		deleteStaleFiles();
		super.onDestroy();
	}

	@Override
	@SuppressWarnings("TailRecursion")
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();
		Analytics.logValue("menu_item_clicked", String.valueOf(item.getTitle()));
		if (itemId == R.id.activity_image_editor_menu_action_save) {
			saveImage();
		} else if (itemId == R.id.activity_image_editor_menu_action_share) {
			// Sharing follows the same steps as saveImage, but sends the result to the share
			// action instead of saving it.
			Analytics.logDetails("action_share", HdrEngine.describe());
			getOutput().share(resultBitmap, metadata);
			saveOriginalFile();
			HdrEngine.saveSettings(new File(getOutput().getPath() + ".json"));
		} else if (itemId == R.id.activity_image_editor_menu_action_tell_a_friend) {
			getMenuActions().tellAFriend();
		} else if (itemId == R.id.activity_image_editor_menu_action_rate_the_app) {
			getMenuActions().rateTheApp();
		} else if (itemId == R.id.activity_image_editor_menu_action_about) {
			getMenuActions().about();
		} else if (itemId == R.id.activity_image_editor_menu_action_legal_notices) {
			startActivity(new Intent(this, LegalNoticesAvtivity.class));
		} else {
			Logger.warn("Unknown options item: " + item.getTitle());
			// Unknown items go to the superclass, and its answer is returned.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// paused is cleared after super.onResume, so the reload that follows is allowed to render.
		paused = false;
		reloadPreview();
	}

	public void updateHdrModeButton() {
		hdrModeButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, HdrEngine.getHdrModeIcon()), null, null);
		// HDR mode 2 hides the parameter buttons; any other mode shows them.
		final boolean visibility = HdrEngine.getHdrMode() != 2;
		paramsLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	// Two locks are used: this activity's monitor serializes callers, and HdrEngine.class shares
	// the engine with FrameProcessor. Nothing is drawn before a bitmap exists or while paused.
	synchronized void applyHdrToBitmap() {
		if (resultBitmap == null) {
			return; // uninitialized
		}
		synchronized (HdrEngine.class) {
			if (paused) {
				return;
			}
			if (hdrMode) {
				HdrEngine.generateResult(resultBitmap);
			} else {
				HdrEngine.generateOriginal(resultBitmap);
			}
		}
	}

	public void reloadPreview() {
		new HdrEditorRefreshTask(this).execute();
	}

	public void saveImage() {
		Analytics.logDetails("action_save", HdrEngine.describe());
		// The result is saved first, then the optional .orig copy, then the settings .json beside
		// it.
		getOutput().save(resultBitmap, metadata);
		saveOriginalFile();
		HdrEngine.saveSettings(new File(getOutput().getPath() + ".json"));
	}

}
