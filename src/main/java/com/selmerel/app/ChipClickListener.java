/*
 * Updates a shared one-element selection when a chip is tapped and restyles every chip in the
 * parallel chips and options arrays to match.
 */
package com.selmerel.app;

import android.view.View;
import android.widget.TextView;

public final class ChipClickListener implements View.OnClickListener {
    public final String[] selected;
    public final String[] options;
    public final int index;
    public final TextView[] chips;
    /**
     * 0 toggles with tap feedback, 1 selects with tap feedback, and any other value selects
     * without it.
     */
    public final int variant;

    public ChipClickListener(String[] selected, String[] options, int index, TextView[] chips, int variant) {
        this.variant = variant;
        this.selected = selected;
        this.options = options;
        this.index = index;
        this.chips = chips;
    }

    @Override
    public final void onClick(View view) {
        int i = this.variant;
        if (i == 0) {
            // Tapping the selected chip again clears the selection
            Ui.tap(view);
            String[] strArr = this.options;
            int i2 = this.index;
            String str = strArr[i2];
            String[] strArr2 = this.selected;
            // For example, with selected[0] equal to "7" and option "7" tapped, the selection
            // becomes empty and no chip stays highlighted.
            strArr2[0] = str.equals(strArr2[0]) ? "" : strArr[i2];
            for (int i3 = 0; i3 < this.chips.length; i3++) {
                // Matching is by text, so equal option strings highlight together; the other
                // variants match by position instead.
                Ui.setChipSelected(this.chips[i3], this.options[i3].equals(this.selected[0]));
            }
            return;
        }
        if (i != 1) {
            String[] strArr3 = this.options;
            int i4 = this.index;
            this.selected[0] = strArr3[i4];
            for (int i5 = 0; i5 < this.chips.length; i5++) {
                Ui.setChipSelected(this.chips[i5], i5 == i4);
            }
            return;
        }
        Ui.tap(view);
        String[] strArr4 = this.options;
        int i6 = this.index;
        this.selected[0] = strArr4[i6];
        for (int i7 = 0; i7 < this.chips.length; i7++) {
            Ui.setChipSelected(this.chips[i7], i7 == i6);
        }
    }
}
