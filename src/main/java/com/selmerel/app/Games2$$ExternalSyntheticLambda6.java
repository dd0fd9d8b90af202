/*
 * A click listener shared by several unrelated controls: the classId given to the constructor
 * picks the action, and f$0 holds the object it acts on, cast to the type that branch expects. If
 * f$0 does not match the type for its id, the click fails with a ClassCastException.
 */
package com.selmerel.app;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.ClearTextEndIconDelegate;
import com.google.android.material.textfield.DropdownMenuEndIconDelegate;
import com.google.android.material.textfield.PasswordToggleEndIconDelegate;

public final class Games2$$ExternalSyntheticLambda6
implements View.OnClickListener {
    public final int $r8$classId;
    public final Object f$0;

    public Games2$$ExternalSyntheticLambda6(int classId, Object object) {
        this.$r8$classId = classId;
        this.f$0 = object;
    }

    @Override
    public final void onClick(View view) {
        Object object = this.f$0;
        switch (this.$r8$classId) {
            // rollDice has its own guards, so repeated or out-of-turn taps are ignored there.
            case 0: {
                ((Games2$LudoView) object).rollDice();
                return;
            }
            // Ids 1 and 2 do exactly the same thing: a tap effect, then running the stored
            // runnable.
            case 1: {
                Ui.tap(view);
                ((Formulas$$ExternalSyntheticLambda7) object).run();
                return;
            }
            case 2: {
                Ui.tap(view);
                ((Formulas$$ExternalSyntheticLambda7) object).run();
                return;
            }
            // Plays the tap effect and then forwards the same view to the stored listener.
            case 3: {
                Ui.tap(view);
                ((SelfTest$$ExternalSyntheticLambda11) object).onClick(view);
                return;
            }
            case 4: {
                String[] hosts = MainActivity.OWN_HOSTS;
                ((View) object).performClick();
                return;
            }
            // Switches between 4 and 200 lines, so a collapsed text expands on the first tap and
            // collapses on the next; a limit other than 4 becomes 4.
            case 5: {
                TextView textView = (MarkText) object;
                textView.setMaxLines(textView.getMaxLines() == 4 ? 200 : 4);
                return;
            }
            case 6: {
                ((Net$$ExternalSyntheticLambda5) object).run();
                return;
            }
            case 7: {
                ((AlertDialog) object).dismiss();
                return;
            }
            case 8: {
                ((MaterialDatePicker) object).getDateSelector();
                throw null;
            }
            case 9: {
                // Clears the text only when an EditText is attached, then refreshes the icon so it
                // matches the now-empty field.
                ClearTextEndIconDelegate clearTextEndIconDelegate = (ClearTextEndIconDelegate) object;
                EditText editText = clearTextEndIconDelegate.editText;
                if (editText != null) {
                    Editable editable = editText.getText();
                    if (editable != null) {
                        editable.clear();
                    }
                    clearTextEndIconDelegate.refreshIconState();
                }
                return;
            }
            case 10: {
                ((DropdownMenuEndIconDelegate) object).showHideDropdown();
                return;
            }
            default: {
                PasswordToggleEndIconDelegate passwordToggleEndIconDelegate = (PasswordToggleEndIconDelegate) object;
                EditText editText = passwordToggleEndIconDelegate.editText;
                if (editText != null) {
                    // The cursor position is saved before the transformation is swapped and
                    // restored afterwards, because replacing the transformation method redraws the
                    // text and can move the cursor; -1 means there is no cursor, so it is not
                    // restored.
                    int selectionEnd = editText.getSelectionEnd();
                    EditText current = passwordToggleEndIconDelegate.editText;
                    // A field shown through PasswordTransformationMethod becomes plain text; any
                    // other state switches to masked.
                    if (current != null && current.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        passwordToggleEndIconDelegate.editText.setTransformationMethod(null);
                    } else {
                        passwordToggleEndIconDelegate.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        passwordToggleEndIconDelegate.editText.setSelection(selectionEnd);
                    }
                    passwordToggleEndIconDelegate.refreshIconState();
                }
                return;
            }
        }
    }
}
