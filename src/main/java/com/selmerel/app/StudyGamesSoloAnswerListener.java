/*
 * Solo counterpart of the duel answer callback. It posts the question id and the chosen option for
 * the game. It also carries the whole game position (questions, index, score) to
 * StudyGamesSoloAnswerResult, so the next question can be shown without fetching the
 * game again.
 */
package com.selmerel.app;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StudyGamesSoloAnswerListener implements StudyGames.Pick {
    public final JSONObject question;
    public final long gameId;
    public final Games.Shell shell;
    public final String subject;
    public final JSONArray questions;
    public final int index;
    public final int score;

    public StudyGamesSoloAnswerListener(JSONObject question, long gameId, Games.Shell shell, String subject,
            JSONArray questions, int index, int score) {
        this.question = question;
        this.gameId = gameId;
        this.shell = shell;
        this.subject = subject;
        this.questions = questions;
        this.index = index;
        this.score = score;
    }

    @Override // com.selmerel.app.StudyGames.Pick
    public final void pick(String str, ArrayList arrayList) {
        JSONObject body = new JSONObject();
        try {
            body.put("question_id", this.question.opt("id"));
            body.put("option", str);
        } catch (Exception e) {
        }
        long gameId = this.gameId;
        String url = "https://school.example/api/app/games/solo/" + gameId + "/answer";
        // Index and score are the values from before this answer; the handler reads the updated
        // score from the reply.
        Net.postJson(url, body, new StudyGamesSoloAnswerResult(this.shell, gameId, this.subject,
                this.questions, this.index, this.score, arrayList, str));
    }
}
