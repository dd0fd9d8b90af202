/*
 * Holds and draws one ludo game on a 15×15 grid and runs its turns. rollDice sets dice and lists
 * the legal pieces through moves. It then either waits for a tap, moves the only piece, or posts
 * the phone's choice. move advances a piece, captures, checks for a win and calls endTurn, which
 * picks the next player and posts an automatic roll for phone players. busy is set while a move or
 * roll is scheduled so taps and rolls are ignored until it runs, and rolled is true between a roll
 * and the end of that turn.
 */
package com.selmerel.app;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Arrays;

/** The four-colour ring: one path every piece walks clockwise and
 *  enters its colour's home straight on. */
public final class LudoView
extends View {
    public boolean busy;
    public MarkText diceView;
    public boolean over;
    public MaterialButton roll;
    public boolean rolled;
    public MarkText status;
    /** Colours the phone plays. */
    public final boolean[] bot = new boolean[4];
    /** -1 = base, 0..50 track, 51..55 home straight, 56 done. */
    public final int[][] pos;
    /** Who plays now (index into players) and the number showing. */
    public int cur;
    public int dice;
    public final Paint p;
    public final Games.Shell sh;
    /** Colours in play. */
    public final int[] players;

    public LudoView(Games.Shell sh, int[] players) {
        super(sh.c);
        this.pos = new int[4][4];
        this.cur = 0;
        this.dice = 0;
        this.p = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.sh = sh;
        this.players = players;
        for (int[] row : this.pos) {
            Arrays.fill(row, -1);
        }
    }

    /** Pixel centre of a piece on the board. */
    public final float[] center(int pl, int i) {
        // One grid cell's side; a piece in base sits in one of four fixed slots inside its 6×6
        // corner.
        float cell = this.getWidth() / 15.0f;
        int s = this.pos[pl][i];
        if (s < 0) {
            int[] b = BoardGames.BASE[pl];
            float[][] slots = {{2.0f, 2.0f}, {4.0f, 2.0f}, {2.0f, 4.0f}, {4.0f, 4.0f}};
            return new float[]{(b[0] + slots[i][0]) * cell, (b[1] + slots[i][1]) * cell};
        }
        if (s >= 56) {
            // sit neatly in the centre fan
            float[][] fan = {{-0.6f, 0.0f}, {0.0f, -0.6f}, {0.6f, 0.0f}, {0.0f, 0.6f}};
            return new float[]{(fan[pl][0] + 7.5f) * cell, (fan[pl][1] + 7.5f) * cell};
        }
        // Progress 0–50 is on the ring, offset by the colour's START; 51–55 index the home
        // straight as 0–4. Example: colour 2 at progress 30 is on TRACK[(26+30)%52] = TRACK[4] =
        // (5,6).
        int[] square = s <= 50 ? BoardGames.TRACK[(BoardGames.START[pl] + s) % 52] : BoardGames.homeCell(pl, s - 51);
        return new float[]{(square[0] + 0.5f) * cell, (square[1] + 0.5f) * cell};
    }

    /**
     * The colour playing now; cur indexes players, not colours.
     */
    public final int color() {
        return this.players[this.cur];
    }

    /**
     * again keeps the same player, which move requests after a six, a capture or a finished piece.
     */
    public final void endTurn(boolean again) {
        this.rolled = false;
        if (!again) {
            this.cur = (this.cur + 1) % this.players.length;
        }
        this.invalidate();
        MainActivity c = this.sh.c;
        String[] colour = {
                Ui.t(c, "Red", "\u0930\u093e\u0924\u094b"),
                Ui.t(c, "Green", "\u0939\u0930\u093f\u092f\u094b"),
                Ui.t(c, "Yellow", "\u092a\u0939\u0947\u0901\u0932\u094b"),
                Ui.t(c, "Blue", "\u0928\u093f\u0932\u094b")};
        int sc = this.color();
        this.status.setText(this.bot[sc]
                ? colour[sc] + Ui.t(c, " (phone) is playing\u2026", " (\u092b\u094b\u0928) \u0916\u0947\u0932\u094d\u0926\u0948\u091b\u2026")
                : BoardGames.ludoMode < 2
                    ? Ui.t(c, "Your turn: roll the dice", "\u0924\u092a\u093e\u0908\u0902\u0915\u094b \u092a\u093e\u0932\u094b: \u0921\u093e\u0907\u0938 \u092b\u093e\u0932\u094d\u0928\u0941\u0939\u094b\u0938\u094d")
                    : colour[sc] + Ui.t(c, ": roll the dice", ": \u0921\u093e\u0907\u0938 \u092b\u093e\u0932\u094d\u0928\u0941\u0939\u094b\u0938\u094d"));
        this.status.setTextColor(BoardGames.COLORS[sc]);
        // The roll button is enabled only for human colours.
        this.roll.setEnabled(!this.bot[sc]);
        // a phone turn rolls by itself
        if (this.bot[sc] && !this.over) {
            this.busy = true;
            // busy is cleared just before rollDice, because rollDice returns at once while busy is
            // set.
            this.sh.h.postDelayed(() -> {
                this.busy = false;
                this.rollDice();
            }, 800L);
        }
    }

    public final void move(int pl, int i) {
        int[] own = this.pos[pl];
        // A piece from base enters on progress 0; moves has already ensured the sum is at most 56.
        int n = own[i] < 0 ? 0 : own[i] + this.dice;
        own[i] = n;
        boolean again = this.dice == 6;
        // knock out anyone sitting here (unless safe / home straight)
        if (n <= 50) {
            // Every opposing piece on the same absolute ring square goes back to base, not just
            // the first one found. Example: colour 0 landing on progress 20 is on absolute square
            // 20, where colour 2 at progress 46 also sits, since (26+46)%52 = 20.
            int abs = (BoardGames.START[pl] + n) % 52;
            if (!BoardGames.safe(abs)) {
                for (int q : this.players) {
                    if (q == pl) continue;
                    for (int j = 0; j < 4; j++) {
                        int[] other = this.pos[q];
                        int o = other[j];
                        if (o >= 0 && o <= 50 && (BoardGames.START[q] + o) % 52 == abs) {
                            other[j] = -1;
                            again = true;
                        }
                    }
                }
            }
        }
        if (n == 56) {
            again = true;
        }
        this.invalidate();
        boolean won = true;
        for (int j = 0; j < 4; j++) {
            if (this.pos[pl][j] != 56) won = false;
        }
        // A win sets over and returns without endTurn, so no further turn or automatic roll is
        // scheduled; the result screen follows after 900 ms.
        if (won) {
            this.over = true;
            MainActivity c = this.sh.c;
            String[] colour = {
                    Ui.t(c, "Red", "\u0930\u093e\u0924\u094b"),
                    Ui.t(c, "Green", "\u0939\u0930\u093f\u092f\u094b"),
                    Ui.t(c, "Yellow", "\u092a\u0939\u0947\u0901\u0932\u094b"),
                    Ui.t(c, "Blue", "\u0928\u093f\u0932\u094b")};
            boolean you = !this.bot[pl] && BoardGames.ludoMode < 2;
            String msg = BoardGames.ludoMode < 2
                    ? (you ? Ui.t(c, "You won!", "\u0924\u092a\u093e\u0908\u0902 \u091c\u093f\u0924\u094d\u0928\u0941\u092d\u092f\u094b!")
                           : colour[pl] + Ui.t(c, " won", " \u091c\u093f\u0924\u094d\u092f\u094b"))
                    : colour[pl] + Ui.t(c, " wins!", " \u091c\u093f\u0924\u094d\u092f\u094b!");
            // Only a human win against the phone raises the stored count for "ludo" by one.
            boolean best = you && Games.saveBest(Games.best(c, "ludo") + 1, c, "ludo");
            this.sh.h.postDelayed(new BoardGameOverRunnable(this, msg, best, 1), 900L);
            return;
        }
        this.endTurn(again);
    }

    /**
     * Lists the pieces of pl that can use the current dice: a piece in base only on a six, and a
     * piece on the board only if it would not pass 56. Example: progress 53 with a 4 would reach
     * 57, so it is left out, and a finished piece at 56 is never listed.
     */
    public final ArrayList<Integer> moves(int pl) {
        ArrayList<Integer> out = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            int p = this.pos[pl][i];
            if (p < 0 && this.dice == 6) {
                out.add(i);
            } else if (p >= 0 && p + this.dice <= 56) {
                out.add(i);
            }
        }
        return out;
    }

    @Override
    public final void onDraw(Canvas cv) {
        float cell = this.getWidth() / 15.0f;
        boolean night = Ui.night(this.sh.c);
        Paint p = this.p;
        p.setColor(night ? -15656405 : -1);
        cv.drawRoundRect(new RectF(0.0f, 0.0f, this.getWidth(), this.getWidth()), cell * 0.5f, cell * 0.5f, p);

        // the four coloured corner bases
        for (int c = 0; c < 4; c++) {
            int[] b = BoardGames.BASE[c];
            p.setColor(BoardGames.COLORS[c]);
            cv.drawRoundRect(new RectF(b[0] * cell, b[1] * cell, (b[0] + 6) * cell, (b[1] + 6) * cell),
                    cell * 0.6f, cell * 0.6f, p);
            // An inner 4×4 square leaves a one-cell coloured border around each base.
            p.setColor(night ? -15063232 : -1);
            cv.drawRoundRect(new RectF((b[0] + 1) * cell, (b[1] + 1) * cell, (b[0] + 5) * cell, (b[1] + 5) * cell),
                    cell * 0.5f, cell * 0.5f, p);
            // home straight
            for (int i = 0; i < 5; i++) {
                int[] h = BoardGames.homeCell(c, i);
                p.setColor(BoardGames.COLORS[c]);
                cv.drawRect(h[0] * cell + 1.0f, h[1] * cell + 1.0f,
                        (h[0] + 1) * cell - 1.0f, (h[1] + 1) * cell - 1.0f, p);
            }
        }
        // the ring
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(Math.max(1.0f, cell / 22.0f));
        line.setColor(night ? -14009771 : -3418655);
        for (int s = 0; s < 52; s++) {
            int[] sq = BoardGames.TRACK[s];
            int face = night ? -16051680 : -1;
            for (int pl = 0; pl < 4; pl++) {
                // Entry squares take their colour's face; the other squares use the plain face.
                if (BoardGames.START[pl] == s) face = BoardGames.COLORS[pl];
            }
            p.setColor(face);
            cv.drawRect(sq[0] * cell, sq[1] * cell, (sq[0] + 1) * cell, (sq[1] + 1) * cell, p);
            cv.drawRect(sq[0] * cell, sq[1] * cell, (sq[0] + 1) * cell, (sq[1] + 1) * cell, line);
            // The dot is drawn only on safe squares that kept the plain face, which are 8, 21, 34
            // and 47; the coloured entry squares need no dot.
            if (BoardGames.safe(s) && face == (night ? -16051680 : -1)) {
                p.setColor(night ? -12957082 : -4668202);
                cv.drawCircle((sq[0] + 0.5f) * cell, (sq[1] + 0.5f) * cell, cell * 0.18f, p);
            }
        }
        // centre home triangles
        float mid = 7.5f * cell;
        float[][] pts = {{6.0f, 6.0f}, {9.0f, 6.0f}, {9.0f, 9.0f}, {6.0f, 9.0f}};
        int[] tri = {BoardGames.COLORS[0], BoardGames.COLORS[1], BoardGames.COLORS[2], BoardGames.COLORS[3]};
        // Triangle t joins one side of the centre 3×3 square to its middle and uses colour t; for
        // example, t=0 is the left side, which faces colour 0's home straight on row 7.
        int[][] tris = {{3, 0}, {0, 1}, {1, 2}, {2, 3}};
        for (int t = 0; t < 4; t++) {
            Path path = new Path();
            float[] from = pts[tris[t][0]];
            float[] to = pts[tris[t][1]];
            path.moveTo(from[0] * cell, from[1] * cell);
            path.lineTo(to[0] * cell, to[1] * cell);
            path.lineTo(mid, mid);
            path.close();
            p.setColor(tri[t]);
            cv.drawPath(path, p);
        }

        // which of my pieces could move right now
        ArrayList<Integer> live = this.rolled && !this.bot[this.color()] ? this.moves(this.color()) : new ArrayList<>();
        // pieces — offset when several share a square
        for (int pl : this.players) {
            for (int i = 0; i < 4; i++) {
                float[] pt = this.center(pl, i);
                float r = cell * 0.36f;
                // Counts the pieces drawn earlier (other colours, or lower indexes of the same
                // colour) whose centre is within a pixel of this one; pieces in base or finished
                // are never counted.
                int order = 0;
                for (int q : this.players) {
                    for (int j = 0; j < 4; j++) {
                        if ((q != pl || j < i) && this.pos[q][j] >= 0 && this.pos[q][j] < 56
                                && this.pos[pl][i] >= 0 && this.pos[pl][i] < 56) {
                            float[] other = this.center(q, j);
                            if (Math.abs(other[0] - pt[0]) < 1.0f && Math.abs(other[1] - pt[1]) < 1.0f) {
                                order++;
                            }
                        }
                    }
                }
                // Each earlier piece on the square moves this one 0.14 cell right and up, so
                // stacked pieces stay visible.
                float shift = order * cell * 0.14f;
                if (pl == this.color() && live.contains(i)) {
                    p.setColor(1728053247);          // movable — soft halo
                    cv.drawCircle(pt[0] + shift, pt[1] - shift, r * 1.45f, p);
                }
                p.setColor(-1);
                cv.drawCircle(pt[0] + shift, pt[1] - shift, r, p);
                p.setColor(BoardGames.COLORS[pl]);
                cv.drawCircle(pt[0] + shift, pt[1] - shift, r * 0.74f, p);
            }
        }
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        int size = View.MeasureSpec.getSize(widthSpec);
        // The board is square, as wide as it is tall, matching the 15×15 grid that center and
        // onDraw assume.
        this.setMeasuredDimension(size, size);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        // Acts only when the touch ends after a human roll with nothing scheduled and the game
        // still running; the method always returns true to keep receiving the gesture.
        if (e.getAction() == MotionEvent.ACTION_UP && this.rolled && !this.busy && !this.over && !this.bot[this.color()]) {
            // tap the nearest movable piece
            float bd = Float.MAX_VALUE;
            int best = -1;
            for (int i : this.moves(this.color())) {
                float[] c = this.center(this.color(), i);
                float d = (c[0] - e.getX()) * (c[0] - e.getX())
                        + (c[1] - e.getY()) * (c[1] - e.getY());
                if (d < bd) {
                    best = i;
                    bd = d;
                }
            }
            float cell = this.getWidth() / 15.0f;
            if (best >= 0) {
                // Taps farther than 1.6 cells from the nearest movable piece are ignored; with a
                // width of 900, a cell is 60 px and the reach is 96 px.
                float reach = cell * 1.6f;
                if (bd < reach * reach) {
                    this.move(this.color(), best);
                }
            }
        }
        return true;
    }

    public final void rollDice() {
        // A second roll is refused until endTurn clears rolled, so each player gets one roll per
        // turn.
        if (this.rolled || this.busy || this.over || this.sh.over) {
            return;
        }
        this.dice = BoardGames.RND.nextInt(6) + 1;
        this.rolled = true;
        // dice is 1–6 and picks one of six die faces; index 0 is never used.
        this.diceView.setText(new String[]{"", "\u2680", "\u2681", "\u2682", "\u2683", "\u2684", "\u2685"}[this.dice]);
        Ui.pop(this.diceView);
        this.performHapticFeedback(3);
        ArrayList<Integer> moves = this.moves(this.color());
        this.invalidate();
        Handler h = this.sh.h;
        // With no legal move the turn passes even after a six, because endTurn is called with
        // false.
        if (moves.isEmpty()) {
            // nothing to move — pass after a beat so the roll is seen
            this.busy = true;
            h.postDelayed(() -> {
                this.busy = false;
                this.endTurn(false);
            }, 900L);
            return;
        }
        if (this.bot[this.color()]) {
            this.busy = true;
            h.postDelayed(new LudoMoveRunnable(this, moves, 0), 700L);
        } else if (moves.size() == 1) {
            this.busy = true;
            h.postDelayed(new LudoMoveRunnable(this, moves, 1), 450L);
        } else {
            this.status.setText(Ui.t(this.sh.c, "Tap a glowing piece", "\u091a\u092e\u094d\u0915\u0947\u0915\u094b \u0917\u094b\u091f\u0940 \u0925\u093f\u091a\u094d\u0928\u0941\u0939\u094b\u0938\u094d"));
        }
    }
}
