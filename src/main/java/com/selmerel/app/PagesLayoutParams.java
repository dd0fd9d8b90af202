/*
 * Layout parameters for a LinearLayout in which an integer index picks the size and margins from
 * fixed tables. One constructor sizes entirely from the index, one takes an explicit size and
 * weight, one takes a size plus an index for margins, and one takes a width that becomes the
 * height for certain indexes. All margins pass through Ui.dp with the activity.
 */
package com.selmerel.app;

import android.widget.LinearLayout;

public final class PagesLayoutParams extends LinearLayout.LayoutParams {
    public PagesLayoutParams(int index, MainActivity x) {
        // Indexes 7 and 8 get width 0 with weight 1, so two such views split a row evenly; 4, 6,
        // 9, 24 and 27 match the parent's width (-1), and every other index wraps its content
        // (-2); height always wraps.
        super((index == 7 || index == 8) ? 0 : (index == 4 || index == 6 || index == 9 || index == 24 || index == 27) ? -1 : -2, -2, (index == 7 || index == 8) ? 1.0f : 0.0f);
        switch (index) {
            case 4:
                this.topMargin = Ui.dp(x, 12.0f);
                return;
            case 5:
                this.topMargin = Ui.dp(x, 4.0f);
                return;
            case 6:
                this.topMargin = Ui.dp(x, 26.0f);
                return;
            case 7:
                // 7 and 8 each get a margin of 6 on their inner side, right for 7 and left for 8,
                // which leaves a gap between the pair.
                this.rightMargin = Ui.dp(x, 6.0f);
                return;
            case 8:
                this.leftMargin = Ui.dp(x, 6.0f);
                return;
            case 9:
                this.topMargin = Ui.dp(x, 18.0f);
                return;
            case 24:
                this.topMargin = Ui.dp(x, 4.0f);
                return;
            case 27:
                this.topMargin = Ui.dp(x, 10.0f);
                return;
            default:
                // Any index not listed above gets a top margin of 22.
                this.topMargin = Ui.dp(x, 22.0f);
                return;
        }
    }

    public PagesLayoutParams(int w, int h, float weight) {
        super(w, h, weight);
    }

    public PagesLayoutParams(int w, int h, MainActivity x, int index) {
        super(w, h);
        switch (index) {
            case 19:
                this.topMargin = Ui.dp(x, 10.0f);
                return;
            case 20:
                this.topMargin = Ui.dp(x, 22.0f);
                return;
            case 25:
                this.topMargin = Ui.dp(x, 14.0f);
                return;
            default:
                // Indexes other than 19, 20 and 25 get a left margin instead of a top margin.
                this.leftMargin = Ui.dp(x, 7.0f);
                return;
        }
    }

    public PagesLayoutParams(int w, int h) {
        super(w, h);
    }

    public PagesLayoutParams(int w, int index, MainActivity x) {
        // For 21, 22, 23 and 26 the width becomes -1 (match parent) and w becomes the height, so w
        // of 120 with index 22 gives a full-width view 120 high; for other indexes w is the width
        // and the height wraps.
        super((index == 21 || index == 22 || index == 23 || index == 26) ? -1 : w, (index == 21 || index == 22 || index == 23 || index == 26) ? w : -2);
        switch (index) {
            case 2:
                this.topMargin = Ui.dp(x, 22.0f);
                return;
            case 3:
                this.topMargin = Ui.dp(x, 22.0f);
                return;
            case 21:
                this.topMargin = Ui.dp(x, 10.0f);
                return;
            case 22:
                this.topMargin = Ui.dp(x, 12.0f);
                return;
            case 23:
                this.topMargin = Ui.dp(x, 12.0f);
                return;
            case 26:
                this.topMargin = Ui.dp(x, 14.0f);
                return;
            default:
                this.topMargin = Ui.dp(x, 22.0f);
                return;
        }
    }
}
