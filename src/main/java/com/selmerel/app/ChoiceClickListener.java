/*
 * Routes a tap on a choice chip or button to one action chosen by kind, with value as the chosen
 * index, id or day. Most kinds store value in a shared static selection field on Ui, Extras or
 * Pages, then call screen.refresh so the page redraws from that state. Kinds 1 and 2 push a result
 * page instead. The two-argument constructor always builds kind 1.
 */
package com.selmerel.app;

import android.view.View;

public final class ChoiceClickListener implements View.OnClickListener {
    public final Screen screen;
    public final int value;
    public final int kind;

    public ChoiceClickListener(int i, int i2, Screen screen) {
        this.kind = i2;
        this.screen = screen;
        this.value = i;
    }

    public ChoiceClickListener(int i, Screen screen) {
        this.kind = 1;
        this.screen = screen;
        this.value = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kinds 5 and 6 refresh only when the selection really changes, so tapping the chip that
        // is already selected does not redraw.
        switch (this.kind) {
            case 0:
                Ui.tap(view);
                Ui.preset = this.value;
                this.screen.refresh();
                return;
            case 1:
                this.screen.push("p:result:" + this.value);
                return;
            case 2:
                int i = this.value;
                Screen screen = this.screen;
                // A positive value pushes "p:result:" plus the value, so 42 gives "p:result:42".
                // Zero or a negative value goes back instead.
                if (i > 0) {
                    screen.push("p:result:" + i);
                    return;
                } else {
                    screen.a.goBack();
                    return;
                }
            case 3:
                Ui.tap(view);
                Extras.routineDay = this.value;
                this.screen.refresh();
                return;
            case 4:
                Ui.tap(view);
                Pages.plannerDay = this.value;
                this.screen.refresh();
                return;
            case 5:
                Ui.tap(view);
                int i2 = Pages.progressChild;
                int i3 = this.value;
                if (i2 != i3) {
                    Pages.progressChild = i3;
                    // The cached progress is dropped together with the child change, so cached
                    // data is never kept across a switch of child.
                    Pages.progressCache = null;
                    this.screen.refresh();
                    return;
                }
                return;
            case 6:
                Ui.tap(view);
                int i4 = Ui.child;
                int i5 = this.value;
                if (i4 != i5) {
                    Ui.child = i5;
                    this.screen.refresh();
                    return;
                }
                return;
            // Any unlisted kind, such as the 7 that the class group chips use, selects Ui.group.
            default:
                Ui.tap(view);
                Ui.group = this.value;
                this.screen.refresh();
                return;
        }
    }
}
