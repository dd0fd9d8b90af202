/*
 * A FrameLayout that measures itself using the width spec for both dimensions; sudoku wraps its
 * board in it.
 */
package com.selmerel.app;

import android.content.Context;
import android.widget.FrameLayout;

public final class Games2$2
extends FrameLayout {
    public Games2$2(Context context) {
        super(context);
    }

    // height follows the width, so the content stays square
    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, widthSpec);
    }
}
