/*
 * Forwards text edits to one action chosen by kind and reacts only after the text has changed; the
 * before-change and on-change hooks do nothing. Kind 0 reruns the given TaskRunnable, kind 1
 * stores the text as Ui.query and runs a held runnable, and any other kind passes the text to a
 * Pages.OnText.
 */
package com.selmerel.app;

import android.text.Editable;
import android.text.TextWatcher;

public final class FieldWatcher implements TextWatcher {
    public final Object target;
    public final int kind;

    public FieldWatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        switch (this.kind) {
            case 0:
                ((TaskRunnable) this.target).run();
                return;
            case 1:
                Ui.query = editable.toString();
                ((Runnable[]) this.target)[0].run();
                return;
            default:
                ((Pages.OnText) this.target).text(editable.toString());
                return;
        }
    }

    private final void beforeTextChangedGpa(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void onTextChangedGpa(int i, int i2, int i3, CharSequence charSequence) {
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    private final void beforeTextChangedLibrary(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void onTextChangedLibrary(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void beforeTextChangedSimpleWatcher(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void onTextChangedSimpleWatcher(int i, int i2, int i3, CharSequence charSequence) {
    }
}
