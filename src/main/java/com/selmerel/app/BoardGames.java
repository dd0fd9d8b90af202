/*
 * Builds the screens for noughts and crosses, four in a row, sudoku and ludo, and hands each one
 * to the shell through setBody. Each game keeps its mode or level in a static field. Picking a
 * chip made by chipsRow stores the new value and calls the same builder again, so a fresh game
 * always replaces the old one. Noughts-and-crosses and sudoku state lives in local arrays captured
 * by their listeners, while four in a row and ludo keep theirs in C4View and
 * LudoView. The sudoku solution comes from fill and ok, and the ludo board geometry comes
 * from TRACK, START, SAFE, BASE and homeCell.
 */
package com.selmerel.app;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.thefeenclasses.app.R;

import java.util.Random;

/** Four in a row, sudoku, ludo and noughts & crosses. */
public abstract class BoardGames {

    /**
     * Shared random source for fill, the four-in-a-row phone and the ludo dice; sudoku's choice of
     * revealed cells calls Collections.shuffle without it and so uses that method's own default
     * source.
     */
    public static final Random RND = new Random();

    // =====================================================================
    //  NOUGHTS & CROSSES
    // =====================================================================
    public static int tttMode = 0;

    public static int tttWins = 0;

    /**
     * The eight winning lines as cell indices r*3+c: three rows, three columns, then the two
     * diagonals.
     */
    public static final int[][] LINES = {
            {0, 1, 2}, {3, 4, 5}, {6, 7, 8},
            {0, 3, 6}, {1, 4, 7}, {2, 5, 8},
            {0, 4, 8}, {2, 4, 6}};

    /**
     * Returns the mark that fills any complete line, or 0 when none does; the first test skips
     * lines of empty cells, which are 0. Example: b[2]=b[4]=b[6]=2 completes {2,4,6}, so the
     * result is 2.
     */
    public static int tttWinner(int[] b) {
        for (int[] L : LINES)
            if (b[L[0]] != 0 && b[L[0]] == b[L[1]] && b[L[1]] == b[L[2]])
                return b[L[0]];
        return 0;
    }

    public static void ttt(Games.Shell g) {
        int[] b = new int[9];
        // turn and over are one-element arrays so the listeners and the after runnable can change
        // them in place, which a plain local captured by them could not.
        int[] turn = {1};
        boolean[] over = {false};

        LinearLayout col = Ui.column(g.c);
        col.setGravity(Gravity.CENTER_HORIZONTAL);

        col.addView(chipsRow(g.c, new String[]{
                Ui.t(g.c, "Vs phone", "फोनसँग"),
                Ui.t(g.c, "2 players", "२ जना")}, tttMode, m -> {
            // Calling ttt again rebuilds the whole screen with an empty board, so changing mode
            // always restarts the game.
            tttMode = m;
            ttt(g);
        }), Ui.mlp(g.c, 12));

        MarkText status = Games.bigText(g.c,
                Ui.t(g.c, "Your turn: ✕",
                        "तपाईंको पालो: ✕"), 20);
        col.addView(status, Ui.mlp(g.c, 18));

        TextView[] cells = new TextView[9];
        LinearLayout grid = Ui.column(g.c);
        for (int r = 0; r < 3; r++) {
            LinearLayout row = Ui.row(g.c);
            for (int c = 0; c < 3; c++) {
                // Row-major numbering matches the indices in LINES; for example, row 2, column 1
                // is cell 7.
                int idx = r * 3 + c;
                TextView cell = Games.option(g.c, "");
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 44);
                cells[idx] = cell;
                // Width 0 with weight 1 splits each row into three equal columns, with a fixed
                // height of 100dp.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                        0, Ui.dp(g.c, 100), 1f);
                p.setMargins(Ui.dp(g.c, 5),
                             Ui.dp(g.c, 5),
                             Ui.dp(g.c, 5),
                             Ui.dp(g.c, 5));
                row.addView(cell, p);
            }
            grid.addView(row);
        }
        col.addView(grid, Ui.mlp(g.c, 16));

        // The click listeners built in the loop below get this holder rather than a Runnable,
        // because after[0] is stored only once they all exist; anything that reads after[0] later
        // sees that value.
        Runnable[] after = new Runnable[1];
        NetJobs render = new NetJobs(cells, b, g.c, 5);
        for (int i = 0; i < 9; i++) {
            cells[i].setOnClickListener(new ExamRowClickListener(over, b, i, turn, render, after));
        }
        // The runnable receives the board, the over flag, the shell, turn, status, render and its
        // own holder.
        after[0] = new UiStep(b, over, g.c, g, turn, status, render, after);
        g.setBody(col);
    }

    // =====================================================================
    //  FOUR IN A ROW
    // =====================================================================
    public static int c4Mode = 0;

    /**
     * Builds the four-in-a-row screen; the board, turn and game logic all live in C4View.
     */
    public static void four(Games.Shell g) {
        LinearLayout col = Ui.column(g.c);
        col.setGravity(Gravity.CENTER_HORIZONTAL);
        col.addView(chipsRow(g.c, new String[]{
                Ui.t(g.c, "Vs phone", "फोनसँग"),
                Ui.t(g.c, "2 players", "२ जना")}, c4Mode, m -> {
            // Rebuilding with the new mode discards the current board, so a mode change restarts
            // the game.
            c4Mode = m;
            four(g);
        }), Ui.mlp(g.c, 12));
        MarkText status = Games.bigText(g.c,
                Ui.t(g.c, "Player 1 (gold)",
                        "खेलाडी १ (सुनौलो)"), 18);
        col.addView(status, Ui.mlp(g.c, 14));
        TextView hint = Ui.text(g.c,
                Ui.t(g.c, "Tap a column to drop. Get four in a line to win.",
                        "स्तम्भ थिच्नुहोस्। एक लाइनमा चार मिलाउनुहोस्।"),
                13, R.color.on_surface_muted, 400);
        hint.setGravity(Gravity.CENTER);
        col.addView(hint, Ui.mlp(g.c, 4));

        C4View board = new C4View(g);
        // Must be set before any move, because C4View.next writes the turn and result text into
        // status after every drop.
        board.status = status;
        col.addView(board, Ui.mlp(g.c, 16));
        g.setBody(col);
    }

    // =====================================================================
    //  SUDOKU
    // =====================================================================
    /** SUDOKU: 0 easy · 1 medium · 2 hard. */
    public static int sudokuLevel = 0;

    /**
     * Generates a full random solution, reveals a random set of its cells, and builds a 9×9 grid
     * of cells with a ten-key pad; the cells and the pad share puzzle, given, selected and the
     * refresh holder.
     */
    public static void sudoku(Games.Shell g) {
        int[][] sol = new int[9][9];
        // Filling from cell 0 completes sol, because backtracking on an empty grid always finds a
        // full grid; the return value is therefore not checked.
        fill(sol, 0);

        // numbers shown at the start: fewer on harder levels
        int givens;
        // Level 0 reveals 40 of the 81 cells and level 1 reveals 32; level 2 and any other value
        // reveal 27.
        switch (sudokuLevel) {
            case 0: givens = 40; break;
            case 1: givens = 32; break;
            default: givens = 27;
        }
        int[][] puzzle = new int[9][9];
        boolean[][] given = new boolean[9][9];
        java.util.ArrayList<Integer> order = new java.util.ArrayList<>();
        for (int i = 0; i < 81; i++) order.add(i);
        // Taking the first givens of 81 shuffled indices picks distinct cells; idx / 9 and idx % 9
        // give the row and column, so 40 is row 4, column 4.
        java.util.Collections.shuffle(order);
        for (int i = 0; i < givens; i++) {
            int idx = order.get(i);
            puzzle[idx / 9][idx % 9] = sol[idx / 9][idx % 9];
            given[idx / 9][idx % 9] = true;
        }

        // === board ===
        final long start = System.currentTimeMillis();
        // Holds r*9+c of the selected cell, or -1 while nothing is selected.
        int[] selected = {-1};
        LinearLayout col = Ui.column(g.c);
        col.setGravity(Gravity.CENTER_HORIZONTAL);

        // difficulty selector
        LinearLayout levels = chipsRow(g.c, new String[]{
                Ui.t(g.c, "Easy", "सजिलो"),
                Ui.t(g.c, "Medium", "मध्यम"),
                Ui.t(g.c, "Hard", "कठिन")}, sudokuLevel, m -> {
            // Changing the level deals a completely new puzzle and resets the timer held in start.
            sudokuLevel = m;
            sudoku(g);
        });
        HorizontalScrollView levelScroll = new HorizontalScrollView(g.c);
        levelScroll.setHorizontalScrollBarEnabled(false);
        levelScroll.addView(levels);
        col.addView(levelScroll, Ui.mlp(g.c, 12));

        TextView hint = Ui.text(g.c,
                Ui.t(g.c, "Fill every row, column and 3×3 box with 1 to 9.",
                        "हरेक पङ्क्ति, स्तम्भ र ३×३ बाकसमा १–९ भर्नुहोस्।"),
                13, R.color.on_surface_muted, 400);
        hint.setGravity(Gravity.CENTER);
        col.addView(hint, Ui.mlp(g.c, 8));

        TextView[][] cells = new TextView[9][9];
        LinearLayout board = Ui.column(g.c);
        board.setBackground(Ui.rounded(
                Ui.night(g.c) ? -14009771 : -14730394, Ui.dp(g.c, 12)));
        int pad = Ui.dp(g.c, 3);
        board.setPadding(pad, pad, pad, pad);
        int cellBg = ContextCompat.getColor(g.c, R.color.surface);

        Runnable[] refresh = new Runnable[1];
        for (int r = 0; r < 9; r++) {
            LinearLayout row = Ui.row(g.c);
            for (int c = 0; c < 9; c++) {
                // Revealed cells use weight 800 and entered cells 600, fixed when the cell is
                // built.
                TextView cell = Ui.text(g.c, "", 19, R.color.on_surface,
                        given[r][c] ? 800 : 600);
                cell.setGravity(Gravity.CENTER);
                cell.setIncludeFontPadding(false);
                // Width 0 with weight 1 gives nine equal columns, and height -1 (MATCH_PARENT)
                // fills the row's share of the board.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, -1, 1f);
                // The margin is 2dp before columns 3 and 6 and before rows 3 and 6, and 0.6dp
                // elsewhere; the board background shows through these gaps, so 3×3 boxes get
                // thicker dividers.
                p.setMargins(c % 3 == 0 && c > 0 ? Ui.dp(g.c, 2) : Ui.dp(g.c, 0.6f),
                             r % 3 == 0 && r > 0 ? Ui.dp(g.c, 2) : Ui.dp(g.c, 0.6f), 0, 0);
                cell.setOnClickListener(new OptionClickListener(given, r * 9 + c, selected, refresh));
                cells[r][c] = cell;
                row.addView(cell, p);
            }
            // Height 0 with weight 1 splits the board into nine equal rows; since the wrap below
            // makes the board as tall as it is wide, the cells come out square.
            board.addView(row, new LinearLayout.LayoutParams(-1, 0, 1f));
        }
        View spacer = new SudokuSpacerView(g.c, 0);
        // keeps the board square
        FrameLayout wrap = new SudokuSquareFrame(g.c);
        wrap.addView(board, new FrameLayout.LayoutParams(-1, -1));
        col.addView(wrap, Ui.mlp(g.c, 12));

        // Stored only after every cell listener has received the refresh holder; the first run
        // paints the starting values before any tap.
        refresh[0] = new SudokuBoardRefresh(selected, cells, puzzle, cellBg, g.c, given);
        refresh[0].run();

        // numeric pad
        LinearLayout pad2 = Ui.row(g.c);
        LinearLayout pad3 = Ui.row(g.c);
        for (int n = 1; n <= 10; n++) {
            // Keys run 1 to 10, and key 10 is the erase key: it shows ⌫ and writes 0, which the
            // refresh runnable draws as an empty cell.
            final int v = n == 10 ? 0 : n;
            TextView key = Games.option(g.c, n == 10 ? "⌫" : String.valueOf(n));
            key.setMinHeight(Ui.dp(g.c, 50));
            key.setOnClickListener(new SudokuKeyClick(selected, puzzle, v, refresh,
                    start, g.c, g));
            // Keys 1–5 go in the first row, and 6–9 plus erase go in the second; equal weights
            // keep all keys the same width.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, Ui.dp(g.c, 50), 1f);
            p.setMargins(Ui.dp(g.c, 3), Ui.dp(g.c, 3), Ui.dp(g.c, 3), Ui.dp(g.c, 3));
            (n <= 5 ? pad2 : pad3).addView(key, p);
        }
        col.addView(pad2, Ui.mlp(g.c, 10));
        col.addView(pad3);

        // The ScrollView lets the column scroll when the square board and the pad together are
        // taller than the screen.
        ScrollView sc = new ScrollView(g.c);
        sc.addView(col);
        g.setBody(sc);
        spacer.setVisibility(View.GONE);
    }

    /**
     * Fills b from position pos onward in row-major order by backtracking. Each cell tries 1–9 in
     * a shuffled order and keeps the first value that ok accepts and after which the rest can also
     * be filled. It returns true once pos reaches 81, and the recursion is at most 82 calls deep.
     */
    public static boolean fill(int[][] b, int pos) {
        if (pos == 81) return true;
        int r = pos / 9, c = pos % 9;
        java.util.ArrayList<Integer> nums = new java.util.ArrayList<>();
        for (int i = 1; i <= 9; i++) nums.add(i);
        java.util.Collections.shuffle(nums, RND);
        for (int n : nums) {
            if (!ok(b, r, c, n)) continue;
            b[r][c] = n;
            if (fill(b, pos + 1)) return true;
            // Resetting to 0 keeps a value that led to a dead end from blocking later ok checks on
            // its row, column and box.
            b[r][c] = 0;
        }
        return false;
    }

    /**
     * True when n does not already appear in row r, column c or the 3×3 box, ignoring cell (r,c)
     * itself. Skipping its own cell lets the same check serve fill, where the cell is still 0, and
     * the refresh and win checks, where the cell already holds n.
     */
    public static boolean ok(int[][] b, int r, int c, int n) {
        for (int i = 0; i < 9; i++) {
            if (i != c && b[r][i] == n) return false;
            if (i != r && b[i][c] == n) return false;
        }
        // Top-left cell of the enclosing box; for example, r=7, c=4 gives br=6, bc=3.
        int br = (r / 3) * 3, bc = (c / 3) * 3;
        for (int rr = br; rr < br + 3; rr++)
            for (int cc = bc; cc < bc + 3; cc++)
                if ((rr != r || cc != c) && b[rr][cc] == n) return false;
        return true;
    }

    // =====================================================================
    //  LUDO
    // =====================================================================
    public static final int[][] TRACK = new int[52][];
    /**
     * Index into TRACK where each colour's pieces enter, 13 squares apart; a piece with progress s
     * is on TRACK[(START[pl] + s) % 52].
     */
    public static final int[] START = {0, 13, 26, 39};
    /**
     * The four entry squares plus the square 8 ahead of each; these are absolute TRACK indices,
     * not per-player progress.
     */
    public static final int[] SAFE = {0, 8, 13, 21, 26, 34, 39, 47};
    /**
     * One colour per player index, used for bases, home straights, entry squares, pieces and the
     * status text.
     */
    public static final int[] COLORS = {-2078648, -13718181, -1002455, -12747815};
    /**
     * Top-left cell of each colour's 6×6 corner base on the 15×15 grid.
     */
    public static final int[][] BASE = {{0, 0}, {9, 0}, {9, 9}, {0, 9}};
    static {
        // Lays out the 52 ring squares as {x, y} in walking order from (1,6) to (0,6). The segment
        // lengths 5+6+1+6+6+1+6+6+1+6+6+1+1 add up to exactly 52, so any edit must keep that total
        // or TRACK is left with null entries or overflows. Example: TRACK[13] is (8,1), colour 1's
        // entry square.
        int k = 0;
        for (int x = 1; x <= 5; x++) TRACK[k++] = new int[]{x, 6};
        for (int y = 5; y >= 0; y--) TRACK[k++] = new int[]{6, y};
        TRACK[k++] = new int[]{7, 0};
        for (int y = 0; y <= 5; y++) TRACK[k++] = new int[]{8, y};
        for (int x = 9; x <= 14; x++) TRACK[k++] = new int[]{x, 6};
        TRACK[k++] = new int[]{14, 7};
        for (int x = 14; x >= 9; x--) TRACK[k++] = new int[]{x, 8};
        for (int y = 9; y <= 14; y++) TRACK[k++] = new int[]{8, y};
        TRACK[k++] = new int[]{7, 14};
        for (int y = 14; y >= 9; y--) TRACK[k++] = new int[]{6, y};
        for (int x = 5; x >= 0; x--) TRACK[k++] = new int[]{x, 8};
        TRACK[k++] = new int[]{0, 7};
        TRACK[k++] = new int[]{0, 6};
    }

    /**
     * Example: colour 1's last ring square is TRACK[(13+50)%52] = TRACK[11] = (7,0), and
     * homeCell(1,0) = (7,1) is the next step toward the centre at (7,7).
     */
    public static int[] homeCell(int pl, int idx) {        // idx 0..4 -> home path
        switch (pl) {
            case 0: return new int[]{idx + 1, 7};
            case 1: return new int[]{7, idx + 1};
            case 2: return new int[]{13 - idx, 7};
            default: return new int[]{7, 13 - idx};
        }
    }

    /**
     * Linear search of SAFE by absolute square index.
     */
    public static boolean safe(int abs) {
        for (int s : SAFE) if (s == abs) return true;
        return false;
    }

    /** LUDO: 0 vs phone · 1 vs 3 phones · 2 two friends · 3 four friends. */
    public static int ludoMode = 0;

    public static void ludo(Games.Shell g) {
        LinearLayout wrap = Ui.column(g.c);
        wrap.setGravity(Gravity.CENTER_HORIZONTAL);

        // Modes 0 and 2 use the two opposite colours 0 and 2; modes 1 and 3 use all four.
        int[] players = ludoMode != 0 && ludoMode != 2 ? new int[]{0, 1, 2, 3}
                : new int[]{0, 2};
        LinearLayout modes = chipsRow(g.c, new String[]{
                Ui.t(g.c, "Vs phone", "फोनसँग"),
                Ui.t(g.c, "Vs 3 phones", "३ फोनसँग"),
                Ui.t(g.c, "2 friends", "२ साथी"),
                Ui.t(g.c, "4 friends", "४ साथी")}, ludoMode, m -> {
            ludoMode = m;
            ludo(g);
        });
        HorizontalScrollView modeScroll = new HorizontalScrollView(g.c);
        modeScroll.setHorizontalScrollBarEnabled(false);
        modeScroll.addView(modes);
        wrap.addView(modeScroll, Ui.mlp(g.c, 10));
        LudoView board = new LudoView(g, players);
        // In modes 0 and 1, every colour except 0 is played by the phone; in modes 2 and 3, bot
        // stays all false.
        if (ludoMode < 2)
            for (int p : players) board.bot[p] = p != 0;

        MarkText status = Ui.textC(g.c,
                Ui.t(g.c,
                        ludoMode < 2 ? "Your turn: roll the dice"
                                     : "Red: roll the dice",
                        ludoMode < 2 ? "तपाईंको पालो: डाइस फाल्नुहोस्"
                                     : "रातो: डाइस फाल्नुहोस्"),
                16, COLORS[0], 700);
        status.setGravity(Gravity.CENTER);
        wrap.addView(status, Ui.mlp(g.c, 10));
        wrap.addView(board, Ui.mlp(g.c, 10));

        LinearLayout btns = Ui.row(g.c);
        btns.setGravity(Gravity.CENTER);
        MarkText die = Ui.text(g.c, "⚀", 44, R.color.on_surface, 800);
        MaterialButton roll = Ui.button(g.c,
                Ui.t(g.c, "Roll dice", "डाइस फाल्नुहोस्"), true);
        // rollDice does its own checks, so taps during phone turns, pauses or after the game ends
        // do nothing.
        roll.setOnClickListener(v -> board.rollDice());
        btns.addView(die);
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
                Ui.dp(g.c, 200), -2);
        rp.leftMargin = Ui.dp(g.c, 18);
        btns.addView(roll, rp);
        wrap.addView(btns, Ui.mlp(g.c, 12));

        TextView rules = Ui.text(g.c,
                Ui.t(g.c,
                        "A 6 brings a piece out and gives another roll. "
                        + "Landing on another piece sends it home, except on the dotted safe squares.",
                        "६ आएमा गोटी निस्कन्छ र फेरि पालो पाइन्छ। अर्को गोटीमाथि पर्दा त्यो घर फर्कन्छ, थोप्ला भएको सुरक्षित घरमा बाहेक।"),
                12.5f, R.color.on_surface_muted, 400);
        rules.setGravity(Gravity.CENTER);
        wrap.addView(rules, Ui.mlp(g.c, 10));

        // endTurn and rollDice write to status, diceView and roll, so these must be set before the
        // first roll.
        board.status = status;
        board.diceView = die;
        board.roll = roll;
        ScrollView sc = new ScrollView(g.c);
        sc.addView(wrap);
        g.setBody(sc);
        // When the shell runs onTimeUp, board.over becomes true, and rollDice, onTouchEvent and
        // endTurn all check that flag, so play stops.
        Runnable stop = () -> board.over = true;
        g.onTimeUp = stop;
    }
    // =====================================================================

    public static LinearLayout chipsRow(MainActivity activity, String[] labels, int sel,
                                        Pages.Pick onPick) {
        // Builds a centred row with one chip per label, highlighting index sel; tapping chip i
        // calls Ui.tap and then onPick.pick(i).
        LinearLayout row = Ui.row(activity);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < labels.length; i++) {
            // The listener needs an effectively final copy of the loop index.
            final int idx = i;
            View chip = Ui.chip(activity, labels[i], i == sel);
            chip.setOnClickListener(new BoardGamesChipPickClick(onPick, idx, 0));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            lp.setMargins(Ui.dp(activity, 3), 0, Ui.dp(activity, 3), 0);
            row.addView(chip, lp);
        }
        return row;
    }
}
