/*
 * Receives a network response through done and acts on it according to kind, which is fixed by the
 * constructor used. Kind 0 finishes a password-reset request and kind 1 finishes an email-code
 * request. The same Object and View fields hold different things for each kind and are cast back
 * in done, so a field's meaning always depends on kind. Kind 1 writes into arrays it shares with
 * its caller, and SignUpClickListener reads those values at its next tap.
 */
/*
 * Handles the server reply for three requests, picked by the kind each constructor fixes: checking
 * an access code (0), completing sign-in with that code (1), and sending a report to the office
 * (2). Kind 0 fills the shared Ui.checked* fields and refreshes the screen. Kind 1 passes a
 * successful reply to Ui.signedIn, or wipes that same Ui state when the server refuses the code.
 * Kind 2 shows a confirmation, or falls back to an email draft. Every branch first gives the
 * request's button back to the user.
 */
package com.selmerel.app;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/* Handles the password reset response (kind 0) and the email code response (kind 1). */
public final class AuthResult implements Net.Result {
    /**
     * 0 and 1 are the replies below; 2 to 4 are the join and report replies further down (joinDone).
     */
    public final int kind;
    public MaterialButton submitButton;
    public MarkText messageView;
    public MainActivity host;
    public String label;
    /**
     * For kind 0, resultView, extra, extraView, extraState and label hold the result layout, done
     * button, icon, fallback activity and button label; for kind 1 they hold the code input,
     * verifySkipped array, email input, sentAt array and email address.
     */
    public View resultView;
    public Object extra;
    public View extraView;
    public Object extraState;
    public MarkText errorView;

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
                    ((LinearLayout) this.resultView).setVisibility(View.VISIBLE);
                    ((MaterialButton) this.extra).setVisibility(View.VISIBLE);
                    button.setVisibility(View.GONE);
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
            case 1:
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
                    ((EditText) this.resultView).setVisibility(View.VISIBLE);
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
            default:
                joinDone(status, response);
        }
    }

    // The join code check (kind 2), join completion (3) and report (4) replies; the notes below
    // and the second header number them 0 to 2.
    public MaterialButton btn;
    /**
     * In kinds 0 and 2 this is the input field to point at or clear. In kind 1 it is an array
     * whose first field is emptied on success.
     */
    public Object code;
    public MainActivity ctx;
    public MarkText err;
    /**
     * In kinds 0 and 1 this is the button label to restore. In kind 2 it is the report text that
     * starts the email draft.
     */
    public String msg;
    /**
     * This holds the code that was checked (kind 0), an array whose first field is emptied on
     * success (kind 1), or extra text added to the email draft when the checkbox is ticked (kind
     * 2).
     */
    public Serializable password;
    /**
     * In kinds 0 and 1 this is the activity used for strings and errors. In kind 2 it is the
     * CheckBox that decides whether the extra text goes into the email.
     */
    public KeyEvent.Callback role;
    /**
     * This is the Screen to refresh or sign in (kinds 0 and 1). In kind 2 it is an array whose
     * first element follows the email subject prefix.
     */
    public Object to;

    public AuthResult(MaterialButton button, MainActivity activity, EditText input, MarkText error,
            String[] subject, String text, CheckBox attach, String extra) {
        this.kind = 4;
        this.btn = button;
        this.ctx = activity;
        this.code = input;
        this.err = error;
        this.to = subject;
        this.msg = text;
        this.role = attach;
        this.password = extra;
    }

    /**
     * The checked code is saved into Ui.checkedCode only when the server accepts it.
     */
    public AuthResult(MaterialButton button, String label, String checked, Screen screen,
            MainActivity activity, MarkText error, MainActivity host, EditText input) {
        this.kind = 2;
        this.btn = button;
        this.msg = label;
        this.password = checked;
        this.to = screen;
        this.ctx = activity;
        this.err = error;
        this.role = host;
        this.code = input;
    }

    public AuthResult(MaterialButton button, String label, EditText[] first, EditText[] second,
            Screen screen, MainActivity activity, MainActivity host, MarkText error) {
        this.kind = 3;
        this.btn = button;
        this.msg = label;
        this.password = first;
        this.code = second;
        this.to = screen;
        this.ctx = activity;
        this.role = host;
        this.err = error;
    }

    private void joinDone(final int n, final JSONObject j) {
        final JSONObject body = j;
        switch (this.kind) {
            case 2:
                Ui.busy(this.btn, false, this.msg);
                final String s = (String) this.password;
                // Success needs status 200, a parsed body and ok set to true. A 200 with ok false
                // falls through to the error branches below.
                if (n == 200 && body != null && body.optBoolean("ok")) {
                    Ui.checkedCode = s;
                    Ui.checkedRole = body.optString("role");
                    Ui.checkedDescribe = body.optString("describe");
                    final JSONArray needs = body.optJSONArray("needs");
                    // A missing needs array gives an empty array, never null, so the contains
                    // check below always has an array to search.
                    Ui.checkedNeeds = new String[(needs == null) ? 0 : needs.length()];
                    for (int i = 0; i < Ui.checkedNeeds.length; ++i) {
                        Ui.checkedNeeds[i] = needs.optString(i);
                    }
                    // Email verification is required when either the flag is set or needs lists
                    // email_code. For example, needs ["email_code"] with no flag still gives true.
                    Ui.checkedVerify = (body.optBoolean("email_code_required") || Arrays.asList(Ui.checkedNeeds).contains("email_code"));
                    ((Screen)this.to).refresh();
                    return;
                }
                // Ui.notAvailable decides from the status alone when to hand over to Ui.fallback
                // instead of showing an error.
                if (Ui.notAvailable(n)) {
                    Uri.encode(s);
                    Ui.fallback(this.ctx);
                    return;
                }
                final MainActivity host = (MainActivity)this.role;
                // Only 422 and 404 count as a refused code. Every other status gets the shared
                // wording from Ui.common, with no field passed.
                if (n != 422 && n != 404) {
                    Ui.showError(this.err, Ui.common(host, n, body), null);
                    return;
                }
                final String serverMessage = Ui.serverMessage(body);
                // The server's own message wins. The built-in text is used only when
                // Ui.serverMessage returns an empty string. The code field is passed along with
                // the error.
                Ui.showError(this.err, serverMessage.isEmpty() ? Ui.t(host, "This code is wrong or already used. Please check it, or ask the Acme office.", "\u0915\u094b\u0921 \u0917\u0932\u0924 \u0935\u093e \u092a\u094d\u0930\u092f\u094b\u0917 \u092d\u0907\u0938\u0915\u0947\u0915\u094b \u091b\u0964 \u091c\u093e\u0901\u091a\u094d\u0928\u0941\u0939\u094b\u0938\u094d \u0935\u093e Acme \u0905\u092b\u093f\u0938\u092e\u093e \u0938\u094b\u0927\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964") : serverMessage, (EditText)this.code);
                return;
            case 3:
                Ui.busy(this.btn, false, this.msg);
                final MainActivity c = (MainActivity)this.role;
                // Both 200 and 201 count as success here, while the code check accepts only 200.
                if ((n == 200 || n == 201) && body != null && body.optBoolean("ok")) {
                    ((EditText[])this.password)[0].setText("");
                    ((EditText[])this.code)[0].setText("");
                    // The first field of each array is emptied before Ui.signedIn runs, so the
                    // typed values do not stay in them.
                    Ui.signedIn((Screen)this.to, body);
                    return;
                }
                if (Ui.notAvailable(n)) {
                    Uri.encode(Ui.checkedCode);
                    Ui.fallback(this.ctx);
                    return;
                }
                // A 422 counts as a refused access code only when its lower-cased message contains
                // "code" but not "email". So "Code expired" resets the flow, while "Email code is
                // wrong" falls through to the plain error below.
                if (n == 422 && body != null && (body.optString("message").toLowerCase(Locale.ROOT).contains("code") && !body.optString("message").toLowerCase(Locale.ROOT).contains("email"))) {
                    Toast.makeText(c, Ui.serverMessage(body), Toast.LENGTH_LONG).show();
                    // This empties every value the code check stored, keeping needs a non-null
                    // empty array, before refresh redraws the screen.
                    Ui.checkedVerify = false;
                    Ui.checkedCode = "";
                    Ui.checkedRole = "";
                    Ui.checkedDescribe = "";
                    Ui.checkedNeeds = new String[0];
                    ((Screen)this.to).refresh();
                    return;
                }
                Ui.showError(this.err, Ui.common(c, n, body), null);
                return;
            default:
                // Kind 2 makes no Ui.busy call, so the button is re-enabled and its label reset
                // here by hand.
                this.btn.setEnabled(true);
                this.btn.setText(Ui.t(this.ctx, "Send to Acme office", "Acme \u0905\u092b\u093f\u0938\u0932\u093e\u0908 \u092a\u0920\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d"));
                if (n >= 200 && n < 300) {
                    ((EditText)this.code).setText("");
                    String ticket;
                    if (body != null) {
                        ticket = body.optString("ticket");
                    }
                    else {
                        ticket = "";
                    }
                    final MainActivity ctx = this.ctx;
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ctx).setTitle(Ui.t(ctx, "Sent", "\u092a\u0920\u093e\u0907\u092f\u094b"));
                    String thanks = Ui.t(ctx, "Thank you. The Acme office will look at it soon.", "\u0927\u0928\u094d\u092f\u0935\u093e\u0926\u0964 Acme \u0905\u092b\u093f\u0938\u0932\u0947 \u091b\u093f\u091f\u094d\u091f\u0948 \u0939\u0947\u0930\u094d\u0928\u0947\u091b\u0964");
                    String reference;
                    // The reference line is added only for a non-empty value. With no body the
                    // value is "", and the dialog shows only the thanks.
                    if (!ticket.isEmpty()) {
                        reference = "\n" + Ui.t(ctx, "Reference: ", "\u0938\u0928\u094d\u0926\u0930\u094d\u092d: ") + ticket;
                    }
                    else {
                        reference = "";
                    }
                    builder.setMessage(thanks + reference).setPositiveButton("OK", null).show();
                    return;
                }
                final MarkText markText = this.err;
                // A 429 shows a fixed limit message in the error view and opens no email draft.
                if (n == 429) {
                    markText.setText(Ui.t(this.ctx, "Too many reports. Please try again in an hour, or call 9800000000.", "\u0927\u0947\u0930\u0948 \u0930\u093f\u092a\u094b\u0930\u094d\u091f \u092d\u092f\u094b\u0964 \u090f\u0915 \u0918\u0923\u094d\u091f\u093e\u092a\u091b\u093f \u092a\u094d\u0930\u092f\u093e\u0938 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d, \u0935\u093e \u096f\u096e\u0966\u0966\u0966\u0966\u0966\u0966\u0966\u0966 \u092e\u093e \u092b\u094b\u0928 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964"));
                    markText.setVisibility(View.VISIBLE);
                    return;
                }
                // Any status other than 422, or a 422 without a message, drafts an email instead.
                // SENDTO with a mailto: URI targets email apps, and the subject and body carry the
                // report.
                if (n != 422 || body == null || body.optString("message").isEmpty()) {
                    final Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("mailto:"));
                    intent.putExtra("android.intent.extra.EMAIL", new String[] { "office@academy.example" });
                    intent.putExtra("android.intent.extra.SUBJECT", "Acme app: " + ((String[])this.to)[0]);
                    final boolean isChecked = ((CheckBox)this.role).isChecked();
                    final StringBuilder extraText = new StringBuilder().append(this.msg);
                    String details;
                    // The extra text is joined after a blank line only when the checkbox is
                    // ticked.
                    if (isChecked) {
                        details = "\n\n" + (String)this.password;
                    }
                    else {
                        details = "";
                    }
                    intent.putExtra("android.intent.extra.TEXT", extraText.append(details).toString());
                    // startActivity throws when no app can take the intent, and the catch then
                    // shows the failure text in the error view.
                    try {
                        this.ctx.startActivity(intent);
                    }
                    catch (Exception ex) {
                        markText.setText(Ui.t(this.ctx, "Could not send now. Please call or WhatsApp 9800000000.", "\u0905\u0939\u093f\u0932\u0947 \u092a\u0920\u093e\u0909\u0928 \u0938\u0915\u093f\u090f\u0928\u0964 \u096f\u096e\u0966\u0966\u0966\u0966\u0966\u0966\u0966\u0966 \u092e\u093e \u092b\u094b\u0928 \u0935\u093e WhatsApp \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964"));
                        markText.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                // A 422 with a non-empty message shows that message as it is.
                markText.setText(body.optString("message"));
                markText.setVisibility(View.VISIBLE);
        }
    }
}
