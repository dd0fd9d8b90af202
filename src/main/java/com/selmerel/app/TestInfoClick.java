/*
 * Builds the details dialog for one upcoming-test card from values TestsResult computed for it.
 * The message always starts with the opens text and ends with a fixed note. The time, reading,
 * count and syllabus lines appear only when their values are positive or present. For example, 30
 * minutes, 0 reading minutes, 20 questions and no syllabus yield the Opens line, a question-time
 * line, a Questions line and the note, with the reading line left out.
 */
package com.selmerel.app;

import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.json.JSONObject;

public final class TestInfoClick implements View.OnClickListener
{
    public final MainActivity host;
    /**
     * An already formatted label, either opens_label or Ui.when(opens_at), shown as given.
     */
    public final String opensText;
    /**
     * Taken from the item's minutes field; 0 or less omits the line.
     */
    public final int questionMinutes;
    public final int readingMinutes;
    public final int questionCount;
    /**
     * Raw syllabus text. Empty or the literal "null" omits the section; otherwise it passes
     * through VirtualClass.mathText.
     */
    public final String syllabus;
    /**
     * Only its title is read here, also through VirtualClass.mathText.
     */
    public final JSONObject item;

    public TestInfoClick(MainActivity host, String opensText, int questionMinutes, int readingMinutes, int questionCount, String syllabus, JSONObject item) {
        this.host = host;
        this.opensText = opensText;
        this.questionMinutes = questionMinutes;
        this.readingMinutes = readingMinutes;
        this.questionCount = questionCount;
        this.syllabus = syllabus;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        StringBuilder info = new StringBuilder();
        info.append(Ui.t(this.host, "Opens: ", "\u0916\u0941\u0932\u094d\u0928\u0947 \u0938\u092e\u092f: ")).append(this.opensText);
        if (this.questionMinutes > 0) {
            info.append("\n").append(Ui.t(this.host, "Time for questions: ", "\u092a\u094d\u0930\u0936\u094d\u0928\u0915\u094b \u0938\u092e\u092f: ")).append(this.questionMinutes).append(Ui.t(this.host, " minutes", " \u092e\u093f\u0928\u0947\u091f"));
        }
        if (this.readingMinutes > 0) {
            info.append("\n").append(Ui.t(this.host, "Reading first: ", "\u092a\u0939\u093f\u0932\u0947 \u092a\u0922\u094d\u0928\u0947: ")).append(this.readingMinutes).append(Ui.t(this.host, " minutes", " \u092e\u093f\u0928\u0947\u091f"));
        }
        if (this.questionCount > 0) {
            info.append("\n").append(Ui.t(this.host, "Questions: ", "\u092a\u094d\u0930\u0936\u094d\u0928: ")).append(this.questionCount);
        }
        if (!this.syllabus.isEmpty() && !"null".equals(this.syllabus)) {
            info.append("\n\n").append(Ui.t(this.host, "What will be asked", "\u0915\u0947 \u0938\u094b\u0927\u093f\u0928\u094d\u091b")).append("\n").append(VirtualClass.mathText(this.syllabus));
        }
        info.append("\n\n").append(Ui.t(this.host, "The questions stay locked until the test opens. Every student gets different questions.", "\u091f\u0947\u0938\u094d\u091f \u0928\u0916\u0941\u0932\u0947\u0938\u092e\u094d\u092e \u092a\u094d\u0930\u0936\u094d\u0928 \u0932\u0915 \u0930\u0939\u0928\u094d\u091b\u0928\u094d\u0964 \u0939\u0930\u0947\u0915 \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940\u0932\u093e\u0908 \u092b\u0930\u0915 \u092a\u094d\u0930\u0936\u094d\u0928 \u0906\u0909\u0901\u091b\u0964"));
        // The OK button has no listener, so it only closes the dialog.
        new MaterialAlertDialogBuilder(this.host).setTitle(VirtualClass.mathText(this.item.optString("title"))).setMessage(info.toString()).setPositiveButton(Ui.t(this.host, "OK", "\u0920\u093f\u0915 \u091b"), null).show();
    }
}
