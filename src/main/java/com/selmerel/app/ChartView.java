/*
 * Draws a donut, bar or line chart from a fixed array of values in one view and maps taps back to
 * the item under the finger. The kind given at construction selects both the drawing branch in
 * onDraw and the hit test in onTouchEvent, which share geometry so that a tap picks what is drawn
 * there. progress scales every slice, bar and point, and when motion is enabled it animates once
 * from 0 to 1. A tap stores its index in selected, redraws that item highlighted and reports it
 * through the Tap callback.
 */
package com.selmerel.app;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.thefeenclasses.app.R;

import java.util.Locale;

public final class ChartView extends View {
    // Chart kinds accepted by the constructor.
    public static final int DONUT = 1, BAR = 2, LINE = 3;

    /**
     * Receives the item index after selected has already been updated and the view invalidated.
     */
    public interface Tap { void tapped(int index); }

    public final int kind;
    public final float[] values;
    public final int[] colors;
    public final String[] labels;
    /**
     * A positive max is only a floor for the scale, raised to the largest value when a value
     * exceeds it; a max of exactly 100 also appends "%" to the selected line label.
     */
    public final float max; // 0 = auto-fit
    public String center;
    public String centerSub;
    /**
     * Multiplier from 0 to 1 applied to every drawn extent; it stays at 1 when there is no
     * animation.
     */
    public float progress = 1f;
    /**
     * -1 means no selection; only taps change it.
     */
    public int selected = -1;
    public Tap tap;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF r = new RectF();

    public ChartView(Context c, int kind, float[] values, int[] colors, String[] labels, float max) {
        super(c);
        this.kind = kind; this.values = values; this.colors = colors;
        this.labels = labels; this.max = max;
        text.setTypeface(Ui.font(c, 600));
        text.setTextAlign(Paint.Align.CENTER);
        if (Ui.motion(c)) {
            progress = 0f;
            ValueAnimator a = ValueAnimator.ofFloat(0f, 1f).setDuration(700);
            a.setInterpolator(new DecelerateInterpolator(2f));
            a.addUpdateListener(u -> { progress = (float) u.getAnimatedValue(); invalidate(); });
            // Started through post, so it runs from the view's message queue rather than inside
            // the constructor.
            post(() -> a.start());
        }
    }

    public final void setCenter(String top, String sub) { center = top; centerSub = sub; invalidate(); }

    /**
     * Whole values print without decimals and others with one decimal: 7.0 gives "7" and 12.34
     * gives "12.3".
     */
    public static String fmt(float v) {
        return v == Math.round(v) ? String.valueOf(Math.round(v)) : String.format(Locale.US, "%.1f", v);
    }

    @Override public final void onDraw(Canvas cv) {
        float w = getWidth(), h = getHeight();
        Context c = getContext();
        int track = ContextCompat.getColor(c, R.color.surface_raised);
        switch (kind) {
            case DONUT: {
                float size = Math.min(w, h);
                // The stroke is 15% of the smaller side, and the rectangle is inset by half the
                // stroke so the ring stays inside the centred square.
                float sw = size * 0.15f;
                r.set((w - size) / 2f + sw / 2f, (h - size) / 2f + sw / 2f,
                        (w + size) / 2f - sw / 2f, (h + size) / 2f - sw / 2f);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(sw);
                paint.setStrokeCap(Paint.Cap.BUTT);
                // Full background track behind the slices.
                paint.setColor(track);
                cv.drawArc(r, 0, 360, false, paint);
                float total = 0;
                // Negative values count as zero in both the total and the sweeps.
                for (float v : values) total += Math.max(0, v);
                if (total > 0) {
                    // Slices start at twelve o'clock and run clockwise, which the hit test in
                    // onTouchEvent mirrors.
                    float start = -90f;
                    for (int i = 0; i < values.length; i++) {
                        float sweep = 360f * Math.max(0, values[i]) / total * progress;
                        if (sweep <= 0) continue;
                        paint.setColor(colors[i % colors.length]);
                        paint.setStrokeWidth(i == selected ? sw * 1.18f : sw); // fat slice = selection
                        // Each slice starts 1° late and ends 2° short to leave gaps, with a 0.1°
                        // minimum. Values [1, 3] draw 88° from -89° and 268° from 1°.
                        cv.drawArc(r, start + 1f, Math.max(0.1f, sweep - 2f), false, paint);
                        start += sweep;
                    }
                }
                if (center != null) {
                    text.setColor(ContextCompat.getColor(c, R.color.on_surface));
                    text.setTypeface(Ui.font(c, 800));
                    text.setTextSize(size * 0.20f);
                    cv.drawText(center, w / 2f, h / 2f + size * 0.04f, text);
                    if (centerSub != null) {
                        text.setTypeface(Ui.font(c, 600));
                        text.setColor(ContextCompat.getColor(c, R.color.on_surface_muted));
                        text.setTextSize(size * 0.085f);
                        cv.drawText(centerSub, w / 2f, h / 2f + size * 0.16f, text);
                    }
                }
                break;
            }
            case LINE: {
                int n = values.length;
                if (n == 0) break;
                float pad = Ui.dp(c, 12);
                // The plot bottom leaves the 12dp padding plus an 18dp strip for labels, so it
                // equals h minus pad minus 18dp.
                float bot = pad + (h - pad * 2f - Ui.dp(c, 18));
                float left = pad, right = w - pad;
                float hi = max > 0 ? max : 1f;
                // The scale top starts at max, or 1 in auto-fit mode, and rises to the largest
                // value, so values [20, 50] with max 0 put 50 at the top.
                for (float v : values) hi = Math.max(hi, v);
                float span = bot - pad;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(Ui.dp(c, 1));
                paint.setColor(track);
                // Three grid lines sit at the top, the middle and the baseline.
                for (int i = 0; i <= 2; i++) {
                    float gy = pad + span * i / 2f;
                    cv.drawLine(left, gy, right, gy, paint);
                }
                Path line = new Path(), area = new Path();
                for (int i = 0; i < n; i++) {
                    // Points are spaced evenly between the paddings, and a single point is
                    // centred; the dot loop repeats this formula and onTouchEvent inverts it.
                    float x = n == 1 ? (left + right) / 2f : left + (right - left) * i / (n - 1);
                    float y = bot - span * (values[i] / hi) * progress;
                    // The area starts on the baseline under the first point, follows the line, and
                    // drops back to the baseline after the last point to close the fill.
                    if (i == 0) { line.moveTo(x, y); area.moveTo(x, bot); }
                    else line.lineTo(x, y);
                    area.lineTo(x, y);
                    if (i == n - 1) { area.lineTo(x, bot); area.close(); }
                }
                paint.setStyle(Paint.Style.FILL);
                // Keeps the RGB of the first colour and sets alpha to 0x26.
                paint.setColor((colors[0] & 0xffffff) | 0x26000000); // ~15%
                cv.drawPath(area, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(Ui.dp(c, 3));
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setColor(colors[0]);
                cv.drawPath(line, paint);
                text.setTextSize(Ui.dp(c, 10.5f));
                for (int i = 0; i < n; i++) {
                    float x = n == 1 ? (left + right) / 2f : left + (right - left) * i / (n - 1);
                    float y = bot - span * (values[i] / hi) * progress;
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(ContextCompat.getColor(c, R.color.surface));
                    // A surface-coloured disc is drawn first with a smaller coloured dot on top,
                    // forming a ring over the line; both grow when the point is selected.
                    cv.drawCircle(x, y, Ui.dp(c, i == selected ? 7 : 5), paint);
                    paint.setColor(colors[0]);
                    cv.drawCircle(x, y, Ui.dp(c, i == selected ? 5 : 3.2f), paint);
                    // With more than six points only even indices and the last point get labels,
                    // which keeps them from crowding.
                    if (labels != null && i < labels.length && (n <= 6 || i % 2 == 0 || i == n - 1)) {
                        text.setColor(ContextCompat.getColor(c, R.color.on_surface_muted));
                        text.setTypeface(Ui.font(c, 600));
                        cv.drawText(labels[i], x, h - Ui.dp(c, 4), text);
                    }
                    if (i == selected) {
                        text.setColor(ContextCompat.getColor(c, R.color.on_surface));
                        text.setTypeface(Ui.font(c, 700));
                        // The value label sits 10dp above its point but never closer than 11dp to
                        // the top edge.
                        cv.drawText(fmt(values[i]) + (max == 100f ? "%" : ""), x,
                                Math.max(Ui.dp(c, 11), y - Ui.dp(c, 10)), text);
                    }
                }
                break;
            }
            case BAR: {
                int n = values.length;
                if (n == 0) break;
                // 16dp at the top and 18dp at the bottom are reserved for the value and category
                // labels.
                float bot = h - Ui.dp(c, 18);
                float top = Ui.dp(c, 16);
                float sw = w / n;
                // Each bar is centred in an equal slot of width w / n, takes 56% of the slot and
                // is capped at 30dp; the corner radius is a third of the bar width.
                float barw = Math.min(sw * 0.56f, Ui.dp(c, 30));
                float hi = max > 0 ? max : 1f;
                for (float v : values) hi = Math.max(hi, v);
                text.setTextSize(Ui.dp(c, 10.5f));
                for (int i = 0; i < n; i++) {
                    float cx = sw * i + sw / 2f;
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(track);
                    // A full-height track is drawn behind every bar, whatever its value.
                    r.set(cx - barw / 2f, top, cx + barw / 2f, bot);
                    cv.drawRoundRect(r, barw / 3f, barw / 3f, paint);
                    float bh = (bot - top) * (values[i] / hi) * progress;
                    paint.setColor(colors[i % colors.length]);
                    // Once anything is selected, the other bars are dimmed to alpha 150; full
                    // alpha is restored right after the fill.
                    if (i == selected) paint.setAlpha(255); else if (selected >= 0) paint.setAlpha(150);
                    r.set(cx - barw / 2f, bot - bh, cx + barw / 2f, bot);
                    // Heights of zero or less skip the fill.
                    if (bh > 0) cv.drawRoundRect(r, barw / 3f, barw / 3f, paint);
                    paint.setAlpha(255);
                    text.setColor(ContextCompat.getColor(c, R.color.on_surface_muted));
                    text.setTypeface(Ui.font(c, 600));
                    if (labels != null && i < labels.length)
                        cv.drawText(labels[i], cx, h - Ui.dp(c, 4), text);
                    if (i == selected) {
                        text.setColor(ContextCompat.getColor(c, R.color.on_surface));
                        text.setTypeface(Ui.font(c, 700));
                        cv.drawText(fmt(values[i]), cx, Math.max(Ui.dp(c, 11), bot - bh - Ui.dp(c, 4)), text);
                    }
                }
            }
        }
    }

    @Override public final boolean onTouchEvent(MotionEvent e) {
        // Claiming ACTION_DOWN makes the matching ACTION_UP arrive here, and only the up event
        // selects.
        if (e.getAction() == MotionEvent.ACTION_DOWN) return true;
        // Other actions, and charts with no values, fall through to the default handling.
        if (e.getAction() != MotionEvent.ACTION_UP || values.length == 0) return super.onTouchEvent(e);
        int idx = -1;
        float x = e.getX(), y = e.getY(), w = getWidth(), h = getHeight();
        if (kind == DONUT) {
            // With screen y pointing down, atan2 gives 0° at three o'clock and grows clockwise.
            // Adding 90 and wrapping negative angles puts 0° at the top, matching slices drawn
            // from -90°, so a tap right of centre gives 90°. Distance from the centre is not
            // checked.
            double ang = Math.toDegrees(Math.atan2(y - h / 2f, x - w / 2f)) + 90;
            if (ang < 0) ang += 360;
            float total = 0, acc = 0;
            for (float v : values) total += Math.max(0, v);
            // Picks the first slice whose cumulative end reaches the angle; with values [1, 3] the
            // ends are 90 and 360, so 90° selects 0 and 120° selects 1. A total of zero leaves idx
            // at -1 and nothing is selected.
            if (total > 0) for (int i = 0; i < values.length; i++) {
                acc += 360f * Math.max(0, values[i]) / total;
                if (ang <= acc) { idx = i; break; }
            }
        } else if (kind == BAR) {
            // The slot index is clamped, so a tap on the right edge still maps to the last bar.
            idx = Math.min(values.length - 1, Math.max(0, (int) (x / (w / values.length))));
        } else {
            float pad = Ui.dp(getContext(), 12);
            int n = values.length;
            // Inverts the point spacing and rounds to the nearest point; with n = 5, a 12px pad
            // and w = 412, x = 212 gives 200 / 388 × 4 ≈ 2.06, so index 2. The clamp covers taps
            // in the padding.
            idx = n == 1 ? 0 : Math.round((x - pad) / (w - pad * 2f) * (n - 1));
            idx = Math.min(n - 1, Math.max(0, idx));
        }
        if (idx >= 0) {
            selected = idx; invalidate();
            // performClick fires any click listener and the accessibility click event before the
            // callback runs.
            performClick();
            Ui.tap(this);
            if (tap != null) tap.tapped(idx);
        }
        // Up events are consumed even when no slice matched.
        return true;
    }
}
