/*
 * Only afterTextChanged acts, setting the shared run's dirty flag, which ExamTicker checks every
 * 20 ticks and again when the page closes to decide whether to call Exam.save.
 */
package com.selmerel.app;

import android.text.Editable;
import android.text.TextWatcher;

// Marks the run as changed whenever an answer field is edited.
final class ExamTextWatcher implements TextWatcher {
    private final int kind;
    private final Exam.Run run;

    ExamTextWatcher(Exam.Run run, int i) { kind = i; this.run = run; }

    @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
    @Override public void onTextChanged(CharSequence s, int a, int b, int c) {}
    @Override public void afterTextChanged(Editable s) {
        run.dirty = true;
    }
}
