/*
 * Click handler for one filter in a horizontal strip of radio buttons. It sets the engine profile,
 * then asks FilterBarBuilder to refresh the strip's selection and scroll position using the screen
 * and item widths. Finally it runs the caller's callback and logs the chosen index.
 */
package com.raltarix.hdrcamera;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;

import com.kasitskyi.common.Analytics;

import java.util.ArrayList;

@SuppressWarnings({"FinalClass", "FinalMethod"})
final class FilterScrollClickListener implements View.OnClickListener {
	final Runnable onSelected;
	final HorizontalScrollView scrollView;
	final ArrayList<RadioButton> radioButtons;
	final int filterIndex, screenWidth, itemWidth;

	FilterScrollClickListener(final int filterIndex, final HorizontalScrollView scrollView, final ArrayList<RadioButton> radioButtons, final int screenWidth, final int itemWidth, final Runnable onSelected) {
		this.filterIndex = filterIndex;
		this.scrollView = scrollView;
		this.radioButtons = radioButtons;
		this.screenWidth = screenWidth;
		this.itemWidth = itemWidth;
		this.onSelected = onSelected;
	}

	@SuppressWarnings("PublicMethodNotExposedInInterface")
	@Override
	public void onClick(final View v) {
		// The new profile is in place before the strip is updated and before onSelected runs.
		HdrEngine.setProfile(filterIndex);
		FilterBarBuilder.updateSelection(scrollView, radioButtons, screenWidth, itemWidth);
		onSelected.run();
		Analytics.logValue("filter_selected", String.valueOf(filterIndex));
	}
}
