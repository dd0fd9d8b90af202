/*
 * Click handler that calls Ui.tap on the view, then asks for notification permission. It passes a
 * ReminderPermissionCallback carrying the screen and teacher flag, which builds the
 * reminder dialog once the answer arrives.
 */
package com.selmerel.app;

import android.view.View;

public final /* synthetic */ class ReminderAddClickListener implements View.OnClickListener {
    public final /* synthetic */ Screen f$0;
    public final /* synthetic */ boolean f$1;

    public /* synthetic */ ReminderAddClickListener(Screen screen, boolean teacher) {
        this.f$0 = screen;
        this.f$1 = teacher;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Ui.tap(view);
        Screen screen = this.f$0;
        screen.a.askNotifications(new ReminderPermissionCallback(screen, this.f$1));
    }
}
