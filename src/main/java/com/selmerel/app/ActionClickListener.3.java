/*
 * Click handler for a post or item that carries two strings. Id 0 toggles a saved entry in Prefs
 * and toasts the new state. Id 1 shares both strings through a system chooser. Id 2 either sends
 * the user to avatar setup or starts a test. Only the constructor's parameter order fixes classId,
 * so callers pick the action by the overload they call.
 */
package com.selmerel.app;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

public final class ActionClickListener implements View.OnClickListener {
    // selects which click action this instance performs
    public final int classId;
    public final MainActivity activity;
    public final String first;
    public final Screen host;
    public final String second;

    public ActionClickListener(String str, String str2, Screen screen, MainActivity mainActivity) {
        this.classId = 1;
        this.first = str;
        this.second = str2;
        this.host = screen;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                Ui.tap(view);
                Screen screen = this.host;
                Prefs prefs = screen.prefs;
                String str = this.first;
                // first is the saved key and second its label; an empty label is replaced by the
                // key itself. Each toggle is guarded by a fresh isSaved check, so it only moves in
                // the intended direction.
                if (prefs.isSaved(str)) {
                    Prefs prefs2 = screen.prefs;
                    if (prefs2.isSaved(str)) {
                        prefs2.toggleSaved(str, null);
                    }
                } else {
                    String str2 = this.second;
                    if (str2.isEmpty()) {
                        str2 = str;
                    }
                    Prefs prefs3 = screen.prefs;
                    if (!prefs3.isSaved(str)) {
                        prefs3.toggleSaved(str, str2);
                    }
                }
                // The state is read back after the toggle, so the toast reports what Prefs now
                // holds.
                Prefs prefs4 = screen.prefs;
                String str3 = "Saved to Learn › Saved";
                String str4 = "Learn › Saved मा सेभ भयो";
                if (!prefs4.isSaved(str)) {
                    str3 = "Removed from saved";
                    str4 = "सेभबाट हटाइयो";
                }
                Toast.makeText(this.activity, Ui.t(this.activity, str3, str4), 0).show();
                return;
            case 1:
                // The shared text is first, a newline, then second. An empty first drops the
                // newline, so ("", "body") sends just body.
                Intent chooser = Intent.createChooser(new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.TEXT", (this.first.isEmpty() ? "" : this.first.concat("\n")) + this.second), Ui.t(this.activity, "Share post", "पोस्ट सेयर"));
                this.host.openIntent(chooser);
                return;
            default:
                Screen screen2 = this.host;
                // A profile without an avatar is shown a message and pushed to p:avatar, and the
                // test is not started.
                if (Ui.needsAvatar(screen2.a.me())) {
                    MainActivity mainActivity = this.activity;
                    Auth$$ExternalSyntheticOutline0.m(mainActivity, "First pick your avatar to finish your profile.", "पहिले प्रोफाइल पूरा गर्न अवतार छान्नुहोस्।", mainActivity, 1);
                    screen2.push("p:avatar");
                    return;
                }
                Ui.beforeTest(screen2, new Net$$ExternalSyntheticLambda5(this.first, this.second, screen2, 9));
                return;
        }
    }

    public ActionClickListener(Screen screen, String str, String str2, MainActivity mainActivity) {
        this.classId = 0;
        this.host = screen;
        this.first = str;
        this.second = str2;
        this.activity = mainActivity;
    }

    public ActionClickListener(Screen screen, MainActivity mainActivity, String str, String str2) {
        this.classId = 2;
        this.host = screen;
        this.activity = mainActivity;
        this.first = str;
        this.second = str2;
    }
}
