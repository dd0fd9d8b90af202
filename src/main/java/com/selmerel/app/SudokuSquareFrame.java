/*
 * A FrameLayout that measures itself using the width spec for both dimensions; sudoku wraps its
 * board in it.
 */
package com.selmerel.app;

import android.content.Context;
import android.widget.FrameLayout;

public final class SudokuSquareFrame
extends FrameLayout {
    public SudokuSquareFrame(Context context) {
        super(context);
    }

    // height follows the width, so the content stays square
    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, widthSpec);
    }
}
