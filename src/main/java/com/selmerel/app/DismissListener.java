/*
 * Dismiss handler whose action depends on classId: id 0 stops playback on the VideoView it was
 * given, and any other id casts the target to MainActivity and calls guardBlur(false). The target
 * type must match the id, or the cast throws ClassCastException when the dialog closes.
 */
package com.selmerel.app;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.VideoView;

public final class DismissListener implements DialogInterface.OnDismissListener {
    // selects which dismiss action this instance performs
    public final int classId;
    public final KeyEvent.Callback target;

    public DismissListener(KeyEvent.Callback callback, int i) {
        this.classId = i;
        this.target = callback;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.classId) {
            case 0:
                ((VideoView) this.target).stopPlayback();
                return;
            default:
                MainActivity mainActivity = (MainActivity) this.target;
                mainActivity.guardBlur(false);
                return;
        }
    }
}
