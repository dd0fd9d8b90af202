/*
 * Builds either a tinted callout box or a bullet list from markup and appends it to a parent
 * LinearLayout when run. Kind 0 gives the callout, whose bar and background colours are picked by
 * flag and the day/night state. Any other kind reads items with VirtualClass.LI, and flag switches
 * the bullets between running numbers and plain filled circles. If no item matches, the whole
 * markup is shown as one text view instead. Because run() adds views, it must be called where the
 * parent's hierarchy may be changed.
 */
package com.selmerel.app;

import android.view.Gravity;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.thefeenclasses.app.R;

import java.util.regex.Matcher;

/**
 * Holds the arguments for one block. Each run() builds new views and adds them, so running it
 * twice adds the block twice.
 */
public final class RichRunnable implements Runnable {
    public final int kind;
    public final LinearLayout parent;
    public final Context context;
    public final String markup;
    /**
     * In the callout, flag selects one of two colour sets; in the list, it turns numbering on.
     */
    public final boolean flag;

    public RichRunnable(LinearLayout linearLayout, Context context, String markup, boolean flag, int kind) {
        this.kind = kind;
        this.parent = linearLayout;
        this.context = context;
        this.markup = markup;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                LinearLayout row = Ui.row(context);
                boolean night = Ui.night(context);
                int barColor = this.flag ? -12747815 : -15293574;
                row.setBackground(Ui.rounded(this.flag ? (night ? 641563609 : -1116931) : (night ? 639017850 : -1378319),
                        Ui.dp(context, 14.0f)));
                View view = new View(context);
                view.setBackgroundColor(barColor);
                // A height of -1 stretches the 4 dp bar over the full text height, and the outline
                // clipping below rounds its ends with the box.
                row.addView(view, new LinearLayout.LayoutParams(Ui.dp(context, 4.0f), -1));
                row.setClipToOutline(true);
                MarkText text = Ui.text(context, "", 15.0f, R.color.on_surface, 400);
                text.setLineSpacing(0.0f, 1.34f);
                text.setText(VirtualClass.rich(context, this.markup));
                text.setPadding(Ui.dp(context, 14.0f), Ui.dp(context, 12.0f), Ui.dp(context, 14.0f), Ui.dp(context, 12.0f));
                row.addView(text, new LinearLayout.LayoutParams(0, -2, 1.0f));
                LinearLayout.LayoutParams params = Ui.mlp(context, 10);
                this.parent.addView(row, params);
                return;
            }
            default: {
                LinearLayout list = Ui.column(context);
                View block = list;
                Matcher matcher = VirtualClass.LI.matcher(this.markup);
                int accent = Ui.accent(context);
                int bulletBox = Ui.dp(context, 20.0f);
                int counter = 0;
                while (matcher.find()) {
                    ++counter;
                    LinearLayout item = Ui.row(context);
                    item.setGravity(48);
                    item.setBaselineAligned(false);
                    TextView bullet = new TextView(context);
                    // counter is 1 for the first matched item, so the numbers run 1, 2, 3 in match
                    // order.
                    bullet.setText(this.flag ? String.valueOf(counter) : "");
                    bullet.setTextColor(-1);
                    bullet.setTextSize(2, this.flag ? 11.5f : 11.0f);
                    bullet.setTypeface(Ui.font(context, 800));
                    bullet.setGravity(Gravity.CENTER);
                    bullet.setIncludeFontPadding(false);
                    bullet.setBackground(Ui.rounded(accent, bulletBox / 2));
                    // From 10 on, a numbered bullet gets WRAP_CONTENT width and 5 dp side padding,
                    // turning the circle into a pill. Up to 9, the bullet is a 20 dp square that
                    // the half-size radius makes round.
                    LinearLayout.LayoutParams bulletParams = new LinearLayout.LayoutParams(this.flag && counter > 9 ? -2 : bulletBox, bulletBox);
                    if (this.flag && counter > 9) {
                        bullet.setPadding(Ui.dp(context, 5.0f), 0, Ui.dp(context, 5.0f), 0);
                    }
                    item.addView(bullet, bulletParams);
                    TextView body = Ui.text(context, "", 16.0f, R.color.on_surface, 400);
                    body.setLineSpacing(0.0f, 1.34f);
                    // Align the bullet with the first line of the text
                    Paint.FontMetricsInt metrics = body.getPaint().getFontMetricsInt();
                    int ascent = metrics.ascent;
                    int ascentGap = ascent - metrics.top;
                    // The bullet is centered on the span from ascent to descent, then shifted by
                    // the gap between top and ascent. Example: with top −40, ascent −35, descent
                    // 10 and a 40 px box, the result is (45 − 40) / 2 + 5 = 7 px. A negative
                    // result is clamped to 0.
                    bulletParams.topMargin = Math.max(0, (metrics.descent - ascent - bulletBox) / 2 + ascentGap);
                    // Group 1 of the LI match is the item body, trimmed before rendering.
                    body.setText(VirtualClass.rich(context, matcher.group(1).trim()));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                    layoutParams.leftMargin = Ui.dp(context, 12.0f);
                    item.addView(body, layoutParams);
                    list.addView(item, Ui.mlp(context, counter == 1 ? 0 : 10));
                }
                // No item matched, so the empty list is dropped and the whole markup goes to rich
                // in a single 16 sp text view.
                if (counter == 0) {
                    MarkText text = Ui.text(context, "", 16.0f, R.color.on_surface, 400);
                    block = text;
                    text.setText(VirtualClass.rich(context, this.markup));
                }
                LinearLayout.LayoutParams params = Ui.mlp(context, 12);
                this.parent.addView(block, params);
                return;
            }
        }
    }
}
