/*
 * Saves three switches to the shared preferences and applies each one at once: dark pages, data
 * saver and the privacy screen. Any kind other than 0 or 1 is treated as the privacy switch.
 */
package com.selmerel.app;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

public final class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Prefs prefs;
    public final MainActivity activity;

    public SettingToggleListener(Prefs prefs, MainActivity activity, int kind) {
        this.kind = kind;
        this.prefs = prefs;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean on) {
        switch (kind) {
            case 0 -> {
                ((SharedPreferences) prefs.sp).edit().putBoolean("dark_pages", on).apply();
                activity.applyDarkPages();
            }
            case 1 -> {
                ((SharedPreferences) prefs.sp).edit().putBoolean("data_saver", on).apply();
                MainActivity activity = this.activity;
                // Image loading in the web view is blocked or allowed from the stored data-saver
                // flag, and then every tab is refreshed.
                activity.web.getSettings().setBlockNetworkImage(activity.prefs.dataSaver());
                activity.refreshAllTabs();
            }
            default -> {
                ((SharedPreferences) prefs.sp).edit().putBoolean("privacy_screen", on).apply();
                activity.updateSecure();
            }
        }
    }
}
