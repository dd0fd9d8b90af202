/*
 * LinearLayout.LayoutParams presets picked by a kind code, with margins given in dp and converted
 * through Ui.dp. The constructors differ in their base size. (kind, activity) starts from
 * wrap_content both ways, and (width, height, activity, kind) takes both sizes. (height, kind,
 * activity) fills the parent's width with the given height, and (width, height) sets size only.
 * Because three constructors take two or more ints, argument order decides which preset table
 * applies.
 */
package com.selmerel.app;

import android.widget.LinearLayout;

// LinearLayout.LayoutParams presets chosen by a kind code; weighted presets use width 0 and weight 1.
public final class TestLayoutParams extends LinearLayout.LayoutParams {
    public TestLayoutParams(final int n, final MainActivity mainActivity) {
        // -2 is WRAP_CONTENT for both width and height; the weighted kinds replace the width.
        super(-2, -2);
        switch (n) {
            case 3:
                // The view takes the row's leftover width. Kinds 3, 7, 20 and 23 and any unknown
                // code share this preset; TestsResult uses kind 23 for the text column beside the
                // badge.
                this.width = 0;
                this.weight = 1.0f;
                this.leftMargin = Ui.dp(mainActivity, 12.0f);
                return;
            case 4:
                this.topMargin = Ui.dp(mainActivity, 8.0f);
                return;
            case 5:
                this.leftMargin = Ui.dp(mainActivity, 8.0f);
                return;
            case 6:
                this.topMargin = Ui.dp(mainActivity, 10.0f);
                return;
            case 7:
                this.width = 0;
                this.weight = 1.0f;
                this.leftMargin = Ui.dp(mainActivity, 12.0f);
                return;
            case 10:
                this.leftMargin = Ui.dp(mainActivity, 6.0f);
                return;
            case 13:
                this.topMargin = Ui.dp(mainActivity, 10.0f);
                return;
            case 19:
                this.topMargin = Ui.dp(mainActivity, 12.0f);
                return;
            case 20:
                this.width = 0;
                this.weight = 1.0f;
                this.leftMargin = Ui.dp(mainActivity, 12.0f);
                return;
            case 21:
                this.leftMargin = Ui.dp(mainActivity, 8.0f);
                return;
            case 23:
                this.width = 0;
                this.weight = 1.0f;
                this.leftMargin = Ui.dp(mainActivity, 12.0f);
                return;
            // Unknown codes fall back to the weighted preset, not to plain wrap_content.
            default:
                this.width = 0;
                this.weight = 1.0f;
                this.leftMargin = Ui.dp(mainActivity, 12.0f);
                return;
        }
    }

    public TestLayoutParams(final int width, final int height, final MainActivity mainActivity, final int n) {
        // Sizes are used as given, so callers pass pixels or the LayoutParams constants.
        super(width, height);
        switch (n) {
            case 9:
                this.leftMargin = Ui.dp(mainActivity, 8.0f);
                return;
            case 15:
                this.topMargin = Ui.dp(mainActivity, 5.0f);
                this.rightMargin = Ui.dp(mainActivity, 10.0f);
                return;
            case 16:
                this.rightMargin = Ui.dp(mainActivity, 10.0f);
                return;
            case 17:
                this.rightMargin = Ui.dp(mainActivity, 10.0f);
                return;
            case 28:
                this.leftMargin = Ui.dp(mainActivity, 7.0f);
                return;
            default:
                // Unknown codes get an 8 dp right margin.
                this.rightMargin = Ui.dp(mainActivity, 8.0f);
                return;
        }
    }

    public TestLayoutParams(final int height, final int n, final MainActivity mainActivity) {
        // -1 is MATCH_PARENT, so the width fills the parent unless kind 22 overrides it.
        super(-1, height);
        switch (n) {
            case 11:
                this.topMargin = Ui.dp(mainActivity, 12.0f);
                return;
            case 12:
                this.topMargin = Ui.dp(mainActivity, 6.0f);
                return;
            case 14:
                this.topMargin = Ui.dp(mainActivity, 10.0f);
                return;
            case 18:
                this.topMargin = Ui.dp(mainActivity, 10.0f);
                return;
            case 22:
                // Kind 22 replaces the full width with a weighted share and a 10 dp left margin.
                this.width = 0;
                this.weight = 1.0f;
                this.leftMargin = Ui.dp(mainActivity, 10.0f);
                return;
            case 24:
                // TestsResult's 48 dp start button uses kind 24 for its 14 dp top gap.
                this.topMargin = Ui.dp(mainActivity, 14.0f);
                return;
            case 25:
                this.topMargin = Ui.dp(mainActivity, 12.0f);
                return;
            case 29:
                this.topMargin = Ui.dp(mainActivity, 4.0f);
                return;
            default:
                // Unknown codes get a 10 dp top margin.
                this.topMargin = Ui.dp(mainActivity, 10.0f);
                return;
        }
    }

    public TestLayoutParams(final int width, final int height) {
        // No margins or weight; only the two sizes.
        super(width, height);
    }
}
