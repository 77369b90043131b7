/*
 * Click handler for one filter thumbnail. It logs the chosen index, makes that index the engine's
 * active profile, then runs the caller's callback so the screen can react to the change.
 */
package com.raltarix.hdrcamera;

import android.view.View;

import com.kasitskyi.common.Analytics;

@SuppressWarnings({"FinalClass", "FinalMethod"})
final class FilterClickListener implements View.OnClickListener {
	final Runnable onSelected;
	final int filterIndex;

	FilterClickListener(final int filterIndex, final Runnable onSelected) {
		this.filterIndex = filterIndex;
		this.onSelected = onSelected;
	}

	@SuppressWarnings("PublicMethodNotExposedInInterface")
	@Override
	public void onClick(final View v) {
		Analytics.logValue("filter_selected", String.valueOf(filterIndex));
		// The profile is set before onSelected runs, so the callback already sees the new
		// selection.
		HdrEngine.setProfile(filterIndex);
		onSelected.run();
	}
}
