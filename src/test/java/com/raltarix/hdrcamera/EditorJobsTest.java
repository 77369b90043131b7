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
import org.robolectric.shadows.*;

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

	@Before
	public void setUp() {
		HdrEngine.resetAll();
		dir = FileUtils.getPicturesDir(RuntimeEnvironment.getApplication());
	}

	File photo(String name) throws Exception {
		var f = new File(dir, name);
		FileUtils.writeBytes(ShadowSceneCamera.scene(), f);
		var x = new ExifInterface(f.getPath());
		x.setAttribute("Make", "Cam");
		x.saveAttributes();
		return f;
	}

	HdrEditorActivity edit(Intent i) {
		return (ctl = Robolectric.buildActivity(HdrEditorActivity.class, i).setup()).get();
	}

	Intent in(File f) {
		return new Intent().putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
	}

	HdrEditorActivity open(String name) throws Exception {
		return loaded(edit(in(photo(name))));
	}

	HdrEditorActivity loaded(HdrEditorActivity e) throws Exception {
		waitFor(() -> e.imageView.getDrawable() != null && bitmap(e.imageView).getPixel(0, 0) != 0);
		synchronized (HdrEngine.class) {
		}
		return e;
	}

	// Waits until the shown image is (un)like ref.
	void until(HdrEditorActivity e, Bitmap ref, boolean same) throws Exception {
		waitFor(() -> diff(bitmap(e.imageView), ref) < 2 == same);
		synchronized (HdrEngine.class) {
		}
	}

	void sized(Bitmap b, String wh) {
		assertEquals(wh, HdrEngine.getImageWidth() + "x" + HdrEngine.getImageHeight());
		assertEquals(wh, b.getWidth() + "x" + b.getHeight());
	}

	<T extends View> T v(Activity a, int id) {
		return a.findViewById(id);
	}

	void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void gallery() throws Exception {
		photo("a.jpg");
		var orig = photo("a.jpg.orig");
		Files.writeString(new File(dir, "a.jpg.json").toPath(), "{profile:5,params:[],hdrMode:1}");
		var g = Robolectric.buildActivity(HdrGalleryActivity.class).setup().get();
		var grid = (GridView) ((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, grid.getCount());
		assertNotNull(((ImageView) grid.getAdapter().getView(0, null, grid)).getDrawable());
		grid.performItemClick(null, 0, 0);
		var i = shadowOf(g).getNextStartedActivity();
		assertEquals(HdrEditorActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(Uri.fromFile(orig), i.getParcelableExtra(Intent.EXTRA_STREAM));
		loaded(edit(i));
		assertEquals(5, HdrEngine.getProfile());
	}

	@Test
	public void openRendersAndLeavingDropsSideFiles() throws Exception {
		var orig = photo("x.jpg.orig");
		var json = new File(dir, "x.jpg.json");
		json.createNewFile();
		sized(bitmap(loaded(edit(in(orig).putExtra("output", Uri.fromFile(new File(dir, "x.jpg"))))).imageView), "640x480");
		ctl.destroy();
		assertFalse(orig.exists() || json.exists());
	}

	@Test
	public void invalidInput() throws Exception {
		var f = new File(dir, "bad.jpg");
		Files.writeString(f.toPath(), "no jpeg");
		var e = edit(new Intent().setData(Uri.fromFile(f)));
		var msg = e.getString(R.string.invalid_input);
		waitFor(() -> msg.equals(shadowOf(getLatestAlertDialog()).getMessage()));
		click(e, R.id.activity_editor_hdr_hdr_mode_btn);
		assertEquals(1, HdrEngine.getHdrMode());
	}

	@Test
	public void hdrMode() {
		var e = edit(new Intent());
		Button b = v(e, R.id.activity_editor_hdr_hdr_mode_btn);
		int[] icons = {R.drawable.ic_hdr_on_silver_48dp, R.drawable.ic_hdr_off_white_48dp, R.drawable.ic_hdr_on_white_48dp};
		for (int i = 0; i < 3; i++) {
			b.performClick();
			assertEquals(icons[i], shadowOf(b.getCompoundDrawables()[1]).getCreatedFromResId());
			assertEquals(i == 1 ? View.GONE : View.VISIBLE, v(e, R.id.activity_editor_hdr_params_layout).getVisibility());
		}
	}

	@Test
	public void paramSeekBar() throws Exception {
		var e = open("p.jpg");
		((ViewGroup) v(e, R.id.activity_editor_hdr_params_layout)).getChildAt(2).performClick();
		SeekBar s = v(e, R.id.activity_editor_hdr_seek_bar);
		assertEquals(View.VISIBLE, e.seekbarLayout.getVisibility());
		assertEquals(50, s.getProgress());
		var before = shown(e);
		shadowOf(s).getOnSeekBarChangeListener().onProgressChanged(s, 90, true);
		assertEquals(0.9f, HdrEngine.params[2], 1e-6);
		until(e, before, false);
		click(e, R.id.activity_editor_hdr_apply_btn);
		assertEquals(View.INVISIBLE, e.seekbarLayout.getVisibility());
	}

	Bitmap shown(HdrEditorActivity e) {
		return bitmap(e.imageView).copy(Bitmap.Config.ARGB_8888, false);
	}

	@Test
	public void allFilters() throws Exception {
		var e = open("f.jpg");
		click(e, R.id.activity_editor_hdr_all_filters_btn);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> e.previewsScrollView.getVisibility() == View.VISIBLE);
		for (var v : e.previewViews) {
			assertNotEquals(0, bitmap(v).getPixel(1, 1));
		}
		assertTrue(diff(bitmap(e.previewViews[0]), bitmap(e.previewViews[23])) > 1);
		var before = shown(e);
		e.previewViews[7].performClick();
		assertEquals(7, HdrEngine.getProfile());
		assertTrue(((RadioButton) ((ViewGroup) e.previewViews[7].getParent()).getChildAt(1)).isChecked());
		assertTrue(e.previewsScrollView.getScrollX() > 0);
		until(e, before, false);
	}

	@Test
	public void crop() throws Exception {
		var e = open("c.jpg");
		click(e, R.id.activity_editor_hdr_crop_btn);
		var ci = shadowOf(e).getNextStartedActivity();
		var c = Robolectric.buildActivity(CropActivity.class, ci).setup().get();
		var root = (ViewGroup) ((ViewGroup) c.findViewById(android.R.id.content)).getChildAt(0);
		var v = root.getChildAt(0);
		float w = v.getWidth(), h = v.getHeight();
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w / 4, h / 2 - 40, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, w * 3 / 4, h / 2 + 40, 0));
		root.getChildAt(2).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		shadowOf(e).receiveResult(ci, Activity.RESULT_OK, null);
		sized(bitmap(loaded(e).imageView), "320x160");
	}

	@Test
	public void beforeAfter() throws Exception {
		var e = open("b.jpg");
		var result = shown(e);
		var b = v(e, R.id.activity_editor_hdr_before_after_btn);
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		until(e, scene(), true);
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		until(e, result, true);
	}

	@Test
	public void saveThenEditIsUnsaved() throws Exception {
		new AppSettings(RuntimeEnvironment.getApplication()).setEnabled(true);
		var e = open("s.jpg");
		shadowOf(e).clickMenuItem(R.id.activity_image_editor_menu_action_save);
		var out = e.getOutput().getPath();
		var saved = BitmapFactory.decodeFile(out);
		sized(saved, "640x480");
		assertTrue(diff(saved, scene()) > 3);
		assertEquals("Cam", new ExifInterface(out).getAttribute("Make"));
		assertTrue(diff(BitmapFactory.decodeFile(out + ".orig"), scene()) < 2);
		assertTrue(new File(out + ".json").length() > 0);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out));
		click(e, R.id.activity_editor_hdr_hdr_mode_btn);
		e.onBackPressed();
		assertTrue(getLatestAlertDialog().isShowing());
	}

	@Test
	public void shareThenBackLeaves() throws Exception {
		var e = open("h.jpg");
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
		var e = edit(new Intent());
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
		assertEquals("HDR Camera Version 1.0", d.getTitle() + " " + d.getMessage());
	}

	@Test
	public void back() throws Exception {
		var e = open("k.jpg");
		((ViewGroup) v(e, R.id.activity_editor_hdr_params_layout)).getChildAt(0).performClick();
		e.onBackPressed();
		assertEquals(View.INVISIBLE, e.seekbarLayout.getVisibility());
		click(e, R.id.activity_editor_hdr_all_filters_btn);
		waitFor(() -> e.previewsScrollView.getVisibility() == View.VISIBLE);
		e.onBackPressed();
		assertEquals(View.GONE, e.previewsScrollView.getVisibility());
		e.onBackPressed();
		var d = getLatestAlertDialog();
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
