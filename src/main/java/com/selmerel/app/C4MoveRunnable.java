/*
 * Runnable bound to a C4View: id 0 makes the phone's move, and any other id starts a new
 * four-in-a-row game from the same shell.
 */
package com.selmerel.app;

public final class C4MoveRunnable
implements Runnable {
    public final int classId;
    public final C4View f$0;

    public C4MoveRunnable(C4View c4View, int classId) {
        this.classId = classId;
        this.f$0 = c4View;
    }

    @Override
    public final void run() {
        C4View view = this.f$0;
        switch (this.classId) {
            case 0:
                // next posts this 500 ms after the player's move; bot returns at once if the game
                // ended in the meantime.
                view.bot();
                return;
            default:
                BoardGames.four(view.sh);
                return;
        }
    }
}
