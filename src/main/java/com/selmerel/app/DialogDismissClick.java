/*
 * A click listener that closes the bottom sheet dialog it was built with. The kind value is stored
 * and switched on, but every branch, including the default, just dismisses the dialog, so all
 * kinds behave the same.
 */
package com.selmerel.app;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DialogDismissClick implements View.OnClickListener {
    private final int kind;
    private final BottomSheetDialog dialog;
    public DialogDismissClick(BottomSheetDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }
    @Override
    @SuppressWarnings("fallthrough")
    public void onClick(View v) {
        switch (this.kind) {
        case 0:
            this.dialog.dismiss();
            break;

        case 1:
            this.dialog.dismiss();
            break;

        default:
            this.dialog.dismiss();
            break;
        }
    }
}
