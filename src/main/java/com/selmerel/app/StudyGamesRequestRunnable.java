/*
 * Runs a deferred action with the stored shell and id: kind 0 reruns Ui.startSolo, kind 1 performs
 * one duel poll, and any other kind reruns Ui.finishSolo. StudyGamesNetResult
 * uses kinds 0 and 2 as retries.
 */
package com.selmerel.app;

public final class StudyGamesRequestRunnable implements Runnable {
    // 0 = start solo, 1 = poll duel, else finish solo.
    public final int kind;
    public final Games.Shell shell;
    public final long id;

    public StudyGamesRequestRunnable(Games.Shell shell, long id, int kind) {
        this.kind = kind;
        this.shell = shell;
        this.id = id;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                Ui.startSolo(this.shell, this.id);
                return;
            case 1: {
                Games.Shell shell = this.shell;
                if (!shell.over) {
                    long matchId = this.id;
                    // The poll is sent only while the shell is open, the match is still current
                    // and the root view is attached. Otherwise no request is made and no callback
                    // follows, so the polling loop stops. The reply goes to the duel branch of
                    // StudyGamesNetResult.
                    if (Ui.matchId == matchId && shell.root.isAttachedToWindow()) {
                        Net.getJson("https://school.example/api/app/games/duels/" + matchId,
                                new StudyGamesNetResult(shell, matchId, 2));
                    }
                }
                return;
            }
            default:
                Ui.finishSolo(this.shell, this.id);
                return;
        }
    }
}
