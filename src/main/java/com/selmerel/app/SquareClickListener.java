/*
 * Handles a tap on one of the 64 squares in an online game. A tap on one of your own pieces
 * selects it. A tap on a legal target of the selected piece plays the move locally right away,
 * locks input with busy[0], and posts it to the server. The reply is then handed to
 * GameStateConsumer through consumers[0], triggers the pending onDone[0], or restores the saved
 * board on failure. board, selected, turn and moveCount are the same arrays the state consumer
 * writes.
 */
package com.selmerel.app;

import android.view.View;

import java.util.function.Consumer;

import org.json.JSONObject;

/** A board square in an online game: select a piece or move it (auto-queen),
 *  then post the move to the server. */
public final class SquareClickListener implements View.OnClickListener {
    public final String[] phase;
    public final int square;
    public final int[] turn;
    public final boolean[] busy;
    public final int[] board, selected, side;
    public final MarkText statusText;
    public final Runnable[] refresh;
    public final MainActivity activity;
    public final String gameId;
    /**
     * Generation at creation; replies that arrive after Ui.gen changes are ignored after busy is
     * cleared.
     */
    public final int generation;
    public final int[] moveCount;
    public final Consumer[] consumers;
    public final Games.Shell shell;
    public final Runnable[] onDone;

    public SquareClickListener(int[] side, int sq, String[] phase, int[] turn, boolean[] busy, int[] board, int[] selected, Runnable[] refresh, MarkText statusText, MainActivity activity, String gameId, int gen, int[] moveCount, Consumer[] consumers, Games.Shell shell, Runnable[] onDone) {
        this.side = side;
        this.square = sq;
        this.phase = phase;
        this.turn = turn;
        this.busy = busy;
        this.board = board;
        this.selected = selected;
        this.refresh = refresh;
        this.statusText = statusText;
        this.activity = activity;
        this.gameId = gameId;
        this.generation = gen;
        this.moveCount = moveCount;
        this.consumers = consumers;
        this.shell = shell;
        this.onDone = onDone;
    }

    @Override
    public void onClick(final View v) {
        // The view is flipped for black, so view square i maps to 63 - i; with side -1, square 10
        // becomes board index 53.
        int s = (side[0] == 1) ? square : 63 - square;
        // Taps are ignored unless the game is playing, it is your turn, and no move is in flight.
        if (!"playing".equals(phase[0]) || turn[0] != side[0] || busy[0]) return;
        int p = board[s];
        int[] mv = null;
        if (selected[0] >= 0) {
            // Searches the moves from the selected square for one that ends on s; m[0] is from and
            // m[1] is to.
            for (Object o : Ui.movesFrom(board, selected[0])) {
                int[] m = (int[]) o;
                if (m[1] == s) { mv = m; break; }
            }
        }
        if (mv != null) {
            Ui.tap(v);
            // A copy is kept so the board can be restored if the server rejects the move.
            final int[] backupBoard = board.clone();
            // This is read before Ui.apply changes the board. A pawn (absolute code 1) landing on
            // row 0 or 7 is promoted; for example, target 60 / 8 = 7.
            boolean promo = Math.abs(board[mv[0]]) == 1 && (mv[1] / 8 == 0 || mv[1] / 8 == 7);
            Ui.apply(board, mv);
            selected[0] = -1;
            // If the opponent has no moves left, the end is reported as checkmate when they are in
            // check, and as stalemate otherwise.
            String end = Ui.moves(board, -side[0]).isEmpty()
                    ? (Ui.inCheck(board, -side[0]) ? "checkmate" : "stalemate") : null;
            // The turn passes to the opponent at once, so further taps are rejected by the guard
            // above.
            turn[0] = -side[0];
            refresh[0].run();
            statusText.setText(Ui.t(activity, "Sending…", "पठाउँदै…"));
            busy[0] = true;
            try {
                JSONObject body = new JSONObject()
                        .put("from", Ui.sqName(mv[0])).put("to", Ui.sqName(mv[1]));
                if (promo) body.put("promotion", "q");
                if (end != null) body.put("end", end);
                Net.postJson("https://lumo.example/api/app/chess/" + gameId + "/move", body,
                        new Net.Result() {
                            @Override
                            public void done(int code, JSONObject r) {
                                // busy is cleared before the generation check, so even a stale
                                // reply unlocks input.
                                busy[0] = false;
                                if (generation != Ui.gen) return;
                                if (code == 200 && r != null && r.has("board")) {
                                    // -9 never matches the stored count, so the consumer always
                                    // rebuilds the board from this reply.
                                    moveCount[0] = -9;
                                    consumers[0].accept(r);
                                } else if (code == 200) {
                                    // A 200 reply without a board cancels any pending onDone[0]
                                    // post and runs it right now.
                                    shell.h.removeCallbacks(onDone[0]);
                                    onDone[0].run();
                                } else {
                                    // On failure, the saved board and your turn are restored
                                    // before the error is shown.
                                    System.arraycopy(backupBoard, 0, board, 0, 64);
                                    turn[0] = side[0];
                                    refresh[0].run();
                                    statusText.setText(Ui.err(activity, code, r,
                                            Ui.t(activity, "That move did not go through. Try again.", "त्यो चाल पठाइएन। फेरि प्रयास गर्नुहोस्।")));
                                }
                            }
                        });
            } catch (Exception e) {
                // If building the body throws, the lock is released so taps are not blocked.
                busy[0] = false;
            }
            return;
        }
        // A tap on your own piece selects it; a tap anywhere else clears the selection. Either way
        // the view is refreshed.
        if (p != 0 && Integer.signum(p) == side[0]) {
            selected[0] = s;
            Ui.tap(v);
        } else {
            selected[0] = -1;
        }
        refresh[0].run();
    }
}
