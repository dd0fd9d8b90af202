/*
 * Runs one of two delayed jobs, picked by classId, casting its four Object fields back to what the
 * matching constructor stored. Job 0 moves a MarkText view to the next corner of its frame through
 * a shared layout-params object and a one-element counter, then re-posts itself every nine
 * seconds. The other job closes a shown submenu at once and then opens the item's own submenu.
 */
package com.selmerel.app;

import android.widget.FrameLayout;


public final class DelayedAction implements Runnable {
    /**
     * Is 0 for the corner-cycling job and 1 for the submenu job; run() treats any value other than
     * 0 as the submenu job.
     */
    public final int classId;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * The slots are filled out of parameter order, with params landing in first, so run() must
     * cast each slot by this mapping.
     */
    public DelayedAction(MarkText markText, int[] showing, MainActivity mainActivity, FrameLayout.LayoutParams params) {
        this.classId = 0;
        this.second = markText;
        this.third = showing;
        this.fourth = mainActivity;
        this.first = params;
    }

    @Override
    public final void run() {
        int topOffset;
        switch (this.classId) {
            case 0:
                // Moves the view to the next corner and schedules the next move in nine seconds.
                MarkText markText = (MarkText) this.second;
                // A detached view ends the loop because nothing re-posts. While the counter is
                // still zero or below, the step runs anyway, so the first placement can happen
                // before attachment.
                if (markText.isAttachedToWindow() || ((int[]) this.third)[0] <= 0) {
                    int[] counter = (int[]) this.third;
                    int count = counter[0];
                    counter[0] = count + 1;
                    // The counter is advanced before use. A count of 5 gives corner 1 (top and
                    // end) and leaves 6 behind, while a count of 2 gives bottom and start.
                    int corner = count % 4;
                    MainActivity mainActivity = (MainActivity) this.fourth;
                    int dp = Ui.dp(mainActivity, 12.0f);
                    int endExtra = 0;
                    int vertical = 48;
                    if (corner >= 2) {
                        vertical = 80;
                    }
                    int horizontal = 8388611;
                    if (!(corner % 2 == 0)) {
                        horizontal = 8388613;
                    }
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.first;
                    // 48 and 80 are Gravity.TOP and Gravity.BOTTOM, and 8388611 and 8388613 are
                    // Gravity.START and Gravity.END, so the OR picks one of four corners.
                    layoutParams.gravity = horizontal | vertical;
                    if (corner < 2) {
                        topOffset = 0;
                    } else {
                        topOffset = Ui.dp(mainActivity, 40.0f);
                    }
                    int top = dp + topOffset;
                    if (corner == 1) {
                        endExtra = Ui.dp(mainActivity, 44.0f);
                    }
                    // For corner 1 the right margin becomes Ui.dp of 12 plus Ui.dp of 44; for
                    // corners 2 and 3 the top margin adds Ui.dp of 40.
                    layoutParams.setMargins(dp, top, endExtra + dp, dp);
                    markText.setLayoutParams(layoutParams);
                    // Posting this same instance keeps the shared counter advancing, one corner
                    // per nine-second tick.
                    markText.postDelayed(this, 9000);
                    return;
                }
                return;
        }
    }
}
