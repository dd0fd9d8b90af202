/*
 * Runs one of two deferred tasks, chosen by which constructor was used. The first keeps a
 * countdown label current until an opening time passes. The second starts a game duel, loading it
 * from the server first when the duel object lacks questions. The fields carry different meanings
 * in each mode, so run casts them according to classId.
 */
package com.selmerel.app;

import org.json.JSONObject;

public final class TimerOrDuelRunnable implements Runnable {
    public final int classId;
    public final Object target;
    public final Object context;
    public final long value;
    public final Object extra;

    /**
     * In countdown mode, value holds the opening time in epoch milliseconds and extra holds an
     * array whose first slot is the Runnable reposted for the next refresh.
     */
    public TimerOrDuelRunnable(long opensAt, MarkText markText, MainActivity mainActivity, Runnable[] runnables) {
        this.classId = 0;
        this.value = opensAt;
        this.target = markText;
        this.context = mainActivity;
        this.extra = runnables;
    }

    public TimerOrDuelRunnable(long duelId, Games.Shell shell, JSONObject duel, JSONObject payload) {
        this.classId = 1;
        this.target = duel;
        this.context = shell;
        this.value = duelId;
        this.extra = payload;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            case 0:
                long currentTimeMillis = System.currentTimeMillis();
                long opensAt = this.value;
                long remaining = opensAt - currentTimeMillis;
                MarkText markText = (MarkText) this.target;
                // Refresh the countdown every 30 seconds until it reaches zero.
                if (markText.isAttachedToWindow() || markText.getText().length() <= 0) {
                    MainActivity mainActivity = (MainActivity) this.context;
                    // Once the time is reached, the label shows the open text and nothing is
                    // reposted, which ends the cycle. For example, opensAt ten minutes ahead
                    // reposts every 30 seconds for about 20 rounds.
                    if (remaining <= 0) {
                        markText.setText(Ui.t(mainActivity, "Open now", "अहिले खुला"));
                        return;
                    }
                    markText.setText(Ui.t(mainActivity, "Opens in ", "खुल्न बाँकी ") + Ui.wait(mainActivity, remaining));
                    markText.postDelayed(((Runnable[]) this.extra)[0], 30000L);
                    return;
                }
                return;
            default:
                JSONObject duel = (JSONObject) this.target;
                Games.Shell shell = (Games.Shell) this.context;
                // A null duel, or one without questions, is fetched by id, and BackupCallback with
                // mode 3 receives the reply along with the original payload.
                if (duel != null && duel.has("questions")) {
                    Ui.play(shell, duel);
                    return;
                } else {
                    Net.getJson("https://school.example/api/app/games/duels/" + this.value, new BackupReplies(shell, 3, (JSONObject) this.extra));
                    return;
                }
        }
    }
}
