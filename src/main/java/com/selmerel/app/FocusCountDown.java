/*
 * Counts a focus session down in 250 ms steps, keeping the shared Pages.focusLeftMs current and
 * updating the time text and progress ring while they are on screen. When time runs out it clears
 * the shared timer state, bumps today's and the all-time session counters, adds the minutes to the
 * per-day study log and shows a done dialog. With auto break on for premium users it also replaces
 * any running break with a new BreakCountDown, then refreshes the other screens and the focus
 * page.
 */
package com.selmerel.app;

import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.HapticFeedbackConstants;
import android.widget.LinearLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import org.json.JSONObject;

/** Timer for the current focus session; the time text and ring tick down while it runs. */
public final class FocusCountDown extends CountDownTimer {
    public final MarkText time;
    public final CircularProgressIndicator ring;
    public final long total;
    public final MainActivity mainActivity;
    public final int minutes;
    public final LinearLayout card;
    public final Screen pageScreen;

    /**
     * totalMillis sets how long this timer runs, while total only scales the ring, so the two may
     * differ.
     */
    public FocusCountDown(long totalMillis, MarkText time, CircularProgressIndicator ring, long total, MainActivity mainActivity, int minutes, LinearLayout card, Screen pageScreen) { super(totalMillis, 250);
        this.time = time; this.ring = ring; this.total = total; this.mainActivity = mainActivity; this.minutes = minutes; this.card = card; this.pageScreen = pageScreen; }

    @Override public void onTick(long ms) {
        // Stored before the attach check so the remaining time stays known even when the focus
        // page is closed.
        Pages.focusLeftMs = ms;
        if (!time.isAttachedToWindow()) return;
        time.setText(Pages.fmt(ms));
        // Progress is per-mille of total: 30000 ms left of 60000 gives 1000*30000/60000 = 500.
        ring.setProgressCompat((int) (1000L * ms / total), true);
    }

    @Override public void onFinish() {
        // Record the finished session in the daily counters and the study log.
        int secs = minutes;
        // Clearing the shared timer re-enables the focus-time dialog, which does nothing while one
        // is set.
        Pages.focusTimer = null;
        Pages.focusLeftMs = -1;
        Prefs p = new Prefs(mainActivity);
        String today = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date());
        ((SharedPreferences) p.sp).edit().putString("focus_day", today).putInt("focus_count", p.focusDoneToday() + 1).putInt("focus_total", ((SharedPreferences) p.sp).getInt("focus_total", 0) + 1).apply();
        JSONObject all = p.studyLog();
        String day = Prefs.day(System.currentTimeMillis());
        try { all.put(day, all.optInt(day, 0) + secs); } catch (Exception e) {}
        ((SharedPreferences) p.sp).edit().putString("study_log", all.toString()).apply();
        if (((SharedPreferences) p.sp).getBoolean("haptics", true)) card.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        boolean autoBreak = p.premium() && ((SharedPreferences) p.sp).getBoolean("auto_break", false);
        if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
            new MaterialAlertDialogBuilder(mainActivity)
                    .setTitle(Ui.t(mainActivity, "Well done!", "शाबास!"))
                    .setMessage(autoBreak ? Ui.t(mainActivity, secs + " focused minutes added. Your 5-minute break has started.", secs + " मिनेट थपियो। ५ मिनेटको आराम सुरु भयो।")
                            : Ui.t(mainActivity, secs + " focused minutes added. Take a 5-minute break.", secs + " मिनेट थपियो। ५ मिनेट आराम गर्नुहोस्।"))
                    .setPositiveButton("OK", null).show();
        }
        if (autoBreak) {
            if (Pages.breakTimer != null) Pages.breakTimer.cancel();
            Pages.breakTimer = new BreakCountDown(mainActivity, pageScreen).start();
        }
        pageScreen.a.refreshOthers(pageScreen);
        if ("focus".equals(pageScreen.page)) pageScreen.refresh();
    }
}
