/*
 * Handles the server's grading of a solo answer. When the body is null or the status is an error
 * other than 409 (the answer was already taken, so the game moves on), Ui.failed gets
 * StudyGamesSoloQuestionRunnable kind 0, which shows the same question again with the old
 * score so the player can answer again. Otherwise the correct option is revealed on the buttons.
 * After a delay, kind 1 moves to the next question with the score the server returned.
 */
package com.selmerel.app;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StudyGamesSoloAnswerResult implements Net.Result {
    public final Games.Shell shell;
    public final long gameId;
    public final String subject;
    public final JSONArray questions;
    public final int index;
    public final int score;
    public final ArrayList buttons;
    public final String picked;

    public StudyGamesSoloAnswerResult(Games.Shell shell, long gameId, String subject, JSONArray questions,
            int index, int score, ArrayList buttons, String picked) {
        this.shell = shell;
        this.gameId = gameId;
        this.subject = subject;
        this.questions = questions;
        this.index = index;
        this.score = score;
        this.buttons = buttons;
        this.picked = picked;
    }

    @Override // com.selmerel.app.Net.Result
    public final void done(int i, JSONObject jSONObject) {
        Games.Shell shell = this.shell;
        // A closed shell ignores the reply, so no reveal happens and no next question is
        // scheduled.
        if (!shell.over) {
            if (jSONObject == null || (i >= 400 && i != 409)) {
                Ui.failed(shell, i, new StudyGamesSoloQuestionRunnable(shell, this.gameId, this.subject,
                        this.questions, this.index, this.score, 0));
            } else {
                String correct = jSONObject.optString("correct_option");
                Ui.reveal(this.buttons, this.picked, correct);
                // When the reply has no score field, the carried score is kept, so a carried 3
                // stays 3.
                int newScore = jSONObject.optInt("score", this.score);
                // Wrong answers stay on screen longer so the correct option can be seen.
                shell.h.postDelayed(new StudyGamesSoloQuestionRunnable(shell, this.gameId, this.subject,
                        this.questions, this.index, newScore, 1),
                        jSONObject.optBoolean("correct") ? 800L : 1500L);
            }
        }
    }
}
