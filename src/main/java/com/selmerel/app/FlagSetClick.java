/*
 * Writes element 0 of the shared array, false for kind 0 and true for any other kind, then runs
 * the refresh so the shown time follows the new AM/PM state.
 */
package com.selmerel.app;

import android.view.View;

/** Sets the AM (kind 0) or PM flag and refreshes the time. */
public final class FlagSetClick implements View.OnClickListener {
    public final int kind;
    /**
     * A one-element array, so every holder of the same array sees the change.
     */
    public final boolean[] flags;
    public final PagesTimeRefresh onChange;

    public FlagSetClick(boolean[] flags, PagesTimeRefresh onChange, int kind) {
        this.kind = kind;
        this.flags = flags;
        this.onChange = onChange;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                Ui.tap(view);
                boolean pmOff = false;
                flags[0] = pmOff;
                onChange.run();
                return;
            default:
                Ui.tap(view);
                boolean pmOn = true;
                flags[0] = pmOn;
                onChange.run();
        }
    }
}
