/*
 * Sizes one view and offsets another as percentages of a FrameLayout's width, so it must run after
 * the frame has been laid out. Before layout getWidth returns 0 and both results come out 0.
 */
package com.selmerel.app;

import android.view.View;
import android.widget.FrameLayout;

/** Sizes a bar and places a marker as percentages of the frame's width once the frame is laid out. */
public final class DashboardLayoutRunnable implements Runnable {
	public final View widthView;
	public final FrameLayout frame;
	public final int widthPercent;
	public final int leftPercent;
	public final View marginView;
	public final MainActivity mainActivity;
	public DashboardLayoutRunnable(View widthView, FrameLayout frame, int widthPercent, int leftPercent, View marginView, MainActivity mainActivity) {
		this.widthView = widthView;
		this.frame = frame;
		this.widthPercent = widthPercent;
		this.leftPercent = leftPercent;
		this.marginView = marginView;
		this.mainActivity = mainActivity;
	}

	@Override
	public final void run() {
		View view = this.widthView;
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
		FrameLayout frameLayout = this.frame;
		// widthPercent is clamped to 0..100; on a 300px frame, 40 gives a width of 120px.
		layoutParams.width = (frameLayout.getWidth() * Math.max(0, Math.min(100, this.widthPercent))) / 100;
		view.setLayoutParams(layoutParams);
		int i = this.leftPercent;
		// A negative leftPercent skips the marker. Otherwise the margin is the clamped percentage
		// of the width minus 1dp, floored at 0: for a 300px frame, 50 and 1dp = 3px give 147px.
		if (i >= 0) {
			View view2 = this.marginView;
			FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) view2.getLayoutParams();
			layoutParams2.leftMargin = Math.max(0, (frameLayout.getWidth() * Math.min(100, i)) / 100 - Ui.dp(this.mainActivity, 1.0f));
			view2.setLayoutParams(layoutParams2);
		}
	}
}
