/*
 * Receives the server's reply to a code sent from the dashboard dialog and tells the user the
 * outcome. Kind 0 handles linking a child; any other kind handles email confirmation. On success,
 * MainActivity.refreshMe reloads the account and is handed a DashboardRefresh of the matching
 * kind.
 */
package com.selmerel.app;

import android.widget.Toast;

import org.json.JSONObject;

/** Handles the replies to child linking and email confirmation; kind selects which. */
public final class DashboardNetResult implements Net.Result {
	public final int kind;
	public final HomeScreen homeScreen;
	public final MainActivity mainActivity;
	public DashboardNetResult(HomeScreen homeScreen, MainActivity mainActivity, int kind) {
		this.kind = kind;
		this.homeScreen = homeScreen;
		this.mainActivity = mainActivity;
	}

	@Override
	public final void done(int status, JSONObject body) {
		HomeScreen homeScreen = this.homeScreen;
		MainActivity mainActivity = this.mainActivity;
		switch (kind) {
			case 0:
				// A server message is shown as sent, even on failure. optString returns the text
				// "null" for a JSON null, which is why that string counts as missing.
				String message = body != null ? body.optString("message") : "";
				// The refresh needs status 200 and ok true, but the toast is shown either way; its
				// fallback text depends on the same test.
				if (status == 200 && body != null && body.optBoolean("ok")) {
					DashboardRefresh dashboardRefresh = new DashboardRefresh(homeScreen, 0);
					homeScreen.a.refreshMe(dashboardRefresh);
				}
				if (message.isEmpty() || "null".equals(message)) {
					String english;
					String nepali;
					if (status == 200 && body != null && body.optBoolean("ok")) {
						english = "Child added.";
						nepali = "\u092c\u091a\u094d\u091a\u093e \u0925\u092a\u093f\u092f\u094b\u0964";
					} else {
						english = "That code did not work. Check it and try again.";
						nepali = "\u0915\u094b\u0921 \u092e\u093f\u0932\u0947\u0928\u0964 \u091c\u093e\u0901\u091a\u0947\u0930 \u092b\u0947\u0930\u093f \u092a\u094d\u0930\u092f\u093e\u0938 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964";
					}
					message = Ui.t(mainActivity, english, nepali);
				}
				// Duration 1 is Toast.LENGTH_LONG.
				Toast.makeText(mainActivity, message, Toast.LENGTH_LONG).show();
				return;
			default:
				MainActivity host = homeScreen.a;
				// email_verified decides success, falling back to ok when that key is absent.
				// Failures show the server's message when it is non-empty, else a fixed retry
				// prompt.
				if (status == 200 && body != null && body.optBoolean("email_verified", body.optBoolean("ok"))) {
					host.snack(Ui.t(mainActivity, "Email verified \u2713", "\u0907\u092e\u0947\u0932 \u092a\u094d\u0930\u092e\u093e\u0923\u093f\u0924 \u092d\u092f\u094b \u2713"));
					DashboardRefresh refresh = new DashboardRefresh(homeScreen, 1);
					host.refreshMe(refresh);
					return;
				}
				host.snack(body != null && !body.optString("message").isEmpty() ? body.optString("message") : Ui.t(mainActivity, "That code did not match. Please try again.", "\u0915\u094b\u0921 \u092e\u093f\u0932\u0947\u0928\u0964 \u092b\u0947\u0930\u093f \u092a\u094d\u0930\u092f\u093e\u0938 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964"));
				return;
		}
	}
}
