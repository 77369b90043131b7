/*
 * Tests HdrEngine through its static API, with every test starting from resetAll. Tests load the
 * scene bytes with setInput, render into a new bitmap of the engine's current size, and compare
 * renders with diff. They cover settings files, profile and mode cycling, rejection of broken
 * JPEGs, pixel limits, cropping, and how modes, profiles and params change the output.
 */
package com.raltarix.hdrcamera;

import android.graphics.Bitmap;

import com.kasitskyi.common.JniCommon;
import com.raltarix.hdrcamera.stubs.ShadowSceneCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static com.raltarix.hdrcamera.AppTestSupport.diff;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HdrEngineTest {
    byte[] scene;

    @Before
    public void reset() throws Exception {
        HdrEngine.resetAll();
        scene = ShadowSceneCamera.scene();
    }

    /**
     * The bitmap takes the engine's current image size, so a call must come after setInput or a
     * crop to match the image.
     */
    static Bitmap render() {
        final Bitmap bmp = Bitmap.createBitmap(HdrEngine.getImageWidth(), HdrEngine.getImageHeight(), Bitmap.Config.ARGB_8888);
        HdrEngine.generateResult(bmp);
        return bmp;
    }

    @Test
    public void settingsRoundTripAndBadFiles() throws Exception {
        // Missing and empty files must leave the values already loaded untouched.
        final File file = File.createTempFile("settings", ".json");
        HdrEngine.setProfile(5);
        HdrEngine.nextHdrMode();
        HdrEngine.params[2] = 0.25f;
        HdrEngine.saveSettings(file);
        HdrEngine.resetAll();
        HdrEngine.loadSettings(file);
        HdrEngine.loadSettings(new File(file + ".missing"));
        HdrEngine.loadSettings(File.createTempFile("empty", ".json"));
        assertEquals(5, HdrEngine.getProfile());
        assertEquals(1, HdrEngine.getHdrMode());
        assertEquals(0.25f, HdrEngine.params[2], 0);
        // A broken file keeps what was read before the bad key.
        Files.writeString(file.toPath(), "{\"profile\": 7, \"params\": \"none\", \"hdrMode\": 2}");
        HdrEngine.loadSettings(file);
        assertEquals(7, HdrEngine.getProfile());
        assertEquals(1, HdrEngine.getHdrMode());
    }

    @Test
    public void profilesWrapAndModesCycleWithTheirIcons() {
        HdrEngine.setProfile(23);
        assertEquals("Omega", HdrEngine.getProfileName());
        HdrEngine.nextProfile();
        assertEquals(0, HdrEngine.getProfile());
        // Icons by mode index: 0 HDR on white, 1 silver, 2 off. The fourth pass checks the wrap
        // from 2 back to 0.
        final int[] icons = {R.drawable.ic_hdr_on_white_48dp, R.drawable.ic_hdr_on_silver_48dp, R.drawable.ic_hdr_off_white_48dp};
        for (int mode = 0; mode < 4; mode++) {
            assertEquals(mode % 3, HdrEngine.getHdrMode());
            assertEquals(icons[mode % 3], HdrEngine.getHdrModeIcon());
            HdrEngine.nextHdrMode();
        }
    }

    @Test
    public void engineRejectsBrokenJpegsAndKeepsToMaxPixels() {
        // Empty, non-JPEG and truncated input (half the scene's bytes) must each throw
        // JniException. 1 << 20 is 1048576.
        for (byte[] bad : new byte[][] {new byte[0], "not a jpeg".getBytes(), Arrays.copyOf(scene, scene.length / 2)}) {
            assertThrows(JniCommon.JniException.class, () -> HdrEngine.setInput(bad, 1 << 20));
        }
        final Bitmap small = HdrEngine.processJpeg(scene, 20000);
        // The result must stay within 20000 pixels and keep the scene's 4:3 shape within 0.05. A
        // 4:3 image that fits is at most about 163x122.
        assertTrue(small.getWidth() * small.getHeight() <= 20000);
        assertEquals(4 / 3.0, small.getWidth() / (double) small.getHeight(), 0.05);
    }

    @Test
    public void cropCutsTheRectangleOfTheTurnedImage() {
        HdrEngine.setInput(scene, 1 << 20);
        // A 300x200 rectangle at (10, 20) with last argument 0 must leave a 300x200 image. The
        // same rectangle with 10 must render differently.
        HdrEngine.cropImage(10, 20, 300, 200, 0);
        assertEquals(300, HdrEngine.getImageWidth());
        assertEquals(200, HdrEngine.getImageHeight());
        final Bitmap straight = render();
        HdrEngine.setInput(scene, 1 << 20);
        HdrEngine.cropImage(10, 20, 300, 200, 10);
        assertTrue(diff(straight, render()) > 5);
    }

    @Test
    public void modesProfilesAndParamsRenderDifferently() {
        // From the default HDR mode, three changes must each alter the render by more than 2: two
        // mode steps (to HDR off), profile 1, and params[4] = 1.
        HdrEngine.setInput(scene, 1 << 20);
        final Bitmap hdr = render();
        HdrEngine.nextHdrMode();
        HdrEngine.nextHdrMode();
        assertTrue(diff(hdr, render()) > 2);
        HdrEngine.resetAll();
        HdrEngine.setProfile(1);
        assertTrue(diff(hdr, render()) > 2);
        HdrEngine.resetAll();
        HdrEngine.params[4] = 1;
        assertTrue(diff(hdr, render()) > 2);
    }
}
