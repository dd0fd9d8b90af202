/*
 * Click listener for dialogs. Every classId value, including ones not listed in the switch,
 * reaches the same dismiss call on f$0, so the value passed to the constructor never changes what
 * a click does.
 */
package com.selmerel.app;

import android.app.Dialog;
import android.view.View;

public final class BlogDialogCloseClick implements View.OnClickListener {
    public final int classId;
    public final Dialog f$0;

    public BlogDialogCloseClick(Dialog dialog, int i) {
        this.classId = i;
        this.f$0 = dialog;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = this.f$0;
        switch (this.classId) {
            case 0:
                dialog.dismiss();
                return;
            case 1: {
                dialog.dismiss();
                return;
            }
            case 2: {
                dialog.dismiss();
                return;
            }
            case 3:
                dialog.dismiss();
                return;
            case 4:
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
