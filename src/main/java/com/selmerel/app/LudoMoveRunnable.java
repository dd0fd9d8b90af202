/*
 * Runnable posted by LudoView.rollDice to make a move after a pause: id 0 scores every movable
 * piece for a phone player and moves the best one, and any other id moves the single piece f$1
 * holds. Both clear busy first, since the move may start the next timed turn.
 */
package com.selmerel.app;

import java.util.ArrayList;

public final class LudoMoveRunnable
implements Runnable {
    public final int classId;
    public final LudoView f$0;
    public final ArrayList f$1;

    public LudoMoveRunnable(LudoView ludoView, ArrayList moves, int classId) {
        this.classId = classId;
        this.f$0 = ludoView;
        this.f$1 = moves;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            case 0: {
                // phone's pick: score every movable piece and take the best
                LudoView ludoView = this.f$0;
                ludoView.busy = false;
                int colour = ludoView.color();
                int pl = ludoView.color();
                ArrayList<Integer> moves = (ArrayList<Integer>) this.f$1;
                // bestScore starts at -1 and every score is at least 0, so the first movable piece
                // is always a valid fallback; on ties the earlier piece stays.
                int best = moves.get(0);
                int bestScore = -1;
                for (Integer piece : moves) {
                    int i = piece;
                    int p = ludoView.pos[pl][i];
                    // A piece leaving base lands on its entry square at progress 0, whatever the
                    // dice shows.
                    int n = p < 0 ? 0 : p + ludoView.dice;
                    int sc = n == 56 ? 50 : 0;
                    if (p < 0) sc += 30;              // get out of base
                    // A capture is only possible on the ring (progress 0–50) and on a square not
                    // in SAFE; one capturable piece adds 60, however many share the square.
                    if (n <= 50) {
                        int abs = (BoardGames.START[pl] + n) % 52;
                        if (!BoardGames.safe(abs)) {
                            knock:
                            for (int q : ludoView.players) {
                                if (q == pl) continue;
                                for (int j = 0; j < 4; j++) {
                                    int o = ludoView.pos[q][j];
                                    if (o >= 0 && o <= 50 && (BoardGames.START[q] + o) % 52 == abs) {
                                        sc += 60;
                                        break knock;
                                    }
                                }
                            }
                        }
                    }
                    // Example: leaving base scores 30, plus 15 because the entry square is in
                    // SAFE, plus 0 progress, for 45; moving a piece from 10 to 16 with no capture
                    // scores only 16, so getting out of base is preferred.
                    if (n <= 50 && BoardGames.safe((BoardGames.START[pl] + n) % 52)) sc += 15;
                    if (n > 50) sc += 20;             // home straight
                    sc += Math.max(0, n);             // prefer being further on
                    if (sc > bestScore) {
                        bestScore = sc;
                        best = i;
                    }
                }
                ludoView.move(colour, best);
                return;
            }
            default: {
                LudoView ludoView = this.f$0;
                ludoView.busy = false;
                ludoView.move(ludoView.color(), (Integer) this.f$1.get(0));
                return;
            }
        }
    }
}
