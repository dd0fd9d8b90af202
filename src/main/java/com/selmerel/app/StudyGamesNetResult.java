/*
 * Handles three kinds of server response for study games, chosen by kind: starting a solo game,
 * finishing one, and one duel poll. Every branch first checks shell.over and does nothing once it
 * is set, so a late response never redraws a closed screen. On failure, Ui.failed gets a
 * StudyGamesRequestRunnable built from the same shell and id, so a retry repeats the
 * same request. The duel branch also reads the shared static Ui.matchId. It then renders the
 * match, polls again through Ui.poll, or clears Ui.matchId to end the duel.
 */
package com.selmerel.app;

import org.json.JSONObject;

public final class StudyGamesNetResult implements Net.Result {
    // Selects which response this instance handles: 0 = solo start, 1 = solo finish, else duel poll.
    public final int kind;
    public final Games.Shell shell;
    /**
     * In kind 0 and 1 this is handed back to Ui.startSolo or Ui.finishSolo on retry; in the duel
     * branch it is compared with Ui.matchId.
     */
    public final long id;

    public StudyGamesNetResult(Games.Shell shell, long id, int kind) {
        this.kind = kind;
        this.shell = shell;
        this.id = id;
    }

    @Override // com.selmerel.app.Net.Result
    public final void done(int i, JSONObject jSONObject) {
        switch (this.kind) {
            case 0: {
                Games.Shell shell = this.shell;
                if (!shell.over) {
                    // Status 422 gets its own message with only a Back button and no retry, and it
                    // is tested before the generic status check so it never reaches Ui.failed.
                    if (i == 422) {
                        MainActivity c = shell.c;
                        shell.setBody(Ui.message(shell, "\ud83d\udcda",
                                Ui.t(c, "Not enough questions",
                                        "\u092a\u0930\u094d\u092f\u093e\u092a\u094d\u0924 \u092a\u094d\u0930\u0936\u094d\u0928 \u091b\u0948\u0928\u0928\u094d"),
                                Ui.t(c, "Try another subject.",
                                        "\u0905\u0930\u094d\u0915\u094b \u0935\u093f\u0937\u092f \u091b\u093e\u0928\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964"),
                                Ui.t(c, "Back", "\u092a\u091b\u093e\u0921\u093f"),
                                new GamesRestartRunnable(shell, 12)));
                    } else if (i != 200 && i != 201 || jSONObject == null) {
                        // Any status other than 200 or 201, or a missing body, counts as failure:
                        // a 500 with a body lands here, and so does a 200 with null. The retry is
                        // kind 0 of StudyGamesRequestRunnable, which calls
                        // Ui.startSolo with the same id.
                        Ui.failed(shell, i, new StudyGamesRequestRunnable(shell, this.id, 0));
                    } else {
                        // Play opens at question index 0 with score 0; org.json gives 0 for a
                        // missing game_id and null for a missing questions array.
                        Ui.soloQuestion(shell, jSONObject.optLong("game_id"), jSONObject.optString("subject"),
                                jSONObject.optJSONArray("questions"), 0, 0);
                    }
                }
                return;
            }
            case 1: {
                Games.Shell shell = this.shell;
                if (!shell.over) {
                    // A status outside the 2xx range or a null body counts as failure here, so
                    // an error body is never shown as a result. The retry is kind 2, which
                    // reruns Ui.finishSolo.
                    if (i < 200 || i >= 300 || jSONObject == null) {
                        Ui.failed(shell, i, new StudyGamesRequestRunnable(shell, this.id, 2));
                    } else {
                        // Missing fields read as 0, so an empty object shows "0 / 0".
                        int score = jSONObject.optInt("score");
                        int max = jSONObject.optInt("max");
                        MainActivity c = shell.c;
                        // The score is passed to Games.saveBest under the key "solo", and its
                        // boolean result goes to Games.result as the best flag.
                        boolean best = Games.saveBest(score, c, "solo");
                        // The title is built as score + " / " + max, so 7 and 10 give "7 / 10".
                        // The builder given to UiShortcuts.m already holds the
                        // percent and a separator, for example "70% · ".
                        shell.setBody(Games.result(shell, score + " / " + max,
                                UiShortcuts.m(c, "Saved as a practice test",
                                        "\u0905\u092d\u094d\u092f\u093e\u0938 \u091f\u0947\u0938\u094d\u091f\u092e\u093e \u0938\u0947\u092d \u092d\u092f\u094b",
                                        new StringBuilder().append(jSONObject.optInt("percent")).append("% \u00b7 ")), best,
                                new GamesRestartRunnable(shell, 17)));
                    }
                }
                return;
            }
            default: {
                Games.Shell shell = this.shell;
                if (!shell.over) {
                    long matchId = this.id;
                    // Ignore responses for a match that is no longer the current one.
                    if (Ui.matchId == matchId) {
                        // A null body does not show an error screen here; the duel simply
                        // schedules another poll.
                        if (jSONObject == null) {
                            Ui.poll(shell, matchId);
                        } else {
                            // The match may arrive bare or wrapped under "match"; unwrapping first
                            // lets the status be read from either shape.
                            if (jSONObject.has("match")) {
                                jSONObject = jSONObject.optJSONObject("match");
                            }
                            String status = jSONObject.optString("status");
                            // "playing" renders the game and "finished" shows the result.
                            // "declined" and "expired" end the duel, and any other status,
                            // including a missing one, keeps polling.
                            if ("playing".equals(status)) {
                                Ui.play(shell, jSONObject);
                            } else if (!"declined".equals(status) && !"expired".equals(status)) {
                                if ("finished".equals(status)) {
                                    Ui.finished(shell, jSONObject);
                                } else {
                                    Ui.poll(shell, matchId);
                                }
                            } else {
                                // Clearing the shared id makes the Ui.matchId checks in poll and
                                // answer callbacks drop any request still in flight for this
                                // match.
                                Ui.matchId = 0L;
                                boolean declined = "declined".equals(status);
                                MainActivity c = shell.c;
                                String titleEn;
                                String titleNe;
                                // Only the title pair differs between declined and expired; the
                                // body text and the Back button are shared.
                                if (declined) {
                                    titleEn = "Not this time";
                                    titleNe = "\u092f\u0938\u092a\u091f\u0915 \u0939\u094b\u0907\u0928";
                                } else {
                                    titleEn = "Invite expired";
                                    titleNe = "\u0928\u093f\u092e\u094d\u0924\u094b \u0938\u0915\u093f\u092f\u094b";
                                }
                                shell.setBody(Ui.message(shell, "\ud83d\ude42", Ui.t(c, titleEn, titleNe),
                                        Ui.t(c, "Try another classmate.",
                                                "\u0905\u0930\u094d\u0915\u094b \u0938\u093e\u0925\u0940 \u091b\u093e\u0928\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964"),
                                        Ui.t(c, "Back", "\u092a\u091b\u093e\u0921\u093f"),
                                        new GamesRestartRunnable(shell, 16)));
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
