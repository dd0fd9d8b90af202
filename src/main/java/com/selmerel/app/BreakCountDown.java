/*
 * Runs a fixed five-minute break with one-second ticks that do nothing, so only the end matters.
 * On finish it clears Pages.breakTimer and buzzes if haptics are on. If the page is still shown,
 * it then offers to start another focus round.
 */
package com.selmerel.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.HapticFeedbackConstants;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/** Optional Pro 5-minute break after a focus session, with a return alert/buzz. */
public final class BreakCountDown extends CountDownTimer {
    public final MainActivity mainActivity;
    public final Screen pageScreen;

    public BreakCountDown(MainActivity mainActivity, Screen pageScreen) { super(5 * 60 * 1000L, 1000);
        this.mainActivity = mainActivity; this.pageScreen = pageScreen; }

    @Override public void onTick(long ms) {}

    @Override public void onFinish() { Pages.breakTimer = null;
        SharedPreferences prefs = mainActivity.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE);
        if (prefs.getBoolean("haptics", true) && pageScreen.box.isAttachedToWindow()) pageScreen.box.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        // If the page box is no longer attached the alert is skipped, though the shared timer was
        // already cleared above.
        if (!pageScreen.box.isAttachedToWindow()) return;
        new MaterialAlertDialogBuilder(mainActivity)
                .setTitle(Ui.t(mainActivity, "Break over", "आराम सकियो"))
                .setMessage(Ui.t(mainActivity, "Ready for the next focus round?", "अर्को फोकस सत्रका लागि तयार?"))
                .setPositiveButton(Ui.t(mainActivity, "Start", "सुरु"), (d, w) -> pageScreen.push("focus"))
                .setNegativeButton(Ui.t(mainActivity, "Not now", "अहिले होइन"), null).show();
    }
}
