/*
 * Net.Result for two online requests: kind 0 handles starting a new game, and any other kind
 * handles joining by code. Both re-enable the button, then either pass the response to Ui.online
 * or show an error built by Ui.err with a fallback message.
 */
package com.selmerel.app;

import com.google.android.material.button.MaterialButton;

import org.json.JSONObject;

/** Online game start / join-by-code responses: open the game or show the error. */
public final class StartResultHandler implements Net.Result {
    public final int kind;
    public final MaterialButton button;
    public final Games.Shell shell;
    public final MarkText text;
    public final MainActivity activity;

    public StartResultHandler(MaterialButton button, Games.Shell again, MarkText text, MainActivity activity, int kind) {
        this.kind = kind;
        this.button = button;
        this.shell = again;
        this.text = text;
        this.activity = activity;
    }

    @Override
    public void done(int code, JSONObject o) {
        switch (kind) {
        case 0:
            // The button is re-enabled first, whatever the outcome.
            button.setEnabled(true);
            // Starting accepts 200 or 201; a missing or empty id still counts as failure.
            if ((code == 200 || code == 201) && o != null && o.optString("id").length() > 0) Ui.online(shell, o);
            else text.setText(Ui.err(activity, code, o, Ui.t(activity, "Could not start a game. Please try again.", "खेल सुरु भएन। फेरि प्रयास गर्नुहोस्।")));
            return;
        default:
            button.setEnabled(true);
            // Joining accepts only 200, and also needs a non-empty id.
            if (code == 200 && o != null && o.optString("id").length() > 0) Ui.online(shell, o);
            else text.setText(Ui.err(activity, code, o, Ui.t(activity, "That code did not work. Check it and try again.", "त्यो कोडले काम गरेन। जाँचेर फेरि प्रयास गर्नुहोस्।")));
        }
    }
}
