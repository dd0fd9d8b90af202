/*
 * Drives one upcoming-test card. Each run works out the seconds left as toOpen minus the seconds
 * elapsed on elapsedRealtime since startTime, then picks one of three states. Submitted tests show
 * their practice status and recheck every 30 s until practiceAt passes. Open, in-progress or
 * overdue tests show the start or continue button and stop ticking. Tests still waiting show a
 * countdown and repost every 30 s or every second. The loop ends whenever a run does not repost,
 * or when the card has left the window.
 */
package com.selmerel.app;

import android.view.View;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONObject;

// Updates a test card's status line and action button; reposts itself while waiting.
public final class TestCountdown implements Runnable {
    public boolean refreshed;
    /**
     * Counts runs; the first three go ahead even if the card is not attached.
     */
    public int runs;
    public final LinearLayout card;
    /**
     * Seconds until opening, as measured at startTime.
     */
    public final long toOpen;
    public final long startTime;
    public final String status;
    public final long practiceAt;
    public final MarkText whenView;
    public final MainActivity host;
    public final JSONObject item;
    /**
     * When true, no action button is ever shown; TestsResult passes its daily flag here.
     */
    public final boolean parent;
    public final MarkText goView;
    public final Screen screen;
    public final String testId;
    public final Handler handler;
    public final NetJobs start;
    public final String label;

    public TestCountdown(final LinearLayout card, final long toOpen, final long startTime, final String status, final long practiceAt, final MarkText whenView, final MainActivity host, final JSONObject item, final boolean parent, final MarkText goView, final Screen screen, final String testId, final Handler handler, final NetJobs start, final String label) {
        this.card = card;
        this.toOpen = toOpen;
        this.startTime = startTime;
        this.status = status;
        this.practiceAt = practiceAt;
        this.whenView = whenView;
        this.host = host;
        this.item = item;
        this.parent = parent;
        this.goView = goView;
        this.screen = screen;
        this.testId = testId;
        this.handler = handler;
        this.start = start;
        this.label = label;
    }

    @Override
    public final void run() {
        // From the fourth run on, a detached card ends the loop by returning without reposting.
        if (this.runs++ > 2 && !this.card.isAttachedToWindow()) {
            return;
        }
        final long n = (SystemClock.elapsedRealtime() - this.startTime) / 1000L;
        // This can go negative once the opening time has passed; the checks below treat 0 or less
        // as open.
        final long n2 = this.toOpen - n;
        if ("submitted".equals(this.status)) {
            final long practiceAt = this.practiceAt;
            // Practice counts as open only when practiceAt is known (above 0) and the wall clock
            // has reached it.
            final boolean b = practiceAt > 0L && System.currentTimeMillis() >= practiceAt;
            final TextView textView = this.whenView;
            final MainActivity host = this.host;
            StringBuilder sb;
            if (b) {
                sb = new StringBuilder().append(Ui.t(host, "Submitted. Practice is open.", "\u092c\u0941\u091d\u093e\u0907\u0938\u0915\u093f\u092f\u094b\u0964 \u0905\u092d\u094d\u092f\u093e\u0938 \u0916\u0941\u0932\u093e \u091b\u0964"));
            } else {
                sb = new StringBuilder().append(Ui.t(host, "Submitted", "\u092c\u0941\u091d\u093e\u0907\u0938\u0915\u093f\u092f\u094b")).append((practiceAt > 0L) ? Ui.t(host, " \u00b7 practice from ", " \u00b7 \u0905\u092d\u094d\u092f\u093e\u0938: ") + Ui.when(this.item.optString("practice_from")) : "");
            }
            textView.setText(sb.toString());
            if (b && !this.parent) {
                ((TextView) (this.goView)).setText(Ui.t(this.host, "Practice again", "\u092b\u0947\u0930\u093f \u0905\u092d\u094d\u092f\u093e\u0938"));
                ((TextView) (this.goView)).setVisibility(View.VISIBLE);
                final MarkText goView = this.goView;
                final Screen screen = this.screen;
                final String testId = this.testId;
                goView.setOnClickListener(new NavClickListener(screen, testId, 17));
            }
            // Reposts only while practice has a future start. Once practice is open, or when there
            // is no practice time, ticking stops.
            if (!b && practiceAt > 0L) {
                this.handler.postDelayed((Runnable) this, 30000L);
            }
            return;
        }
        // A test still marked upcoming whose countdown has reached 0 is shown as open from this
        // point.
        if ("in_progress".equals(this.status) || "open".equals(this.status) || n2 <= 0L) {
            if (n2 <= 0L && "upcoming".equals(this.status) && !this.refreshed) {
                this.refreshed = true;
            }
            String en;
            String ne;
            if ("in_progress".equals(this.status)) {
                en = "In progress. Continue now.";
                ne = "\u091a\u0932\u093f\u0930\u0939\u0947\u0915\u094b \u091b\u0964 \u091c\u093e\u0930\u0940 \u0930\u093e\u0916\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964";
            } else {
                en = "Open now";
                ne = "\u0905\u0939\u093f\u0932\u0947 \u0916\u0941\u0932\u093e \u091b";
            }
            ((TextView) (this.whenView)).setText(Ui.t(this.host, en, ne));
            if (!this.parent) {
                String buttonEn;
                String buttonNe;
                if ("in_progress".equals(this.status)) {
                    buttonEn = "Continue test";
                    buttonNe = "\u091f\u0947\u0938\u094d\u091f \u091c\u093e\u0930\u0940 \u0930\u093e\u0916\u094d\u0928\u0941\u0939\u094b\u0938\u094d";
                } else {
                    buttonEn = "Start test";
                    buttonNe = "\u091f\u0947\u0938\u094d\u091f \u0938\u0941\u0930\u0941 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d";
                }
                this.goView.setText(Ui.t(this.host, buttonEn, buttonNe));
                ((TextView) (this.goView)).setVisibility(View.VISIBLE);
                // Start and Continue both call the same NetJobs through SharedClickActions kind 6.
                // No repost follows, so this state is drawn once.
                this.goView.setOnClickListener(new SharedClickActions(6, this.start));
            }
        }
        else {
            final StringBuilder append = new StringBuilder().append(this.label).append("  \u00b7  ").append(Ui.t(this.host, "opens in ", "\u0916\u0941\u0932\u094d\u0928 \u092c\u093e\u0901\u0915\u0940 "));
            String str;
            // Over a day, this shows days, hours and minutes: 93784 s gives 1d 2h 3m. Over an hour
            // it adds seconds: 3725 s gives 1h 02m 05s. Under an hour it shows m:ss: 125 s gives
            // 2:05.
            if (n2 / 86400L > 0L) {
                str = n2 / 86400L + "d " + n2 % 86400L / 3600L + "h " + n2 % 3600L / 60L + "m";
            } else if (n2 / 3600L > 0L) {
                str = String.format(Locale.US, "%dh %02dm %02ds", n2 / 3600L, n2 % 3600L / 60L, n2 % 60L);
            } else {
                str = String.format(Locale.US, "%d:%02d", n2 / 60L, n2 % 60L);
            }
            whenView.setText(append.append(str).toString());
            // Ticks every 30 s while more than two hours remain, then every second.
            handler.postDelayed(this, (n2 > 7200L) ? 30000L : 1000L);
        }
    }
}
