/*
 * On-show listener that styles dialog buttons, picking the dialog kind by classId. Cases 0 and
 * 1 expect an androidx AlertDialog and a MainActivity context and pass both to Ui.bold. Any other
 * value expects a DatePickerDialog, collects two of its buttons and passes them with the context
 * to Ui.boldButtons.
 */
package com.selmerel.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

public final /* synthetic */ class ReminderBoldButtonsListener implements DialogInterface.OnShowListener {
    public final /* synthetic */ int classId;
    public final /* synthetic */ Context f$0;
    public final /* synthetic */ Dialog f$1;

    public /* synthetic */ ReminderBoldButtonsListener(Context context, Dialog dialog, int classId) {
        this.classId = classId;
        this.f$0 = context;
        this.f$1 = dialog;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        Context context = this.f$0;
        Dialog dialog = this.f$1;
        switch (this.classId) {
            case 0:
                // The casts throw ClassCastException if the dialog or context does not match this
                // case, so the classId given to the constructor must fit the dialog passed in.
                AlertDialog alertDialog = (AlertDialog) dialog;
                Ui.bold((MainActivity) context, alertDialog);
                return;
            case 1:
                MainActivity mainActivity = (MainActivity) context;
                mainActivity.getClass();
                Ui.bold(mainActivity, (AlertDialog) dialog);
                return;
            default:
                // The buttons are looked up in onShow because that is when the dialog has been
                // shown and its buttons are in place.
                Button[] buttons = new Button[2];
                android.app.AlertDialog alertDialog2 = (DatePickerDialog) dialog;
                buttons[0] = alertDialog2.getButton(-1);
                buttons[1] = alertDialog2.getButton(-2);
                Ui.boldButtons(context, buttons);
                return;
        }
    }
}
