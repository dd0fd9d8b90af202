/*
 * Show listener that, once the dialog is visible, gives its positive button a listener built from
 * the dialog's two text fields, the activity, the screen and the dialog itself.
 */
package com.selmerel.app;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

public final /* synthetic */ class LibraryAskBookShowListener implements DialogInterface.OnShowListener {
    public final /* synthetic */ AlertDialog f$0;
    public final /* synthetic */ EditText f$1;
    public final /* synthetic */ MainActivity f$2;
    public final /* synthetic */ EditText f$3;
    public final /* synthetic */ Screen f$4;

    public /* synthetic */ LibraryAskBookShowListener(AlertDialog alertDialog, EditText editText, MainActivity mainActivity, EditText editText2, Screen screen) {
        this.f$0 = alertDialog;
        this.f$1 = editText;
        this.f$2 = mainActivity;
        this.f$3 = editText2;
        this.f$4 = screen;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        // getButton returns the button only after the dialog has been shown, which is why this
        // runs in onShow; -1 is DialogInterface.BUTTON_POSITIVE. Setting the click listener
        // directly replaces the default handling, so pressing the button no longer dismisses the
        // dialog automatically.
        this.f$0.getButton(-1).setOnClickListener(new FormClickListener(this.f$1, this.f$2, this.f$3, this.f$4, this.f$0, 3));
    }
}
