/*
 * Click handler for two duel actions, chosen by constructor: kind 0 accepts an invite and kind 1
 * sends one to a chosen opponent. Both first clear open[0], a one-element array shared with
 * whoever built the listener, so that code sees the flag change. Accept posts an empty body for
 * the match and sends the reply to StudyGamesDuelAcceptResult. Invite shows loading,
 * posts the opponent and question count, and sends the reply to ResponseRouter.
 */
package com.selmerel.app;

import android.view.View;

import org.json.JSONObject;

public final class StudyGamesDuelClick implements View.OnClickListener {
    // 0 = accept a duel invite, 1 = send a duel invite.
    public final int kind;
    public final boolean[] open;
    public final long id;
    public final Games.Shell shell;
    /**
     * Holds the MainActivity for kind 0 and the opponent name String for kind 1; onClick casts it
     * back according to kind.
     */
    public final Object extra;

    public StudyGamesDuelClick(boolean[] open, long id, Games.Shell shell, MainActivity activity) {
        this.kind = 0;
        this.open = open;
        this.id = id;
        this.shell = shell;
        this.extra = activity;
    }

    public StudyGamesDuelClick(boolean[] open, Games.Shell shell, long id, String name) {
        this.kind = 1;
        this.open = open;
        this.shell = shell;
        this.id = id;
        this.extra = name;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                this.open[0] = false;
                long matchId = this.id;
                Net.postJson("https://school.example/api/app/games/duels/" + matchId + "/accept", new JSONObject(),
                        new StudyGamesDuelAcceptResult(this.shell, (MainActivity) this.extra, matchId));
                return;
            }
            default: {
                long opponentId = this.id;
                this.open[0] = false;
                Games.Shell shell = this.shell;
                MainActivity c = shell.c;
                Ui.loading(shell);
                JSONObject body = new JSONObject();
                try {
                    body.put("opponent_id", opponentId);
                    // The count 7 is also passed to ResponseRouter, so the two
                    // values must change together.
                    body.put("count", 7);
                } catch (Exception e) {
                }
                Net.postJson("https://school.example/api/app/games/duels", body,
                        new ResponseRouter(shell, (String) this.extra, c, 7));
                return;
            }
        }
    }
}
