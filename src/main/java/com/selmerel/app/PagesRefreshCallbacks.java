/*
 * One callback object serving three interfaces, each ending in a refresh. As a picker it writes
 * the choice into a static Formulas field chosen by id and refreshes the captured screen. As a
 * change listener it rebuilds all tabs. As a done callback it refreshes the screen whatever result
 * it receives.
 */
package com.selmerel.app;

public final class PagesRefreshCallbacks implements Pages.Pick, PinScreen.Done, MainActivity.Changed {
    public final int classId;
    public final Screen f$0;

    public PagesRefreshCallbacks(int i, Screen screen) {
        this.classId = i;
        this.f$0 = screen;
    }

    @Override
    public void pick(int i) {
        switch (this.classId) {
            case 1:
                // Picking a new band resets subject to 0, so a subject index picked for the old
                // band is not kept.
                Formulas.band = i;
                Formulas.subject = 0;
                this.f$0.refresh();
                return;
            case 2:
                Formulas.subject = i;
                this.f$0.refresh();
                return;
            default:
                Formulas.sSubject = i;
                this.f$0.refresh();
                return;
        }
    }

    @Override
    public void changed(boolean z) {
        this.f$0.a.refreshAllTabs();
    }

    @Override
    public void done(boolean z) {
        switch (this.classId) {
            case 0:
                this.f$0.refresh();
                return;
            default:
                this.f$0.refresh();
                return;
        }
    }
}
