/*
 * A click listener whose classId picks one of two behaviours: ids 0 and 1 act like the chips in
 * BoardGames.chipsRow, and other ids enter one PIN digit on f$0.
 */
package com.selmerel.app;

import android.view.View;

public final class BoardGamesChipPickClick
implements View.OnClickListener {
    public final int classId;
    public final Object f$0;
    public final int f$1;

    public BoardGamesChipPickClick(Object target, int value, int classId) {
        this.classId = classId;
        this.f$0 = target;
        this.f$1 = value;
    }

    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0: {
                Ui.tap(view);
                ((Pages.Pick) this.f$0).pick(this.f$1);
                return;
            }
            case 1: {
                Ui.tap(view);
                ((Pages.Pick) this.f$0).pick(this.f$1);
                return;
            }
            default: {
                PinScreen pinScreen = (PinScreen) this.f$0;
                String digit = String.valueOf(this.f$1);
                // While busy, digits are ignored entirely, with no tap effect.
                if (pinScreen.busy) {
                    return;
                }
                Ui.tap(view);
                // Outside mode 2, an active lock time makes any digit shake the dots and reset the
                // entry instead of adding to it.
                if (pinScreen.mode != 2 && pinScreen.prefs.lockedForMs() > 0L) {
                    Ui.shake(pinScreen.dots);
                    pinScreen.reset();
                    return;
                }
                // Entry stops at four digits; reaching exactly four posts the follow-up runnable
                // after 140 ms, so the last dot is painted first.
                if (pinScreen.entry.length() >= 4) return;
                pinScreen.entry.append(digit);
                pinScreen.paintDots();
                if (pinScreen.entry.length() != 4) return;
                pinScreen.ui.postDelayed(pinScreen::commit, 140L);
            }
        }
    }
}
