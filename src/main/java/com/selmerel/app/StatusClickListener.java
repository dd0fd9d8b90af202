/*
 * Applies a status-chip tap to one student's slot in the shared status and reason arrays. Any
 * status other than leave is written at once, the reason is cleared, and the shared recolor
 * runnable repaints the chips. Leave instead opens a dialog prefilled with any earlier reason.
 * DialogShowListener writes the status only when a non-empty reason is saved, so cancelling leaves
 * the row unchanged.
 */
package com.selmerel.app;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/** Handles a per-student status chip tap used while marking attendance. */
public final class StatusClickListener implements View.OnClickListener {
    public final int statusIndex;
    /**
     * statusKeys holds the four possible values, indexed by statusIndex. statusValues is the
     * per-row selection array, indexed by rowIndex and shared with the screen.
     */
    public final String[] statusKeys;
    public final String[] statusValues;
    public final String[] reasonValues;
    public final int rowIndex;
    public final Runnable[] runnableList;
    public final MainActivity hostActivity;

    /**
     * The parameter statusValues becomes statusKeys and statusValues2 becomes statusValues, so
     * callers must pass the value list first and the row array second.
     */
    public StatusClickListener(String[] statusValues, int statusIndex, String[] statusValues2, int rowIndex, String[] reasonValues, Runnable[] runnableList, MainActivity a) {
        this.statusKeys = statusValues;
        this.statusIndex = statusIndex;
        this.statusValues = statusValues2;
        this.rowIndex = rowIndex;
        this.reasonValues = reasonValues;
        this.runnableList = runnableList;
        this.hostActivity = a;
    }

    @Override
    public final void onClick(View v) {
        final String[] statusKeys = this.statusKeys;
        final int statusIndex = this.statusIndex;
        final String[] statusValues = this.statusValues;
        final int rowIndex = this.rowIndex;
        final String[] reasonValues = this.reasonValues;
        final Runnable[] runnableList = this.runnableList;
        final MainActivity a = this.hostActivity;
        Ui.tap(v);
        if ("leave".equals(statusKeys[statusIndex])) {
            final EditText reason = new EditText(a);
            reason.setHint(Ui.t(a, "Reason, for example: sick, family function", "कारण, जस्तै: बिरामी, पारिवारिक काम"));
            if (reasonValues[rowIndex] != null) reason.setText(reasonValues[rowIndex]);
            /* padded box: a bare dialog view crowds the fields edge to edge */
            LinearLayout reasonBox = Ui.column(a);
            reasonBox.setPadding(Ui.dp(a, 22), Ui.dp(a, 6), Ui.dp(a, 22), 0);
            reasonBox.addView(reason);
            MaterialAlertDialogBuilder rd = new MaterialAlertDialogBuilder(a)
                    .setTitle(Ui.t(a, "Why is this student on leave?", "विद्यार्थी किन बिदामा?"))
                    .setView(reasonBox)
                    .setPositiveButton(Ui.t(a, "Save", "सेभ"), null).setNegativeButton(Ui.t(a, "Cancel", "रद्द"), null);
            // Both buttons get null listeners here. After show, DialogShowListener replaces the
            // positive one so an empty reason does not close the dialog.
            final AlertDialog rad = rd.create();
            rad.setOnShowListener(new DialogShowListener(rowIndex, reason, rad, a, runnableList, reasonValues, statusValues));
            rad.show();
        } else { statusValues[rowIndex] = statusKeys[statusIndex]; reasonValues[rowIndex] = null; runnableList[0].run(); }
    }
}
