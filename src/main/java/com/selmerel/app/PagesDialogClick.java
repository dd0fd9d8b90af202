/*
 * Dialog listener with two behaviours chosen by $kind. Kind 0 dismisses the dialog and passes the
 * clicked item index to a Pages.Pick, while any other kind opens the "focus" page through the
 * Screen's activity, so target must have the matching type.
 */
package com.selmerel.app;

import android.content.DialogInterface;

public final class PagesDialogClick implements DialogInterface.OnClickListener {
    public final int $kind;
    public final Object target;

    public PagesDialogClick(int i, Object obj) {
        this.$kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.$kind) {
            case 0:
                // The dialog is closed before pick runs, so pick never works with it still
                // showing.
                dialogInterface.dismiss();
                ((Pages.Pick) this.target).pick(i);
                return;
            default:
                ((Screen) this.target).a.openPage("focus");
                return;
        }
    }
}
