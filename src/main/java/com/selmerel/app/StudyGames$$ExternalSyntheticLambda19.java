/*
 * Runs a deferred action with the stored shell and id: kind 0 reruns Ui.startSolo, kind 1 performs
 * one duel poll, and any other kind reruns Ui.finishSolo. StudyGames$$ExternalSyntheticLambda12
 * uses kinds 0 and 2 as retries.
 */
package com.selmerel.app;

public final class StudyGames$$ExternalSyntheticLambda19 implements Runnable {
    // 0 = start solo, 1 = poll duel, else finish solo.
    public final int kind;
    public final Games.Shell shell;
    public final long id;

    public StudyGames$$ExternalSyntheticLambda19(Games.Shell shell, long id, int kind) {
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
                    // StudyGames$$ExternalSyntheticLambda12.
                    if (Ui.matchId == matchId && shell.root.isAttachedToWindow()) {
                        Net.getJson("https://school.example/api/app/games/duels/" + matchId,
                                new StudyGames$$ExternalSyntheticLambda12(shell, matchId, 2));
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
