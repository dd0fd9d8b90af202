/*
 * Handles the keyboard's editor action for a text field, with the behaviour fixed by an integer
 * kind given at construction. For kinds 0 to 2 the target is a button, which is clicked when the
 * Done action arrives. Any other kind treats the target as an EngineScreen and submits its trimmed
 * input text on Send or Enter.
 */
package com.selmerel.app;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

/** Editor-action handler: clicks the target button on Done, or sends the engine input. */
public final class EnterKeyListener implements TextView.OnEditorActionListener {
    /**
     * Chooses the branch in onEditorAction. Values 0, 1 and 2 expect a MaterialButton target and
     * every other value expects an EngineScreen; a mismatched target fails with ClassCastException
     * on the first action.
     */
    private final int kind;
    private final Object target;

    public EnterKeyListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Kinds 0, 1 and 2 behave alike: only Done is consumed, and any other action returns false
        // so the framework applies its default handling.
        switch (kind) {
            case 0:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((MaterialButton) target).performClick();
                    return true;
                }
                return false;
            case 1:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((MaterialButton) target).performClick();
                    return true;
                }
                return false;
            case 2:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((MaterialButton) target).performClick();
                    return true;
                }
                return false;
            default:
                EngineScreen es = (EngineScreen) target;
                // Goes on for the IME Send action or for any key event whose code is Enter. A null
                // event paired with any other action returns false.
                if (actionId != EditorInfo.IME_ACTION_SEND && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }
                String text = es.input.getText().toString().trim();
                if (!text.isEmpty()) {
                    // The field is cleared before ask runs, so a second press cannot resend the
                    // same text while ask is handling it.
                    es.input.setText("");
                    es.ask(text);
                }
                // Returns true even for blank input, so the press is consumed without sending
                // anything.
                return true;
        }
    }
}
