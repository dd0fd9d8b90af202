/*
 * Picker callback that saves a chosen index in preferences and applies it. Id 0 saves "theme" and
 * sets the app-wide night mode. Id 1 saves "lang" as "ne" for index 1 and "en" for any other
 * index. Any other id saves "accent". The last two cases then rebuild every tab.
 */
package com.selmerel.app;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

public final class PagesSettingPick implements Pages.Pick {
    public final int classId;
    public final Prefs f$0;
    public final MainActivity f$1;

    public PagesSettingPick(Prefs prefs, MainActivity mainActivity, int i) {
        this.classId = i;
        this.f$0 = prefs;
        this.f$1 = mainActivity;
    }

    @Override
    public final void pick(int i) {
        switch (this.classId) {
            case 0:
                ((SharedPreferences) this.f$0.sp).edit().putInt("theme", i).apply();
                // The theme is read back from the activity's prefs rather than taken from i; 1
                // maps to night mode off, 2 to night mode on, and anything else, such as 0, to
                // following the system setting.
                int i2 = ((SharedPreferences) this.f$1.prefs.sp).getInt("theme", 0);
                AppCompatDelegate.setDefaultNightMode(i2 == 1 ? 1 : i2 == 2 ? 2 : -1);
                return;
            case 1:
                ((SharedPreferences) this.f$0.sp).edit().putString("lang", i == 1 ? "ne" : "en").apply();
                this.f$1.refreshAllTabs();
                return;
            default:
                ((SharedPreferences) this.f$0.sp).edit().putInt("accent", i).apply();
                this.f$1.refreshAllTabs();
                return;
        }
    }
}
