/*
 * Robolectric tests of the editor, the gallery and the crop screen working with HdrEngine. setUp
 * clears the engine's static state before each test. A test writes the scene JPEG into the
 * pictures dir and opens the editor on it. It waits until a render is shown, then checks sizes,
 * pixels, side files (.orig and .json), dialogs and started intents.
 */
package com.raltarix.hdrcamera;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import com.kasitskyi.common.*;
import com.kasitskyi.common.ucrop.CropActivity;
import com.raltarix.hdrcamera.stubs.ShadowSceneCamera;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import static com.raltarix.hdrcamera.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {
	File dir;
	ActivityController<HdrEditorActivity> ctl;
	HdrEditorActivity e;

	@Before
	public void setUp() {
		HdrEngine.resetAll();
		dir = FileUtils.getPicturesDir(RuntimeEnvironment.getApplication());
	}

	/**
	 * Tags EXIF Make as "Cam", so a save can later be checked for copied metadata.
	 */
	File photo(String name) throws Exception {
		var f = new File(dir, name);
		FileUtils.writeBytes(ShadowSceneCamera.scene(), f);
		var x = new ExifInterface(f.getPath());
		x.setAttribute("Make", "Cam");
		x.saveAttributes();
		return f;
	}

	Intent in(File f) {
		return new Intent().putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
	}

	void edit(Intent i) {
		// Keeps the controller so a test can destroy the activity later.
		e = (ctl = Robolectric.buildActivity(HdrEditorActivity.class, i).setup()).get();
	}

	void open(String name) throws Exception {
		edit(in(photo(name)));
		loaded();
	}

	// shown and rendered
	void loaded() throws Exception {
		// A drawable alone is not enough; its first pixel must be non-zero, meaning rendered. The
		// empty synchronized block then waits until no other thread holds the HdrEngine class
		// monitor.
		waitFor(() -> e.imageView.getDrawable() != null && shown().getPixel(0, 0) != 0);
		synchronized (HdrEngine.class) {
		}
	}

	// shown image (un)like ref
	void until(Bitmap ref, boolean same) throws Exception {
		// Waits until the mean difference to ref is below 2 when same is true, or at least 2 when
		// it is false.
		waitFor(() -> diff(shown(), ref) < 2 == same);
		synchronized (HdrEngine.class) {
		}
	}

	Bitmap shown() {
		return bitmap(e.imageView);
	}

	Bitmap copy() {
		return shown().copy(Bitmap.Config.ARGB_8888, false);
	}

	void sized(Bitmap b, String wh) {
		assertEquals(wh, HdrEngine.getImageWidth() + "x" + HdrEngine.getImageHeight());
		assertEquals(wh, b.getWidth() + "x" + b.getHeight());
	}

	void click(int id) {
		e.findViewById(id).performClick();
	}

	/**
	 * Clicks the i-th child of the params layout; in paramSeekBar, child 2 edits
	 * HdrEngine.params[2].
	 */
	void param(int i) {
		((ViewGroup) e.findViewById(R.id.activity_editor_hdr_params_layout)).getChildAt(i).performClick();
	}

	void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	View root(Activity a) {
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void gallery() throws Exception {
		photo("a.jpg");
		var orig = photo("a.jpg.orig");
		// The JSON beside a.jpg sets profile 5. The gallery must list exactly one item although
		// three files exist. Opening it passes the .orig file to the editor, which restores
		// profile 5.
		Files.writeString(new File(dir, "a.jpg.json").toPath(), "{profile:5,params:[],hdrMode:1}");
		var g = Robolectric.buildActivity(HdrGalleryActivity.class).setup().get();
		var grid = (GridView) root(g);
		assertEquals(1, grid.getCount());
		assertNotNull(((ImageView) grid.getAdapter().getView(0, null, grid)).getDrawable());
		grid.performItemClick(null, 0, 0);
		var i = shadowOf(g).getNextStartedActivity();
		assertEquals(HdrEditorActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(Uri.fromFile(orig), i.getParcelableExtra(Intent.EXTRA_STREAM));
		edit(i);
		loaded();
		assertEquals(5, HdrEngine.getProfile());
	}

	@Test
	public void openRendersAndLeavingDropsSideFiles() throws Exception {
		var orig = photo("x.jpg.orig");
		var json = new File(dir, "x.jpg.json");
		json.createNewFile();
		// With an explicit output Uri the editor reads x.jpg.orig. Destroying the editor must
		// delete both the .orig and the .json.
		edit(in(orig).putExtra("output", Uri.fromFile(new File(dir, "x.jpg"))));
		loaded();
		sized(shown(), "640x480");
		ctl.destroy();
		assertFalse(orig.exists() || json.exists());
	}

	@Test
	public void invalidInput() throws Exception {
		var f = new File(dir, "bad.jpg");
		Files.writeString(f.toPath(), "no jpeg");
		// A file that is not a JPEG, given as intent data, must bring up the invalid-input dialog.
		// The HDR mode button still moves the mode from 0 to 1.
		edit(new Intent().setData(Uri.fromFile(f)));
		var msg = e.getString(R.string.invalid_input);
		waitFor(() -> msg.equals(shadowOf(getLatestAlertDialog()).getMessage()));
		click(R.id.activity_editor_hdr_hdr_mode_btn);
		assertEquals(1, HdrEngine.getHdrMode());
	}

	@Test
	public void hdrMode() {
		// Even with no input, the mode button cycles. The params layout is hidden only on the
		// second click, which shows the HDR-off icon.
		edit(new Intent());
		Button b = e.findViewById(R.id.activity_editor_hdr_hdr_mode_btn);
		int[] icons = {R.drawable.ic_hdr_on_silver_48dp, R.drawable.ic_hdr_off_white_48dp, R.drawable.ic_hdr_on_white_48dp};
		for (int i = 0; i < 3; i++) {
			b.performClick();
			assertEquals(icons[i], shadowOf(b.getCompoundDrawables()[1]).getCreatedFromResId());
			assertEquals(i == 1 ? View.GONE : View.VISIBLE, e.findViewById(R.id.activity_editor_hdr_params_layout).getVisibility());
		}
	}

	@Test
	public void paramSeekBar() throws Exception {
		open("p.jpg");
		param(2);
		SeekBar s = e.findViewById(R.id.activity_editor_hdr_seek_bar);
		assertEquals(View.VISIBLE, e.seekbarLayout.getVisibility());
		assertEquals(50, s.getProgress());
		var before = copy();
		// Calls the listener directly, as a user drag would, and the render must then change.
		// Apply hides the bar again.
		shadowOf(s).getOnSeekBarChangeListener().onProgressChanged(s, 90, true);
		assertEquals(0.9f, HdrEngine.params[2], 1e-6);
		until(before, false);
		click(R.id.activity_editor_hdr_apply_btn);
		assertEquals(View.INVISIBLE, e.seekbarLayout.getVisibility());
	}

	@Test
	public void allFilters() throws Exception {
		open("f.jpg");
		// An alert dialog shows while the previews render. Each preview must be painted and fit
		// its view, and the first and last (index 23) must differ. Clicking preview 7 selects
		// profile 7, checks its radio button and scrolls the strip.
		click(R.id.activity_editor_hdr_all_filters_btn);
		assertTrue(getLatestAlertDialog().isShowing());
		waitFor(e.previewsScrollView::isShown);
		for (var v : e.previewViews) {
			assertNotEquals(0, bitmap(v).getPixel(1, 1));
		}
		assertTrue(bitmap(e.previewViews[0]).getWidth() <= e.previewViews[0].getWidth());
		assertTrue(diff(bitmap(e.previewViews[0]), bitmap(e.previewViews[23])) > 1);
		var before = copy();
		e.previewViews[7].performClick();
		assertEquals(7, HdrEngine.getProfile());
		assertTrue(((RadioButton) ((ViewGroup) e.previewViews[7].getParent()).getChildAt(1)).isChecked());
		assertTrue(e.previewsScrollView.getScrollX() > 0);
		until(before, false);
	}

	@Test
	public void crop() throws Exception {
		open("c.jpg");
		click(R.id.activity_editor_hdr_crop_btn);
		var ci = shadowOf(e).getNextStartedActivity();
		// The crop screen is built from the editor's intent. Its first child takes a drag from
		// (w/4, h/2 - 40) to (3w/4, h/2 + 40), and its third child confirms. The result is handed
		// back with receiveResult, after which the editor must reload at 320x160.
		var root = (ViewGroup) root(Robolectric.buildActivity(CropActivity.class, ci).setup().get());
		var v = root.getChildAt(0);
		float w = v.getWidth(), h = v.getHeight();
		touch(v, MotionEvent.ACTION_DOWN, w / 4, h / 2 - 40);
		touch(v, MotionEvent.ACTION_MOVE, w * 3 / 4, h / 2 + 40);
		root.getChildAt(2).performClick();
		shadowOf(e).receiveResult(ci, Activity.RESULT_OK, null);
		loaded();
		sized(shown(), "320x160");
	}

	@Test
	public void beforeAfter() throws Exception {
		open("b.jpg");
		var result = copy();
		var b = e.findViewById(R.id.activity_editor_hdr_before_after_btn);
		// Holding the button must show the unprocessed scene, and releasing it must show the
		// result again.
		touch(b, MotionEvent.ACTION_DOWN, 1, 1);
		until(scene(), true);
		touch(b, MotionEvent.ACTION_UP, 1, 1);
		until(result, true);
	}

	@Test
	public void saveThenEditIsUnsaved() throws Exception {
		// Keep-originals on: the save must leave a .orig equal to the scene and a non-empty .json.
		// The saved image must be processed, 640x480, and keep the Make tag. A mode change
		// afterwards must make back ask again.
		new AppSettings(RuntimeEnvironment.getApplication()).setEnabled(true);
		open("s.jpg");
		shadowOf(e).clickMenuItem(R.id.activity_image_editor_menu_action_save);
		var out = e.getOutput().getPath();
		var saved = BitmapFactory.decodeFile(out);
		sized(saved, "640x480");
		assertTrue(diff(saved, scene()) > 3);
		assertEquals("Cam", new ExifInterface(out).getAttribute("Make"));
		assertTrue(diff(BitmapFactory.decodeFile(out + ".orig"), scene()) < 2);
		assertTrue(new File(out + ".json").length() > 0);
		click(R.id.activity_editor_hdr_hdr_mode_btn);
		e.onBackPressed();
		assertTrue(getLatestAlertDialog().isShowing());
	}

	@Test
	public void shareThenBackLeaves() throws Exception {
		open("h.jpg");
		// Share must send a 640x480 file through a chooser. After that, back finishes at once with
		// no dialog.
		shadowOf(e).clickMenuItem(R.id.activity_image_editor_menu_action_share);
		var c = shadowOf(e).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, s.getAction());
		sized(BitmapFactory.decodeFile(((Uri) s.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()), "640x480");
		e.onBackPressed();
		assertTrue(e.isFinishing());
	}

	@Test
	public void menu() {
		edit(new Intent());
		var a = shadowOf(e);
		a.clickMenuItem(R.id.activity_image_editor_menu_action_tell_a_friend);
		Intent t = a.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, t.getAction());
		assertTrue(t.getStringExtra(Intent.EXTRA_TEXT).contains(e.getPackageName()));
		a.clickMenuItem(R.id.activity_image_editor_menu_action_rate_the_app);
		assertEquals("market", a.getNextStartedActivity().getData().getScheme());
		a.clickMenuItem(R.id.activity_image_editor_menu_action_legal_notices);
		assertEquals(LegalNoticesAvtivity.class.getName(), a.getNextStartedActivity().getComponent().getClassName());
		a.clickMenuItem(R.id.activity_image_editor_menu_action_about);
		var d = shadowOf(getLatestAlertDialog());
		// Title and message are joined by one space.
		assertEquals("HDR Camera Version 1.0", d.getTitle() + " " + d.getMessage());
	}

	@Test
	public void back() throws Exception {
		open("k.jpg");
		// Back first closes the seek bar, then the filter strip, and only then asks about unsaved
		// changes.
		param(0);
		e.onBackPressed();
		assertEquals(View.INVISIBLE, e.seekbarLayout.getVisibility());
		click(R.id.activity_editor_hdr_all_filters_btn);
		waitFor(e.previewsScrollView::isShown);
		e.onBackPressed();
		assertEquals(View.GONE, e.previewsScrollView.getVisibility());
		e.onBackPressed();
		var d = getLatestAlertDialog();
		// Buttons by DialogInterface constant: -1 positive (Save), -3 neutral (Keep editing), -2
		// negative (Discard).
		assertEquals("Save Keep editing Discard", d.getButton(-1).getText() + " " + d.getButton(-3).getText() + " " + d.getButton(-2).getText());
		d.getButton(-3).performClick();
		waitFor(() -> !d.isShowing());
		assertFalse(e.isFinishing());
		e.onBackPressed();
		getLatestAlertDialog().getButton(-2).performClick();
		waitFor(e::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(e).getResultCode());
	}
}
