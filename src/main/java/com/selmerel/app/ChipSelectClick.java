/*
 * A click listener for a two-chip toggle. It writes the chosen kind into slot 0 of an array shared
 * with its creator, and marks one chip selected and the other not, so exactly one stays
 * highlighted. Kind 0 picks homework; any other kind picks assignment.
 */
package com.selmerel.app;

import android.view.View;

public final class ChipSelectClick implements View.OnClickListener {
    private final String[] selection;
    private final MarkText homeworkChip;
    private final MarkText assignmentChip;
    private final int kind;
    public ChipSelectClick(String[] selection, MarkText homeworkChip, MarkText assignmentChip, int kind) {
        this.kind = kind;
        this.selection = selection;
        this.homeworkChip = homeworkChip;
        this.assignmentChip = assignmentChip;
    }
    @Override
    @SuppressWarnings("fallthrough")
    public void onClick(View v) {
        switch (kind) {
        case 0:
            selection[0] = "homework";
            Ui.setChipSelected(homeworkChip, true);
            Ui.setChipSelected(assignmentChip, false);
            break;

        default:
            selection[0] = "assignment";
            Ui.setChipSelected(homeworkChip, false);
            Ui.setChipSelected(assignmentChip, true);
            break;
        }
    }
}
