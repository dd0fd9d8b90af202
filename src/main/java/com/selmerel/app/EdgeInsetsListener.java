/*
 * Pads a view to clear the system bars, display cutouts and the keyboard, and copies the top and
 * bottom amounts into an Edge.Bars drawable so it can paint those strips.
 */
package com.selmerel.app;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

public final class EdgeInsetsListener implements View.OnApplyWindowInsetsListener {
    public final Edge.Bars bars;

    public EdgeInsetsListener(Edge.Bars bars) {
        this.bars = bars;
    }

    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        Edge.Bars bars = this.bars;
        Insets insetBars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
        Insets insetIme = insets.getInsets(WindowInsets.Type.ime());
        // Bottom padding is the larger of the bar and keyboard heights. For example, 48 and 800
        // give 800, so the two heights are not added together.
        int bottomPad = Math.max(insetBars.bottom, insetIme.bottom);
        v.setPadding(insetBars.left, insetBars.top, insetBars.right, bottomPad);
        bars.top = insetBars.top;
        bars.bottom = bottomPad;
        // The drawable reads top and bottom only in draw, so it must be invalidated to pick up the
        // new values.
        bars.invalidateSelf();
        // Returning CONSUMED keeps these insets from reaching child views, so they are not padded
        // a second time.
        return WindowInsets.CONSUMED;
    }
}
