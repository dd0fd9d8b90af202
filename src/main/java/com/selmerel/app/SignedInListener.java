/*
 * Runs after sign-in completes. It greets the user by first name, clears the code and recent
 * request state, and returns every screen to its root. It then picks the start tab and opens pages
 * for a missing avatar or a required new password. The loggedIn argument is never read.
 */
package com.selmerel.app;

import android.widget.Toast;

import org.json.JSONObject;

public final class SignedInListener implements MainActivity.Changed {
	public final MainActivity activity;
	public final MainActivity messageActivity;
	public final boolean needsNewPassword;

	public SignedInListener(MainActivity activity, MainActivity messageActivity, boolean needsNewPassword) {
		this.activity = activity;
		this.messageActivity = messageActivity;
		this.needsNewPassword = needsNewPassword;
	}

	@Override
	public void changed(boolean loggedIn) {
		MainActivity ctx = activity;
		MainActivity c = messageActivity;
		boolean isNew = needsNewPassword;
			JSONObject signInUser = ctx.me();
			String signInName = (signInUser == null) ? "" : signInUser.optString("name");
			// A blank name gives "Welcome!". Otherwise only the first whitespace-separated word of
			// the trimmed name is used, after a leading space.
			String first = signInName.trim().isEmpty() ? "" : " " + signInName.trim().split("\\s+")[0];
			Toast.makeText(c, Ui.t(c, "Welcome" + first + "!", "स्वागत छ" + first + "!"), Toast.LENGTH_SHORT).show();
			Ui.checkedCode = Ui.pendingCode = "";
			Net.RECENT.clear();
			for (Screen p : ctx.screens) p.toRoot();
			ctx.refreshAllTabs();
			ctx.labelTabs();
			ctx.showTab(Ui.applies(ctx.me()) ? 0 : 3, true);
			ctx.updateSecure();
			// Restore this account's notes and study data from the server
			ctx.ui.postDelayed(ctx::restoreAccountData, 1500);
			// Show this role's app guide once, as at start
			ctx.ui.postDelayed(new MainJobs(14, ctx), 2500);
			// Ask for a profile picture when the account needs one
			if (Ui.needsAvatar(signInUser)) ctx.openPage("p:avatar");
			if (isNew) {
				Toast.makeText(c, Ui.t(c, "Please set a new password to keep your account safe.",
					"खाता सुरक्षित राख्न नयाँ पासवर्ड राख्नुहोस्।"), Toast.LENGTH_LONG).show();
				ctx.openPage("p:password");
			}
	}
}
