package com.raltarix.hdrcamera;

import android.widget.HorizontalScrollView;

import java.util.ArrayList;

@SuppressWarnings({"FinalClass", "FinalMethod"})
final class ScrollToFilterTask implements Runnable {
	final int scrollStart, scrollEnd;
	final HorizontalScrollView scrollView;
	final ArrayList filterViews;

	ScrollToFilterTask(final HorizontalScrollView scrollView, final ArrayList filterViews, final int scrollStart, final int scrollEnd) {
		this.scrollView = scrollView;
		this.filterViews = filterViews;
		this.scrollStart = scrollStart;
		this.scrollEnd = scrollEnd;
	}

	@SuppressWarnings("PublicMethodNotExposedInInterface")
	@Override
	public void run() {
		FilterBarBuilder.updateSelection(scrollView, filterViews, scrollStart, scrollEnd);
	}
}
