/*
 * Sends a tap on a dashboard shortcut to its destination. The kind fixed at construction picks one
 * branch of a switch. That branch does one of three things: pushes a route string onto the
 * HomeScreen, asks the MainActivity held in its field a to open a page or web address, or switches
 * that activity to a numbered tab. Nothing is stored between taps, so one instance serves every
 * click on its view.
 */
package com.selmerel.app;

import android.view.View;

/** Click handler for dashboard shortcuts; kind selects the destination. */
public final class DashboardNavClick implements View.OnClickListener {
	public final int kind;
	public final HomeScreen homeScreen;
	public DashboardNavClick(HomeScreen homeScreen, int kind) {
		this.kind = kind;
		this.homeScreen = homeScreen;
	}

	@Override
	public final void onClick(View view) {
		HomeScreen homeScreen = this.homeScreen;
		// Any kind outside 0 to 28 falls to the default branch, which opens the "vc" page, so an
		// unmatched kind still navigates somewhere.
		switch (kind) {
			default:
				homeScreen.a.openPage("vc");
				break;
			case 28:
				homeScreen.push("t:notes");
				break;
			case 27:
				homeScreen.push("t:progress");
				break;
			case 26:
				homeScreen.push("t:tests");
				break;
			case 25:
				homeScreen.push("t:request");
				break;
			case 24:
				homeScreen.a.openPage("p:messages");
				break;
			case 23:
				homeScreen.push("t:tip");
				break;
			case 22:
				homeScreen.push("t:plan");
				break;
			case 21:
				homeScreen.a.openWeb("https://lessonsite.example/admin");
				break;
			case 20:
				homeScreen.push("t:staff");
				break;
			case 19:
				homeScreen.push("routine");
				break;
			case 18:
				homeScreen.push("t:account");
				break;
			case 17:
				homeScreen.a.openPage("reminders");
				break;
			case 16:
				homeScreen.push("t:homework");
				break;
			case 15:
				homeScreen.a.openPage("library");
				break;
			case 14:
				homeScreen.a.openPage("formulas");
				break;
			case 13:
				homeScreen.a.openPage("gallery");
				break;
			case 12:
				homeScreen.push("t:attend");
				break;
			case 11:
				// Only kinds 11 and 10 pass the clicked view to Ui.tap before pushing; every other
				// branch ignores the view.
				Ui.tap(view);
				homeScreen.push("selftest:daily");
				break;
			case 10:
				Ui.tap(view);
				homeScreen.push("vc:time");
				break;
			case 9:
				homeScreen.a.openPage("p:homework");
				break;
			case 8:
				// Kinds 8 and 7 switch to tabs 3 and 1 instead of opening a page by name.
				homeScreen.a.showTab(3, true);
				break;
			case 7:
				homeScreen.a.showTab(1, true);
				break;
			case 6:
				homeScreen.a.openPage("vc:time");
				break;
			case 5:
				homeScreen.a.openPage("library");
				break;
			case 4:
				homeScreen.a.openPage("gallery");
				break;
			case 3:
				homeScreen.a.openPage("formulas");
				break;
			case 2:
				homeScreen.a.openPage("selftest");
				break;
			case 1:
				homeScreen.a.openPage("calendar");
				break;
			case 0:
				homeScreen.a.openPage("games");
				break;
		}
	}
}
