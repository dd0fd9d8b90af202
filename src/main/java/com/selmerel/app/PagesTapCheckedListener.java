/*
 * Checked-change listener. Id 0 calls Ui.tap on the button and then passes the event on to the
 * wrapped listener. Other ids do nothing: passing the event on to a Chip's own listener is done
 * inside the Material Chip itself.
 */
package com.selmerel.app;

import android.widget.CompoundButton;

public final class PagesTapCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int classId;
    public final Object f$0;

    public PagesTapCheckedListener(int i, Object obj) {
        this.classId = i;
        this.f$0 = obj;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.classId) {
            case 0:
                Ui.tap(compoundButton);
                ((CompoundButton.OnCheckedChangeListener) this.f$0).onCheckedChanged(compoundButton, z);
                return;
        }
    }
}
