/*
 * Replaces the leave dialog's Save click once the dialog is shown, because the button only exists
 * then and the default handler would always dismiss. An empty trimmed reason sets an error on the
 * field and keeps the dialog open. Otherwise the row becomes leave with that reason, the shared
 * recolor runs and the dialog closes.
 */
package com.selmerel.app;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/** Hooks the leave reason dialog's Save button so an empty reason keeps it open. */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int rowIndex;
    public final String[] reasonList;
    public final MainActivity hostActivity;
    public final EditText input;
    public final String[] valueList;
    public final AlertDialog shownDialog;
    public final Runnable[] taskList;

    public DialogShowListener(int rowIndex, EditText input, AlertDialog shownDialog, MainActivity a, Runnable[] taskList, String[] reasonList, String[] valueList) {
        this.shownDialog = shownDialog;
        this.input = input;
        this.hostActivity = a;
        this.reasonList = reasonList;
        this.rowIndex = rowIndex;
        this.valueList = valueList;
        this.taskList = taskList;
    }

    @Override
    public final void onShow(DialogInterface dlg) {
        shownDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(b -> {
            // A null editable counts as empty, and trimming makes a reason of only spaces count as
            // none.
            String why = input.getText() == null ? "" : input.getText().toString().trim();
            if (why.isEmpty()) { input.setError(Ui.t(hostActivity, "Please write the reason.", "कारण लेख्नुहोस्।")); return; }
            // Status and reason are set before recolor runs, so the chips and the marked count
            // show the new leave row.
            valueList[rowIndex] = "leave"; reasonList[rowIndex] = why; taskList[0].run(); shownDialog.dismiss();
        });
    }
}
