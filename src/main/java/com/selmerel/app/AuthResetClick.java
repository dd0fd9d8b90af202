/*
 * Handles the forgot-password button by reading the login identifier, rejecting an empty one
 * inline, and posting it to the password-reset endpoint. The post callback receives the button,
 * its label, the status view, the form, a second button, the icon, both activity references and
 * the error view, so it can reshape the form after a reply.
 */
package com.selmerel.app;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;

import org.json.JSONObject;

public final /* synthetic */ class AuthResetClick implements View.OnClickListener {
    public final /* synthetic */ EditText f$0;
    public final /* synthetic */ MarkText f$1;
    public final /* synthetic */ MainActivity f$2;
    public final /* synthetic */ MaterialButton f$3;
    public final /* synthetic */ String f$4;
    public final /* synthetic */ MarkText f$5;
    public final /* synthetic */ LinearLayout f$6;
    public final /* synthetic */ MaterialButton f$7;
    public final /* synthetic */ ImageView f$8;
    public final /* synthetic */ MainActivity f$9;

    public /* synthetic */ AuthResetClick(EditText loginInput, MarkText error, MainActivity activity, MaterialButton send, String sendLabel, MarkText status, LinearLayout form, MaterialButton button, ImageView icon, MainActivity host) {
        this.f$0 = loginInput;
        this.f$1 = error;
        this.f$2 = activity;
        this.f$3 = send;
        this.f$4 = sendLabel;
        this.f$5 = status;
        this.f$6 = form;
        this.f$7 = button;
        this.f$8 = icon;
        this.f$9 = host;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        EditText identifier = this.f$0;
        String login = UiShortcuts.m(identifier);
        // The earlier error is hidden (GONE) on every tap, so a stale message never stays next to
        // a new attempt.
        this.f$1.setVisibility(View.GONE);
        if (login.isEmpty()) {
            Ui.showError(this.f$1, Ui.t(this.f$2, "Enter your email or username.", "\u0907\u092e\u0947\u0932 \u0935\u093e \u092f\u0941\u091c\u0930\u0928\u0947\u092e \u0932\u0947\u0916\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964"), identifier);
            return;
        }
        // Stored in a shared static field before the request, even if the post later fails.
        Ui.lastLogin = login;
        MaterialButton mb = this.f$3;
        String defText = this.f$4;
        // The default label travels with the busy state and goes to the callback, so it can be put
        // back when the reply arrives.
        Ui.busy(mb, true, defText);
        JSONObject payload = new JSONObject();
        try {
            payload.put("login", login);
        } catch (Exception e) {
        }
        // If building the payload throws, the post still runs, with an empty body.
        Ui.post("https://school.example/api/app/password/forgot", payload, new AuthResult(mb, defText, this.f$5, this.f$2, this.f$6, this.f$7, this.f$8, this.f$9, this.f$1));
    }
}
