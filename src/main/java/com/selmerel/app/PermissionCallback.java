/*
 * App callback that the optimiser had filed under androidx's name
 * DifferentialMotionFlingController$$ExternalSyntheticLambda0. Kinds 11 (asked after sign-in) and
 * 17 (asked after the daily tip reminder is added) answer the notification-permission request: a
 * grant re-arms the study reminder and the saved reminders, as MainCallbacks does. Kinds 14
 * (after a paid unlock) and 15 (RefreshCallback, after a request succeeded) hear the account
 * refresh: when the account changed, every tab is redrawn.
 */
package com.selmerel.app;

public final class PermissionCallback implements MainActivity.Granted, MainActivity.Changed {
    public final int kind;
    public final MainActivity a;

    public PermissionCallback(int kind, MainActivity a) {
        this.kind = kind;
        this.a = a;
    }

    @Override public void granted(boolean ok) {
        if (ok) {
            ReminderReceiver.schedule(a);
            Ui.rearm(a);
        }
    }

    @Override public void changed(boolean changed) {
        if (changed) a.refreshAllTabs();
    }
}
