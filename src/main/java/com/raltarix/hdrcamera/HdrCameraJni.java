package com.raltarix.hdrcamera;

import android.graphics.Bitmap;

import com.kasitskyi.common.JniCommon;

/**
 * Native bindings into the hdr-camera library; all image state is kept natively between calls.
 */
public final class HdrCameraJni extends JniCommon {
	/**
	 * Loads a JPEG of len bytes starting at idx as the current input image.
	 */
	public static native void setInputJpeg(byte[] data, int idx, int len, boolean generateBmp);

	public static native void generateOriginalBitmap(Bitmap resultBmp);
	public static native void generateResultBitmap(Bitmap resultBmp, int profileId, int profileCount, float[] params);
	public static native void generateResultBitmaps(Bitmap[] resultBmp, int idx, int len, int profileCount, float[] params);
	public static native void processNV21ToBitmap(byte[] data, Bitmap bitmap, int orientation, int maxPixels, float[] params);
	public static native void processNV21ToBitmaps(byte[] data, int orientation, int maxPixels, Bitmap[] bitmaps, int idx, int len, int startProfile, float[] params);
	public static native void crop(int left, int top, int right, int bottom, float bitmapScale);
	public static native void saveOriginalJpeg(String path);
	public static native int getImageWidth();
	public static native int getImageHeight();
	public static native int getProfilesCount();

	static {
		// Loaded when the class initialises, before any native method can run.
		System.loadLibrary("hdr-camera");
	}
}
