/*
 * Runnable bound to a C4View: id 0 makes the phone's move, and any other id starts a new
 * four-in-a-row game from the same shell.
 */
package com.selmerel.app;

public final class Games2$C4View$$ExternalSyntheticLambda1
implements Runnable {
    public final int $r8$classId;
    public final Games2$C4View f$0;

    public Games2$C4View$$ExternalSyntheticLambda1(Games2$C4View c4View, int classId) {
        this.$r8$classId = classId;
        this.f$0 = c4View;
    }

    @Override
    public final void run() {
        Games2$C4View view = this.f$0;
        switch (this.$r8$classId) {
            case 0:
                // next posts this 500 ms after the player's move; bot returns at once if the game
                // ended in the meantime.
                view.bot();
                return;
            default:
                Games2.four(view.sh);
                return;
        }
    }
}
