/*
 * Reply to a teacher's form post: kind 1 a class plan, kind 2 a test request (worded by
 * SendResult kind 0). On 200/201 the teacher gets a short note and the page reloads to list what
 * was sent; otherwise the button is enabled again for another try, with the session checked on
 * 401/419 for a plan.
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
        if (code != 200 && code != 201) button.setEnabled(true);
        // A test request reply is worded by SendResult kind 0 (its "Requested ✓" note).
        if (kind == 2) {
            new SendResult(0, a, screen).done(code, response);
            return;
        }
        if (code == 200 || code == 201) {
            screen.a.snack(Ui.t(a, "Plan posted ✓", "योजना पठाइयो ✓"));
            screen.refresh();
            return;
        }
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
