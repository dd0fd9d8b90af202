/*
 * Click handler that calls Ui.tap on the view, then asks for notification permission. It passes a
 * Reminders$$ExternalSyntheticLambda4 carrying the screen and teacher flag, which builds the
 * reminder dialog once the answer arrives.
 */
package com.selmerel.app;

import android.view.View;

public final /* synthetic */ class Reminders$$ExternalSyntheticLambda2 implements View.OnClickListener {
    public final /* synthetic */ Screen f$0;
    public final /* synthetic */ boolean f$1;

    public /* synthetic */ Reminders$$ExternalSyntheticLambda2(Screen screen, boolean teacher) {
        this.f$0 = screen;
        this.f$1 = teacher;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Ui.tap(view);
        Screen screen = this.f$0;
        screen.a.askNotifications(new Reminders$$ExternalSyntheticLambda4(screen, this.f$1));
    }
}
