package com.raltarix.hdrcamera;

import android.view.View;
import android.widget.HorizontalScrollView;

import com.kasitskyi.common.Analytics;

import java.util.ArrayList;

@SuppressWarnings({"FinalClass", "FinalMethod"})
final class FilterScrollClickListener implements View.OnClickListener {
	final Runnable onSelected;
	final HorizontalScrollView scrollView;
	final ArrayList filterViews;
	final int filterIndex, scrollStart, scrollEnd;

	FilterScrollClickListener(final int filterIndex, final HorizontalScrollView scrollView, final ArrayList filterViews, final int scrollStart, final int scrollEnd, final Runnable onSelected) {
		this.filterIndex = filterIndex;
		this.scrollView = scrollView;
		this.filterViews = filterViews;
		this.scrollStart = scrollStart;
		this.scrollEnd = scrollEnd;
		this.onSelected = onSelected;
	}

	@SuppressWarnings("PublicMethodNotExposedInInterface")
	@Override
	public void onClick(final View v) {
		HdrEngine.setProfile(filterIndex);
		FilterBarBuilder.updateSelection(scrollView, filterViews, scrollStart, scrollEnd);
		onSelected.run();
		Analytics.logValue("filter_selected", String.valueOf(filterIndex));
	}
}
