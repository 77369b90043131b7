/*
 * Camera preview controller that feeds frames to a background FrameProcessor and saves captured
 * photos. start creates a one-slot frame queue and launches the processor thread. queueFrame swaps
 * in the newest frame and recycles the one it replaces. stopProcessing detaches the queue and
 * sends STOP_FRAME to end the thread. saveResult writes the JPEG, then either renders it through
 * HdrEngine to the output file or opens HdrEditorActivity on it.
 */
package com.raltarix.hdrcamera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.widget.ImageView;

import com.kasitskyi.common.Analytics;
import com.kasitskyi.common.BaseCameraActivity;
import com.kasitskyi.common.CameraHandler;
import com.kasitskyi.common.ExifData;
import com.kasitskyi.common.FileUtils;
import com.kasitskyi.common.FpsCounter;
import com.kasitskyi.common.FrameSink;
import com.kasitskyi.common.Logger;
import com.kasitskyi.common.PreviewController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

@SuppressWarnings("SuspiciousNameCombination")
public class HdrCameraController extends PreviewController {
	/**
	 * Identity sentinel: FrameProcessor compares references, so only this array stops it.
	 */
	static final byte[] STOP_FRAME = new byte[0];
	int width, height;
	boolean enhance = false;
	FpsCounter fpsCounter;
	/**
	 * volatile because setMultiProfile writes it from the activity while the FrameProcessor thread
	 * reads it.
	 */
	volatile boolean multiProfile = false;
	final BaseCameraActivity activity;
	FrameSink frameSink;
	CameraHandler frameRecycler;
	final ImageView[][] previewViews;
	ArrayBlockingQueue<byte[]> frameQueue;
	final Bitmap[] profileBitmaps;
	private final int maxPixels;

	public HdrCameraController(final ImageView surface, final ImageView[][] previewViews, final BaseCameraActivity activity) {
		super(surface);
		this.previewViews = previewViews;
		this.activity = activity;
		// One bitmap slot for each native profile, used when rendering in multi-profile mode.
		profileBitmaps = new Bitmap[HdrCameraJni.getProfilesCount()];
		maxPixels = getMaxPixels(activity);
		Logger.info("maxPixelsHint = " + maxPixels);
		HdrEngine.resetAll();
	}

	public void setMultiProfile(final boolean value) {
		multiProfile = value;
	}

	@Override
	public int getMaxPixels(final Context context) {
		return HdrEngine.getMaxPixels(context);
	}

	@Override
	public void stopProcessing() {
		// frameQueue is nulled first so that queueFrame stops adding frames. Clearing the one-slot
		// queue then leaves room for STOP_FRAME.
		final ArrayBlockingQueue<byte[]> queue = frameQueue;
		frameQueue = null;
		if (queue != null) {
			try {
				queue.clear();
				queue.put(STOP_FRAME);
			}
			catch (final InterruptedException e) {
				Logger.error(e);
				Analytics.logException(e);
			}
		}
	}

	@Override
	public String describe() {
		return HdrEngine.describe();
	}

	@Override
	public void start(final CameraHandler frameRecycler, final FrameSink frameSink, final float scale, final int rotation, final int width, final int height, //
					  final ArrayBlockingQueue bitmapQueue, final ArrayBlockingQueue resultQueue) {
		this.frameRecycler = frameRecycler;
		this.frameSink = frameSink;
		HdrEngine.resetParams();
		// Capacity 1 means only the newest frame waits, and queueFrame drops any older one.
		frameQueue = new ArrayBlockingQueue<byte[]>(1);
		fpsCounter = new FpsCounter();
		enhance = activity.settings.isEnhanceEnabled();
		paused = false;
		// Each start launches a new processor thread bound to this queue; the thread runs until
		// stopProcessing sends STOP_FRAME.
		new Thread(new FrameProcessor(this, frameQueue, bitmapQueue, resultQueue)).start();
		handler.post(new PreviewUpdateRunnable(this, scale, rotation));

		this.width = width;
		this.height = height;
	}

	/** Saves the JPEG data, then either writes the processed image or opens the editor.
	 * @param uri destination to copy the result to, or null */
	@SuppressWarnings({"NestedMethodCall", "HardcodedFileSeparator"})
	@Override
	public void saveResult(final byte[] data, final boolean fromCamera, final File editorJpgFile, final boolean openEditor, final Uri uri) {
		// Camera data goes to a temporary file. Editor data goes beside the output file as .orig.
		final File tmpFile = fromCamera ? FileUtils.createTempFile() : new File(editorJpgFile.getAbsolutePath() + ".orig");
		try {
			FileUtils.writeBytes(data, tmpFile);
		}
		catch (final IOException e) {
			Logger.error(e);
			//noinspection ProhibitedExceptionThrown
			throw new RuntimeException(e);
		}
		if (!fromCamera) {
			// Editor saves also record the current engine settings in a .json file next to the
			// output.
			HdrEngine.saveSettings(new File(editorJpgFile.getAbsolutePath() + ".json"));
		}
		if (!openEditor) {
			// EXIF is read from the saved copy of the input with its orientation zeroed; it is
			// written onto the rendered output afterwards.
			final ExifData metadata = FileUtils.readExif(tmpFile);
			metadata.orientation = 0;
			final Bitmap resultBmp = HdrEngine.processJpeg(data, maxPixels);
			try {
				final FileOutputStream out = new FileOutputStream(editorJpgFile);
				try {
					// JPEG quality is 80. A false return from compress becomes an exception, and
					// the finally block still closes the stream.
					if (!resultBmp.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
						//noinspection ProhibitedExceptionThrown
						throw new RuntimeException("Could not compress image file: " + editorJpgFile.getAbsolutePath());
					}
				}
				finally {
					out.close();
				}
			}
			catch (final IOException e) {
				//noinspection ProhibitedExceptionThrown
				throw new RuntimeException(e);
			}
			// Failures writing EXIF are logged and reported but not rethrown.
			try {
				FileUtils.writeExif(metadata, editorJpgFile);
			}
			catch (final IOException e) {
				Logger.error(e);
				Analytics.logException(e);
			}
			// With a destination uri, the file is copied there and the local copy deleted. Without
			// one, the file stays and is passed to the media scanner.
			if (uri != null) {
				try {
					FileUtils.copyToUri(activity, editorJpgFile, uri);
				}
				catch (final IOException e) {
					//noinspection ProhibitedExceptionThrown
					throw new RuntimeException(e);
				}
				editorJpgFile.delete();
			} else {
				MediaScannerConnection.scanFile(activity,//
					new String[] {editorJpgFile.getAbsolutePath()}, null, new MediaScanListener(this));
			}
			// Camera temp files are always removed. An editor .orig copy is kept only while
			// activity.settings.isEnabled() is true.
			if (fromCamera || !activity.settings.isEnabled()) {
				tmpFile.delete();
			}
		}  else {
			// Editor path: the raw JPEG and the target file are passed as file URIs, and the temp
			// file is left for the editor.
			final Intent intent = new Intent(activity, HdrEditorActivity.class);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tmpFile));
			intent.putExtra("output", Uri.fromFile(editorJpgFile));
			activity.startActivityForResult(intent, 0);
		}
		// Only camera captures post FinishResultRunnable, with the given uri or, if none was
		// given, the output file.
		if (fromCamera) {
			final Uri savedUri = uri == null ? Uri.fromFile(editorJpgFile) : uri;
			handler.post(new FinishResultRunnable(this, savedUri));
		}
	}

	@Override
	public void queueFrame(final byte[] data) {
		final ArrayBlockingQueue<byte[]> frameQueue = this.frameQueue;
		if (frameQueue == null) {
			return; // stopped
		}
		// Removing any waiting frame first keeps the single slot free for put; the removed buffer
		// is returned to the recycler afterwards.
		final byte[] oldData = frameQueue.poll();
		try {
			frameQueue.put(data);
		}
		catch (final InterruptedException e) {
			Logger.error(e);
			Analytics.logException(e);
		}
		if (oldData != null) {
			frameRecycler.recycleFrame(oldData);
		}
	}

}
