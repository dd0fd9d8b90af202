/*
 * Provides a chat field that handles the back key before the keyboard sees it. On release it hides
 * the soft keyboard, drops focus and asks the owning screen's activity to go back.
 */
package com.selmerel.app;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** The chat input: back closes the keyboard, releases focus and navigates back. */
final class EngineInput extends EditText {

    final EngineScreen screen;

    EngineInput(EngineScreen screen, MainActivity activity) {
        super(activity);
        this.screen = screen;
    }

    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent ev) {
        if (keyCode == KeyEvent.KEYCODE_BACK && ev.getAction() == KeyEvent.ACTION_UP) {
            InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
            clearFocus();
            screen.a.goBack();
            return true;
        }
        // Back key-down is consumed too, so only the release acts. All other keys use the default
        // handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyPreIme(keyCode, ev);
    }
}
