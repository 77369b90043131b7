/*
 * Builds the two filter pickers in code: a scrolling strip of square thumbnails with profile-name
 * radio buttons, and a grid of thumbnails with name labels. Each cell is a FrameLayout holding an
 * ImageView under a label, and the ImageView's click listener carries the cell's profile index and
 * the caller's update callback. The caller's imageViews array receives the ImageViews so previews
 * can be drawn into them later. The strip also schedules a task to mark and center the current
 * profile.
 */
package com.raltarix.hdrcamera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class FilterBarBuilder {
    /**
     * Strip cell i shows profile i, and imageViews.length sets the cell count, which must stay
     * within the 24 profile names.
     */
    public static void buildFilterStrip(HorizontalScrollView scrollView,
                  ImageView[] imageViews,
                  Runnable updateCallback,
                  List<RadioButton> radioButtons) {
        final Context context = scrollView.getContext();
        final LinearLayout layout = new LinearLayout(context);

        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundColor(0xff22272d);
        layout.setClickable(true);
        scrollView.addView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        // One dp in pixels, truncated: 2 at density 2.75, and 0 below density 1.
        final int p = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // A 1080-pixel screen gives cells of 207 pixels, so five fit with part of a sixth showing.
        final int itemWidth = (int) (screenWidth / 5.2);

        // Shared by every click listener and the scroll task, and filled inside the loop, so
        // listeners made early still see all buttons.
        final ArrayList<RadioButton> btns = new ArrayList<RadioButton>();

        for (int i = 0; i < imageViews.length; i++) {
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(new LayoutParams(itemWidth, itemWidth));
            frameLayout.setPadding(p, p, p, p);

            ImageView imageView = new ImageView(context);
            imageView.setBackgroundColor(0xff000000);
            imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new FilterScrollClickListener(i, scrollView, btns, screenWidth, itemWidth, updateCallback));

            frameLayout.addView(imageView);

            RadioButton rb = new RadioButton(context);
            // The button covers the image; being non-clickable it lets taps pass to the image's
            // listener, and its checked state is set only in code.
            rb.setClickable(false);
            rb.setText(HdrEngine.getProfileNameAt(i));
            rb.setTextColor(0xffffffff);
            rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemWidth / 5.0f);
            rb.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            rb.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            rb.setShadowLayer(5, 0, 0, Color.BLACK);
            rb.setBackgroundResource(R.drawable.rd_btn_transparent_bg);
            // An empty StateListDrawable removes the radio circle, leaving only the label and
            // background.
            rb.setButtonDrawable(new StateListDrawable());

            btns.add(rb);
            frameLayout.addView(rb);
            if (radioButtons != null) {
                radioButtons.add(rb);
            }
            layout.addView(frameLayout);
            imageViews[i] = imageView;
        }

        // Posted rather than run now, because the new cells are not yet measured.
        scrollView.post(new ScrollToFilterTask(scrollView, btns, screenWidth, itemWidth));
    }

    /**
     * Cells are numbered row by row: with rows of 3, row 1 column 0 shows profile 3.
     */
    public static void buildFilterGrid(LinearLayout container,
                  ImageView[][] imageViews,
                  Runnable updateCallback,
                  List<TextView> previewTextViews) {
        final Context context = container.getContext();

        final int p = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());

        int idx = 0;

        for (int row = 0; row < imageViews.length; row++) {
            LinearLayout layout = new LinearLayout(context);
            // Height 0 and weight 1 split a vertical container's height equally among rows; the
            // columns below split width the same way.
            layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

            for (int col = 0; col < imageViews[row].length; col++) {
                FrameLayout frameLayout = new FrameLayout(context);
                frameLayout.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                frameLayout.setPadding(p, p, p, p);

                ImageView imageView = new ImageView(context);
                imageView.setBackgroundColor(0xff000000);
                imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // idx++ gives the listener this cell's index and then advances it, so the label
                // reads idx - 1.
                imageView.setOnClickListener(new FilterClickListener(idx++, updateCallback));

                frameLayout.addView(imageView);

                TextView textView = new TextView(context);
                textView.setText(HdrEngine.getProfileNameAt(idx - 1));
                textView.setTextColor(0xffffffff);
                textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                textView.setShadowLayer(5, 0, 0, Color.BLACK);

                frameLayout.addView(textView);
                if (previewTextViews != null) {
                    previewTextViews.add(textView);
                }
                layout.addView(frameLayout);
                imageViews[row][col] = imageView;
            }
            container.addView(layout);
        }
    }

    // Checks the current profile's button and scrolls it to the center.
    static void updateSelection(HorizontalScrollView scrollView, ArrayList<RadioButton> btns,
                  int screenWidth, int itemWidth) {
        for (int i = 0; i < btns.size(); i++) {
            btns.get(i).setChecked(i == HdrEngine.getProfile());
        }
        // Centers the current cell: profile 2, itemWidth 200 and screenWidth 1040 give 2.5 * 200 -
        // 520 = -20, which HorizontalScrollView clamps to 0.
        scrollView.smoothScrollTo((int) ((HdrEngine.getProfile() + 0.5) * itemWidth - screenWidth * 0.5), 0);
    }
}
