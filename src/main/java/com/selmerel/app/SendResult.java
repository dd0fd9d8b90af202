/*
 * Handles the reply to three kinds of post, chosen by kind. Kinds 0 and 1 report through the
 * screen's snack bar and refresh the screen on success. The two-argument constructor fixes kind to
 * 2, which falls to the default branch; that branch uses toasts and leaves the screen. Failure
 * paths keep the screen as it is so the user can try again.
 */
package com.selmerel.app;

import android.widget.Toast;

import org.json.JSONObject;

/** Results of the test request (0), library request (1) and avatar upload
 *  posts. On success the screen reloads or the user is sent back. */
public final class SendResult implements Net.Result {
    private final int kind;
    private final Screen screen;
    private final MainActivity activity;
    public SendResult(int kind, MainActivity activity, Screen screen) {
        this.kind = kind;
        this.screen = screen;
        this.activity = activity;
    }
    public SendResult(MainActivity activity, Screen screen) {
        this.kind = 2;
        this.activity = activity;
        this.screen = screen;
    }
    @SuppressWarnings("fallthrough")
    @Override
    public void done(int code, JSONObject json) {
        switch (this.kind) {
        case 0:
            Screen screen2 = this.screen;
            MainActivity act = this.activity;
            // Both 200 and 201 count as success for this request.
            if (code == 200 || code == 201) {
                screen2.a.snack(Ui.t(act,
                    "Requested ✓ The NOVA office will tell you when it's ready.",
                    "माग गरियो ✓ तयार भएपछि NOVA अफिसले खबर गर्छ।"));
                screen2.refresh();
            } else {
                // A server message is preferred when it is present and not the text null;
                // otherwise a generic retry text is shown.
                screen2.a.snack(json != null && !json.optString("message").isEmpty()
                    && !"null".equals(json.optString("message"))
                    ? json.optString("message")
                    : Ui.t(act, "Could not send right now. Please try again.",
                    "अहिले पठाउन सकिएन। फेरि प्रयास गर्नुहोस्।"));
            }
            break;

        case 1:
            String message = json != null ? json.optString("message") : "";

            Screen screen3 = this.screen;
            MainActivity act3 = this.activity;
            // Any 2xx code can succeed, but a null body fails even on 2xx, and so does a body with
            // ok set to false; a body without ok counts as success.
            if (code >= 200 && code < 300 && json != null && json.optBoolean("ok", true)) {
                screen3.a.snack(message.isEmpty()
                    ? Ui.t(act3, "Request sent to the library.",
                                "पुस्तकालयमा अनुरोध पठाइयो।") : message);
                screen3.refresh();
            } else if (code == 401 || code == 419) {
                // Session problem: let the activity check the session.
                screen3.a.checkSession(code);
            } else {
                // A code of -1 selects the no-connection text, and a server message, when given,
                // replaces either fallback.
                screen3.a.snack(message.isEmpty()
                    ? Ui.t(act3,
                                code == -1 ? "No internet connection."
                                    : "Could not send. Please try again.",
                                code == -1 ? "इन्टरनेट छैन।"
                                    : "पठाउन सकिएन। फेरि प्रयास गर्नुहोस्।")
                    : message);
            }
            break;

        default:
            Screen screen = this.screen;
            MainActivity act2 = this.activity;
            // Only 200 counts as success here; any other code, including 201, shows the failure
            // toast.
            if (code == 200) {
                Toast.makeText(act2, Ui.t(act2, "Avatar updated", "अवतार बदलियो"), Toast.LENGTH_SHORT).show();
                // Reload the profile so the new avatar shows.
                screen.a.refreshMe(new PagesRefreshCallbacks(5, screen));
                // goBack is called straight after refreshMe returns, and does not wait on the
                // callback passed to it.
                screen.a.goBack();
            } else {
                Toast.makeText(act2, Ui.t(act2, "Could not save. Please try again.",
                    "सेभ भएन। फेरि प्रयास गर्नुहोस्।"), Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }
}
