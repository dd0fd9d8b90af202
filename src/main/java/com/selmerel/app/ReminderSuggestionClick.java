/*
 * Click handler that puts a fixed string into an EditText. The string replaces the field's
 * contents and the cursor goes to its end, so typing continues after it. Both values of
 * classId run the same steps.
 */
package com.selmerel.app;

import android.view.View;
import android.widget.EditText;

public final /* synthetic */ class ReminderSuggestionClick implements View.OnClickListener {
    public final /* synthetic */ int classId;
    public final /* synthetic */ EditText f$0;
    public final /* synthetic */ String f$1;

    public /* synthetic */ ReminderSuggestionClick(EditText editText, String text, int classId) {
        this.classId = classId;
        this.f$0 = editText;
        this.f$1 = text;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.classId) {
            case 0: {
                EditText editText = this.f$0;
                String text = this.f$1;
                editText.setText(text);
                // Selecting at text.length() places the cursor after the last character, e.g.
                // position 8 for "Homework".
                editText.setSelection(text.length());
                return;
            }
            default: {
                EditText editText = this.f$0;
                String text = this.f$1;
                editText.setText(text);
                editText.setSelection(text.length());
                return;
            }
        }
    }
}
