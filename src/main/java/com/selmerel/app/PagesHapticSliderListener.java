/*
 * Slider listener that runs the captured action on every value change. Only when z is true does it
 * also perform haptic feedback, and then only if the "haptics" preference is on; a missing
 * preference counts as on.
 */
package com.selmerel.app;

import android.content.SharedPreferences;

import com.google.android.material.slider.Slider;
import com.google.android.material.slider.Slider;

public final class PagesHapticSliderListener implements Slider.OnChangeListener {
    public final NetJobs f$0;
    public final Prefs f$1;

    public PagesHapticSliderListener(NetJobs netJobs, Prefs prefs) {
        this.f$0 = netJobs;
        this.f$1 = prefs;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean z) {
        this.f$0.run();
        if (z && ((SharedPreferences) this.f$1.sp).getBoolean("haptics", true)) {
            slider.performHapticFeedback(4);
        }
    }
}
