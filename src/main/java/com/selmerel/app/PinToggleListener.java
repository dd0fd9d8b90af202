/*
 * Reacts to two settings switches. Kind 0 stores the show_quote flag and redraws the other views.
 * Any other kind adds or removes the PIN through a PinScreen, and it acts only when the switch
 * disagrees with whether a PIN is stored, so a switch that already matches does nothing.
 */
package com.selmerel.app;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

public final class PinToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Prefs prefs;
    public final MainActivity activity;
    public final Screen screen;

    public PinToggleListener(Prefs prefs, MainActivity activity, Screen screen, int kind) {
        this.kind = kind;
        this.prefs = prefs;
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean on) {
        switch (kind) {
            case 0 -> {
                ((SharedPreferences) prefs.sp).edit().putBoolean("show_quote", on).apply();
                activity.refreshOthers(screen);
            }
            default -> {
                Prefs prefs = this.prefs;
                MainActivity activity = this.activity;
                Screen screen = this.screen;
                // Turning the switch on with no PIN opens a PinScreen in mode 2, and its callback
                // only redraws the other views.
                if (on && !prefs.hasPin()) {
                    PinScreen add = new PinScreen(activity, activity.lockBox, 2,
                            ok -> screen.a.refreshOthers(screen));
                    add.show();
                }
                else if (!on && prefs.hasPin()) {
                    // Turning the switch off asks for the PIN through mode 3. The stored PIN is
                    // cleared only inside the callback passed to that screen, not when the switch
                    // flips.
                    PinScreen remove = new PinScreen(activity, activity.lockBox, 3,
                            ok -> {
                                // Cancel reports false and keeps the PIN.
                                if (ok) prefs.setPin(null);
                                screen.a.refreshOthers(screen);
                            });
                    remove.show();
                }
            }
        }
    }
}
