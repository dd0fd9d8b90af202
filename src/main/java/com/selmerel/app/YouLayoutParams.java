/*
 * LinearLayout params that are either a plain width and height, or a full-width row (width -1,
 * MATCH_PARENT) whose top margin comes from a variant number.
 */
package com.selmerel.app;

import android.widget.LinearLayout;

public final class YouLayoutParams extends LinearLayout.LayoutParams {
    public YouLayoutParams(int width, int height) {
        super(width, height);
    }

    // Full-width params whose top margin depends on the variant.
    public YouLayoutParams(int height, int variant, MainActivity mainActivity) {
        super(-1, height);
        // Variants 4 and 5 and every unlisted value get Ui.dp of 12; only variant 6 gets Ui.dp of
        // 10.
        switch (variant) {
            case 4:
                this.topMargin = Ui.dp(mainActivity, 12.0f);
                return;
            case 5:
                this.topMargin = Ui.dp(mainActivity, 12.0f);
                return;
            case 6:
                this.topMargin = Ui.dp(mainActivity, 10.0f);
                return;
            default:
                this.topMargin = Ui.dp(mainActivity, 12.0f);
                return;
        }
    }
}
