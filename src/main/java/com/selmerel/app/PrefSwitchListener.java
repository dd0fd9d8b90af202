/*
 * Writes one boolean preference per switch and picks the key by kind. Nothing else is updated, so
 * the new value takes effect wherever that preference is read next. apply() queues the disk write
 * without blocking the UI thread.
 */
package com.selmerel.app;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

public final class PrefSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Prefs prefs;

    public PrefSwitchListener(Prefs prefs, int kind) {
        this.kind = kind;
        this.prefs = prefs;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 0 -> ((SharedPreferences) prefs.sp).edit().putBoolean("reduce_motion", isChecked).apply();
            case 1 -> ((SharedPreferences) prefs.sp).edit().putBoolean("haptics", isChecked).apply();
            case 2 -> ((SharedPreferences) prefs.sp).edit().putBoolean("auto_update", isChecked).apply();
            case 3 -> ((SharedPreferences) prefs.sp).edit().putBoolean("wipe_fails", isChecked).apply();
            case 4 -> ((SharedPreferences) prefs.sp).edit().putBoolean("auto_signout", isChecked).apply();
            // Every kind outside 0 to 4, including negative kinds, writes the auto_break key.
            default -> ((SharedPreferences) prefs.sp).edit().putBoolean("auto_break", isChecked).apply();
        }
    }
}
