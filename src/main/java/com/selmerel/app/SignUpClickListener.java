/*
 * Reads the sign-up form when the join button is tapped and checks the fields in a fixed order. It
 * stops at the first failure and passes one message and the view to focus to Ui.showError. Only
 * when every check passes does it mark the button busy, build a JSON request from the field values
 * and hand it to Ui.post with an AuthResult. That callback receives the same button, label,
 * inputs, screen, host, activity and error view. The one-element arrays verifySkipped, relation
 * and stream are read at tap time, so values written into them after construction are seen here.
 */
package com.selmerel.app;

import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.material.button.MaterialButton;

import org.json.JSONObject;

/* Validates the sign-up form and posts it to the join endpoint. */
public final class SignUpClickListener implements View.OnClickListener {
    public final EditText nameInput;
    public final EditText emailInput;
    public final EditText phoneInput;
    /**
     * Only element 0 of passwordInputs and confirmInputs is ever read by this listener.
     */
    public final EditText[] passwordInputs;
    public final EditText[] confirmInputs;
    public final MarkText errorView;
    public final MainActivity activity;
    /**
     * Element 0 becomes true when the email-code response allows skipping, and then the
     * code-length check below is bypassed.
     */
    public final boolean[] verifySkipped;
    public final EditText codeInput;
    public final EditText schoolInput;
    public final boolean relationRequired;
    /**
     * An empty string in element 0 of relation or stream means nothing was chosen; it decides both
     * the relation check and whether the key is sent.
     */
    public final String[] relation;
    public final CheckBox agreeBox;
    public final MaterialButton joinButton;
    public final String joinLabel;
    public final String[] stream;
    public final CheckBox newsBox;
    /**
     * screen and host are not used here and are only forwarded to AuthResult.
     */
    public final Screen screen;
    public final MainActivity host;

    public SignUpClickListener(EditText nameInput, EditText emailInput, EditText phoneInput, EditText[] passwordInputs, EditText[] confirmInputs, MarkText errorView, MainActivity activity, boolean[] verifySkipped, EditText codeInput, EditText schoolInput, boolean relationRequired, String[] relation, CheckBox agreeBox, MaterialButton joinButton, String joinLabel, String[] stream, CheckBox newsBox, Screen screen, MainActivity host) {
        this.nameInput = nameInput;
        this.emailInput = emailInput;
        this.phoneInput = phoneInput;
        this.passwordInputs = passwordInputs;
        this.confirmInputs = confirmInputs;
        this.errorView = errorView;
        this.activity = activity;
        this.verifySkipped = verifySkipped;
        this.codeInput = codeInput;
        this.schoolInput = schoolInput;
        this.relationRequired = relationRequired;
        this.relation = relation;
        this.agreeBox = agreeBox;
        this.joinButton = joinButton;
        this.joinLabel = joinLabel;
        this.stream = stream;
        this.newsBox = newsBox;
        this.screen = screen;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        View focusView;
        String message;
        String nepaliMessage;
        // Name, email and phone are trimmed, but the password and confirmation are not, so
        // surrounding spaces count toward the length minimum and must match exactly.
        String name = nameInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        String password = passwordInputs[0].getText().toString();
        String confirmation = confirmInputs[0].getText().toString();
        errorView.setVisibility(View.GONE);
        // Checks run as name, email, code, phone, school, relation, password, match and agreement,
        // and only the first failure is reported; a one-letter name such as "A" shows only the
        // name message even if every other field is blank.
        if (name.length() < 2) {
            focusView = nameInput;
            message = Ui.t(activity, "Enter your full name.", "पूरा नाम लेख्नुहोस्।");
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            focusView = emailInput;
            message = Ui.t(activity, "Enter a valid email address.", "सही इमेल ठेगाना लेख्नुहोस्।");
        } else if (Ui.checkedVerify && !verifySkipped[0] && codeInput.getText().toString().trim().length() < 6) {
            // AuthResult's send-success branch sets this field's visibility to 0, so visibility 0
            // means a code was sent and the user is asked to type it; otherwise the user is sent
            // back to the email field to request one.
            if (codeInput.getVisibility() == 0) {
                nepaliMessage = "इमेलमा आएको ६ अंकको कोड लेख्नुहोस्।";
                message = Ui.t(activity, "Type the 6-digit code from your email.", nepaliMessage);
                focusView = codeInput;
            } else {
                nepaliMessage = "पहिले Send code थिचेर इमेल प्रमाणित गर्नुहोस्।";
                message = Ui.t(activity, "Tap Send code to verify your email first.", nepaliMessage);
                focusView = emailInput;
            }
        } else if (phone.replaceAll("[^0-9]", "").length() < 7) {
            focusView = phoneInput;
            message = Ui.t(activity, "Enter your mobile number.", "मोबाइल नम्बर लेख्नुहोस्।");
        } else {
            boolean relationNeeded = false;
            // With no school field the school check is skipped; a present but blank field falls
            // through to the school message in the outer else.
            if (schoolInput == null || !schoolInput.getText().toString().trim().isEmpty()) {
                // The relation becomes required when Ui.needs("relation") returns true or the
                // constructor flag is set; otherwise an empty relation is accepted.
                boolean needs = Ui.needs("relation");
                if (needs || relationRequired) {
                    relationNeeded = true;
                }
                if (!relationNeeded || !relation[0].isEmpty()) {
                    if (password.length() < 8) {
                        focusView = passwordInputs[0];
                        message = Ui.t(activity, "Use at least 8 characters for your password.", "पासवर्डमा कम्तीमा ८ अक्षर राख्नुहोस्।");
                    } else if (!password.equals(confirmation)) {
                        focusView = confirmInputs[0];
                        message = Ui.t(activity, "The two passwords don't match.", "दुईवटा पासवर्ड मिलेनन्।");
                    } else if (!agreeBox.isChecked()) {
                        focusView = agreeBox;
                        message = Ui.t(activity, "Please tick to agree to Brightway's terms and privacy policy.", "Brightway का नियम र गोपनीयता नीतिमा सहमतिको चिन्ह लगाउनुहोस्।");
                    } else {
                        Ui.busy(joinButton, true, joinLabel);
                        JSONObject request = new JSONObject();
                        try {
                            // The terms box was required to be ticked above, so agree is always
                            // sent as 1, and Ui.checkedCode is always sent under "code".
                            request.put("code", Ui.checkedCode);
                            request.put("name", name);
                            request.put("email", email);
                            request.put("phone", phone);
                            request.put("password", password);
                            request.put("password_confirmation", confirmation);
                            request.put("agree", 1);
                            // The school field can only be non-blank here, because a blank one
                            // failed earlier.
                            if (schoolInput != null) {
                                request.put("school", schoolInput.getText().toString().trim());
                            }
                            if (!relation[0].isEmpty()) {
                                request.put("relation", relation[0]);
                            }
                            if (!stream[0].isEmpty()) {
                                request.put("stream", stream[0]);
                            }
                            // The news_opt_in key is left out when the box is unticked rather than
                            // sent as 0.
                            if (newsBox.isChecked()) {
                                request.put("news_opt_in", 1);
                            }
                            // email_code is sent whenever Ui.checkedVerify is set, even after a
                            // skip, when it may be short or empty.
                            if (Ui.checkedVerify) {
                                request.put("email_code", codeInput.getText().toString().trim());
                            }
                        } catch (Exception ignored) {
                        }
                        Ui.post("https://learning.example/api/app/join", request, new AuthResult(joinButton, joinLabel, passwordInputs, confirmInputs, screen, host, activity, errorView));
                        // Returning here keeps the error display at the end from running after a
                        // successful submit.
                        return;
                    }
                } else {
                    // There is no single input to focus for the relation choice, so null is
                    // passed; the return is needed because message and focusView are unassigned on
                    // this path.
                    Ui.showError(errorView, Ui.t(activity, "Choose Mother, Father or Guardian.", "आमा, बुबा वा अभिभावक छान्नुहोस्।"), null);
                    return;
                }
            } else {
                focusView = schoolInput;
                message = Ui.t(activity, "Enter your school or college name.", "विद्यालय वा कलेजको नाम लेख्नुहोस्।");
            }
        }
        // Every other failing branch ends here with the message and focus view it chose.
        Ui.showError(errorView, message, focusView);
    }
}
