/*
 * Static helpers that each make one platform call: creating a PrecomputedText.Params.Builder from
 * a TextPaint, calling build on one, and setting layoutInDisplayCutoutMode on window layout params
 * to the given mode.
 */
package com.selmerel.app;

import android.text.PrecomputedText;
import android.text.TextPaint;
import android.view.WindowManager;

public abstract /* synthetic */ class SciCalcApiHelper {
    public static PrecomputedText.Params.Builder m(TextPaint textPaint) {
        return new PrecomputedText.Params.Builder(textPaint);
    }

    public static void m(PrecomputedText.Params.Builder builder) {
        builder.build();
    }

    public static void m(WindowManager.LayoutParams layoutParams, int mode) {
        layoutParams.layoutInDisplayCutoutMode = mode;
    }
}
