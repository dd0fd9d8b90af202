/*
 * Watches layout passes to detect the soft keyboard and hides the bottom navigation and its
 * divider while the keyboard is up or a test is running.
 */
package com.selmerel.app;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public final class MainKeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MainActivity f$0;
    public final View f$1;

    public MainKeyboardLayoutListener(MainActivity mainActivity, View view) {
        this.f$0 = mainActivity;
        this.f$1 = view;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        MainActivity mainActivity = this.f$0;
        Rect rect = new Rect();
        View view = this.f$1;
        view.getWindowVisibleDisplayFrame(rect);
        int height = view.getRootView().getHeight();
        // The keyboard counts as open when it hides more than a fifth of the root view.
        boolean keyboardUp = ((float) (height - rect.bottom)) > 0.2f * ((float) height);
        // Example: root height 2000 and visible bottom 1400 leave 600 hidden, more than 400, so
        // the keyboard counts as up. Views change only when this state flips.
        if (keyboardUp != mainActivity.keyboardUp) {
            mainActivity.keyboardUp = keyboardUp;
            boolean showNav = false;
            // The navigation returns only when the keyboard is down and neither a web test nor a
            // native test is active.
            if (!keyboardUp && !mainActivity.inTest && !mainActivity.nativeTest) {
                showNav = true;
            }
            // 0 is VISIBLE and 8 is GONE, so the hidden navigation takes up no space.
            int visibility = showNav ? 0 : 8;
            mainActivity.nav.setVisibility(visibility);
            mainActivity.navDivider.setVisibility(visibility);
        }
    }
}
