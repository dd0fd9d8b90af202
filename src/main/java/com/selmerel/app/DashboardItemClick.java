/*
 * Opens what a dashboard item stands for, using its string value. Kind 0 opens a virtual-class
 * item page, and kind 1 treats the value as a navigation target. Every other kind, 3 included,
 * pushes a student page for the value.
 */
package com.selmerel.app;

import android.view.View;

/** Click handler for dashboard items carrying a value; kind selects how the value is opened. */
public final class DashboardItemClick implements View.OnClickListener {
	public final int kind;
	public final HomeScreen homeScreen;
	public final String value;
	public DashboardItemClick(HomeScreen homeScreen, String str, int kind) {
		this.kind = kind;
		this.homeScreen = homeScreen;
		this.value = str;
	}

	@Override
	public final void onClick(View view) {
		HomeScreen homeScreen = this.homeScreen;
		switch (kind) {
			case 3:
				homeScreen.push("t:student:" + this.value);
				break;
			default:
				homeScreen.push("t:student:" + this.value);
				break;
			case 1:
				String target = this.value;
				// Known names switch tabs: exams to 3, vc or virtual-class to 1, engine to 2, you
				// to 4. Any other value must be 1 to 40 lowercase letters, digits, colons,
				// underscores or hyphens to open as a page; otherwise the tap does nothing.
				boolean equals = "exams".equals(target);
				MainActivity mainActivity = homeScreen.a;
				if (equals) {
					mainActivity.showTab(3, true);
					break;
				} else if ("vc".equals(target) || "virtual-class".equals(target)) {
					mainActivity.showTab(1, true);
					break;
				} else if ("engine".equals(target)) {
					mainActivity.showTab(2, true);
					break;
				} else if ("you".equals(target)) {
					mainActivity.showTab(4, true);
					break;
				} else if (target.matches("[a-z0-9:_-]{1,40}")) {
					mainActivity.openPage(target);
					break;
				} else {
					break;
				}
			case 0:
				homeScreen.a.openPage("vc:item:" + this.value);
				break;
		}
	}
}
