/*
 * Runnable that focuses an edit field and asks the input method service for the soft keyboard;
 * both id branches do the same thing. The service is fetched through the captured screen's
 * activity.
 */
package com.selmerel.app;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class PagesShowKeyboardRunnable implements Runnable {
    public final int classId;
    public final EditText f$0;
    public final Screen f$1;

    public PagesShowKeyboardRunnable(EditText editText, Screen screen, int i) {
        this.classId = i;
        this.f$0 = editText;
        this.f$1 = screen;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            case 0:
                EditText editText = this.f$0;
                // Focus is requested first because showSoftInput acts on the view that currently
                // has focus, and the keyboard may not appear without it.
                editText.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) this.f$1.a.getSystemService("input_method");
                // getSystemService can return null, in which case no keyboard is requested and the
                // method just returns.
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(editText, 1);
                    return;
                }
                return;
            default:
                EditText editText2 = this.f$0;
                editText2.requestFocus();
                InputMethodManager inputMethodManager2 = (InputMethodManager) this.f$1.a.getSystemService("input_method");
                if (inputMethodManager2 != null) {
                    inputMethodManager2.showSoftInput(editText2, 1);
                    return;
                }
                return;
        }
    }
}
