/*
 * Posts the code typed into a dialog when the button is pressed. Kind 0 sends it upper-cased to
 * the add-child endpoint; any other kind sends it to the email-confirmation endpoint. The reply
 * goes to a DashboardNetResult of kind 0 or 1 to match.
 */
package com.selmerel.app;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.Locale;

import org.json.JSONObject;

/** Dialog button that sends the entered code; kind selects linking a child or confirming the email. */
public final class DashboardCodeDialogClick implements DialogInterface.OnClickListener {
	public final int kind;
	public final EditText code;
	public final HomeScreen homeScreen;
	public final MainActivity mainActivity;
	public DashboardCodeDialogClick(EditText editText, HomeScreen homeScreen, MainActivity mainActivity, int kind) {
		this.kind = kind;
		this.code = editText;
		this.homeScreen = homeScreen;
		this.mainActivity = mainActivity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		EditText editText = this.code;
		HomeScreen homeScreen = this.homeScreen;
		MainActivity mainActivity = this.mainActivity;
		switch (kind) {
			default:
				String entered = UiShortcuts.m(editText);
				// Email codes shorter than 4 characters are not sent.
				if (entered.length() >= 4) {
					try {
						Net.postJson("https://lessonsite.example/api/app/email/confirm", new JSONObject().put("code", entered), new DashboardNetResult(homeScreen, mainActivity, 1));
						return;
					} catch (Exception e) {
						return;
					}
				}
				return;
			case 0:
				// Locale.ROOT keeps upper-casing independent of the device language; any non-empty
				// code is sent, with no length check.
				String upperCase = UiShortcuts.m(editText).toUpperCase(Locale.ROOT);
				if (!upperCase.isEmpty()) {
					try {
						Net.postJson("https://lessonsite.example/api/app/children/add", new JSONObject().put("code", upperCase), new DashboardNetResult(homeScreen, mainActivity, 0));
						return;
					} catch (Exception e) {
						return;
					}
				}
				return;
		}
	}
}
