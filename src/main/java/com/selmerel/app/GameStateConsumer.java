/*
 * Turns a server game-state JSON object into the shared one-slot arrays used by the online chess
 * screen, then updates the code label and status label and runs onDone[0]. The arrays (board,
 * moves, status, turn, you, lastMove, selected) are held by reference, so every write here is seen
 * by the square listeners and polling tasks built on the same arrays. The board is rebuilt only
 * when the move count or the status text differs from what is stored, so repeated polls returning
 * the same state keep the player's current selection.
 */
package com.selmerel.app;

import com.google.android.material.button.MaterialButton;

import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

/** Applies a fetched game state to the board (rebuilt from placements) + status. */
public final class GameStateConsumer implements Consumer<JSONObject> {
    /**
     * 64 signed piece codes: 1 to 6 for uppercase letters, the negated code for lowercase letters,
     * and 0 for an empty or unknown square.
     */
    public final int[] board;
    public final MarkText statusText;
    /**
     * Generation captured at construction; accept ignores any result once Ui.gen no longer equals
     * it.
     */
    public final int gen;
    public final MainActivity activity;
    /**
     * One-slot mutable cells shared with the creator; lastMove uses two slots, [0] for from and
     * [1] for to.
     */
    public final int[] turn, you, lastMove, selected, moves;
    public final String[] status;
    public final Runnable[] onDone;
    public final MarkText codeText;
    public final MaterialButton newGameButton;

    public GameStateConsumer(int gen, int[] moves, String[] status, int[] board, int[] selected, int[] turn, int[] you, int[] lastMove, MarkText codeText, MainActivity activity, MarkText statusText, MaterialButton newGameButton, Runnable[] onDone) {
        this.gen = gen;
        this.moves = moves;
        this.status = status;
        this.board = board;
        this.selected = selected;
        this.turn = turn;
        this.you = you;
        this.lastMove = lastMove;
        this.codeText = codeText;
        this.activity = activity;
        this.statusText = statusText;
        this.newGameButton = newGameButton;
        this.onDone = onDone;
    }

    @Override
    public void accept(JSONObject s) {
        // Null results and results that arrive after the generation changed are dropped, and
        // onDone is not run for them.
        if (s == null || gen != Ui.gen) return;
        JSONArray brd = s.optJSONArray("board");
        // A missing count defaults to -2. SquareClickListener sets moves[0] to -9 before passing a
        // move reply here, so the counts differ and the board is rebuilt.
        int statusMoves = s.optInt("moves", -2);
        boolean stateChanged = statusMoves != moves[0] || !s.optString("status").equals(status[0]);
        // Only a 64-entry array is applied; any other length leaves the board as it is, while the
        // fields below are still updated.
        if (brd != null && brd.length() == 64 && stateChanged) {
            for (int i = 0; i < 64; i++) {
                String code = brd.optString(i);
                int p = 0;
                if (code != null && !code.isEmpty()) {
                    // Example: "n" gives indexOf('N') = 1, plus 1 = 2, and lowercase makes it -2;
                    // "K" gives 6. A letter outside the set gives -1 + 1 = 0, an empty square.
                    p = "PNBRQK".indexOf(Character.toUpperCase(code.charAt(0))) + 1;
                    if (p > 0) p = Character.isUpperCase(code.charAt(0)) ? p : -p;
                }
                board[i] = p;
            }
            // The selected square may now hold a different piece, so the selection is cleared
            // whenever the board is rebuilt.
            selected[0] = -1;
        }
        moves[0] = statusMoves;
        status[0] = s.optString("status");
        // Any value other than "b", including a missing one, counts as white (1).
        turn[0] = "b".equals(s.optString("turn")) ? -1 : 1;
        you[0] = "b".equals(s.optString("you")) ? -1 : 1;
        JSONObject lm = s.optJSONObject("last_move");
        // When last_move is absent, the previous lastMove squares are kept.
        if (lm != null) {
            lastMove[0] = Ui.sqIndex(lm.optString("from"));
            lastMove[1] = Ui.sqIndex(lm.optString("to"));
        }
        // The friend's name comes from the opposite colour's field, so a white player reads
        // "black". A JSON null can come back from optString as the text "null", so it is treated
        // as no name.
        String friend = s.optString(you[0] == 1 ? "black" : "white");
        if ("null".equals(friend)) friend = "";
        codeText.setText(Ui.t(activity, "Game code: ", "खेल कोड: ") + s.optString("code") + (friend.isEmpty() ? "" : "  ·  " + Ui.t(activity, "vs ", "विरुद्ध ") + friend));
        if ("waiting".equals(status[0])) {
            statusText.setText(Ui.t(activity, "Waiting for your friend to join with this code…", "साथी यो कोडले जोडिने पर्खँदै…"));
        } else if ("ended".equals(status[0])) {
            String winner = s.optString("winner");
            String reason = s.optString("reason");
            // youWon is true only when the winner letter matches your own colour.
            boolean youWon = (you[0] == 1 && "w".equals(winner)) || (you[0] == -1 && "b".equals(winner));
            // An empty, "null" or "draw" winner is shown as a draw; any other winner that is not
            // you is shown as your friend winning.
            String outcome = winner.isEmpty() || "null".equals(winner) || "draw".equals(winner) ? Ui.t(activity, "Draw", "बराबरी") : (youWon ? Ui.t(activity, "You won! 🎉", "तपाईं जित्नुभयो! 🎉") : Ui.t(activity, "Your friend won", "साथी जित्यो"));
            statusText.setText(outcome + (reason.isEmpty() || "null".equals(reason) ? "" : " (" + reason + ")"));
            newGameButton.setText(Ui.t(activity, "New game", "नयाँ खेल"));
        } else {
            // Every status other than waiting and ended is treated as a game in progress.
            boolean chk = Ui.inCheck(board, turn[0]);
            statusText.setText((chk ? Ui.t(activity, "Check! ", "चेक! ") : "") + (turn[0] == you[0] ? Ui.t(activity, "Your move", "तपाईंको चाल") : Ui.t(activity, "Friend's move…", "साथीको चाल…")) + (you[0] == 1 ? Ui.t(activity, " (you are white)", " (तपाईं सेतो)") : Ui.t(activity, " (you are black)", " (तपाईं कालो)")));
        }
        // Runs for every accepted state, so onDone[0] must be filled in before the first result
        // arrives.
        onDone[0].run();
    }
}
