/*
 * Repaints all 81 sudoku cells from puzzle, selected and given, so the cell and key listeners only
 * update those arrays and then call it.
 */
package com.selmerel.app;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.thefeenclasses.app.R;

public final class SudokuBoardRefresh
implements Runnable {
    public final int[] f$0;
    public final TextView[][] f$1;
    public final int[][] f$2;
    public final int f$3;
    public final MainActivity f$4;
    public final boolean[][] f$5;

    public SudokuBoardRefresh(int[] selected, TextView[][] cells, int[][] puzzle, int cellBg,
            MainActivity activity, boolean[][] given) {
        this.f$0 = selected;
        this.f$1 = cells;
        this.f$2 = puzzle;
        this.f$3 = cellBg;
        this.f$4 = activity;
        this.f$5 = given;
    }

    @Override
    public final void run() {
        int[] selected = this.f$0;
        int sel = selected[0];
        // With no selection both values are -1.
        int selRow = sel < 0 ? -1 : sel / 9;
        int selCol = sel < 0 ? -1 : sel % 9;
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                TextView cell = this.f$1[r][c];
                int[][] puzzle = this.f$2;
                int value = puzzle[r][c];
                cell.setText(value == 0 ? "" : String.valueOf(value));
                // ok skips the cell itself, so both copies of a repeated digit count as wrong.
                boolean wrong = value != 0 && !BoardGames.ok(puzzle, r, c, value);
                MainActivity activity = this.f$4;
                // Lights the selected cell's row, column and 3×3 box. The selected[0] >= 0 test is
                // needed because -1 / 3 is 0 in Java, so without it box 0 would light up. Example:
                // sel 40 lights row 4, column 4 and rows 3–5 × columns 3–5.
                int bg = selected[0] >= 0 && (r == selRow || c == selCol || r / 3 == selRow / 3 && c / 3 == selCol / 3)
                        ? (Ui.night(activity) ? -15063232 : -1380102) : this.f$3;
                int index = r * 9 + c;
                if (index == selected[0]) {
                    bg = Ui.accent(activity);
                }
                cell.setBackgroundColor(bg);
                // Colour priority is conflict first, then the selected cell, then revealed versus
                // entered digits.
                cell.setTextColor(wrong ? -2991298
                        : index == selected[0] ? -16051680
                        : this.f$5[r][c] ? ContextCompat.getColor(activity, R.color.on_surface)
                        : Ui.accentText(activity));
            }
        }
    }
}
