/*
 * Click listener for option controls whose behaviour depends on $kind: saving an accent choice,
 * setting the focus length, confirming deletion of a plan, or selecting one of seven chips. first,
 * second and value are read differently per kind. The three-argument constructor always builds
 * kind 2, with the Screen in first and the activity in second.
 */
package com.selmerel.app;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class PagesOptionClick implements View.OnClickListener {
    public final int $kind;
    public final Object first;
    public final int value;
    public final Object second;

    public PagesOptionClick(int i, MainActivity mainActivity, Screen screen) {
        this.$kind = 2;
        this.second = mainActivity;
        this.value = i;
        this.first = screen;
    }

    public PagesOptionClick(Object obj, int i, Object obj2, int i2) {
        this.$kind = i2;
        this.first = obj;
        this.value = i;
        this.second = obj2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.$kind) {
            case 0:
                // The chosen accent is saved and every tab is rebuilt, so the new accent shows
                // everywhere.
                Ui.tap(view);
                ((SharedPreferences) ((Prefs) this.first).sp).edit().putInt("accent", this.value).apply();
                ((MainActivity) this.second).refreshAllTabs();
                return;
            case 1:
                // the length can only be changed while no focus timer is running
                if (Pages.focusTimer == null) {
                    // Picking a length also turns focus_auto off and sets Pages.focusLeftMs to -1
                    // before this screen is redrawn.
                    Ui.tap(view);
                    ((SharedPreferences) ((Prefs) this.first).sp).edit().putInt("focus_min", this.value).putBoolean("focus_auto", false).apply();
                    Pages.focusLeftMs = -1;
                    ((Screen) this.second).refresh();
                    return;
                }
                return;
            case 2:
                MainActivity mainActivity = (MainActivity) this.second;
                // Nothing is deleted here. The positive button hands the plan index value and the
                // screen to DeletePlanListener, and Cancel only closes the dialog.
                MaterialAlertDialogBuilder pos = new MaterialAlertDialogBuilder(mainActivity).setTitle(Ui.t(mainActivity, "Delete this plan?", "यो योजना हटाउने?")).setPositiveButton(Ui.t(mainActivity, "Delete", "हटाउनुहोस्"), new DeletePlanListener(this.value, (Screen) this.first));
                pos.setNegativeButton(Ui.t(mainActivity, "Cancel", "रद्द"), (DialogInterface.OnClickListener) null);
                pos.show();
                return;
            default:
                // first[0] receives the chosen index, and exactly one of the seven chips is marked
                // selected. For example, index 2 selects chip 2 and clears chips 0, 1 and 3 to 6.
                int index = this.value;
                ((int[]) this.first)[0] = index;
                for (int j = 0; j < 7; j++) {
                    Ui.setChipSelected(((TextView[]) this.second)[j], j == index);
                }
                return;
        }
    }
}
