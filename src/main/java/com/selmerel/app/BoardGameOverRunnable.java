/*
 * Runnable posted after a game ends: it replaces the shell's body with the view from Games.result,
 * passing message f$1, best flag f$2 and a replay action. Id 0 expects a C4View in f$0; any other
 * id expects a LudoView.
 */
package com.selmerel.app;

import android.view.View;

public final class BoardGameOverRunnable
implements Runnable {
    public final int classId;
    public final View f$0;
    public final String f$1;
    public final boolean f$2;

    public BoardGameOverRunnable(View view, String message, boolean best, int classId) {
        this.classId = classId;
        this.f$0 = view;
        this.f$1 = message;
        this.f$2 = best;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            case 0: {
                C4View view = (C4View) this.f$0;
                // The replay action is a C4View runnable with id 1, which rebuilds the
                // four-in-a-row screen.
                C4MoveRunnable again = new C4MoveRunnable(view, 1);
                Games.Shell sh = view.sh;
                sh.setBody(Games.result(sh, this.f$1, "", this.f$2, again));
                return;
            }
            default: {
                LudoView view = (LudoView) this.f$0;
                // Replay rebuilds the ludo screen, which keeps the current ludoMode.
                Runnable again = () -> BoardGames.ludo(view.sh);
                Games.Shell sh = view.sh;
                sh.setBody(Games.result(sh, this.f$1, "", this.f$2, again));
                return;
            }
        }
    }
}
