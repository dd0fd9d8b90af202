/*
 * Long-click handler that asks for confirmation before deleting a note. The dialog title and
 * button labels come from Ui.t. The positive button deletes note f$2 from the prefs and refreshes
 * the screen. The negative button has no listener, so it only closes the
 * dialog.
 */
package com.selmerel.app;

import android.view.View;


import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class PagesNoteDeleteLongClick implements View.OnLongClickListener {
    public final MainActivity f$0;
    public final Prefs f$1;
    public final String f$2;
    public final Screen f$3;

    public PagesNoteDeleteLongClick(MainActivity mainActivity, Prefs prefs, String str, Screen screen) {
        this.f$0 = mainActivity;
        this.f$1 = prefs;
        this.f$2 = str;
        this.f$3 = screen;
    }

    @Override
    public final boolean onLongClick(View view) {
        MainActivity mainActivity = this.f$0;
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(mainActivity);
        materialAlertDialogBuilder.setTitle(Ui.t(mainActivity, "Delete this note?", "यो नोट मेटाउने?"));
        materialAlertDialogBuilder.setPositiveButton(Ui.t(mainActivity, "Delete", "मेटाउनुहोस्"), (d, w) -> { this.f$1.delete(this.f$2); this.f$3.refresh(); });
        materialAlertDialogBuilder.setNegativeButton(Ui.t(mainActivity, "Cancel", "रद्द"), null);
        materialAlertDialogBuilder.show();
        // Returning true marks the long click as consumed, so no ordinary click is delivered after
        // it.
        return true;
    }
}
