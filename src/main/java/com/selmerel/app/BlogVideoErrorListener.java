/*
 * On a playback error, it closes the dialog and shows a short toast, where 0 is
 * Toast.LENGTH_SHORT. Returning true marks the error as handled, so MediaPlayer does not go on to
 * call a completion listener.
 */
package com.selmerel.app;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.widget.Toast;

public final class BlogVideoErrorListener implements MediaPlayer.OnErrorListener {
    public final Dialog f$0;
    public final MainActivity f$1;

    public BlogVideoErrorListener(Dialog dialog, MainActivity mainActivity) {
        this.f$0 = dialog;
        this.f$1 = mainActivity;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        Dialog dialog = this.f$0;
        MainActivity mainActivity = this.f$1;
        dialog.dismiss();
        Toast.makeText(mainActivity, Ui.t(mainActivity, "This animation could not play right now.", "यो एनिमेसन अहिले चलेन।"), Toast.LENGTH_SHORT).show();
        return true;
    }
}
