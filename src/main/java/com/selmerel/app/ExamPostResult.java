/*
 * Reply to a teacher's form post: kind 1 a class plan, kind 2 a test request. On 200/201 the
 * teacher gets a short note and the page reloads to list what was sent; otherwise the button
 * is enabled again for another try, with the session checked on 401/419.
 */
package com.selmerel.app;

import com.google.android.material.button.MaterialButton;

import org.json.JSONObject;

public final class ExamPostResult implements Net.Result {
    public final MaterialButton button;
    public final Screen screen;
    public final MainActivity activity;
    public final int kind;

    public ExamPostResult(MaterialButton button, Screen screen, MainActivity activity, int kind) {
        this.button = button;
        this.screen = screen;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void done(int code, JSONObject response) {
        MainActivity a = this.activity;
        if (code == 200 || code == 201) {
            screen.a.snack(kind == 2
                    ? Ui.t(a, "Test request sent ✓ The content team will prepare it.", "टेस्ट अनुरोध पठाइयो ✓ सामग्री टोलीले तयार गर्नेछ।")
                    : Ui.t(a, "Plan posted ✓", "योजना पठाइयो ✓"));
            screen.refresh();
            return;
        }
        button.setEnabled(true);
        if (code == 401 || code == 419) {
            screen.a.checkSession(code);
            return;
        }
        String msg = response != null ? response.optString("message") : "";
        screen.a.snack(!msg.isEmpty() && !"null".equals(msg) ? msg : code == -1
                ? Ui.t(a, "No internet connection.", "इन्टरनेट छैन।")
                : Ui.t(a, "Could not send. Please try again.", "पठाउन सकिएन। फेरि प्रयास गर्नुहोस्।"));
    }
}
