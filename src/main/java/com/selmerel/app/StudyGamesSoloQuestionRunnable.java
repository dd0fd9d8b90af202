/*
 * Re-enters Ui.soloQuestion with the carried game state. Kind 0 redraws the same question with the
 * same score, which is the retry after a failed answer. Any other kind advances by one, so index 2
 * shows the question at index 3, using the score passed in.
 */
package com.selmerel.app;

import org.json.JSONArray;

public final class StudyGamesSoloQuestionRunnable implements Runnable {
    // 0 = show the same question again, else show the next one.
    public final int kind;
    public final Games.Shell shell;
    public final long gameId;
    public final String subject;
    public final JSONArray questions;
    public final int index;
    public final int score;

    public StudyGamesSoloQuestionRunnable(Games.Shell shell, long gameId, String subject, JSONArray questions,
            int index, int score, int kind) {
        this.kind = kind;
        this.shell = shell;
        this.gameId = gameId;
        this.subject = subject;
        this.questions = questions;
        this.index = index;
        this.score = score;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                Ui.soloQuestion(this.shell, this.gameId, this.subject, this.questions, this.index, this.score);
                return;
            default:
                // The increment happens only at call time, so the stored index always stays the
                // position of the question just answered.
                Ui.soloQuestion(this.shell, this.gameId, this.subject, this.questions, this.index + 1, this.score);
                return;
        }
    }
}
