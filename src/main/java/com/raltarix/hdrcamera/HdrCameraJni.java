/*
 * Native bindings to the hdr-camera library, which is loaded when the class initializes. The
 * methods load JPEG or NV21 input and render one profile or all profiles into bitmaps the caller
 * supplies. Rendering uses an HDR mode, a profile index and a parameter array. Other methods crop
 * the loaded image or save it.
 */
package com.raltarix.hdrcamera;

import android.graphics.Bitmap;

import com.kasitskyi.common.JniCommon;

public final class HdrCameraJni extends JniCommon {
	/**
	 * Loads a JPEG, scaled to at most maxPixels, as the current input image.
	 */
	public static native void setInputJpeg(byte[] data, int decodeOptions, int maxPixels, boolean generateBmp);

	public static native void generateOriginalBitmap(Bitmap resultBmp);
	public static native void generateResultBitmap(Bitmap resultBmp, int hdrMode, int profile, float[] params);
	public static native void generateResultBitmaps(Bitmap[] resultBmp, int width, int height, int hdrMode, float[] params);
	public static native void processNV21ToBitmap(byte[] data, Bitmap bitmap, int hdrMode, int profile, float[] params);
	public static native void processNV21ToBitmaps(byte[] data, int width, int height, Bitmap[] bitmaps, int outWidth, int outHeight, int hdrMode, float[] params);
	public static native void crop(int left, int top, int width, int height, float angle);
	public static native void saveOriginalJpeg(String path);
	public static native int getImageWidth();
	public static native int getImageHeight();
	public static native int getProfilesCount();

	static {
		// Loading happens in the static initializer, so the library is present before any native
		// method on this class is called.
		System.loadLibrary("hdr-camera");
	}
}
