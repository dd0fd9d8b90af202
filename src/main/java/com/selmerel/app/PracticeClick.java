/*
 * Grades a practice set on the first tap and turns later taps into a screen refresh. The grading
 * pass walks count questions in order, reading each answer from picks for choice questions or from
 * inputs for numeric ones. For each question it colours the option views, appends a Correct or
 * Wrong line plus any explanation to rows[i], and adds to the marks. It then shows the score in
 * scoreView, relabels practiceButton, and posts the score, right, wrong and elapsed seconds for
 * testId with a TestResultSink.
 */
package com.selmerel.app;

import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.thefeenclasses.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

// First tap grades the practice answers and reports the score; later taps reload the screen.
public final class PracticeClick implements View.OnClickListener
{
    /**
     * A one-element array used as a mutable flag. It is set before grading, so a second tap never
     * regrades.
     */
    public final boolean[] answered;
    public final Screen screen;
    public final int count;
    public final JSONArray questions;
    public final LinearLayout[] rows;
    public final EditText[] inputs;
    /**
     * The chosen option index per question as a decimal string, or null when nothing was picked.
     */
    public final String[] picks;
    public final TextView[][] options;
    public final MainActivity activity;
    public final MarkText scoreView;
    public final MaterialButton practiceButton;
    public final String testId;
    /**
     * An elapsedRealtime reading; the posted seconds are measured from it.
     */
    public final long startedAt;

    public PracticeClick(final boolean[] answered, Screen screen, int count, JSONArray questions, LinearLayout[] rows, EditText[] inputs, String[] picks, TextView[][] options, MainActivity activity, MarkText scoreView, MaterialButton practiceButton, String testId, long startedAt) {
        this.answered = answered;
        this.screen = screen;
        this.count = count;
        this.questions = questions;
        this.rows = rows;
        this.inputs = inputs;
        this.picks = picks;
        this.options = options;
        this.activity = activity;
        this.scoreView = scoreView;
        this.practiceButton = practiceButton;
        this.testId = testId;
        this.startedAt = startedAt;
    }

    @Override
    public final void onClick(final View view) {
        final String testId = this.testId;
        final long startedAt = this.startedAt;
        // Set first, so the next tap goes to refresh even if the grading below stops partway.
        if (!this.answered[0]) {
            this.answered[0] = true;
            double con = 0.0;
            double tot = 0.0;
            int rig = 0;
            int wro = 0;
            int i = 0;
            while (i < this.count) {
                final JSONObject optJSONObject = this.questions.optJSONObject(i);
                // Questions without data or without a row are left out of the total, and out of
                // the right and wrong counts.
                if (optJSONObject == null || this.rows[i] == null) {
                    ++i;
                    continue;
                }
                // Marks per question default to 1 when m is missing.
                final double optDouble = optJSONObject.optDouble("m", 1.0);
                tot += optDouble;
                boolean b;
                String correctText;
                if (!"numeric".equals(optJSONObject.optString("t"))) {
                    // The answer index defaults to -1, which no option index i2 equals, so no
                    // option gets the correct colour when a is missing.
                    final int optInt = optJSONObject.optInt("a", -1);
                    b = (this.picks[i] != null && Integer.parseInt(this.picks[i]) == optInt);
                    int i2 = 0;
                    while (true) {
                        int n5;
                        if (this.options[i] != null && i2 < this.options[i].length) {
                            // Each option is coloured as the correct one, as the wrong pick, or in
                            // the surface colour. The correct colour wins when the pick was right.
                            final boolean b2 = i2 == optInt;
                            final boolean b3 = this.picks[i] != null && i2 == Integer.parseInt(this.picks[i]);
                            final TextView view2 = this.options[i][i2];
                            int n2;
                            if (b2) {
                                n2 = 639017850;
                            }
                            else if (b3) {
                                n2 = 651320126;
                            }
                            else {
                                n2 = ContextCompat.getColor(this.activity, R.color.surface_raised);
                            }
                            view2.setBackground(Ui.rounded(n2, Ui.dp(this.activity, 14.0f)));
                            final TextView view3 = this.options[i][i2];
                            if (b2) {
                                n5 = -15293574;
                            }
                            else if (b3) {
                                n5 = -2991298;
                            }
                            else {
                                n5 = ContextCompat.getColor(this.activity, R.color.on_surface);
                            }
                            view3.setTextColor(n5);
                            ++i2;
                        }
                        else {
                            // Choice questions show no answer text after Wrong, because the
                            // coloured options already mark it.
                            correctText = "";
                            break;
                        }
                    }
                }
                else {
                    final String s = (this.inputs[i] != null) ? this.inputs[i].getText().toString() : "";
                    final JSONArray optJSONArray = optJSONObject.optJSONArray("acc");
                    final double optDouble2 = optJSONObject.optDouble("tol", 0.0);
                    Label_0999: {
                        // Blank input or no acc list means wrong. Otherwise the normalized text is
                        // compared with each accepted answer first, and only then compared
                        // numerically.
                        if (optJSONArray != null && s != null && !s.trim().isEmpty()) {
                            final String norm = Ui.normAnswer(s);
                            for (int j = 0; j < optJSONArray.length(); ++j) {
                                if (norm.equals(Ui.normAnswer(optJSONArray.optString(j)))) {
                                    b = true;
                                    break Label_0999;
                                }
                            }
                            final Double val = Ui.val(s);
                            if (val != null) {
                                for (int k = 0; k < optJSONArray.length(); ++k) {
                                    final Double val2 = Ui.val(optJSONArray.optString(k));
                                    // A numeric match is within tol, with a floor of 1e-9 so that
                                    // tol 0 still accepts equal values. For example, with acc
                                    // ["0.5"] and tol 0.01, an input of 0.505 differs by 0.005 and
                                    // counts as right, if Ui.val reads both as numbers.
                                    if (val2 != null && Math.abs(val2 - val) <= Math.max(optDouble2, 1.0E-9)) {
                                        b = true;
                                        break Label_0999;
                                    }
                                }
                            }
                        }
                        b = false;
                    }
                    // The input is locked once graded, whatever the result.
                    if (this.inputs[i] != null) {
                        this.inputs[i].setEnabled(false);
                    }
                    final JSONArray optJSONArray2 = optJSONObject.optJSONArray("acc");
                    // The first accepted answer is what the Wrong line shows as correct.
                    correctText = ((optJSONArray2 != null && optJSONArray2.length() > 0) ? optJSONArray2.optString(0) : "");
                }
                if (b) {
                    ++rig;
                    con += optDouble;
                }
                else {
                    ++wro;
                }
                final MarkText textC = Ui.textC(this.activity, b ? Ui.t(this.activity, "Correct", "\u0938\u0939\u0940") : (Ui.t(this.activity, "Wrong", "\u0917\u0932\u0924") + (correctText.isEmpty() ? "" : new StringBuilder().append(Ui.t(this.activity, " \u00b7 correct answer: ", " \u00b7 \u0938\u0939\u0940 \u0909\u0924\u094d\u0924\u0930: ")).append(correctText).toString())), 13.5f, b ? -15293574 : -2991298, 700);
                this.rows[i].addView(textC, Ui.mlp(this.activity, 10));
                final String optString = optJSONObject.optString("e");
                if (!optString.isEmpty() && !"null".equals(optString)) {
                    final TextView text = Ui.text(this.activity, "", 13.5f, R.color.on_surface_muted, 400);
                    text.setLineSpacing(0.0f, 1.25f);
                    text.setText(Ui.richText(this.activity, optString));
                    this.rows[i].addView(text, Ui.mlp(this.activity, 6));
                }
                ++i;
            }
            // The score is con over tot, formatted with Ui.trimNumber. For example, marks 2, 1 and
            // 1 with the first and last right give 3 / 4.
            final String string = Ui.t(this.activity, "Practice score: ", "\u0905\u092d\u094d\u092f\u093e\u0938 \u0905\u0902\u0915: ") + Ui.trimNumber(con) + " / " + Ui.trimNumber(tot);
            this.scoreView.setText(string);
            ((TextView) this.scoreView).setVisibility(View.VISIBLE);
            ((TextView) this.practiceButton).setText(Ui.t(this.activity, "Practise again", "\u092b\u0947\u0930\u093f \u0905\u092d\u094d\u092f\u093e\u0938"));
            try {
                // seconds uses the same elapsedRealtime clock as startedAt. An exception while
                // building or sending the body leaves the on-screen grading as it is.
                Net.postJson("https://school.example/api/app/student/tests/" + Uri.encode(testId) + "/practice", new JSONObject().put("score", con).put("right", rig).put("wrong", wro).put("seconds", (SystemClock.elapsedRealtime() - startedAt) / 1000L), new TestResultSink(0));
            }
            catch (Exception ex) {}
        }
        else {
            // Any later tap rebuilds the screen instead of grading again.
            this.screen.refresh();
        }
    }
}
