/*
 * Reacts to the reminder switch. Switching on is passed to a notification-permission request whose
 * DashboardCallbacks receives the switch, activity, prefs and screen. Switching off is
 * handled here by storing the off state, rescheduling and redrawing.
 */
package com.selmerel.app;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

public final class ReminderToggle implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity requester;
    public final MainActivity activity;
    public final Prefs prefs;
    public final Screen screen;

    public ReminderToggle(MainActivity host, MainActivity mainActivity, Prefs prefs, Screen screen) {
        this.requester = host;
        this.activity = mainActivity;
        this.prefs = prefs;
        this.screen = screen;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        MainActivity host = this.activity;
        Prefs prefs = this.prefs;
        Screen redraw = this.screen;
        if (z) {
            // turning the reminder on first asks for the notification permission
            DashboardCallbacks callback = new DashboardCallbacks(compoundButton, host, prefs, redraw);
            // The request goes through requester, while the callback is built with the activity
            // field; the two may be different objects.
            this.requester.askNotifications(callback);
            return;
        }
        // The stored time is read with defaults 18 and 0 and written back, so turning off also
        // saves those defaults if no time was stored yet.
        int h = ((SharedPreferences) prefs.sp).getInt("reminder_h", 18);
        int m = ((SharedPreferences) prefs.sp).getInt("reminder_m", 0);
        ((SharedPreferences) prefs.sp).edit().putBoolean("reminder_on", false).putInt("reminder_h", h).putInt("reminder_m", m).apply();
        // schedule runs after reminder_on has been set to false, followed by a redraw of the
        // screen.
        ReminderReceiver.schedule(host);
        redraw.refresh();
    }
}
