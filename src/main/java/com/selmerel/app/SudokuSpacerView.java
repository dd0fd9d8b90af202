/*
 * A plain View whose getWindowSystemUiVisibility returns 0 when classId is 1 and defers to View
 * for any other id; sudoku builds one with id 0.
 */
package com.selmerel.app;

import android.content.Context;
import android.view.View;

public final class SudokuSpacerView
extends View {
    public final int classId;

    public SudokuSpacerView(Context context, int classId) {
        super(context);
        this.classId = classId;
    }

    @Override
    public int getWindowSystemUiVisibility() {
        switch (this.classId) {
            case 1:
                return 0;
            default:
                return super.getWindowSystemUiVisibility();
        }
    }
}
