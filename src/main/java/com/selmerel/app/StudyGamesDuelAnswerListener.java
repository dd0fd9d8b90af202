/*
 * Answer callback for a duel question: when an option is picked, it posts the question id and the
 * chosen option to the match. The reply goes to StudyGamesDuelAnswerResult together
 * with the buttons and the choice, so the outcome can be marked on them.
 */
package com.selmerel.app;

import java.util.ArrayList;

import org.json.JSONObject;

public final class StudyGamesDuelAnswerListener implements StudyGames.Pick {
    public final JSONObject question;
    public final long matchId;
    public final Games.Shell shell;
    public final JSONObject match;

    public StudyGamesDuelAnswerListener(long matchId, Games.Shell shell, JSONObject question, JSONObject match) {
        this.question = question;
        this.matchId = matchId;
        this.shell = shell;
        this.match = match;
    }

    @Override // com.selmerel.app.StudyGames.Pick
    public final void pick(String str, ArrayList arrayList) {
        JSONObject body = new JSONObject();
        try {
            // opt returns null when the question has no id, and org.json's put with a null value
            // removes the key, so the body would then carry only the option.
            body.put("question_id", this.question.opt("id"));
            body.put("option", str);
        } catch (Exception e) {
        }
        long matchId = this.matchId;
        Net.postJson("https://school.example/api/app/games/duels/" + matchId + "/answer", body,
                new StudyGamesDuelAnswerResult(this.shell, matchId, this.match, arrayList, str));
    }
}
