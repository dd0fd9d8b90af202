/*
 * Handles the reply to accepting a duel invite. A body with a status below 400 makes this match
 * current and opens it. Any other reply shows a snack and returns to the lobby.
 */
package com.selmerel.app;

import org.json.JSONObject;

public final class StudyGamesDuelAcceptResult implements Net.Result {
    public final Games.Shell shell;
    public final MainActivity mainActivity;
    public final long matchId;

    public StudyGamesDuelAcceptResult(Games.Shell shell, MainActivity mainActivity, long matchId) {
        this.shell = shell;
        this.mainActivity = mainActivity;
        this.matchId = matchId;
    }

    @Override // com.selmerel.app.Net.Result
    public final void done(int i, JSONObject jSONObject) {
        Games.Shell shell = this.shell;
        if (jSONObject != null && i < 400) {
            // Ui.matchId is set before Ui.play, so later poll and answer callbacks that compare
            // against it accept this match.
            Ui.matchId = this.matchId;
            Ui.play(shell, jSONObject.has("match") ? jSONObject.optJSONObject("match") : jSONObject);
        } else {
            shell.s.a.snack(Ui.t(this.mainActivity, "That invite has expired.",
                    "\u0924\u094d\u092f\u094b \u0928\u093f\u092e\u094d\u0924\u094b \u0938\u0915\u093f\u092f\u094b\u0964"));
            Ui.duelLobby(shell);
        }
    }
}
