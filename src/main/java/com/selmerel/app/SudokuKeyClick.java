/*
 * Number-key handler for sudoku: writes its value into the selected cell, repaints through the
 * refresh holder, and replaces the board with a result screen once every cell is filled without a
 * conflict.
 */
package com.selmerel.app;

import android.view.View;

import java.util.Locale;

public final class SudokuKeyClick
implements View.OnClickListener {
    public final int[] f$0;
    public final int[][] f$1;
    public final int f$2;
    public final Runnable[] f$3;
    public final long f$4;
    public final MainActivity f$5;
    public final Games.Shell f$6;

    public SudokuKeyClick(int[] selected, int[][] puzzle, int value, Runnable[] refresh, long start,
            MainActivity activity, Games.Shell shell) {
        this.f$0 = selected;
        this.f$1 = puzzle;
        this.f$2 = value;
        this.f$3 = refresh;
        this.f$4 = start;
        this.f$5 = activity;
        this.f$6 = shell;
    }

    @Override
    public final void onClick(View view) {
        int[] selected = this.f$0;
        // Keys do nothing until a cell is selected.
        if (selected[0] < 0) {
            return;
        }
        Ui.tap(view);
        int sel = selected[0];
        int[][] puzzle = this.f$1;
        // The erase key carries 0, which empties the cell.
        puzzle[sel / 9][sel % 9] = this.f$2;
        this.f$3[0].run();
        // Any grid with no empty cells and no repeats counts as solved, even one that differs from
        // the generated solution.
        for (int r = 0; r < 9; ++r) {
            for (int c = 0; c < 9; ++c) {
                int value = puzzle[r][c];
                if (value == 0 || !BoardGames.ok(puzzle, r, c, value)) {
                    return;
                }
            }
        }
        // Elapsed whole seconds since the board was built; for example, 125 seconds formats as
        // "2:05".
        long seconds = (System.currentTimeMillis() - this.f$4) / 1000L;
        String time = String.format(Locale.US, "%d:%02d", seconds / 60L, seconds % 60L);
        MainActivity activity = this.f$5;
        // At least 1 is passed, so a time under one second is saved as 1.
        boolean best = Games.saveBest((int) Math.max(1L, seconds), activity, "sudoku");
        String title = Ui.t(activity, "Solved!", "\u0939\u0932 \u092d\u092f\u094b!");
        String detail = Ui.t(activity, "Time ", "\u0938\u092e\u092f ") + time;
        Games.Shell shell = this.f$6;
        shell.setBody(Games.result(shell, title, detail, best, new GamesRestartRunnable(shell, 6)));
    }
}
