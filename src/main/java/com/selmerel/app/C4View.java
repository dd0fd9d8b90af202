/*
 * Draws and runs one four-in-a-row game on a 6×7 grid whose row 0 is the top. A tap at the end of
 * a touch picks a column and drop fills its lowest empty row. next checks for a win or a full
 * board and either passes the turn, scheduling bot when playing the phone, or ends the game and
 * posts the result screen after 900 ms.
 */
package com.selmerel.app;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/** Board drawing, dropping and gravity for the connect-four grid. */
public final class C4View
extends View {
    public boolean over;
    public MarkText status;
    /** 0 empty, 1 first player, 2 second player or phone. */
    public final int[][] g;
    /**
     * 1 or 2, alternated by next as 3 - turn.
     */
    public int turn;
    public final Paint p;
    public final Games.Shell sh;
    public final int accent;
    public final int red;

    public C4View(Games.Shell sh) {
        super(sh.c);
        this.g = new int[6][7];
        this.turn = 1;
        this.p = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.sh = sh;
        this.accent = Ui.accent(sh.c);
        this.red = -2991298;
    }

    /**
     * Returns the lowest empty row of col (the highest index), or -1 when the column is full; bot
     * uses it to try moves without placing a piece.
     */
    public final int top(int col) {
        for (int row = 5; row >= 0; --row) {
            if (this.g[row][col] != 0) continue;
            return row;
        }
        return -1;
    }

    /**
     * Places player's piece in the lowest empty row and returns true, or returns false without
     * changing anything when the column is full; the caller decides whether the turn advances.
     */
    public final boolean drop(int col, int player) {
        for (int row = 5; row >= 0; --row) {
            if (this.g[row][col] != 0) continue;
            this.g[row][col] = player;
            this.invalidate();
            this.performHapticFeedback(3);
            return true;
        }
        return false;
    }

    /**
     * Starts from every occupied cell and walks three more steps right, down, down-right and
     * down-left; every line of four begins at one of its cells in one of those directions, so no
     * line is missed. k reaches 4 only when all three steps match.
     */
    public final int winner() {
        int[][] directions = {{0, 1}, {1, 0}, {1, 1}, {1, -1}};
        for (int row = 0; row < 6; ++row) {
            for (int col = 0; col < 7; ++col) {
                int player = this.g[row][col];
                if (player == 0) continue;
                for (int[] d : directions) {
                    int k;
                    for (k = 1; k < 4; ++k) {
                        int r = row + d[0] * k;
                        int c = col + d[1] * k;
                        if (r < 0 || r >= 6 || c < 0 || c >= 7 || this.g[r][c] != player) break;
                    }
                    if (k == 4) return player;
                }
            }
        }
        return 0;
    }

    public final void next() {
        MainActivity c = this.sh.c;
        int w = this.winner();
        boolean full = true;
        for (int col = 0; col < 7; ++col) {
            // The board is full exactly when row 0 has no empty cell, because pieces fill each
            // column from the bottom up.
            if (this.g[0][col] == 0) full = false;
        }
        Handler h = this.sh.h;
        if (w == 0 && !full) {
            this.turn = 3 - this.turn;
            this.status.setText(this.turn == 1
                    ? Ui.t(c, "Player 1 (gold)", "\u0916\u0947\u0932\u093e\u0921\u0940 \u0967 (\u0938\u0941\u0928\u094c\u0932\u094b)")
                    : BoardGames.c4Mode == 0
                        ? Ui.t(c, "Phone is thinking\u2026", "\u092b\u094b\u0928 \u0938\u094b\u091a\u094d\u0926\u0948\u091b\u2026")
                        : Ui.t(c, "Player 2 (red)", "\u0916\u0947\u0932\u093e\u0921\u0940 \u0968 (\u0930\u093e\u0924\u094b)"));
            // The phone only ever plays as 2, and its move is posted 500 ms later so the drop can
            // be seen first.
            if (BoardGames.c4Mode == 0 && this.turn == 2) {
                h.postDelayed(new C4MoveRunnable(this, 0), 500L);
            }
            return;
        }
        this.over = true;
        String msg = w == 0 ? Ui.t(c, "It's a draw", "\u092c\u0930\u093e\u092c\u0930\u0940")
                : BoardGames.c4Mode == 0
                    ? (w == 1 ? Ui.t(c, "You won!", "\u0924\u092a\u093e\u0908\u0902 \u091c\u093f\u0924\u094d\u0928\u0941\u092d\u092f\u094b!")
                              : Ui.t(c, "Phone won", "\u092b\u094b\u0928 \u091c\u093f\u0924\u094d\u092f\u094b"))
                    : (w == 1 ? Ui.t(c, "Player 1 wins!", "\u0916\u0947\u0932\u093e\u0921\u0940 \u0967 \u091c\u093f\u0924\u094d\u092f\u094b!")
                              : Ui.t(c, "Player 2 wins!", "\u0916\u0947\u0932\u093e\u0921\u0940 \u0968 \u091c\u093f\u0924\u094d\u092f\u094b!"));
        // A win over the phone stores the previous best for "four" plus one, so that figure counts
        // wins rather than keeping a time.
        boolean best = BoardGames.c4Mode == 0 && w == 1 && Games.saveBest(Games.best(c, "four") + 1, c, "four");
        h.postDelayed(new BoardGameOverRunnable(this, msg, best, 0), 900L);
    }

    /** Phone's move: win if it can, usually block, else favour the middle columns. */
    public final void bot() {
        if (this.over || this.sh.over) {
            return;
        }
        // Pass 0 looks for a column where the phone (2) would win and always takes it. Pass 1
        // looks for a column where player 1 would win and blocks it 8 times in 10; when it skips,
        // it keeps scanning the other columns. Each trial piece is removed again before winner's
        // result is used.
        for (int pass = 0; pass < 2; ++pass) {
            int need = pass == 0 ? 2 : 1;
            for (int col = 0; col < 7; ++col) {
                int row = this.top(col);
                if (row < 0) continue;
                this.g[row][col] = need;
                boolean threat = this.winner() == need;
                this.g[row][col] = 0;
                if (threat && (need == 2 || BoardGames.RND.nextInt(10) < 8)) {
                    this.drop(col, 2);
                    this.next();
                    return;
                }
            }
        }
        int[] order = {3, 2, 4, 1, 5, 0, 6};
        int pick = -1;
        for (int i = 0; i < 10 && pick < 0; ++i) {
            // Takes |N(0,1)×2| truncated and capped at 6 as an index into the centre-first order;
            // for example, a sample of 0.7 gives 1.4, index 1, column 2. Up to ten tries, skipping
            // full columns.
            int col = order[Math.min(6, Math.abs((int) (BoardGames.RND.nextGaussian() * 2.0)))];
            if (this.top(col) >= 0) pick = col;
        }
        // After ten failed samples, the first non-full column in centre-first order is used.
        if (pick < 0) {
            pick = 3;
            for (int col : order) {
                if (this.top(col) >= 0) {
                    pick = col;
                    break;
                }
            }
        }
        this.drop(pick, 2);
        this.next();
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        // Height is 6/7 of the width so the seven-by-six cells are square; a width of 700 gives a
        // height of 600.
        int size = View.MeasureSpec.getSize(widthSpec);
        this.setMeasuredDimension(size, size * 6 / 7);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // f is one cell's side; each disc is centred in its cell with radius 0.38 of it.
        float f = this.getWidth() / 7.0f;
        this.p.setColor(-14730394);
        RectF rect = new RectF(0.0f, 0.0f, this.getWidth(), 6.0f * f);
        canvas.drawRoundRect(rect, 0.3f * f, 0.3f * f, this.p);
        for (int row = 0; row < 6; ++row) {
            for (int col = 0; col < 7; ++col) {
                int player = this.g[row][col];
                this.p.setColor(player == 1 ? this.accent : (player == 2 ? this.red
                        : (Ui.night(this.sh.c) ? -16051680 : -854534)));
                canvas.drawCircle(col * f + f / 2.0f, row * f + f / 2.0f, 0.38f * f, this.p);
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // Returning true for every event keeps the gesture coming to this view, so the ACTION_UP
        // that makes a move arrives.
        if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        // Against the phone, only turn 1 may drop. The column is x divided by the cell width,
        // clamped to 0–6, and a full column makes drop fail, so the turn does not change.
        if (!this.over && (BoardGames.c4Mode != 0 || this.turn == 1)
                && this.drop(Math.max(0, Math.min(6, (int) (motionEvent.getX() / (this.getWidth() / 7.0f)))), this.turn)) {
            this.next();
        }
        return true;
    }
}
