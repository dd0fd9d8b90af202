/*
 * Window-insets listener that pads a view so its content clears system bars and display cutouts.
 * It adds the fixed side padding f$0 plus extra top and bottom amounts from Ui.dp. Newer platforms
 * supply the combined insets directly, and older ones fall back to the system-window insets. The
 * insets are returned unchanged.
 */
package com.selmerel.app;

import android.graphics.Insets;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

public final /* synthetic */ class SciCalcInsetsListener implements View.OnApplyWindowInsetsListener {
    public final /* synthetic */ int f$0;
    public final /* synthetic */ MainActivity f$1;

    public /* synthetic */ SciCalcInsetsListener(int padding, MainActivity mainActivity) {
        this.f$0 = padding;
        this.f$1 = mainActivity;
    }

    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        int left;
        int right;
        int bottom;
        int top;
        int sdk = Build.VERSION.SDK_INT;
        // On API 30 and later a single getInsets call covers both system bars and cutouts, so no
        // per-side max is needed.
        if (sdk >= 30) {
            Insets insets = windowInsets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
            left = insets.left;
            top = insets.top;
            right = insets.right;
            bottom = insets.bottom;
        } else {
            left = windowInsets.getSystemWindowInsetLeft();
            int systemWindowInsetTop = windowInsets.getSystemWindowInsetTop();
            right = windowInsets.getSystemWindowInsetRight();
            bottom = windowInsets.getSystemWindowInsetBottom();
            // Below API 30, a cutout reported on API 28 or 29 is merged per side with Math.max.
            // For example, a 24 px status bar under an 80 px cutout gives top 80, so the padding
            // clears whichever is larger.
            if (sdk >= 28 && windowInsets.getDisplayCutout() != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                left = Math.max(left, displayCutout.getSafeInsetLeft());
                systemWindowInsetTop = Math.max(systemWindowInsetTop, displayCutout.getSafeInsetTop());
                right = Math.max(right, displayCutout.getSafeInsetRight());
                bottom = Math.max(bottom, displayCutout.getSafeInsetBottom());
            }
            top = systemWindowInsetTop;
        }
        int padding = this.f$0;
        MainActivity mainActivity = this.f$1;
        // Left and right get f$0 plus their inset. Top adds Ui.dp(mainActivity, 6.0f) and bottom
        // adds Ui.dp(mainActivity, 10.0f). With f$0 = 16 and a left inset of 0, for example, the
        // left padding is 16.
        view.setPadding(left + padding, Ui.dp(mainActivity, 6.0f) + top, padding + right, Ui.dp(mainActivity, 10.0f) + bottom);
        // Returning the insets rather than consuming them leaves them available to other listeners
        // and child views.
        return windowInsets;
    }
}
