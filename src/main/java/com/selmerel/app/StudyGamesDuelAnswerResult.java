/*
 * Duel counterpart of the solo grading handler. It acts only while the shell is open and this
 * match is still the current Ui.matchId. On failure it offers a retry built from the match as it
 * was before the answer. On success it reveals the correct option and then schedules the next
 * step.
 */
package com.selmerel.app;

import java.util.ArrayList;

import org.json.JSONObject;

public final class StudyGamesDuelAnswerResult implements Net.Result {
    public final Games.Shell shell;
    public final long matchId;
    public final JSONObject match;
    public final ArrayList buttons;
    public final String picked;

    public StudyGamesDuelAnswerResult(Games.Shell shell, long matchId, JSONObject match, ArrayList buttons,
            String picked) {
        this.shell = shell;
        this.matchId = matchId;
        this.match = match;
        this.buttons = buttons;
        this.picked = picked;
    }

    @Override // com.selmerel.app.Net.Result
    public final void done(int i, JSONObject jSONObject) {
        Games.Shell shell = this.shell;
        if (!shell.over) {
            long matchId = this.matchId;
            if (Ui.matchId == matchId) {
                JSONObject match = this.match;
                if (jSONObject == null || (i >= 400 && i != 409)) {
                    Ui.failed(shell, i, () -> Ui.play(shell, match));
                } else {
                    String correct = jSONObject.optString("correct_option");
                    Ui.reveal(this.buttons, this.picked, correct);
                    // optJSONObject returns null when the reply has no match, so the next step can
                    // receive null here alongside the previous match.
                    JSONObject updated = jSONObject.optJSONObject("match");
                    // These delays, 700 or 1300 ms depending on correctness, are shorter than the
                    // solo ones; the step that runs gets the match id plus the updated and
                    // previous match objects.
                    shell.h.postDelayed(new TimerOrDuelRunnable(matchId, shell, updated, match),
                            jSONObject.optBoolean("correct") ? 700L : 1300L);
                }
            }
        }
    }
}
