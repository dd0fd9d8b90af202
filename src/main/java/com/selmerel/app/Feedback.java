/*
 * Haptic touch of the focus timer's chips and buttons; follows the "haptics" setting (on by
 * default).
 */
package com.selmerel.app;

import android.content.Context;
import android.view.HapticFeedbackConstants;

public final class Feedback {
    public static void tap(MainActivity a) {
        if (a.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE).getBoolean("haptics", true) && a.getWindow() != null)
            a.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    }
}
