/*
 * Receives a network response through done and acts on it according to kind, which is fixed by the
 * constructor used. Kind 0 finishes a password-reset request and kind 1 finishes an email-code
 * request. The same Object and View fields hold different things for each kind and are cast back
 * in done, so a field's meaning always depends on kind. Kind 1 writes into arrays it shares with
 * its caller, and SignUpClickListener reads those values at its next tap.
 */
package com.selmerel.app;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import org.json.JSONObject;

/* Handles the password reset response (kind 0) and the email code response (kind 1). */
public final class AuthResult implements Net.Result {
    /**
     * done treats any kind other than 0 as the email-code case.
     */
    public final int kind;
    public final MaterialButton submitButton;
    public final MarkText messageView;
    public final MainActivity host;
    public final String label;
    /**
     * For kind 0, resultView, extra, extraView, extraState and label hold the result layout, done
     * button, icon, fallback activity and button label; for kind 1 they hold the code input,
     * verifySkipped array, email input, sentAt array and email address.
     */
    public final View resultView;
    public final Object extra;
    public final View extraView;
    public final Object extraState;
    public final MarkText errorView;

    public AuthResult(MaterialButton submitButton, String label, MarkText messageView, MainActivity host, LinearLayout resultLayout, MaterialButton doneButton, ImageView iconView, MainActivity fallbackActivity, MarkText errorView) {
        this.kind = 0;
        this.submitButton = submitButton;
        this.label = label;
        this.messageView = messageView;
        this.host = host;
        this.resultView = resultLayout;
        this.extra = doneButton;
        this.extraView = iconView;
        this.extraState = fallbackActivity;
        this.errorView = errorView;
    }

    /**
     * label holds the email address here so the success text can name where the code went.
     */
    public AuthResult(MaterialButton submitButton, boolean[] verifySkipped, MarkText messageView, MainActivity host, long[] sentAt, EditText codeInput, String email, MarkText errorView, EditText emailInput) {
        this.kind = 1;
        this.submitButton = submitButton;
        this.extra = verifySkipped;
        this.messageView = messageView;
        this.host = host;
        this.extraState = sentAt;
        this.resultView = codeInput;
        this.label = email;
        this.errorView = errorView;
        this.extraView = emailInput;
    }

    @Override
    public final void done(int status, JSONObject response) {
        switch (this.kind) {
            case 0:
                MaterialButton button = this.submitButton;
                // The button leaves its busy state before any branch, so every outcome leaves it
                // usable again.
                Ui.busy(button, false, this.label);
                MainActivity activity = this.host;
                if (status == 200) {
                    // optString returns "" for a missing key, so a missing message and an empty
                    // one both fall back to the fixed text.
                    String message = response != null ? response.optString("message") : "";
                    if (message.isEmpty()) {
                        message = Ui.t(activity, "Please call the Brightway office on 9800000000 and we'll help you set a new password.", "कृपया Brightway अफिस 9800000000 मा फोन गर्नुहोस्, नयाँ पासवर्ड राख्न मद्दत गर्छौं।");
                    }
                    this.messageView.setText(message);
                    ((LinearLayout) this.resultView).setVisibility(0);
                    ((MaterialButton) this.extra).setVisibility(0);
                    button.setVisibility(8);
                    // After a successful reset, the result layout and done button are shown, the
                    // submit button's visibility is changed and the icon is passed to Ui.pop.
                    Ui.pop((ImageView) this.extraView);
                    return;
                } else if (Ui.notAvailable(status)) {
                    // Statuses that Ui.notAvailable accepts go to Ui.fallback with the stored
                    // activity instead of showing an error.
                    Ui.fallback((MainActivity) this.extraState);
                    return;
                } else {
                    Ui.showError(this.errorView, Ui.common(activity, status, response), null);
                    return;
                }
            default:
                MaterialButton sendButton = this.submitButton;
                // The send button is re-enabled first on every outcome, so the user can always
                // request the code again.
                sendButton.setEnabled(true);
                TextView textView = this.messageView;
                MainActivity hostActivity = this.host;
                // Skipping needs status 200 with ok explicitly false and skip_allowed true:
                // {"ok":false,"skip_allowed":true} sets verifySkipped[0], {"ok":false} goes to the
                // error branch, and a 201 with {} counts as success because a missing ok defaults
                // to true.
                if (status == 200 && response != null && !response.optBoolean("ok", true) && response.optBoolean("skip_allowed")) {
                    ((boolean[]) this.extra)[0] = true;
                    textView.setText(Ui.t(hostActivity, "We could not send the email right now. You can create the account and verify your email later.", "अहिले इमेल पठाउन सकिएन। खाता बनाउनुहोस्, इमेल पछि प्रमाणित गर्न सकिन्छ।"));
                } else if ((status == 200 || status == 201) && response != null && response.optBoolean("ok", true)) {
                    ((long[]) this.extraState)[0] = System.currentTimeMillis();
                    ((EditText) this.resultView).setVisibility(0);
                    ((EditText) this.resultView).requestFocus();
                    sendButton.setText(Ui.t(hostActivity, "Send code again", "फेरि कोड पठाउनुहोस्"));
                    StringBuilder sb = new StringBuilder();
                    sb.append("Code sent to ");
                    String email = this.label;
                    textView.setText(Ui.t(hostActivity, sb.append(email).append(". Check Inbox and Spam.").toString(), email + " मा कोड पठाइयो। Inbox र Spam हेर्नुहोस्।"));
                } else {
                    // The server's own message is preferred and Ui.common supplies the text when
                    // it is empty; focus goes back to the email input.
                    String serverMessage = Ui.serverMessage(response);
                    if (serverMessage.isEmpty()) {
                        serverMessage = Ui.common(hostActivity, status, response);
                    }
                    Ui.showError(this.errorView, serverMessage, (EditText) this.extraView);
                }
                return;
        }
    }
}
