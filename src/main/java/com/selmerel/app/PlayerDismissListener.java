/*
 * When a fullscreen player dialog is dismissed, it moves the playback position and play state from
 * the closing VPlayer back to the inline one and restores the screen orientation that was saved
 * for it.
 */
package com.selmerel.app;

import android.content.DialogInterface;

public final class PlayerDismissListener implements DialogInterface.OnDismissListener {
    public final VPlayer closing;
    public final MainActivity _ctx;
    public final int _orientation;
    public final VPlayer _fs;

    public PlayerDismissListener(VPlayer closing, MainActivity ctx, int orientation, VPlayer fs) {
        this.closing = closing;
        this._ctx = ctx;
        this._orientation = orientation;
        this._fs = fs;
    }

    @Override public void onDismiss(DialogInterface dialog) {
        // 1) Capture the fullscreen player's position + play state, then release it.
        int pos = closing.safePos();
        boolean wasPlaying = closing.playing();
        closing.release();
        // 2) Restore the requested orientation.
        _ctx.setRequestedOrientation(_orientation);
        // 3) Hand the position back to this player so it seeks on its next prepare.
        _fs.startAt = pos;
        // 4) Seek the live player when it is prepared; otherwise only restart it if it was playing.
        if (_fs.prepared && _fs.mp != null) {
            _fs.mp.seekTo(pos);
            if (wasPlaying) _fs.begin();
        } else if (wasPlaying) {
            _fs.begin();
        }
    }
}
