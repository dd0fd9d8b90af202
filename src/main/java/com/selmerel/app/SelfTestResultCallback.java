/*
 * Shows how the just-finished self-test compares with the previous attempt. It uses the percent
 * computed before the request and the previous_percent from the server reply.
 */
package com.selmerel.app;

import android.view.View;
import org.json.JSONObject;

public final class SelfTestResultCallback implements Net.Result {
    public final MarkText text;
    public final MainActivity activity;
    public final int percent;

    public SelfTestResultCallback(MarkText markText, MainActivity mainActivity, int percent) {
        this.text = markText;
        this.activity = mainActivity;
        this.percent = percent;
    }

    @Override
    public final void done(int code, JSONObject response) {
        // A reply other than 200, a missing body, or an absent or null previous_percent leaves the
        // label hidden.
        if (code != 200 || response == null || response.isNull("previous_percent") || !response.has("previous_percent")) {
            return;
        }
        int previous = response.optInt("previous_percent");
        StringBuilder builder = new StringBuilder().append(Ui.t(this.activity, "Last time ", "पछिल्लो पटक ")).append(previous).append("%  →  ").append(Ui.t(this.activity, "now ", "अहिले ")).append(this.percent).append("%  ");
        int current = this.percent;
        MainActivity mainActivity = this.activity;
        // For example, previous 60 and now 75 gives "Last time 60% → now 75% ▲ improving", and
        // equal values append "=".
        this.text.setText(builder.append(current > previous ? Ui.t(mainActivity, "▲ improving", "▲ सुधार") : current >= previous ? "=" : Ui.t(mainActivity, "▼ revise and retry", "▼ दोहोर्\u200dयाएर फेरि")).toString());
        this.text.setVisibility(View.VISIBLE);
    }
}
