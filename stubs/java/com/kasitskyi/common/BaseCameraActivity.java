// Stand-in for the maker's common library (com.kasitskyi.common): the camera device and base camera controls.
package com.kasitskyi.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;

public abstract class BaseCameraActivity extends Activity {
    private static final String[] FLASH_MODES = {Parameters.FLASH_MODE_OFF, Parameters.FLASH_MODE_ON, Parameters.FLASH_MODE_AUTO};
    private static final int[] FLASH_ICONS = {R.drawable.ic_flash_off, R.drawable.ic_flash_on, R.drawable.ic_flash_auto};
    private static final int[] TIMER_ICONS = {R.drawable.ic_timer_off, R.drawable.ic_timer_3, R.drawable.ic_timer_10};
    private static final int[] TIMER_SECONDS = {0, 3, 10};
    protected View mainControlsLayout, paramsLayout, waitView, dialogBgLayout, countdownBg, dialogLayout;
    protected TextView zoomTextView, countdownTextView, stopRecordingTextView;
    protected ImageView imageView;
    protected ImageButton flashModeButton, timerButton, switchCameraButton, moreButton, shutterButton, galleryButton,
            startRecordingButton, stopRecordingButton, resetAfButton;
    protected SurfaceView surfaceView;
    protected PreviewController previewController;
    protected CameraHandler afController;
    protected final List hideableViews = new ArrayList();
    public AppSettings settings;
    private final Class galleryActivity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private FrameSink frameSink;
    private int cameraId, flashMode, timerMode, zoom, maxZoom, zoomRatio = 100, countdown;
    private boolean busy;

    public BaseCameraActivity(Class galleryActivity) {
        this.galleryActivity = galleryActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new AppSettings(this);
        final Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
            }
        }
        galleryButton.setOnClickListener(v -> startActivity(new Intent(this, galleryActivity)));
        switchCameraButton.setOnClickListener(v -> {
            closeCamera();
            cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
            openCamera();
        });
        flashModeButton.setOnClickListener(v -> {
            flashMode = (flashMode + 1) % 3;
            updateFlash();
            refreshDisplay();
        });
        timerButton.setOnClickListener(v -> {
            timerMode = (timerMode + 1) % 3;
            refreshDisplay();
        });
        shutterButton.setOnClickListener(v -> shoot(false));
        shutterButton.setOnLongClickListener(v -> {
            shoot(true);
            return true;
        });
        moreButton.setOnClickListener(v -> showSettings(VISIBLE));
        dialogBgLayout.setOnClickListener(v -> showSettings(GONE));
        final CompoundButton enhance = findViewById(R.id.settings_enhance_switch), keep = findViewById(R.id.settings_keep_originals_switch);
        enhance.setChecked(settings.isEnhanceEnabled());
        enhance.setOnCheckedChangeListener((b, on) -> settings.setEnhanceEnabled(on));
        keep.setChecked(settings.isEnabled());
        keep.setOnCheckedChangeListener((b, on) -> settings.setEnabled(on));
        startRecordingButton.setOnClickListener(v -> {
            frameSink.startCapture(new File(FileUtils.getPicturesDir(this), "REC_" + timestamp()));
            stopRecordingTextView.setText("0");
            showRecording(true);
        });
        stopRecordingButton.setOnClickListener(v -> {
            frameSink.stopCapture();
            showRecording(false);
        });
        final ScaleGestureDetector detector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            // Until a whole step is made, false keeps the factor growing from the last used event.
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                final int step = Math.round((d.getScaleFactor() - 1) * maxZoom);
                setZoom(zoom + step);
                return step != 0;
            }
        });
        imageView.setOnTouchListener((v, e) -> detector.onTouchEvent(e));
        showRecording(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBusy(false);
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
        closeCamera();
    }

    private void openCamera() {
        waitView.setVisibility(VISIBLE);
        try {
            final Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            camera = Camera.open(cameraId);
            camera.setPreviewDisplay(surfaceView.getHolder());
            final Parameters p = camera.getParameters();
            final int w = p.getPreviewSize().width, h = p.getPreviewSize().height;
            updateFlash();
            maxZoom = p.isZoomSupported() ? p.getMaxZoom() : 0;
            setZoom(0);
            previewController.previewWidth = w;
            previewController.previewHeight = h;
            final ArrayBlockingQueue bitmapQueue = new ArrayBlockingQueue(3), resultQueue = new ArrayBlockingQueue(3);
            for (int i = 0; i < 3; i++) {
                camera.addCallbackBuffer(new byte[w * h * 3 / 2]);
                bitmapQueue.add(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
            }
            afController.camera = camera;
            new Thread(frameSink = new FrameSink(resultQueue, bitmapQueue)).start();
            final int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
            final boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            previewController.start(afController, frameSink, front ? -1 : 1,
                    front ? (720 - info.orientation - degrees) % 360 : (info.orientation - degrees + 360) % 360, w, h, bitmapQueue, resultQueue);
            camera.setPreviewCallbackWithBuffer((data, c) -> previewController.queueFrame(data));
            camera.startPreview();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void closeCamera() {
        previewController.stopProcessing();
        previewController.paused = true;
        if (previewController.previewView.getDrawable() instanceof BitmapDrawable d) {
            PreviewFrame.bitmap = d.getBitmap();
        }
        showRecording(false);
        afController.camera = null;
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            camera = null;
        }
    }

    private void updateFlash() {
        if (camera != null) {
            final Parameters p = camera.getParameters();
            final List<String> modes = p.getSupportedFlashModes();
            if (modes != null && modes.contains(FLASH_MODES[flashMode])) {
                p.setFlashMode(FLASH_MODES[flashMode]);
                camera.setParameters(p);
            }
        }
    }

    // Each camera starts unzoomed; onZoomStart runs whenever the zoom is set.
    protected void setZoom(int zoom) {
        onZoomStart();
        if (camera != null && maxZoom > 0) {
            this.zoom = Math.max(0, Math.min(zoom, maxZoom));
            final Parameters p = camera.getParameters();
            p.setZoom(this.zoom);
            camera.setParameters(p);
            zoomRatio = p.getZoomRatios().get(this.zoom);
            refreshDisplay();
        }
    }

    private void shoot(boolean openEditor) {
        if (busy || camera == null) {
            return;
        }
        countdown = TIMER_SECONDS[timerMode];
        setBusy(true);
        countDown(openEditor);
    }

    // Shows the seconds left once a second, then takes the picture.
    private void countDown(boolean openEditor) {
        final int visibility = countdown > 0 ? VISIBLE : GONE;
        countdownBg.setVisibility(visibility);
        countdownTextView.setVisibility(visibility);
        if (countdown == 0) {
            takePicture(openEditor);
            return;
        }
        countdownTextView.setText(String.valueOf(countdown--));
        handler.postDelayed(() -> countDown(openEditor), 1000);
    }

    private void takePicture(boolean openEditor) {
        camera.takePicture(() -> Logger.debug("shutter"), null, (data, c) -> {
            if (c == camera) {
                c.startPreview();
            }
            new Thread(() -> {
                final Intent intent = getIntent();
                final boolean fromCamera = MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction());
                try {
                    previewController.saveResult(data, fromCamera, new File(FileUtils.getPicturesDir(this), "IMG_" + timestamp() + ".jpg"), openEditor,
                            fromCamera ? (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : null);
                } catch (RuntimeException e) {
                    Logger.error(e);
                    Analytics.logException(e);
                    handler.post(() -> setBusy(false));
                }
            }).start();
        });
    }

    private static String timestamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    // The countdown stays shown: its visibility tells whether it runs.
    private void setBusy(boolean busy) {
        this.busy = busy;
        for (Object v : hideableViews) {
            ViewUtils.setShown((View) v, !busy || v == countdownTextView);
        }
        if (!busy) {
            countdownBg.setVisibility(GONE);
            countdownTextView.setVisibility(GONE);
        }
    }

    private void showSettings(int visibility) {
        dialogBgLayout.setVisibility(visibility);
        dialogLayout.setVisibility(visibility);
    }

    private void showRecording(boolean recording) {
        startRecordingButton.setVisibility(recording ? GONE : VISIBLE);
        stopRecordingButton.setVisibility(recording ? VISIBLE : GONE);
        stopRecordingTextView.setVisibility(recording ? VISIBLE : GONE);
    }

    public void onZoomStart() {
    }

    public boolean isBusy() {
        return busy;
    }

    public void showPreview() {
        waitView.setVisibility(GONE);
        if (frameSink != null && frameSink.isCapturing()) {
            stopRecordingTextView.setText(String.valueOf(frameSink.getCapturedCount()));
        }
    }

    public void refreshDisplay() {
        flashModeButton.setImageResource(FLASH_ICONS[flashMode]);
        timerButton.setImageResource(TIMER_ICONS[timerMode]);
        zoomTextView.setText(String.format(Locale.US, "%.1fx", zoomRatio / 100f));
    }

    public void onMediaScanned() {
        handler.post(() -> setBusy(false));
    }
}
