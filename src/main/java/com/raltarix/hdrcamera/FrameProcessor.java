/*
 * Worker loop that turns queued camera frames into preview bitmaps on its own thread. Each NV21
 * frame taken from frameQueue is paired with a free bitmap from bitmapQueue. HdrEngine renders the
 * frame into that bitmap, or into the controller's per-profile bitmaps. The frame buffer is then
 * recycled and the bitmap is posted to the UI thread through the controller's handler, until the
 * STOP_FRAME sentinel ends the loop.
 */
package com.raltarix.hdrcamera;

import android.graphics.Bitmap;

import com.kasitskyi.common.Analytics;
import com.kasitskyi.common.BitmapUtils;
import com.kasitskyi.common.FrameSink;
import com.kasitskyi.common.Logger;

import java.util.concurrent.ArrayBlockingQueue;

class FrameProcessor implements Runnable {
	ArrayBlockingQueue resultQueue;
	ArrayBlockingQueue<byte[]> frameQueue;
	private ArrayBlockingQueue bitmapQueue;
	final HdrCameraController controller;

	FrameProcessor(final HdrCameraController controller, final ArrayBlockingQueue<byte[]> frameQueue, final ArrayBlockingQueue bitmapQueue, final ArrayBlockingQueue resultQueue) {
		this.controller = controller;
		this.frameQueue = frameQueue;
		this.bitmapQueue = bitmapQueue;
		this.resultQueue = resultQueue;
	}

	@Override
	public void run() {
		while (true) {
			try {
				final byte[] frame = frameQueue.take(); // may be STOP_FRAME
				// Arrays compare by reference here, so only the exact STOP_FRAME instance stops
				// the loop, not some other empty array.
				if (frame.equals(HdrCameraController.STOP_FRAME)) {
					Logger.info("Got STOP_FRAME_ARRAY");
					frameQueue.clear();
					bitmapQueue.clear();
					// Clearing resultQueue first leaves room for STOP_MARKER, so the put does not
					// wait behind stale results.
					resultQueue.clear();
					resultQueue.put(FrameSink.STOP_MARKER);
					break;
				}
				Logger.debug("work fps = " + (int) controller.fpsCounter.getFps());
				final Bitmap bmp = (Bitmap) bitmapQueue.take();
				// Holding the HdrEngine.class lock keeps native processing from overlapping other
				// code that takes the same lock, such as the editor's applyHdrToBitmap.
				synchronized (HdrEngine.class) {
					// While paused the frame is not processed, but the buffer is still recycled
					// and the bitmap is still posted.
					if (!controller.paused) {
						if (controller.multiProfile) {
							HdrEngine.processNv21Bitmaps(frame, controller.width, controller.height, controller.profileBitmaps);
						} else {
							HdrEngine.processNv21(frame, bmp);
						}
					}
				}
				controller.frameRecycler.recycleFrame(frame);
				// Post-processing is skipped while the sink is capturing.
				if (!controller.frameSink.isCapturing()) {
					BitmapUtils.postProcess(bmp, controller.enhance, controller.previewWidth, controller.previewHeight);
				}
				controller.handler.post(new PreviewRunnable(this, bmp));
			}
			catch (final InterruptedException e) {
				Logger.error(e);
				Analytics.logException(e);
			}
		}
	}
}
