/*
 * Runnable that reapplies the filter strip's selection and scroll position through
 * FilterBarBuilder.updateSelection. It uses the same arguments that FilterScrollClickListener
 * passes after a click. Because it holds the strip, its buttons and both widths, the update can
 * run at a later time instead of immediately.
 */
package com.raltarix.hdrcamera;

import android.widget.HorizontalScrollView;
import android.widget.RadioButton;

import java.util.ArrayList;

@SuppressWarnings({"FinalClass", "FinalMethod"})
final class ScrollToFilterTask implements Runnable {
	final int screenWidth, itemWidth;
	final HorizontalScrollView scrollView;
	final ArrayList<RadioButton> radioButtons;

	ScrollToFilterTask(final HorizontalScrollView scrollView, final ArrayList<RadioButton> radioButtons, final int screenWidth, final int itemWidth) {
		this.scrollView = scrollView;
		this.radioButtons = radioButtons;
		this.screenWidth = screenWidth;
		this.itemWidth = itemWidth;
	}

	@SuppressWarnings("PublicMethodNotExposedInInterface")
	@Override
	public void run() {
		FilterBarBuilder.updateSelection(scrollView, radioButtons, screenWidth, itemWidth);
	}
}
