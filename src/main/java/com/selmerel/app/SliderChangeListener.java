/*
 * Passes slider changes to a PagesRefresher and gives tap feedback only for user drags. The
 * refresher also runs for changes made in code, so the preview always follows the value.
 */
package com.selmerel.app;

import com.google.android.material.slider.Slider;

public final class SliderChangeListener implements Slider.OnChangeListener {
    public final PagesRefresher runnable;

    public SliderChangeListener(PagesRefresher runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        if (fromUser) {
            Ui.tap(slider);
        }
        runnable.run();
    }
}
