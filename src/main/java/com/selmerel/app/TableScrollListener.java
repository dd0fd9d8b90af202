/*
 * Keeps a "scrolls sideways" indicator in step with a table's width inside a HorizontalScrollView,
 * re-checking on every layout change of the view it is attached to.
 */
package com.selmerel.app;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;

public final class TableScrollListener implements View.OnLayoutChangeListener {
    public final TableLayout table;
    public final HorizontalScrollView scroll;
    public final MarkText indicator;

    public TableScrollListener(TableLayout table, HorizontalScrollView scroll, MarkText indicator) {
        this.table = table;
        this.scroll = scroll;
        this.indicator = indicator;
    }

    @Override public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int orr, int ob) {
        // Show the "scrolls sideways" hint only when the table overflows.
        // Only posts a change when the visibility actually differs.
        boolean need = table.getWidth() > scroll.getWidth() + 2;
        int vis = need ? View.VISIBLE : View.GONE;
        if (indicator.getVisibility() != vis) {
            // The change is posted rather than made inside this layout callback.
            indicator.post(() -> indicator.setVisibility(vis));
        }
    }
}
