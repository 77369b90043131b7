/*
 * Drives HdrCameraActivity end to end under Robolectric. Each test builds the activity and waits
 * for a first processed preview frame, then clicks views and checks icons, engine state, saved
 * files and started intents. Frames come from the scene-camera shadow. "Processed" is judged by
 * the mean channel difference from the decoded scene exceeding a threshold. Saves are detected
 * through the paths recorded by the media-scanner shadow, and pinch builds two-pointer touch
 * events for zoom.
 */
package com.raltarix.hdrcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kasitskyi.common.AppSettings;
import com.kasitskyi.common.FileUtils;
import com.raltarix.hdrcamera.stubs.ShadowSceneCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.raltarix.hdrcamera.AppTestSupport.bitmap;
import static com.raltarix.hdrcamera.AppTestSupport.diff;
import static com.raltarix.hdrcamera.AppTestSupport.scene;
import static com.raltarix.hdrcamera.AppTestSupport.showFrame;
import static com.raltarix.hdrcamera.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
    /**
     * Reassigned by start(Intent), so a test that restarts with an intent works on the new
     * activity from then on.
     */
    HdrCameraActivity activity;

    @Before
    public void start() throws Exception {
        start(null);
    }

    /**
     * setup() takes the activity through create, start, resume and visible. Waiting for one frame
     * afterwards means every test begins with a processed preview on screen.
     */
    void start(Intent intent) throws Exception {
        activity = Robolectric.buildActivity(HdrCameraActivity.class, intent).setup().get();
        showFrame(preview());
    }

    ImageView preview() {
        return activity.findViewById(R.id.activity_camera_image_view);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Reads the resource id the drawable was inflated from, through Robolectric's shadow, so icon
     * states can be told apart.
     */
    int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Waits until any file has been handed to the media scanner, then returns the first recorded
     * path.
     */
    File scanned() throws Exception {
        waitFor(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        return new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
    }

    @Test
    public void livePreviewShowsProcessedFrames() throws Exception {
        // More frames than the camera has buffers: they must come back.
        for (int i = 0; i < 4; i++) {
            showFrame(preview());
        }
        // The preview must be 640 wide and differ from the raw scene by a mean above 5, so it
        // shows the processed frame rather than the input.
        assertEquals(640, bitmap(preview()).getWidth());
        assertTrue(diff(bitmap(preview()), scene()) > 5);
        // The wait indicator must be gone once frames are flowing.
        assertEquals(View.GONE, activity.findViewById(R.id.activity_camera_wait).getVisibility());
    }

    @Test
    public void nextFilterZoomsTheNameAndWraps() {
        // One click moves the profile from 0 to 1, named Beta, and shows the name. After two
        // seconds of looper time the text is back at size 60 and hidden.
        activity.nextFilterButton.performClick();
        assertEquals("Beta", activity.filterTextView.getText().toString());
        assertEquals(View.VISIBLE, activity.filterTextView.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(60, activity.filterTextView.getTextSize(), 0.5);
        assertEquals(View.INVISIBLE, activity.filterTextView.getVisibility());
        // One click plus 23 more makes 24 steps, which must wrap the profile back to 0.
        for (int i = 1; i < 24; i++) {
            activity.nextFilterButton.performClick();
        }
        assertEquals(0, HdrEngine.getProfile());
    }

    @Test
    public void chooseFilterGridPicksAProfile() throws Exception {
        activity.chooseFilterButton.performClick();
        // Cell [1][2] of the grid must show its own live preview, different from cell [0][0].
        // Clicking it must select profile 8, named Iota, and close the grid.
        final ImageView cell = activity.controller.previewViews[1][2];
        showFrame(cell);
        assertTrue(diff(bitmap(activity.controller.previewViews[0][0]), bitmap(cell)) > 2);
        cell.performClick();
        assertEquals(8, HdrEngine.getProfile());
        assertEquals(View.GONE, activity.previewsLayout.getVisibility());
        assertEquals("Iota", activity.filterTextView.getText().toString());
        // With the grid reopened, back must close the grid instead of finishing the activity.
        activity.chooseFilterButton.performClick();
        activity.onBackPressed();
        assertEquals(View.GONE, activity.previewsLayout.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void hdrModeCyclesIconsAndPreview() throws Exception {
        // Copied so the HDR frame survives for comparison after later frames replace the drawable.
        final Bitmap hdr = bitmap(preview()).copy(Bitmap.Config.ARGB_8888, false);
        // Expected icon after each click, starting from the default mode: silver, then off, then
        // back to HDR on white. Only with HDR off must the next frame differ from the HDR frame by
        // more than 2.
        final int[] icons = {R.drawable.ic_hdr_on_silver_48dp, R.drawable.ic_hdr_off_white_48dp, R.drawable.ic_hdr_on_white_48dp};
        for (int icon : icons) {
            activity.hdrEnabledButton.performClick();
            assertEquals(icon, icon(activity.hdrEnabledButton));
            if (icon == R.drawable.ic_hdr_off_white_48dp) {
                showFrame(preview());
                assertTrue(diff(hdr, bitmap(preview())) > 2);
            }
        }
    }

    @Test
    public void shutterSavesTheProcessedPhoto() throws Exception {
        // While saving, the activity reports busy and the next-filter button is hidden at alpha 0.
        // The scanned photo must be 480 high and processed, carry the Robolectric device make and
        // EXIF orientation 0, and have a .json file beside it.
        click(R.id.activity_camera_shutter_button);
        assertTrue(activity.isBusy());
        assertEquals(0, activity.nextFilterButton.getAlpha(), 0);
        final File photo = scanned();
        final Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(480, saved.getHeight());
        assertTrue(diff(saved, scene()) > 5);
        final ExifInterface exif = new ExifInterface(photo.getPath());
        assertEquals("Robolectric", exif.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals(0, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));
        assertTrue(new File(photo + ".json").exists());
        // Keep-originals defaults to false, and here the .orig side file must disappear. Compare
        // saveResult below, where it stays when the setting is on. After that, busy must clear and
        // the button return to alpha 1.
        waitFor(() -> !new File(photo + ".orig").exists());
        waitFor(() -> !activity.isBusy());
        assertEquals(1, activity.nextFilterButton.getAlpha(), 0);
    }

    @Test
    public void longPressOpensTheShotInTheEditor() throws Exception {
        // A long press must start the editor. EXTRA_STREAM points at the non-empty .orig file, and
        // the file named by the "output" extra is not written yet.
        activity.findViewById(R.id.activity_camera_shutter_button).performLongClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        final Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(HdrEditorActivity.class.getName(), edit.getComponent().getClassName());
        final File output = new File(((Uri) edit.getParcelableExtra("output")).getPath());
        assertEquals(new File(output + ".orig"), new File(((Uri) edit.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
        assertTrue(new File(output + ".orig").length() > 0);
        assertFalse(output.exists());
    }

    @Test
    public void captureForAnotherAppReturnsTheGivenUri() throws Exception {
        // Restarting with ACTION_IMAGE_CAPTURE and EXTRA_OUTPUT means the shutter must write a
        // 640-wide JPEG to that file, return RESULT_OK with its Uri and finish.
        final File target = new File(activity.getCacheDir(), "out.jpg");
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(target)));
        click(R.id.activity_camera_shutter_button);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(target), shadowOf(activity).getResultIntent().getData());
        assertEquals(640, BitmapFactory.decodeFile(target.getPath()).getWidth());
    }

    @Test
    public void saveResultKeepsOriginalsOnlyWhenAskedAndReturnsTheSavedFile() throws Exception {
        // Keep-originals is turned on. With the second argument false, a .orig stays beside the
        // file. With true, the file is scanned, its Uri becomes the activity result and no .json
        // is written.
        new AppSettings(activity).setEnabled(true);
        final File dir = FileUtils.getPicturesDir(activity);
        final File kept = new File(dir, "kept.jpg"), returned = new File(dir, "returned.jpg");
        activity.controller.saveResult(ShadowSceneCamera.scene(), false, kept, false, null);
        assertTrue(new File(kept + ".orig").exists());
        activity.controller.saveResult(ShadowSceneCamera.scene(), true, returned, false, null);
        // Runs any main-thread work queued by saveResult before the checks.
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(returned.getPath()));
        assertEquals(Uri.fromFile(returned), shadowOf(activity).getResultIntent().getData());
        assertFalse(new File(returned + ".json").exists());
    }

    @Test
    public void galleryButtonOpensTheGallery() {
        click(R.id.activity_camera_gallery_btn);
        assertEquals(HdrGalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void baseControlsDriveTheCamera() throws Exception {
        // Copy of a frame taken before the settings change, compared at the end with a
        // front-camera frame.
        final Bitmap plain = bitmap(preview()).copy(Bitmap.Config.ARGB_8888, false);
        click(R.id.activity_camera_flash_mode_btn);
        assertEquals(R.drawable.ic_flash_on, icon(activity.findViewById(R.id.activity_camera_flash_mode_btn)));
        assertEquals("on", activity.controller.frameRecycler.camera.getParameters().getFlashMode());
        // Fingers start 100 pixels either side of x = 160 and spread to 225. The test expects a
        // "2.0x" label and camera zoom parameter 2.
        pinch(activity.findViewById(R.id.activity_camera_image_view), 100, 150, 225);
        assertEquals("2.0x", ((TextView) activity.findViewById(R.id.activity_camera_zoom_tv)).getText().toString());
        assertEquals(2, activity.controller.frameRecycler.camera.getParameters().getZoom());
        click(R.id.activity_camera_reset_af_btn);
        assertTrue(shadowOf(activity.controller.frameRecycler.camera).hasRequestedAutoFocus());
        click(R.id.activity_camera_more_btn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_camera_dialog_bg_layout).getVisibility());
        // Keep-originals is switched on here; the check below reads it back from the settings.
        click(R.id.settings_keep_originals_switch);
        click(R.id.settings_enhance_switch);
        assertTrue(new AppSettings(activity).isEnabled());
        click(R.id.activity_camera_dialog_bg_layout);
        assertEquals(View.GONE, activity.findViewById(R.id.activity_camera_dialog_bg_layout).getVisibility());
        click(R.id.activity_camera_switch_camera_btn);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // A scaleY of -1 means the front-camera preview is drawn flipped.
        assertEquals(-1, preview().getScaleY(), 0);
        // The front camera films the same scene, now enhanced.
        showFrame(preview());
        assertTrue(diff(plain, bitmap(preview())) > 2);
    }

    /**
     * Sends ACTION_DOWN for the left finger, then one two-pointer event per spread. The first
     * event is ACTION_POINTER_DOWN with pointer index 1 shifted into the action; later ones are
     * ACTION_MOVE. Fingers sit at 160 ± spread with y = 200, and event times step by 20 ms.
     * spreads must not be empty, because spreads[0] is read first.
     */
    static void pinch(View view, float... spreads) {
        final MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pointers[1].id = 1;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160 - spreads[0], 200, 0));
        for (int i = 0; i < spreads.length; i++) {
            final MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = 160 - spreads[i];
            at[1].x = 160 + spreads[i];
            at[0].y = at[1].y = 200;
            final int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, 2, pointers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void timerCountsDownBeforeTheShot() throws Exception {
        // One click selects the 3-second timer. After the shutter, the countdown must show 3, 2, 1
        // one looper-second apart with nothing scanned, then hide before the photo is saved.
        click(R.id.activity_camera_timer_btn);
        assertEquals(R.drawable.ic_timer_3, icon(activity.findViewById(R.id.activity_camera_timer_btn)));
        click(R.id.activity_camera_shutter_button);
        final TextView countdown = activity.findViewById(R.id.activity_camera_countdown_tv);
        for (String left : new String[] {"3", "2", "1"}) {
            assertEquals(left, countdown.getText().toString());
            assertEquals(View.VISIBLE, countdown.getVisibility());
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(View.GONE, countdown.getVisibility());
        assertTrue(scanned().length() > 0);
    }

    @Test
    public void recordingWritesProcessedFrames() throws Exception {
        // While recording, the stop label counts the frames written.
        click(R.id.activity_camera_start_recording_btn);
        for (int i = 0; i < 3; i++) {
            showFrame(preview());
        }
        final TextView count = activity.findViewById(R.id.activity_camera_stop_recording_tv);
        assertTrue(Integer.parseInt(count.getText().toString()) > 0);
        click(R.id.activity_camera_stop_recording_btn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_camera_start_recording_btn).getVisibility());
        // Any folder whose name starts with REC_ is taken. Its frames are numbered from 00001.jpg
        // and must be 480 high.
        final File[] folders = FileUtils.getPicturesDir(activity).listFiles((dir, name) -> name.startsWith("REC_"));
        final File first = new File(folders[0], "00001.jpg");
        assertEquals(480, BitmapFactory.decodeFile(first.getPath()).getHeight());
    }
}
