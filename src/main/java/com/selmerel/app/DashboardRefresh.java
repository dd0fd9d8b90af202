/*
 * Runs once the account has been reloaded. Kind 0 refreshes every tab through MainActivity; any
 * other kind refreshes only this HomeScreen. The boolean argument is ignored.
 */
package com.selmerel.app;

/** Refreshes after the account changed; kind selects all tabs or just this screen. */
public final class DashboardRefresh implements MainActivity.Changed {
	public final int kind;
	public final HomeScreen homeScreen;
	public DashboardRefresh(HomeScreen homeScreen, int kind) {
		this.kind = kind;
		this.homeScreen = homeScreen;
	}

	@Override
	public final void changed(boolean z) {
		HomeScreen homeScreen = this.homeScreen;
		switch (kind) {
			case 0:
				homeScreen.a.refreshAllTabs();
				return;
			default:
				homeScreen.refresh();
				return;
		}
	}
}
