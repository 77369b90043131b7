/*
 * Static front over the native HdrCameraJni engine that also holds the shared edit state: HDR
 * mode, profile index and six params. Most methods lock the class, so UI and background callers
 * reach this state and the native image one at a time. Callers set state (resetAll, loadSettings,
 * setProfile, nextHdrMode), load an image with setInput or processJpeg, and only then read its
 * size and render. Camera frames go through processNv21 and processNv21Bitmaps instead, and
 * saveSettings and loadSettings keep the state in a JSON file.
 */
package com.raltarix.hdrcamera;

import android.content.Context;
import android.graphics.Bitmap;

import com.kasitskyi.common.DeviceUtils;
import com.kasitskyi.common.IoUtils;
import com.kasitskyi.common.JniCommon;
import com.kasitskyi.common.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HdrEngine {
    /**
     * 24 names indexed by profile; getProfileNameAt throws for any index outside 0..23.
     */
    private static final String[] profileNames = new String[]{"Alpha", "Beta", "Gamma", "Delta",
            "Epsilon", "Zeta", "Eta", "Theta", "Iota", "Kappa", "Lambda", "Mu", "Nu", "Xi", "Omicron",
            "Pi", "Rho", "Sigma", "Tau", "Upsilon", "Phi", "Chi", "Psi", "Omega"};
    /**
     * Shared by reference with the editor, which writes entries directly; it is final and keeps
     * its length, which is why resetParams copies into it.
     */
    static final float[] params = defaultParams();
    private static int hdrMode = 0;
    private static int profile = 0;

    static synchronized void setInput(byte[] jpegData, int maxPixelsHint) {
        HdrCameraJni.setInputJpeg(jpegData, IoUtils.decodeOptions, maxPixelsHint, true);
    }

    public static int getMaxPixels(Context context) {
        return DeviceUtils.getMaxPixelsHint(context);
    }


    static void cropImage(int left, int top, int width, int height, float angle) {
        synchronized (HdrEngine.class) {
            Logger.info("left = " + left + ", top = " + top + ", width = " + width +
                    ", height = " + height + ", angle = " + angle);
            // The crop screen gives degrees and the native code gets radians: 90 becomes about
            // 1.5708.
            HdrCameraJni.crop(left, top, width, height,
                    (float) (angle * Math.PI / 180.0));
        }
    }

    static synchronized void generateOriginal(Bitmap bmp) {
        HdrCameraJni.generateOriginalBitmap(bmp);
    }

    static synchronized void generateResult(Bitmap bmp) {
        // Native code gets a copy of params, so array writes made during a render do not reach it.
        HdrCameraJni.generateResultBitmap(bmp, hdrMode, profile, params.clone());
    }

    static synchronized void generateResults(Bitmap[] bitmaps, int width, int height) {
        HdrCameraJni.generateResultBitmaps(bitmaps, width, height, hdrMode, params.clone());
    }

    static synchronized int getProfile() {
        return profile;
    }

    static synchronized int getHdrMode() {
        return hdrMode;
    }

    static int getHdrModeIcon() {
        switch (getHdrMode()) {
            case 0:
                return R.drawable.ic_hdr_on_white_48dp;
            case 1:
                return R.drawable.ic_hdr_on_silver_48dp;

            case 2:
                return R.drawable.ic_hdr_off_white_48dp;

        }
        // Reached for any mode outside 0..2, such as one read from a settings file.
        throw new RuntimeException("Unhandled hdr mode: " + getHdrMode());
    }

    static final float[] defaultParams() {
        return new float[]{0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f};
    }

    static synchronized String getProfileName() {
        return getProfileNameAt(profile);
    }

    static synchronized String getProfileNameAt(int i) {
        return profileNames[i];
    }

    static synchronized int getImageHeight() {
        return HdrCameraJni.getImageHeight();
    }

    static synchronized int getImageWidth() {
        return HdrCameraJni.getImageWidth();
    }

    /**
     * Produces text such as params: {0.5, 0.5, 0.5, 0.5, 0.5, 0.5}, profile: 3.
     */
    static synchronized String describe() {
        String ret = "params: {";
        for (int i = 0; i < params.length; i++) {
            ret += (i > 0 ? ", " : "") + params[i];
        }
        ret += "}, profile: " + profile;
        return ret;
    }

    static synchronized int getProfileCount() {
        return HdrCameraJni.getProfilesCount();
    }

    /**
     * A missing or empty file leaves the state untouched. Fields are assigned as they are read, so
     * a missing params key keeps the new profile but the old params and hdrMode.
     */
    static synchronized void loadSettings(File f) {
        if (!f.exists() || f.length() == 0) {
            return;
        }

        // Read settings;
        try {
            byte[] bytes = IoUtils.readFile(f.getAbsolutePath(), Integer.MAX_VALUE);
            if (bytes == null) {
                return;
            }
            JSONObject jo = new JSONObject(new String(bytes));
            profile = jo.getInt("profile");
            JSONArray ja = jo.getJSONArray("params");
            // Only as many entries as the file holds are copied; the rest keep their values.
            for (int i = 0; i < ja.length(); i++) {
                params[i] = (float) (ja.getDouble(i));
            }
            hdrMode = jo.getInt("hdrMode");
        } catch (JSONException e) {
            Logger.exception(e);
        }
    }

    static synchronized void nextProfile() {
        // Wraps at the native profile count: with 24 profiles, profile 23 goes to 0.
        profile = (profile + 1) % HdrCameraJni.getProfilesCount();
    }

    static synchronized void nextHdrMode() {
        // Cycles through 0, 1, 2 and back to 0, the three modes getHdrModeIcon handles.
        hdrMode = (hdrMode + 1) % 3;
    }

    /**
     * Loads the JPEG and renders it with the current state into a new bitmap of the decoded size;
     * any exception is rethrown unchecked as a RuntimeException.
     */
    static synchronized Bitmap processJpeg(byte[] jpegData, int maxPixelsHint) {
        try {
            HdrEngine.setInput(jpegData, maxPixelsHint);
            Bitmap bmp = Bitmap.createBitmap(HdrEngine.getImageWidth(),
                    HdrEngine.getImageHeight(), Bitmap.Config.ARGB_8888);
            HdrEngine.generateResult(bmp);
            return bmp;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static synchronized void processNv21(byte[] bytes, Bitmap bmp) {
        try {
            HdrCameraJni.processNV21ToBitmap(bytes, bmp, hdrMode, profile, params.clone());
        } catch (JniCommon.JniException e) {
            Logger.exception(e);
            throw new RuntimeException(e);
        }
    }

    static synchronized void processNv21Bitmaps(byte[] bytes, int inputResX, int inputResY, Bitmap[] bitmaps) {
        try {
            // The output size is half the input, rounded down to even: 1280x720 gives 640x360, and
            // a width of 1278 gives 638.
            HdrCameraJni.processNV21ToBitmaps(bytes, inputResX, inputResY, bitmaps,
                    inputResX / 4 * 2, inputResY / 4 * 2, hdrMode, params.clone());
        } catch (JniCommon.JniException e) {
            Logger.exception(e);
            throw new RuntimeException(e);
        }
    }

    static synchronized void resetParams() {
        // Copies the defaults into the existing array instead of replacing it, so every holder of
        // the reference sees the reset.
        System.arraycopy(defaultParams(), 0, params, 0, defaultParams().length);
    }

    static synchronized void resetAll() {
        hdrMode = 0;
        profile = 0;
        resetParams();
    }

    static synchronized void saveOriginalJpeg(String path) {
        HdrCameraJni.saveOriginalJpeg(path);
    }

    static synchronized void saveSettings(File f) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("profile", profile);
            JSONArray ja = new JSONArray();
            for (int i = 0; i < params.length; i++) {
                ja.put(params[i]);
            }
            jo.put("params", ja);
            jo.put("hdrMode", hdrMode);
            // The writer is closed in finally even when the write fails; IO and JSON errors are
            // only logged.
            FileWriter fw = new FileWriter(f);
            try {
                fw.write(jo.toString());
            } finally {
                fw.close();
            }
        } catch (JSONException e) {
            Logger.exception(e);
        } catch (IOException e) {
            Logger.exception(e);
        }
    }

    /**
     * There is no range check: an index past the profile names makes getProfileNameAt throw.
     */
    public static synchronized void setProfile(int profile) {
        HdrEngine.profile = profile;
    }
}
