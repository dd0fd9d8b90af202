/*
 * Handles taps on option chips for four pickers, chosen by classId: a string choice, a number
 * from 1 to 12, a cell in a nine-column grid, and one of three chips. Each constructor fixes the
 * id and stores its arrays in the generic fields. Clicks write the pick into a one-element array
 * that the creator keeps, so the result can be read back after the dialog closes. Most branches
 * then re-mark which chip looks selected.
 */
package com.selmerel.app;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class OptionClickListener implements View.OnClickListener {
    public final int classId;
    public final Object f$0;
    public final int f$2;
    public final Object[] f$3;
    public final Object f$1;

    /**
     * Used for the grid case: taken flags which cells are blocked, picked[0] receives the cell,
     * and onPick[0] runs after a pick.
     */
    public OptionClickListener(boolean[][] taken, int index, int[] picked, Runnable[] onPick) {
        this.classId = 2;
        this.f$0 = taken;
        this.f$2 = index;
        this.f$1 = picked;
        this.f$3 = onPick;
    }

    /**
     * The extra parameter is typed KeyEvent.Callback so that it accepts either a View (the
     * LinearLayout in case 1) or the activity (the default case), since both implement that
     * interface.
     */
    public OptionClickListener(Object target, int index, TextView[] chips, KeyEvent.Callback extra, int classId) {
        this.classId = classId;
        this.f$0 = target;
        this.f$2 = index;
        this.f$3 = chips;
        this.f$1 = extra;
    }

    public OptionClickListener(String[] choice, String[][] options, int index, TextView[] chips) {
        this.classId = 0;
        this.f$0 = choice;
        this.f$1 = options;
        this.f$2 = index;
        this.f$3 = chips;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                String[][] options = (String[][]) this.f$1;
                int index = this.f$2;
                // Only the first string of the chosen option row is stored. Every chip is then
                // visited so that exactly the tapped index looks selected.
                String value = options[index][0];
                ((String[]) this.f$0)[0] = value;
                int position = 0;
                while (true) {
                    TextView[] chips = (TextView[]) this.f$3;
                    if (position < chips.length) {
                        Ui.setChipSelected(chips[position], position == index);
                        position++;
                    } else {
                        return;
                    }
                }
            case 1:
                Ui.tap(view);
                int number = this.f$2;
                String numberText = String.valueOf(number);
                String[] target = (String[]) this.f$0;
                int visibility = 0;
                target[0] = numberText;
                // The loop always visits 12 chips, so chips must hold at least 12 views. Chip k
                // stands for the number k+1; for example, tapping 5 selects chip 4.
                for (int k = 0; k < 12; k++) {
                    Ui.setChipSelected(((TextView[]) this.f$3)[k], k == number - 1);
                }
                // The extra layout is shown (0) only for 11 and 12 and hidden (8, GONE) otherwise.
                // For example, 11 shows it and 10 hides it.
                if (number < 11) {
                    visibility = 8;
                }
                ((LinearLayout) this.f$1).setVisibility(visibility);
                return;
            case 2:
                int cell = this.f$2;
                // Cells are numbered row by row, nine per row. For example, cell 23 is row 2,
                // column 5. A tap on a taken cell does nothing at all, with no feedback and no
                // callback.
                int row = cell / 9;
                if (!((boolean[][]) this.f$0)[row][cell % 9]) {
                    ((int[]) this.f$1)[0] = cell;
                    Ui.tap(view);
                    ((Runnable[]) this.f$3)[0].run();
                    return;
                }
                return;
            default:
                Ui.tap(view);
                int selected = this.f$2;
                ((int[]) this.f$0)[0] = selected;
                for (int k = 0; k < 3; k++) {
                    TextView[] chipViews = (TextView[]) this.f$3;
                    Ui.setChipSelected(chipViews[k], k == selected);
                    // The same 6dp horizontal and 10dp vertical padding is applied to all three
                    // chips after each selection.
                    chipViews[k].setPadding(Ui.dp((MainActivity) this.f$1, 6.0f), Ui.dp((MainActivity) this.f$1, 10.0f), Ui.dp((MainActivity) this.f$1, 6.0f), Ui.dp((MainActivity) this.f$1, 10.0f));
                }
                return;
        }
    }
}
