// Stand-in for the maker's common library (com.kasitskyi.common.ucrop): the crop screen (drag a rectangle, turn -45..45).
package com.kasitskyi.common.ucrop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.kasitskyi.common.SeekBarChangeAdapter;

public class CropActivity extends Activity {
    // In view coordinates; empty until the user drags one.
    final RectF crop = new RectF();
    float startX, startY, angle, scale, dx, dy;
    private View cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cropView = new CropView();
        final SeekBar seekBar = new SeekBar(this);
        seekBar.setMax(90);
        seekBar.setProgress(45);
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeAdapter() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                angle = progress - 45;
                cropView.invalidate();
            }
        });
        final Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> done());
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(cropView, new LinearLayout.LayoutParams(-1, 0, 1));
        layout.addView(seekBar);
        layout.addView(done);
        setContentView(layout);
    }

    // The bitmap is fitted and centred (view = bitmap * scale + (dx, dy)), then turned about the centre.
    void fit() {
        final Bitmap bitmap = CropHolder.bitmap;
        scale = Math.min((float) cropView.getWidth() / bitmap.getWidth(), (float) cropView.getHeight() / bitmap.getHeight());
        dx = (cropView.getWidth() - bitmap.getWidth() * scale) / 2;
        dy = (cropView.getHeight() - bitmap.getHeight() * scale) / 2;
    }

    void done() {
        final Bitmap bitmap = CropHolder.bitmap;
        fit();
        final RectF r = new RectF((crop.left - dx) / scale, (crop.top - dy) / scale, (crop.right - dx) / scale, (crop.bottom - dy) / scale);
        if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || r.width() < 1 || r.height() < 1) {
            r.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        CropLauncher.listener.onCropped((int) r.left, (int) r.top, (int) r.width(), (int) r.height(), angle);
        setResult(RESULT_OK);
        finish();
    }

    final class CropView extends View {
        private final Paint paint = new Paint();

        CropView() {
            super(CropActivity.this);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            fit();
            canvas.save();
            canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
            canvas.translate(dx, dy);
            canvas.scale(scale, scale);
            canvas.drawBitmap(CropHolder.bitmap, 0, 0, null);
            canvas.restore();
            canvas.drawRect(crop, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startX = event.getX();
                startY = event.getY();
            }
            crop.set(Math.min(startX, event.getX()), Math.min(startY, event.getY()),
                    Math.max(startX, event.getX()), Math.max(startY, event.getY()));
            invalidate();
            return true;
        }
    }
}
