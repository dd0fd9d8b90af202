/*
 * Static one-line wrappers around WindowInsetsController appearance calls and
 * Window.setDecorFitsSystemWindows, so callers reach these platform methods from one place.
 */
package com.selmerel.app;

import android.view.Window;
import android.view.WindowInsetsController;

public abstract class EdgeApi {
    public static void clearSystemBarsAppearance(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    /**
     * Only the bits in mask 16 change: they are set to 0, and other appearance flags are left as
     * they are.
     */
    public static void clearLightNavBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0, 16);
    }

    /**
     * With decor fitting off, the window draws under the system bars, so views must apply insets
     * themselves, as EdgeInsetsListener does.
     */
    public static void disableFitSystemWindows(Window window) {
        window.setDecorFitsSystemWindows(false);
    }
}
