/*
 * The app's static UI helper: builds views in code (text, columns, rows, cards, buttons, chips,
 * list rows), picks English or Nepali text, formats numbers and dates, and holds the small shared
 * state that pages read (sign-in and join state, the teacher's group, the parent's child, games).
 */
package com.selmerel.app;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.button.MaterialButton;
import com.thefeenclasses.app.R;

import org.json.JSONArray;

import java.io.File;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.google.android.material.button.MaterialButton;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.json.JSONArray;
import org.json.JSONObject;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.thefeenclasses.app.R;

import org.json.JSONArray;

import org.json.JSONObject;

public abstract class Ui {

    // ==== core: views, text, colours, formatting ====

    /** The school's mark on its navy tile, sizeDp square, as the headers and the PIN screen show it. */
    public static ImageView markTile(Context c, int sizeDp) {
        ImageView v = new ImageView(c);
        v.setImageResource(R.drawable.brand_mark);
        v.setBackgroundResource(R.drawable.brand_mark_bg);
        int pad = dp(c, sizeDp / 6f);
        v.setPadding(pad, pad, pad, pad);
        v.setLayoutParams(new LinearLayout.LayoutParams(dp(c, sizeDp), dp(c, sizeDp)));
        return v;
    }

    /** True while the queued study events are being uploaded (SyncResultHandler clears it). */
    public static boolean sending;

    /** Set while a backup upload runs, so a second one is not started. */
    public static boolean busy;
    /** Press feedback for tiles and rows: shrinks the view while it is held. */
    public static final View.OnTouchListener PRESS = new PressFeedbackTouch(0);

    static SharedPreferences uiPrefs(Context c) {
        return c.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE);
    }

    /** Picks the Nepali text when the app language ("lang") is "ne", otherwise the English. */
    public static String t(Context c, String en, String ne) {
        return c != null && ne != null && "ne".equals(uiPrefs(c).getString("lang", "en")) ? ne : en;
    }

    public static int dp(Context c, float v) {
        return (int) (v * c.getResources().getDisplayMetrics().density + 0.5f);
    }

    // ---- layout params ----
    public static LinearLayout.LayoutParams mlp(Context c, int topDp) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, -2);
        p.topMargin = dp(c, topDp);
        return p;
    }

    public static LinearLayout.LayoutParams wlp(Context c, int leftDp) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-2, -2);
        p.leftMargin = dp(c, leftDp);
        return p;
    }

    /** Equal share of a row (width 0, weight 1), with half the gap on each side. */
    public static LinearLayout.LayoutParams weight(Context c, int gapDp) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, -2, 1f);
        p.leftMargin = p.rightMargin = dp(c, gapDp) / 2;
        return p;
    }

    /** A form field: full width, 52dp high. */
    public static LinearLayout.LayoutParams fieldLp(Context c, int topDp) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, dp(c, 52));
        p.topMargin = dp(c, topDp);
        return p;
    }

    public static LinearLayout.LayoutParams lp(Context c) {
        return fieldLp(c, 6);
    }

    // ---- text ----
    /** The "Text size" setting: the stored percentage bands into four scales, as in Pages.field. */
    static float zoom(Context c) {
        int z = uiPrefs(c).getInt("text_zoom", 100);
        return z <= 90 ? 0.92f : z <= 100 ? 1f : z <= 115 ? 1.1f : 1.2f;
    }

    public static MarkText text(Context c, CharSequence s, float sp, int colorRes, int weight) {
        return textC(c, s, sp, ContextCompat.getColor(c, colorRes), weight);
    }

    public static MarkText textC(Context c, CharSequence s, float sp, int color, int weight) {
        MarkText v = new MarkText(c);
        v.setText(s);
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp * zoom(c));
        v.setTextColor(color);
        v.setTypeface(font(c, weight));
        v.setLineSpacing(0f, 1.1f);
        return v;
    }

    public static MarkText sectionLabel(Context c, String s) {
        MarkText v = text(c, s, 13, R.color.on_surface_muted, 700);
        v.setLetterSpacing(0.04f);
        v.setPadding(dp(c, 4), 0, dp(c, 4), 0);
        return v;
    }

    public static MarkText label(Context c, String s) {
        return text(c, s, 13.5f, R.color.on_surface, 600);
    }

    public static MarkText formLabel(Context c, String s) {
        return text(c, s, 13, R.color.on_surface_muted, 700);
    }

    /** The current value shown at the end of a settings row. */
    public static MarkText valueText(Context c, String s) {
        return text(c, s, 14, R.color.on_surface_muted, 600);
    }

    /** A hidden error line for a form; showError fills and shows it. */
    public static MarkText errorText(Context c) {
        MarkText v = text(c, "", 13.5f, R.color.danger, 600);
        v.setVisibility(View.GONE);
        return v;
    }

    public static MarkText link(Context c, String s, View.OnClickListener click) {
        MarkText v = textC(c, s, 14.5f, accentText(c), 700);
        v.setGravity(Gravity.CENTER);
        v.setPadding(0, dp(c, 8), 0, dp(c, 8));
        v.setOnClickListener(click);
        return v;
    }

    /** Shows msg in the form's error line and points at the field, if one is given. */
    public static void showError(MarkText err, String msg, View field) {
        err.setText(msg);
        err.setVisibility(View.VISIBLE);
        if (field != null) {
            field.requestFocus();
            shake(field);
        }
    }

    public static void show(MarkText err, String msg, View field) {
        showError(err, msg, field);
    }

    /** The server's message, "no internet" for code -1, else the fallback. */
    public static String err(Context c, int code, JSONObject j, String fallback) {
        String m = str(j, "message");
        if (!m.isEmpty()) return m;
        return code == -1 ? t(c, "No internet connection. Connect and try again.",
                "इन्टरनेट छैन। जोडेर फेरि प्रयास गर्नुहोस्।") : fallback;
    }

    /** The server's message, or the fallback when it sent none. */
    public static String toast(JSONObject j, String fallback) {
        String m = str(j, "message");
        return m.isEmpty() ? fallback : m;
    }

    public static void toast(Context c, String msg) {
        Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
    }

    public static void snack(MainActivity a, String msg) {
        a.snack(msg);
    }

    /** Rich text (HTML, bold, highlights and LaTeX) for questions and explanations. */
    public static CharSequence rich(Context c, String s) {
        return VirtualClass.texIf(c, s);
    }

    public static CharSequence richText(Context c, String s) {
        return VirtualClass.texIf(c, s);
    }

    // ---- containers ----
    public static LinearLayout column(Context c) {
        LinearLayout l = new LinearLayout(c);
        l.setOrientation(LinearLayout.VERTICAL);
        return l;
    }

    public static LinearLayout row(Context c) {
        LinearLayout l = new LinearLayout(c);
        l.setOrientation(LinearLayout.HORIZONTAL);
        l.setGravity(Gravity.CENTER_VERTICAL);
        return l;
    }

    public static LinearLayout card(Context c) {
        LinearLayout l = column(c);
        l.setBackground(rounded(ContextCompat.getColor(c, R.color.surface_raised), dp(c, 18)));
        int p = dp(c, 4);
        l.setPadding(p, p, p, p);
        if (!night(c)) l.setElevation(dp(c, 1));
        return l;
    }

    /** A centred progress spinner; callers remove it when the reply arrives. */
    public static LinearLayout spinner(Context c) {
        LinearLayout l = column(c);
        l.setGravity(Gravity.CENTER);
        l.setPadding(0, dp(c, 28), 0, dp(c, 28));
        ProgressBar bar = new ProgressBar(c);
        bar.setIndeterminateTintList(ColorStateList.valueOf(accent(c)));
        l.addView(bar, new LinearLayout.LayoutParams(dp(c, 36), dp(c, 36)));
        return l;
    }

    /** A hairline that already carries its LinearLayout params. */
    public static View divider(Context c) {
        View v = new View(c);
        v.setBackgroundColor(ContextCompat.getColor(c, R.color.divider));
        v.setLayoutParams(new LinearLayout.LayoutParams(-1, Math.max(1, dp(c, 0.7f))));
        return v;
    }

    /** Rows of cols equal cells; a short last row is padded with empty cells. */
    public static LinearLayout grid(Context c, int cols, View... items) {
        LinearLayout g = column(c);
        int gap = dp(c, 10);
        for (int i = 0; i < items.length; i += cols) {
            LinearLayout r = new LinearLayout(c);
            for (int k = 0; k < cols; k++) {
                View v = i + k < items.length && items[i + k] != null ? items[i + k] : new View(c);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, -1, 1f);
                if (k > 0) p.leftMargin = gap;
                r.addView(v, p);
            }
            LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(-1, -2);
            if (i > 0) rp.topMargin = gap;
            g.addView(r, rp);
        }
        return g;
    }

    /** Back button and title of a form page (sign-in, join, forgot). */
    public static void header(Screen s, LinearLayout layout, String title, String sub) {
        s.subHeader(layout, title, sub);
    }

    /** A tab's heading: a small accent line over a large title. */
    public static LinearLayout largeHeader(Context c, String small, String big) {
        LinearLayout l = column(c);
        l.addView(textC(c, small, 13, accentText(c), 700));
        l.addView(text(c, big, 30, R.color.on_surface, 800), mlp(c, 2));
        return l;
    }

    // ---- drawables, colours, fonts ----
    public static GradientDrawable rounded(int color, int radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(radius);
        return d;
    }

    public static GradientDrawable gradient(int[] colors, float radius, GradientDrawable.Orientation o) {
        GradientDrawable d = new GradientDrawable(o, colors);
        d.setCornerRadius(radius);
        return d;
    }

    public static GradientDrawable gradient(int[] colors, int radius, GradientDrawable.Orientation o) {
        return gradient(colors, (float) radius, o);
    }

    static int accentIndex(Context c) {
        SharedPreferences sp = uiPrefs(c);
        int a = sp.getInt("accent", 0);
        // Same rule as Prefs.accent(): other accents need premium.
        if (a > 0 && !sp.getBoolean("premium", false)) return 0;
        return Math.max(0, Math.min(9, a));
    }

    public static int accent(Context c) {
        return Prefs.ACCENTS[accentIndex(c)];
    }

    /** The accent as a text colour: the palette's accent_text for the default gold, darker in day mode. */
    public static int accentText(Context c) {
        int i = accentIndex(c);
        if (i == 0) return ContextCompat.getColor(c, R.color.accent_text);
        return night(c) ? Prefs.ACCENTS[i] : ColorUtils.blendARGB(Prefs.ACCENTS[i], Color.BLACK, 0.25f);
    }

    public static boolean night(Context c) {
        return (c.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /** False when the user turned on "reduce motion". */
    public static boolean motion(Context c) {
        return !uiPrefs(c).getBoolean("reduce_motion", false);
    }

    public static Typeface font(Context c, int weight) {
        if (Build.VERSION.SDK_INT >= 28) return Typeface.create(Typeface.DEFAULT, weight, false);
        return weight >= 600 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
    }

    // ---- feedback and motion ----
    /** A light haptic tick, unless haptics are off. */
    public static void tap(View v) {
        if (uiPrefs(v.getContext()).getBoolean("haptics", true)) {
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        }
    }

    public static void pop(View v) {
        if (!motion(v.getContext())) return;
        v.setScaleX(0.8f);
        v.setScaleY(0.8f);
        v.animate().scaleX(1f).scaleY(1f).setDuration(320).setInterpolator(new OvershootInterpolator(2.5f)).start();
    }

    public static void shake(View v) {
        float d = dp(v.getContext(), 8);
        ObjectAnimator.ofFloat(v, View.TRANSLATION_X, 0, d, -d, d * 0.6f, -d * 0.6f, d * 0.3f, 0)
                .setDuration(360).start();
    }

    public static View.OnTouchListener press() {
        return PRESS;
    }

    /** A touch ripple drawn over the view, clipped to its background's shape. */
    public static void ripple(View v) {
        Drawable bg = v.getBackground();
        Drawable mask = bg != null && bg.getConstantState() != null
                ? bg.getConstantState().newDrawable().mutate() : new ColorDrawable(Color.WHITE);
        v.setForeground(new RippleDrawable(ColorStateList.valueOf(0x22808080), null, mask));
    }

    /** Fades and lifts the children in one after another. */
    public static void stagger(ViewGroup g) {
        float lift = dp(g.getContext(), 14);
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            v.setAlpha(0f);
            v.setTranslationY(lift);
            v.animate().alpha(1f).translationY(0f).setStartDelay(Math.min(i, 10) * 35L).setDuration(260).start();
        }
    }

    // ---- widgets ----
    public static MaterialButton button(Context c, String label, boolean primary) {
        MaterialButton b = new MaterialButton(c);
        b.setText(label);
        b.setAllCaps(false);
        b.setTypeface(font(c, 700));
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15 * zoom(c));
        b.setMinHeight(dp(c, 50));
        b.setInsetTop(0);
        b.setInsetBottom(0);
        b.setCornerRadius(dp(c, 14));
        b.setBackgroundTintList(ColorStateList.valueOf(primary ? accent(c)
                : ContextCompat.getColor(c, R.color.surface_alt)));
        b.setTextColor(ContextCompat.getColor(c, primary ? R.color.navy_dark : R.color.on_surface));
        return b;
    }

    /** Disables the button with a wait label while a request runs; off restores label. */
    public static void busy(MaterialButton b, boolean on, String label) {
        b.setEnabled(!on);
        b.setAlpha(on ? 0.7f : 1f);
        b.setText(on ? t(b.getContext(), "Please wait…", "कृपया पर्खनुहोस्…") : label);
    }

    public static ImageView iconButton(Context c, int icon, View.OnClickListener click) {
        ImageView v = new ImageView(c);
        v.setImageResource(icon);
        v.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(c, R.color.on_surface)));
        int p = dp(c, 10);
        v.setPadding(p, p, p, p);
        v.setBackground(new RippleDrawable(ColorStateList.valueOf(0x22808080), null, null));
        v.setLayoutParams(new LinearLayout.LayoutParams(dp(c, 44), dp(c, 44)));
        v.setOnClickListener(click);
        return v;
    }

    public static MarkText chip(Context c, String s, boolean selected) {
        MarkText v = text(c, s, 13.5f, R.color.on_surface, 600);
        v.setGravity(Gravity.CENTER);
        v.setPadding(dp(c, 14), dp(c, 8), dp(c, 14), dp(c, 8));
        setChipSelected(v, selected);
        return v;
    }

    /** Selected chips are filled with the accent; others are outlined. */
    public static void setChipSelected(TextView v, boolean on) {
        Context c = v.getContext();
        GradientDrawable bg = rounded(on ? accent(c) : ContextCompat.getColor(c, R.color.surface_raised), dp(c, 20));
        if (!on) bg.setStroke(Math.max(1, dp(c, 1)), ContextCompat.getColor(c, R.color.divider));
        v.setBackground(bg);
        v.setTextColor(ContextCompat.getColor(c, on ? R.color.navy_dark : R.color.on_surface));
        v.setSelected(on);
    }

    /** The AM or PM toggle of the time picker; the chosen one is filled with the accent. */
    public static void styleAmPm(Context c, MarkText v, boolean on) {
        v.setBackground(rounded(on ? accent(c) : ContextCompat.getColor(c, R.color.surface_alt), dp(c, 12)));
        v.setTextColor(ContextCompat.getColor(c, on ? R.color.navy_dark : R.color.on_surface_muted));
    }

    /** An icon on a rounded square of colour bg, sizeDp square. */
    public static ImageView badge(Context c, int icon, int bg, int fg, int sizeDp) {
        int size = dp(c, sizeDp);
        ImageView v = new ImageView(c);
        v.setImageResource(icon);
        v.setImageTintList(ColorStateList.valueOf(fg));
        v.setBackground(rounded(bg, size * 3 / 10));
        v.setPadding(size / 4, size / 4, size / 4, size / 4);
        v.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        return v;
    }

    public static MarkText pill(Context c, String s, int bg, int fg) {
        MarkText v = textC(c, s, 12, fg, 700);
        v.setBackground(rounded(bg, dp(c, 12)));
        v.setPadding(dp(c, 10), dp(c, 4), dp(c, 10), dp(c, 4));
        return v;
    }

    public static ImageView statIcon(int icon, int sizeDp, Context c) {
        ImageView v = new ImageView(c);
        v.setImageResource(icon);
        v.setImageTintList(ColorStateList.valueOf(accentText(c)));
        v.setLayoutParams(new LinearLayout.LayoutParams(dp(c, sizeDp), dp(c, sizeDp)));
        return v;
    }

    /** The vector icon drawn for a stat's emoji, or 0 when there is none. */
    public static int iconFor(String emoji) {
        switch (emoji == null ? "" : emoji.replace("\ufe0f", "")) {
            case "✍": return R.drawable.ic_edit;
            case "📘": case "📚": return R.drawable.ic_book;
            case "💬": return R.drawable.ic_chat;
            case "📝": return R.drawable.ic_notes;
            case "📂": case "📁": return R.drawable.ic_assignment;
            case "⏱": return R.drawable.ic_timer;
            case "📅": return R.drawable.ic_calendar;
            default: return 0;
        }
    }

    /** A number over a label, the number in color (attendance counts). */
    public static LinearLayout stat(Context c, String value, String label, int color) {
        LinearLayout l = statBox(c);
        l.addView(centred(textC(c, value, 22, color, 800)));
        l.addView(centred(text(c, label, 12, R.color.on_surface_muted, 600)), mlp(c, 2));
        return l;
    }

    /** An emoji and a value over a label. */
    public static LinearLayout stat(Context c, String emoji, String value, String label) {
        LinearLayout l = statBox(c);
        l.addView(centred(text(c, emoji + " " + value, 16, R.color.on_surface, 800)));
        l.addView(centred(text(c, label, 11.5f, R.color.on_surface_muted, 600)), mlp(c, 2));
        return l;
    }

    static LinearLayout statBox(Context c) {
        LinearLayout l = column(c);
        l.setGravity(Gravity.CENTER);
        l.setBackground(rounded(ContextCompat.getColor(c, R.color.surface_raised), dp(c, 16)));
        l.setPadding(dp(c, 6), dp(c, 12), dp(c, 6), dp(c, 12));
        return l;
    }

    static MarkText centred(MarkText v) {
        v.setGravity(Gravity.CENTER);
        return v;
    }

    /** A status line with a tick (ok) or a warning mark. */
    public static LinearLayout flag(Context c, String s, boolean ok) {
        LinearLayout r = row(c);
        r.setGravity(Gravity.TOP);
        r.addView(text(c, ok ? "✓" : "!", 14, ok ? R.color.success : R.color.danger, 800),
                new LinearLayout.LayoutParams(dp(c, 20), -2));
        r.addView(text(c, s, 13.5f, R.color.on_surface, 500), new LinearLayout.LayoutParams(0, -2, 1f));
        return r;
    }

    /** Empty state: a muted icon over a centred message. */
    public static LinearLayout empty(int icon, Context c, String msg) {
        LinearLayout l = column(c);
        l.setGravity(Gravity.CENTER_HORIZONTAL);
        l.setPadding(dp(c, 24), dp(c, 28), dp(c, 24), dp(c, 28));
        l.addView(badge(c, icon, ContextCompat.getColor(c, R.color.surface_alt),
                ContextCompat.getColor(c, R.color.on_surface_muted), 56));
        l.addView(centred(text(c, msg, 14.5f, R.color.on_surface_muted, 500)), mlp(c, 12));
        return l;
    }

    /**
     * One list line: icon badge, title and optional subtitle, then the trailing part (a view, a
     * short text, or a chevron when the row is tappable).
     */
    public static LinearLayout listRow(Context c, int icon, int tint, String title, String sub,
                                       Object trailing, View.OnClickListener click) {
        LinearLayout r = row(c);
        int p = dp(c, 12);
        r.setPadding(p, p, p, p);
        r.addView(badge(c, icon, tint, Color.WHITE, 40));
        LinearLayout texts = column(c);
        texts.addView(text(c, title, 15.5f, R.color.on_surface, 700));
        if (sub != null && !sub.isEmpty()) texts.addView(text(c, sub, 12.5f, R.color.on_surface_muted, 400), mlp(c, 2));
        LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(0, -2, 1f);
        tp.leftMargin = p;
        tp.rightMargin = dp(c, 8);
        r.addView(texts, tp);
        if (trailing instanceof View) r.addView((View) trailing);
        else if (trailing != null) r.addView(valueText(c, trailing.toString()));
        else if (click != null) {
            ImageView chevron = statIcon(R.drawable.ic_chevron, 18, c);
            chevron.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(c, R.color.on_surface_muted)));
            r.addView(chevron);
        }
        if (click != null) {
            // Tap feedback first, then the row's own click (TapWrapClick).
            r.setOnClickListener(new TapWrapClick(click, 0));
            ripple(r);
        }
        return r;
    }

    /** A grid tile: icon badge, title and a two-line subtitle. */
    public static LinearLayout tile(Context c, int icon, int color, String title, String sub, View.OnClickListener click) {
        LinearLayout l = column(c);
        l.setBackground(rounded(ContextCompat.getColor(c, R.color.surface_raised), dp(c, 18)));
        if (!night(c)) l.setElevation(dp(c, 1));
        int p = dp(c, 14);
        l.setPadding(p, p, p, p);
        l.addView(badge(c, icon, color, Color.WHITE, 40));
        l.addView(text(c, title, 15, R.color.on_surface, 700), mlp(c, 10));
        if (sub != null && !sub.isEmpty()) {
            MarkText s = text(c, sub, 12, R.color.on_surface_muted, 500);
            s.setMaxLines(2);
            s.setEllipsize(TextUtils.TruncateAt.END);
            l.addView(s, mlp(c, 2));
        }
        if (click != null) {
            l.setOnClickListener(click);
            ripple(l);
            l.setOnTouchListener(PRESS);
        }
        return l;
    }

    public static EditText input(int inputType, Context c, String hint) {
        EditText e = new EditText(c);
        e.setInputType(inputType);
        e.setHint(hint);
        e.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.5f * zoom(c));
        e.setTypeface(font(c, 500));
        e.setTextColor(ContextCompat.getColor(c, R.color.on_surface));
        e.setHintTextColor(ContextCompat.getColor(c, R.color.on_surface_muted));
        e.setBackground(rounded(ContextCompat.getColor(c, R.color.surface_alt), dp(c, 12)));
        e.setPadding(dp(c, 14), 0, dp(c, 14), 0);
        privateKeyboard(e);
        return e;
    }

    public static EditText formInput(int inputType, Context c, String hint) {
        return input(inputType, c, hint);
    }

    /** Asks the keyboard not to learn from what is typed here. */
    public static void privateKeyboard(EditText e) {
        e.setImeOptions(e.getImeOptions() | EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING);
    }

    /** Bold, accent-coloured dialog buttons. */
    public static void bold(Context c, androidx.appcompat.app.AlertDialog d) {
        boldButtons(c, new Button[]{d.getButton(-1), d.getButton(-2), d.getButton(-3)});
    }

    public static void boldButtons(Context c, Button[] buttons) {
        for (Button b : buttons) {
            if (b == null) continue;
            b.setTypeface(font(c, 700));
            b.setAllCaps(false);
            b.setTextColor(accentText(c));
        }
    }

    /** A card with a title, an optional subtitle and a chart 170dp high. */
    public static LinearLayout chartCard(MainActivity a, String title, String sub, View chart) {
        LinearLayout card = VirtualClass.chartCard(a, title, sub);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, dp(a, 170));
        p.topMargin = dp(a, 10);
        card.addView(chart, p);
        return card;
    }

    /** Up to three percentage donuts in a card; each item is {label, Integer pct, Integer color|null, caption|null}. */
    public static LinearLayout donutTrio(MainActivity a, String title, String sub, List<?> items) {
        LinearLayout card = VirtualClass.chartCard(a, title, sub);
        LinearLayout r = row(a);
        r.setGravity(Gravity.TOP);
        for (Object o : items) {
            Object[] d = (Object[]) o;
            int pct = (Integer) d[1];
            int color = d[2] != null ? (Integer) d[2] : accent(a);
            ChartView donut = new ChartView(a, ChartView.DONUT, new float[]{pct, 100 - pct}, new int[]{color, 0}, null, 0f);
            donut.setCenter(pct + "%", null);
            LinearLayout col = column(a);
            col.setGravity(Gravity.CENTER_HORIZONTAL);
            col.addView(donut, new LinearLayout.LayoutParams(dp(a, 84), dp(a, 84)));
            col.addView(centred(text(a, (String) d[0], 12.5f, R.color.on_surface, 700)), mlp(a, 6));
            if (d[3] != null) col.addView(centred(text(a, (String) d[3], 11.5f, R.color.on_surface_muted, 500)), mlp(a, 2));
            r.addView(col, new LinearLayout.LayoutParams(0, -2, 1f));
        }
        card.addView(r, mlp(a, 12));
        return card;
    }

    // ---- windows ----
    /** Draws the window edge to edge on a colour band, padding the content for the bars and keyboard. */
    public static void fit(Window w, int color) {
        w.setStatusBarColor(color);
        w.setNavigationBarColor(color);
        View content = w.getDecorView().findViewById(android.R.id.content);
        if (content == null || Build.VERSION.SDK_INT < 30) return;
        Edge.Bars bars = new Edge.Bars();
        bars.fill = bars.topColor = bars.bottomColor = color;
        EdgeApi.disableFitSystemWindows(w);
        // Dark bands need light bar icons.
        if (ColorUtils.calculateLuminance(color) < 0.5 && w.getInsetsController() != null) {
            EdgeApi.clearSystemBarsAppearance(w.getInsetsController());
        }
        content.setBackground(bars);
        content.setOnApplyWindowInsetsListener(new EdgeInsetsListener(bars));
        content.requestApplyInsets();
    }

    /** Colours the status bar, and the top band when the window is drawn edge to edge. */
    public static void statusBar(Window w, int color) {
        w.setStatusBarColor(color);
        View content = w.getDecorView().findViewById(android.R.id.content);
        if (content != null && content.getBackground() instanceof Edge.Bars) {
            Edge.Bars bars = (Edge.Bars) content.getBackground();
            bars.topColor = color;
            bars.invalidateSelf();
        }
    }

    // ---- numbers ----
    /** Up to two decimals without trailing zeros: 7.0 gives "7", 7.456 gives "7.46". */
    public static String trim(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v)) return "–";
        if (v == Math.rint(v) && Math.abs(v) < 1e15) return String.valueOf((long) v);
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static String trim$1(double v) {
        return trim(v);
    }

    public static String trimNumber(double v) {
        return trim(v);
    }

    public static String formatNumber(double v) {
        return trim(v);
    }

    /** A calculator result: 12 significant digits, plain, no trailing zeros; NaN and infinity throw. */
    public static String fmt(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v)) throw new ArithmeticException("no result");
        if (v == Math.rint(v) && Math.abs(v) < 1e15) return String.valueOf((long) v);
        return new BigDecimal(v).round(new MathContext(12, RoundingMode.HALF_UP)).stripTrailingZeros().toPlainString();
    }

    /** Minutes as "45 min" or "2 h 30 min". */
    public static String fmtMin(int min, Context c) {
        if (min < 60) return min + t(c, " min", " मिनेट");
        return min / 60 + t(c, " h", " घण्टा") + (min % 60 > 0 ? " " + min % 60 + t(c, " min", " मिनेट") : "");
    }

    /** Time left, rounded up to the minute: "3 d 4 h", "2 h 5 min", "12 min". */
    public static String wait(Context c, long ms) {
        long m = Math.max(0, (ms + 59_999) / 60_000);
        if (m >= 1440) return m / 1440 + t(c, " d ", " दिन ") + (m % 1440) / 60 + t(c, " h", " घण्टा");
        return fmtMin((int) m, c);
    }

    /** A JSON percentage as "82%", or a dash when it is missing. */
    public static String pct(JSONObject o, String key) {
        return o == null || o.isNull(key) ? "–" : Math.round(o.optDouble(key, 0)) + "%";
    }

    /** Score share of a test row: obtained/max (or score/total), else percent/100. */
    public static double ratio(JSONObject o) {
        double max = o.optDouble("max", o.optDouble("total", 0));
        if (max > 0) return o.optDouble("obtained", o.optDouble("score", 0)) / max;
        return o.optDouble("percent", 0) / 100.0;
    }

    /** The values under key, with each item's label (dates as dd/MM) written into labels. */
    public static float[] series(JSONArray a, String key, String[] labels) {
        float[] v = new float[a.length()];
        for (int i = 0; i < v.length; i++) {
            JSONObject o = a.optJSONObject(i);
            v[i] = o == null ? 0f : (float) o.optDouble(key, 0);
            String l = str(o, "label", "day", "weekday", "date");
            if (i < labels.length) labels[i] = l.length() >= 10 && l.charAt(4) == '-' ? l.substring(8, 10) + "/" + l.substring(5, 7) : l;
        }
        return v;
    }

    /** Change against the previous attempt ("  ▲ 8", "  ▼ 5"), or "" when there is none. */
    public static String trend(Context c, JSONObject o) {
        if (o == null || o.isNull("previous_percent")) return "";
        double now = o.has("percent") ? o.optDouble("percent", 0) : o.has("last_percent") ? o.optDouble("last_percent", 0)
                : o.optInt("score") * 100.0 / Math.max(1, o.optInt("total"));
        long d = Math.round(now - o.optDouble("previous_percent", now));
        return d > 0 ? "  ▲ " + d : d < 0 ? "  ▼ " + -d : "";
    }

    /** The first of keys with a non-empty value that is not "null", else "". */
    public static String str(JSONObject o, String... keys) {
        if (o == null) return "";
        for (String k : keys) {
            String v = o.optString(k);
            if (!o.isNull(k) && !v.isEmpty() && !"null".equals(v)) return v;
        }
        return "";
    }

    // ---- dates ----
    /** An ISO date-time (with or without zone, or a bare date) in milliseconds; 0 when unreadable. */
    public static long at(String s) {
        if (s == null || s.trim().length() < 10) return 0;
        String v = s.trim().replace(' ', 'T');
        try { return OffsetDateTime.parse(v).toInstant().toEpochMilli(); } catch (Exception e) { }
        try { return LocalDateTime.parse(v).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(); } catch (Exception e) { }
        try {
            return LocalDate.parse(v.substring(0, 10)).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (Exception e) {
            return 0;
        }
    }

    /** A friendly date: "Mon 3 Jun, 4:30 PM", or "Mon 3 Jun" for a bare date. */
    public static String when(String iso) {
        long ms = at(iso);
        if (ms <= 0) return iso == null || "null".equals(iso) ? "" : iso;
        return new SimpleDateFormat(iso.trim().length() <= 10 ? "EEE d MMM" : "EEE d MMM, h:mm a", Locale.US).format(new Date(ms));
    }

    /** A last-seen time: "4:30 PM" today, else "3 Jun, 4:30 PM". */
    public static String niceTime(String iso) {
        long ms = at(iso);
        if (ms <= 0) return iso == null || "null".equals(iso) ? "" : iso;
        boolean today = dayKey(ms).equals(dayKey(System.currentTimeMillis()));
        return new SimpleDateFormat(today ? "h:mm a" : "d MMM, h:mm a", Locale.US).format(new Date(ms));
    }

    /** yyyy-MM-dd of today plus offset days. */
    public static String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, offset);
        return dayKey(cal.getTimeInMillis());
    }

    public static String today() {
        return day(0);
    }

    public static String dayKey(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(ms));
    }

    // ---- files ----
    public static void deleteDir(File f) {
        if (f == null) return;
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) deleteDir(k);
        f.delete();
    }

    // ==== shell: navigation, study time ====

    /** The page being looked at (for study time), its title if known, and when it was opened. */
    public static String curPage;
    public static String curTitle;
    public static long curStart;
    /** Study time collected since the last break, in ms (play pages don't count). */
    public static long runMs;

    /** Games and their lists are play, not study. */
    public static boolean isPlay(String page) {
        return page != null && (page.startsWith("game:") || page.equals("games") || page.startsWith("games:"));
    }

    /** A page was shown on the front tab: closes the study time of the last one and starts this one. */
    public static void enter(MainActivity a, String page, Screen s) {
        long now = System.currentTimeMillis();
        if (curPage != null && curStart > 0 && !isPlay(curPage)) runMs += Math.max(0, now - curStart);
        curPage = page;
        curTitle = null;
        curStart = now;
    }

    /** Pull-to-refresh may start only when the shown column is scrolled to its top. */
    public static boolean canChildScrollUp(ViewGroup v) {
        if (v.canScrollVertically(-1)) return true;
        for (int i = 0; i < v.getChildCount(); i++) {
            View ch = v.getChildAt(i);
            if (ch.getVisibility() == View.VISIBLE && ch.canScrollVertically(-1)) return true;
        }
        return false;
    }

    /** Posts a form; a 419 (expired XSRF token) is posted once more with the fresh cookie. */
    public static void post(String url, JSONObject body, Net.Result cb) {
        Net.postJson(url, body, new ResponseRouter(cb, url, body, 0));
    }

    /** The server's own message: "message", else the first validation error, else "". */
    public static String serverMessage(JSONObject body) {
        if (body == null) return "";
        String m = body.optString("message", "");
        if (!m.isEmpty() && !"null".equals(m)) return m;
        JSONObject errors = body.optJSONObject("errors");
        if (errors != null && errors.length() > 0) {
            Object first = errors.opt(errors.keys().next());
            if (first instanceof JSONArray) return ((JSONArray) first).optString(0, "");
            if (first != null) return String.valueOf(first);
        }
        String e = body.optString("error", "");
        return "null".equals(e) ? "" : e;
    }

    /** The usual wording for a failed call. */
    public static String common(Context c, int status, JSONObject body) {
        String m = serverMessage(body);
        if (status == -1) return t(c, "No internet connection. Please try again.", "इन्टरनेट छैन। फेरि प्रयास गर्नुहोस्।");
        if (status == 429) return t(c, "Too many tries. Please wait a minute and try again.", "धेरै पटक प्रयास भयो। एक मिनेटपछि फेरि गर्नुहोस्।");
        if (!m.isEmpty() && status >= 400 && status < 500) return m;
        if (status == 401) return t(c, "Please sign in again.", "कृपया फेरि लगइन गर्नुहोस्।");
        if (status == 419) return t(c, "The page expired. Please try again.", "पेजको समय सकियो। फेरि प्रयास गर्नुहोस्।");
        if (status >= 500) return t(c, "The server is busy. Please try again soon.", "सर्भर व्यस्त छ। केही बेरपछि फेरि प्रयास गर्नुहोस्।");
        return m.isEmpty() ? t(c, "Something went wrong (" + status + "). Please try again.", "केही गडबड भयो (" + status + ")। फेरि प्रयास गर्नुहोस्।") : m;
    }

    /** The app's API for this form is missing on the server (older site). */
    public static boolean notAvailable(int status) {
        return status == 404 || status == 405 || status == 501;
    }

    /** Hands the user to the website when the app's API isn't there. */
    public static void fallback(MainActivity a) {
        toast(a, t(a, "Opening the website to finish this.", "यो काम वेबसाइटमा पूरा गर्न खोल्दैछ।"));
        a.openExternally(android.net.Uri.parse(a.home + "login"));
    }

    // ==== auth and settings ====
    /** The sign-in pages Pages.build draws itself; it reads the first four. */
    public static final String[] PAGES = {"forgot", "signin", "join", "signin2fa"};
    /** The login last typed on the sign-in or reset form, carried from one to the other. */
    public static String lastLogin = "";
    /** The join code typed last, shown again when the join page is rebuilt. */
    public static String pendingCode = "";
    /** The join code the server accepted (empty: none yet), its role and description. */
    public static String checkedCode = "", checkedRole = "", checkedDescribe = "";
    /** Extra join fields the code asks for, such as "school", "relation", "stream", "email_code". */
    public static String[] checkedNeeds = new String[0];
    /** True when the join needs the code sent to the email. */
    public static boolean checkedVerify;

    /** Whether the checked join code asks for this field. */
    public static boolean needs(String field) {
        return java.util.Arrays.asList(checkedNeeds).contains(field);
    }

    /**
     * Finishes a sign-in or join reply: the account is fetched again, then SignedInListener
     * greets, resets the tabs and opens the pages still needed.
     */
    public static void signedIn(Screen s, JSONObject body) {
        MainActivity a = s.a;
        a.refreshMe(new SignedInListener(a, s.c, body != null && body.optBoolean("must_change_password")));
    }

    /** Forgets the sign-in and join state kept in memory and the recent replies. */
    public static void clear(MainActivity a) {
        lastLogin = "";
        pendingCode = "";
        checkedCode = "";
        checkedRole = "";
        checkedDescribe = "";
        checkedNeeds = new String[0];
        checkedVerify = false;
        Net.RECENT.clear();
    }

    /** Opens the sign-in page. */
    public static void open(MainActivity a) {
        a.openSignIn();
    }

    /** A password field with no suggestions. */
    public static EditText pw(MainActivity c, String hint) {
        EditText e = input(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, c, hint);
        e.setTypeface(font(c, 600));
        return e;
    }

    /**
     * A password field with a Show/Hide button beside it; the field goes into holder[0] and the
     * returned row holds both.
     */
    public static View password(MainActivity c, EditText[] holder, String hint) {
        LinearLayout row = row(c);
        EditText e = pw(c, hint);
        holder[0] = e;
        row.addView(e, new LinearLayout.LayoutParams(0, -2, 1f));
        MarkText show = textC(c, t(c, "Show", "देखाउनु"), 13.5f, accentText(c), 700);
        show.setPadding(dp(c, 12), dp(c, 10), dp(c, 4), dp(c, 10));
        show.setOnClickListener(new DocsSharedClicks(e, c, show, 1));
        row.addView(show);
        return row;
    }

    /**
     * A student's card with the code a parent uses to link to them, and a button that shares it;
     * null when the account has no such code.
     */
    public static LinearLayout parentCodes(HubScreen s, JSONObject me) {
        String code = me == null ? "" : me.optString("parent_code");
        if (code.isEmpty() || "null".equals(code)) return null;
        MainActivity c = s.a;
        LinearLayout card = card(c);
        card.setPadding(dp(c, 16), dp(c, 14), dp(c, 16), dp(c, 14));
        card.addView(text(c, t(c, "Code for your parent", "अभिभावकका लागि कोड"), 13f, R.color.on_surface_muted, 600));
        card.addView(text(c, code, 20f, R.color.on_surface, 800), mlp(c, 4));
        View send = button(c, t(c, "Send the code to your parent", "अभिभावकलाई कोड पठाउनुहोस्"), false);
        send.setOnClickListener(new GamesHubClick(code, s, c));
        card.addView(send, mlp(c, 10));
        return card;
    }

    /** The preference key that records the app guide as seen for a role. */
    public static String guideKey(String role) {
        return "guide_" + (role == null || role.isEmpty() ? "guest" : role);
    }

    /**
     * Shows the app guide once for the signed-in role (or the guest) and says whether it did;
     * finishing the guide stores 60 under guideKey.
     */
    public static boolean maybeAppGuide(MainActivity a) {
        JSONObject me = a.me();
        String role = me == null ? "guest" : me.optString("role", "student");
        if (a.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE).getInt(guideKey(role), 0) >= 60) return false;
        appGuide(a, role, true);
        return true;
    }

    /**
     * The role guide, a page at a time: UiStep kind 4 draws the page, Back steps back, Next moves
     * on and Finish on the last page stores the guide key.
     */
    public static void appGuide(MainActivity a, String role, boolean auto) {
        boolean staff = "teacher".equals(role) || "admin".equals(role);
        // Each page: picture, title, the line under it, the text and a small note.
        Object[][] pages = {
                {R.drawable.ic_grid, t(a, "Welcome to FEEN", "FEEN मा स्वागत छ"),
                        "parent".equals(role) ? t(a, "For parents", "अभिभावकका लागि")
                        : staff ? t(a, "For teachers", "शिक्षकका लागि") : t(a, "For students", "विद्यार्थीका लागि"),
                        "parent".equals(role)
                        ? t(a, "Follow your child's tests, homework, attendance and fees from Home and Hub.", "Home र Hub बाट बच्चाको टेस्ट, गृहकार्य, हाजिरी र शुल्क हेर्नुहोस्।")
                        : staff ? t(a, "Give tests and homework, take attendance and message your classes from Hub.", "Hub बाट टेस्ट, गृहकार्य, हाजिरी र सन्देश।")
                        : t(a, "Home shows what is due today; Learn holds lessons and posts.", "Home मा आजको काम, Learn मा पाठ र पोस्ट।"),
                        t(a, "Pull down on a page to refresh it.", "पेज ताजा गर्न तल तान्नुहोस्।")},
                {R.drawable.ic_notes, t(a, "Your tools", "तपाईंका साधन"), t(a, "They work offline too", "अफलाइनमा पनि चल्छन्"),
                        t(a, "Notes, focus timer, calculator and games are under You and Home.", "नोट्स, फोकस टाइमर, क्याल्कुलेटर र खेल You र Home मा छन्।"),
                        t(a, "Notes stay private on this phone.", "नोट्स यही फोनमा निजी रहन्छन्।")},
                {R.drawable.ic_shield, t(a, "Stay safe", "सुरक्षित रहनुहोस्"), t(a, "Your account, your PIN", "तपाईंको खाता, तपाईंको PIN"),
                        t(a, "Turn on App lock and check Settings › Security check-up.", "App lock खोल्नुहोस् र Settings › Security check-up हेर्नुहोस्।"),
                        t(a, "See this guide again from You › App guide.", "यो गाइड You › App guide मा फेरि हेर्नुहोस्।")}};
        LinearLayout col = column(a);
        col.setPadding(dp(a, 22), dp(a, 16), dp(a, 22), 0);
        MarkText count = text(a, "", 13f, R.color.on_surface_muted, 700);
        col.addView(count);
        LinearLayout dots = row(a);
        col.addView(dots, mlp(a, 8));
        LinearLayout page = column(a);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        col.addView(page);
        LinearLayout bar = row(a);
        MaterialButton back = button(a, t(a, "Back", "पछाडि"), false);
        MaterialButton next = button(a, t(a, "Next", "अर्को"), true);
        bar.addView(back, weight(a, 8));
        bar.addView(next, weight(a, 8));
        col.addView(bar, mlp(a, 24));
        int[] at = {0};
        Runnable[] paint = {new UiStep(pages, at, count, a, dots, page, back, next)};
        androidx.appcompat.app.AlertDialog dlg = new MaterialAlertDialogBuilder(a).setView(col)
                .setNegativeButton(t(a, "Skip", "छोड्नुहोस्"), null).create();
        back.setOnClickListener(new AuthClickHandler(at, 15, paint));
        next.setOnClickListener(new AuthSharedClicks(at, pages, paint, a, role, dlg));
        paint[0].run();
        dlg.show();
    }

    /** Shows what changed in this version once, to people who used an earlier one. */
    public static void maybeWhatsNew(MainActivity a) {
        SharedPreferences sp = a.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE);
        int seen = sp.getInt("whats_new", 0);
        sp.edit().putInt("whats_new", 60).apply();
        if (seen == 0 || seen >= 60) return;
        new MaterialAlertDialogBuilder(a).setTitle(t(a, "What's new", "नयाँ के छ"))
                .setMessage(t(a, "• App lock with a 4-digit PIN\n• Security check-up in Settings\n• Two-step sign-in guide",
                        "• ४ अंकको PIN सहित App lock\n• Settings मा सुरक्षा जाँच\n• दुई चरणको लगइन गाइड"))
                .setPositiveButton("OK", null).show();
    }

    /**
     * Adds a heading and a grid of avatars; the one in use is ringed, and a tap saves the choice.
     * Premium avatars are locked to a premium page for those without premium.
     */
    public static void avatarGrid(Screen s, LinearLayout layout, JSONArray avatars, String mine, boolean premium, String heading) {
        MainActivity a = s.a;
        layout.addView(sectionLabel(a, heading));
        LinearLayout card = card(a);
        LinearLayout line = null;
        for (int i = 0; i < avatars.length(); i++) {
            JSONObject av = avatars.optJSONObject(i);
            if (av == null) continue;
            if (i % 4 == 0) {
                line = row(a);
                card.addView(line, mlp(a, i == 0 ? 0 : 10));
            }
            String key = str(av, "value", "key");
            ImageView img = new ImageView(a);
            img.setPadding(dp(a, 6), dp(a, 6), dp(a, 6), dp(a, 6));
            img.setContentDescription(str(av, "label", "key"));
            Pages.styleDot(a, img, 0, key.equals(mine));
            Net.image(a, str(av, "image_url", "url"), img, dp(a, 64));
            img.setOnClickListener(premium && !s.prefs.premium() ? v -> s.push("premium") : new GamesHubClick(key, a, s));
            line.addView(img, new LinearLayout.LayoutParams(0, dp(a, 64), 1f));
        }
        layout.addView(card, mlp(a, 6));
    }

    /** Opens a system settings screen, or the main settings when the phone has no such screen. */
    public static void openSystemSettings(MainActivity a, String action) {
        try {
            a.startActivity(new Intent(action));
        } catch (Exception e) {
            a.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        }
    }

    /** Days since the phone's security patch (Build.VERSION.SECURITY_PATCH), or -1 if unknown. */
    public static int patchAgeDays() {
        try {
            java.util.Date d = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).parse(android.os.Build.VERSION.SECURITY_PATCH);
            return (int) ((System.currentTimeMillis() - d.getTime()) / 86400000L);
        } catch (Exception e) {
            return -1;
        }
    }


    // ==== home, dashboard, blog ====

    /** Whether Home shows the role dashboard (Dashboard) instead of the classic page. */
    public static boolean applies(JSONObject me) {
        return Dashboard.applies(me);
    }

    /** The role dashboard on the Home tab's "root" page. */
    public static void build(HomeScreen home, LinearLayout content, JSONObject me) {
        Dashboard.build(home, content, me);
    }

    /** Dials phone (the dialer, never a direct call); "no app" toast when nothing can dial. */
    public static void call(MainActivity a, String phone, Runnable after) {
        try {
            a.startActivity(new android.content.Intent(android.content.Intent.ACTION_DIAL,
                    android.net.Uri.parse("tel:" + phone)));
        } catch (android.content.ActivityNotFoundException e) {
            android.widget.Toast.makeText(a, t(a, "No app can make calls here.", "यहाँ फोन गर्ने एप छैन।"), android.widget.Toast.LENGTH_SHORT).show();
        }
        if (after != null) after.run();
    }

    /** Opens url in the app that handles it (e.g. WhatsApp); else fallback in the browser. */
    public static void openApp(MainActivity a, String url, String name, String fallback) {
        try {
            a.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)));
        } catch (android.content.ActivityNotFoundException e) {
            try {
                a.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(fallback)));
            } catch (android.content.ActivityNotFoundException e2) {
                android.widget.Toast.makeText(a, t(a, name + " is not installed.", name + " इन्स्टल छैन।"), android.widget.Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Shows latLng, labelled, in a maps app; the web map when none is installed. */
    public static void maps(MainActivity a, String latLng, String label) {
        openApp(a, "geo:" + latLng + "?q=" + latLng + "(" + android.net.Uri.encode(label) + ")", t(a, "Maps", "नक्सा"),
                "https://www.google.com/maps/search/?api=1&query=" + latLng);
    }

    /** A school link from the feed: own blog posts open natively, other pages in the web view. */
    public static void openSchoolPage(MainActivity a, String url, Engine engine, String slug) {
        android.net.Uri u = android.net.Uri.parse(url);
        if (MainActivity.isOwn(u) && Blog.isPost(u)) a.openPage("post:" + url);
        else a.openWeb(url);
    }

    /** This app's page in the system settings (permissions, notifications). */
    public static void openAppPage(MainActivity a) {
        try {
            a.startActivity(new android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    android.net.Uri.fromParts("package", a.getPackageName(), null)));
        } catch (android.content.ActivityNotFoundException e) {
            android.widget.Toast.makeText(a, t(a, "Open Settings › Apps yourself.", "Settings › Apps आफैं खोल्नुहोस्।"), android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /** A short hint shown at gravity (e.g. the seal's label). */
    public static void nudge(MainActivity a, String text, int gravity) {
        android.widget.Toast toast = android.widget.Toast.makeText(a, text, android.widget.Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, dp(a, 96));
        toast.show();
    }

    /** Dashboard "verify email": type the emailed code (at least 4 characters) to confirm. */
    public static void codeDialog(HomeScreen home) {
        MainActivity host = home.c;
        android.widget.EditText code = new android.widget.EditText(host);
        code.setSingleLine(true);
        code.setHint(t(host, "Code from the email", "इमेलको कोड"));
        code.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        android.widget.FrameLayout pad = new android.widget.FrameLayout(host);
        pad.setPadding(dp(host, 22), dp(host, 8), dp(host, 22), 0);
        pad.addView(code);
        new com.google.android.material.dialog.MaterialAlertDialogBuilder(host)
                .setTitle(t(host, "Confirm your email", "इमेल पुष्टि गर्नुहोस्"))
                .setMessage(t(host, "We sent a code to your email. Type it here.", "तपाईंको इमेलमा कोड पठायौं। यहाँ लेख्नुहोस्।"))
                .setView(pad)
                .setPositiveButton(t(host, "Confirm", "पुष्टि"), new DashboardCodeDialogClick(code, home, host, 1))
                .setNegativeButton(t(host, "Cancel", "रद्द"), null)
                .show();
    }

    /** Page "explore": cached discoveries at once, then the fresh list (redrawn only on change). */
    public static void explore(Screen s, LinearLayout layout) {
        MainActivity a = s.c;
        s.subHeader(layout, t(a, "Explore", "खोज"), t(a, "New discoveries for curious minds", "जिज्ञासु मनका लागि नयाँ खोज"));
        LinearLayout content = column(a);
        layout.addView(content);
        android.content.SharedPreferences sp = a.getSharedPreferences("feen_misc", Context.MODE_PRIVATE);
        String cached = sp.getString("discoveries_json", "");
        try {
            if (!cached.isEmpty()) drawExplore(s, content, new JSONObject(cached));
        } catch (Exception e) {
            cached = "";
        }
        LinearLayout loading = Blog.spinner(a);
        content.addView(loading, mlp(a, 18));
        Net.getJson("https://school.example/api/app/discoveries",
                new BlogReplies(content, loading, cached, a, sp, s));
    }

    /** One card per discovery: title, summary and source; a tap opens its link. */
    public static void drawExplore(Screen s, LinearLayout content, JSONObject data) {
        MainActivity a = s.c;
        JSONArray items = data.optJSONArray("items");
        if (items == null || items.length() == 0) {
            content.addView(empty(R.drawable.ic_spark, a, t(a, "Nothing new yet. Come back tomorrow.", "अहिले नयाँ केही छैन। भोलि फेरि हेर्नुहोस्।")), mlp(a, 12));
            return;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.optJSONObject(i);
            if (it == null) continue;
            LinearLayout card = card(a);
            card.addView(text(a, it.optString("title"), 16.5f, R.color.on_surface, 700));
            String sum = it.optString("summary", it.optString("body"));
            if (!sum.isEmpty() && !"null".equals(sum)) card.addView(text(a, sum, 14, R.color.on_surface_muted, 400), mlp(a, 6));
            String url = it.optString("url");
            if (!url.isEmpty() && !"null".equals(url)) card.setOnClickListener(new HubItemClick(a, it, 1));
            content.addView(card, mlp(a, i == 0 ? 6 : 12));
        }
    }

    /** Study-tip starters a teacher can tap and edit (English, Nepali); at least eight. */
    public static final String[][] IDEAS = {
            {"Revise today's class for 15 minutes before sleeping.", "सुत्नुअघि आजको कक्षा १५ मिनेट दोहोर्याउनुहोस्।"},
            {"Write three formulas from today from memory.", "आजका तीन सूत्र सम्झेर लेख्नुहोस्।"},
            {"Solve two questions from the exercise, then check.", "अभ्यासबाट दुई प्रश्न हल गरेर जाँच्नुहोस्।"},
            {"Explain today's topic to someone at home.", "आजको विषय घरमा कसैलाई बुझाउनुहोस्।"},
            {"Make a one-page summary of the chapter.", "पाठको एक पेजको सारांश बनाउनुहोस्।"},
            {"Note one doubt and ask it in the next class.", "एउटा शंका लेखेर अर्को कक्षामा सोध्नुहोस्।"},
            {"Focus for 25 minutes with the phone away.", "फोन टाढा राखेर २५ मिनेट ध्यान दिनुहोस्।"},
            {"Try the chapter self-test in the app.", "एपमा पाठको self-test गर्नुहोस्।"},
    };

    // ==== portal, tests and exams ====
    /** Text with math drawn (self-test feedback). */
    public static CharSequence m(Context c, String s) { return Exam.m(c, s); }

    /** Score pill colours by percent: green from 80, orange from 50, red below, blue when unknown (< 0). */
    public static int scoreFg(double pct) {
        return pct >= 80 ? 0xFF16A37A : pct >= 50 ? 0xFFE8912B : pct >= 0 ? 0xFFD25B3E : 0xFF3D7BD9;
    }

    public static int scoreBg(double pct) {
        return (scoreFg(pct) & 0x00FFFFFF) | 0x1A000000;
    }

    /** Pages "testguide" (how a test works, in simple steps) and "tour" (the app guide for the role). */
    public static void buildSpecial(LinearLayout layout, Screen s, String name) {
        MainActivity a = s.c;
        if ("tour".equals(name)) {
            JSONObject me = s.a.me();
            String role = me == null ? "guest" : me.optString("role", "student");
            s.subHeader(layout, t(a, "App tour", "एप परिचय"), t(a, "A short guide to the app", "एपको छोटो गाइड"));
            View go = button(a, t(a, "Start the tour", "परिचय सुरु गर्नुहोस्"), true);
            go.setOnClickListener(v -> appGuide(a, role, false));
            layout.addView(go, mlp(a, 16));
            return;
        }
        s.subHeader(layout, t(a, "How to take a test", "टेस्ट कसरी दिने"), t(a, "Simple steps in English and Nepali", "अंग्रेजी र नेपालीमा सजिलो चरण"));
        String[][] steps = {
                {"Find your test under Upcoming tests on Home or in Tests. It opens at its time.", "Home वा Tests मा आउँदा टेस्ट हेर्नुहोस्। समयमा खुल्छ।"},
                {"Pick your avatar first, then press Start test.", "पहिले अवतार छान्नुहोस्, अनि Start test थिच्नुहोस्।"},
                {"Read the reading page. Start questions opens after the reading time.", "पढ्ने पेज पढ्नुहोस्। पढ्ने समयपछि Start questions खुल्छ।"},
                {"Tap an answer or type the number. Some answers open after a short solving time.", "उत्तर थिच्नुहोस् वा संख्या लेख्नुहोस्। केही उत्तर अलि पछि खुल्छन्।"},
                {"Answers save by themselves. Stay in the app until you submit.", "उत्तर आफैं सेभ हुन्छ। नबुझाउन्जेल एपमै बस्नुहोस्।"},
                {"Press Submit. At time up the test submits by itself.", "Submit थिच्नुहोस्। समय सकिए आफैं बुझाइन्छ।"},
                {"See your result, and practise the same test 2 hours later.", "नतिजा हेर्नुहोस्, र २ घण्टापछि उही टेस्ट अभ्यास गर्नुहोस्।"}};
        LinearLayout card = card(a);
        int p = dp(a, 16);
        card.setPadding(p, p, p, p);
        for (int i = 0; i < steps.length; i++)
            card.addView(text(a, (i + 1) + ".  " + t(a, steps[i][0], steps[i][1]), 14.5f, R.color.on_surface, 500), mlp(a, i == 0 ? 0 : 10));
        layout.addView(card, mlp(a, 12));
        layout.addView(listRow(a, R.drawable.ic_help, 0xFF3D7BD9, t(a, "How a test works", "टेस्ट कसरी दिने"),
                t(a, "The 8 steps, one by one", "८ चरण, एक एक गरेर"), (View) null, new ActionClickListener(14, a)), mlp(a, 12));
        s.contentReady();
    }

    /** An ISO date or date-time as a Date; null when unreadable. */
    public static java.util.Date parse(String iso) {
        long ms = at(iso);
        return ms > 0 ? new java.util.Date(ms) : null;
    }

    /** A typed number ("2.5", "-3", "3,5", "3/4") as a Double; null when it is not one. */
    public static Double val(String s) {
        String n = s == null ? "" : s.trim().replace(" ", "").replace(",", ".");
        try {
            int slash = n.indexOf('/');
            if (slash > 0) {
                double d = Double.parseDouble(n.substring(slash + 1));
                return d == 0 ? null : Double.parseDouble(n.substring(0, slash)) / d;
            }
            return n.isEmpty() ? null : Double.valueOf(n);
        } catch (Exception e) {
            return null;
        }
    }

    /** A discussion message written by a teacher (or the office). */
    public static boolean teacherMsg(JSONObject m) {
        String role = m.optString("role");
        return "teacher".equals(role) || "admin".equals(role) || m.optBoolean("teacher") || m.optBoolean("is_teacher");
    }

    /** One chat bubble: mine on the right in the accent colour, others on the left with the sender. */
    public static LinearLayout bubble(MainActivity a, JSONObject m) {
        boolean mine = m.optBoolean("mine");
        boolean removed = m.optBoolean("removed");
        LinearLayout wrap = column(a);
        wrap.setGravity(mine ? android.view.Gravity.END : android.view.Gravity.START);
        LinearLayout b = column(a);
        int p = dp(a, 12);
        b.setPadding(p, dp(a, 8), p, dp(a, 9));
        b.setBackground(rounded(mine ? accent(a) : teacherMsg(m) ? (night(a) ? 0x33E8912B : 0xFFFFF4D6)
                : ContextCompat.getColor(a, R.color.surface_raised), dp(a, 16)));
        String who = str(m, "name", "from", "sender");
        if (!mine && !who.isEmpty())
            b.addView(textC(a, who + (teacherMsg(m) ? " · " + t(a, "Teacher", "शिक्षक") : ""), 12, teacherMsg(m) ? 0xFFB87A12 : accentText(a), 700));
        TextView body = text(a, "", 15, R.color.on_surface, 500);
        if (removed) body.setText(t(a, "This message was removed.", "यो सन्देश हटाइयो।"));
        else body.setText(VirtualClass.texIf(a, str(m, "body", "text")));
        if (mine && !removed) body.setTextColor(0xFFFFFFFF);
        if (removed) body.setTypeface(font(a, 400), android.graphics.Typeface.ITALIC);
        b.addView(body);
        String at = str(m, "at", "created_at");
        if (!at.isEmpty()) {
            TextView time = text(a, niceTime(at), 11, R.color.on_surface_muted, 500);
            if (mine) time.setTextColor(0xCCFFFFFF);
            b.addView(time, mlp(a, 3));
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        b.setMinimumWidth(dp(a, 80));
        wrap.addView(b, lp);
        wrap.setPadding(mine ? dp(a, 48) : 0, dp(a, 8), mine ? 0 : dp(a, 48), 0);
        return wrap;
    }

    /** The parent's shown child (id; 0 = the first or only one). */
    public static int child;
    /** Viewing-as student id for a teacher (selftest:student:<id>); null = self. */
    public static String who;
    /** Subject chip picked on the self-test page (name). */
    public static String subject = "";
    /** Attendance month shown, "yyyy-MM"; empty = this month. */
    public static String attendMonth = "";
    /** Test request types: key, English, Nepali. */
    public static final String[][] TYPES = {
            {"mcq", "MCQ test", "MCQ टेस्ट"},
            {"unit", "Unit test", "एकाइ टेस्ट"},
            {"weekly", "Weekly test", "साप्ताहिक टेस्ट"},
            {"mock", "Mock exam", "नमुना परीक्षा"}};

    static boolean parentOf(Screen s) {
        JSONObject me = s.a.me();
        return me != null && "parent".equals(me.optString("role"));
    }

    /** True for a parent account. */
    public static boolean isParent(Screen s) { return parentOf(s); }

    /** The parent's shown child as {id, name}, or null. */
    static JSONObject shownChild(Screen s) {
        JSONObject me = s.a.me();
        JSONArray kids = me != null ? me.optJSONArray("children") : null;
        if (!parentOf(s) || kids == null || kids.length() == 0) return null;
        for (int i = 0; i < kids.length(); i++) {
            JSONObject k = kids.optJSONObject(i);
            if (k != null && k.optInt("id") == child) return k;
        }
        return kids.optJSONObject(0);
    }

    /** First name of the parent's shown child; null for other accounts. */
    public static String childFirst(Screen s) {
        JSONObject k = shownChild(s);
        if (k == null) return null;
        String n = k.optString("name").trim();
        int sp = n.indexOf(' ');
        return sp > 0 ? n.substring(0, sp) : n;
    }

    /** Adds child=<id> for a parent (the shown child). */
    public static String withChild(Screen s, String url) {
        JSONObject k = shownChild(s);
        if (k == null) return url;
        return url + (url.contains("?") ? "&" : "?") + "child=" + k.optInt("id");
    }

    /** Adds student=<who> when a teacher views a student, else the parent's child. */
    public static String q(Screen s, String url) {
        if (who != null) return url + (url.contains("?") ? "&" : "?") + "student=" + android.net.Uri.encode(who);
        return withChild(s, url);
    }

    /** Child chips for a parent with more than one child (ChoiceClickListener kind 6). */
    public static void childSwitcher(Screen s, LinearLayout layout) {
        JSONObject me = s.a.me();
        JSONArray kids = me != null ? me.optJSONArray("children") : null;
        if (!parentOf(s) || kids == null || kids.length() < 2) return;
        MainActivity a = s.c;
        JSONObject cur = shownChild(s);
        LinearLayout row = row(a);
        for (int i = 0; i < kids.length(); i++) {
            JSONObject k = kids.optJSONObject(i);
            if (k == null) continue;
            View chip = chip(a, k.optString("name"), cur != null && cur.optInt("id") == k.optInt("id"));
            chip.setOnClickListener(new ChoiceClickListener(k.optInt("id"), 6, s));
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-2, -2);
            p.rightMargin = dp(a, 8);
            row.addView(chip, p);
        }
        android.widget.HorizontalScrollView sc = new android.widget.HorizontalScrollView(a);
        sc.setHorizontalScrollBarEnabled(false);
        sc.addView(row);
        layout.addView(sc, mlp(a, 12));
    }

    /** Loads a portal section into body: spinner, then BlogReplies id 5 (errors, web fallback, retry). */
    public static void load(Screen s, LinearLayout body, String url, String section, Portal.Got got) {
        LinearLayout spin = spinner(s.c);
        body.addView(spin, mlp(s.c, 30));
        Net.getJson(url, new BlogReplies(body, spin, got, section, s, s.c));
    }

    public static void load(Screen s, LinearLayout body, String url, String section, java.util.function.Consumer<JSONObject> got) {
        load(s, body, url, section, (Portal.Got) (o, arr) -> got.accept(o));
    }

    /** Pages: p:homework / p:assign. */
    public static void homework(LinearLayout layout, Screen s, String kind) {
        MainActivity a = s.c;
        boolean hw = "homework".equals(kind);
        s.subHeader(layout, hw ? t(a, "Homework", "गृहकार्य") : t(a, "Assignments", "असाइनमेन्ट"),
                t(a, "Tick what you have finished", "सकेको काममा टिक लगाउनुहोस्"));
        childSwitcher(s, layout);
        LinearLayout body = column(a);
        layout.addView(body);
        load(s, body, withChild(s, "https://portal.example/api/app/student/homework?kind=" + kind),
                hw ? "homework" : "assign", new HomeworkCallback(body, a, hw, s, parentOf(s)));
    }

    /** Pages: p:alerts (alerts = true) / p:notices. */
    public static void notices(Screen s, LinearLayout layout, boolean alerts) {
        MainActivity a = s.c;
        s.subHeader(layout, alerts ? t(a, "Alerts", "सूचना") : t(a, "Notices", "सूचनाहरू"),
                alerts ? t(a, "Messages for you from the school", "विद्यालयबाट तपाईंलाई सन्देश")
                        : t(a, "From your teachers and school", "शिक्षक र विद्यालयबाट"));
        LinearLayout body = column(a);
        layout.addView(body);
        load(s, body, withChild(s, alerts ? "https://portal.example/api/app/alerts" : "https://portal.example/api/app/student/notices"),
                alerts ? "alerts" : "notices", new NoticeCallback(body, a, alerts, s));
    }

    /** Page p:tests, and the tests part of the student hub (hub = true: no header). */
    public static void tests(Screen s, LinearLayout layout, boolean hub) {
        MainActivity a = s.c;
        if (!hub) {
            s.subHeader(layout, t(a, "Tests", "टेस्ट"), t(a, "Upcoming tests and your results", "आउने टेस्ट र तपाईंको नतिजा"));
            childSwitcher(s, layout);
        }
        LinearLayout body = column(a);
        layout.addView(body);
        load(s, body, withChild(s, "https://portal.example/api/app/student/tests"), "tests",
                new ListCallback(a, parentOf(s), s, body, layout));
    }

    /** One room: p:thread:<id>; bubbles, then the composer when sending is allowed. */
    public static void thread(LinearLayout layout, Screen s, String id) {
        MainActivity a = s.c;
        String url = "https://portal.example/api/app/messages/" + android.net.Uri.encode(id);
        LinearLayout body = column(a);
        layout.addView(body);
        LinearLayout host = column(a);
        layout.addView(host);
        LinearLayout composer = row(a);
        composer.setGravity(android.view.Gravity.CENTER_VERTICAL);
        android.widget.EditText input = Pages.field(a, t(a, "Write a message", "सन्देश लेख्नुहोस्"), 15, 400);
        composer.addView(input, new LinearLayout.LayoutParams(0, -2, 1f));
        android.widget.ImageView send = new android.widget.ImageView(a);
        send.setImageResource(R.drawable.ic_send);
        send.setPadding(dp(a, 10), dp(a, 10), dp(a, 10), dp(a, 10));
        composer.addView(send, new LinearLayout.LayoutParams(dp(a, 48), dp(a, 48)));
        send.setOnClickListener(new FormClickListener(input, send, body, a, url));
        load(s, body, url, "messages", new DiscussionCallback(s, body, a, new String[]{""}, host, composer));
    }

    /** A past test score row: title, subject · date, percent; tap opens the review. */
    public static View resultRow(Screen s, JSONObject item) {
        MainActivity a = s.c;
        String title = str(item, "title", "test", "name");
        String sub = str(item, "subject");
        String date = str(item, "date", "submitted_at", "at");
        double pct = item.has("percent") && !item.isNull("percent") ? item.optDouble("percent")
                : item.optDouble("total", 0) > 0 ? 100.0 * item.optDouble("score") / item.optDouble("total") : -1;
        String right = pct >= 0 ? Math.round(pct) + "%" : item.optBoolean("awaiting_marks") ? t(a, "Marking", "जाँच हुँदै") : "";
        int color = pct >= 80 ? 0xFF16A37A : pct >= 50 ? 0xFFE8912B : pct >= 0 ? 0xFFD25B3E : 0xFF8E5BD6;
        int id = item.optInt("result_id", item.optInt("id"));
        return listRow(a, R.drawable.ic_quiz, color, title, sub + (sub.isEmpty() || date.isEmpty() ? "" : "  ·  ") + date,
                valueText(a, right), id > 0 ? new ChoiceClickListener(id, s) : null);
    }

    /** Starts a self-test run of a chapter (Daily 5 when daily): GET start, then TestsResult kind 1. */
    public static void run(Screen s, LinearLayout box, String chapterId, int count, boolean daily) {
        MainActivity a = s.c;
        LinearLayout banner = spinner(a);
        box.addView(banner, mlp(a, 30));
        Net.getJson("https://portal.example/api/app/self-test/" + android.net.Uri.encode(chapterId) + (daily ? "?daily=1&count=" + count : ""),
                new TestsResult(box, banner, s, daily, a, count));
    }

    /** Draws the self-test question at st.at; an answer tap goes to GamesAnswerClick (mode 1). */
    public static void question(Screen s, LinearLayout body, SelfTest.State st) {
        MainActivity a = s.c;
        body.removeAllViews();
        JSONObject q = st.qs.optJSONObject(st.at);
        if (q == null) q = new JSONObject();
        s.subHeader(body, st.title, t(a, "Question ", "प्रश्न ") + (st.at + 1) + " / " + st.qs.length());
        LinearLayout card = card(a);
        int p = dp(a, 16);
        card.setPadding(p, p, p, p);
        TextView text = text(a, "", 17, R.color.on_surface, 700);
        text.setText(Exam.m(a, q.optString("q")));
        card.addView(text);
        JSONArray options = q.optJSONArray("options");
        TextView[] views = new TextView[options == null ? 0 : options.length()];
        LinearLayout exp = column(a);
        for (int k = 0; k < views.length; k++) {
            TextView ov = text(a, "", 15.5f, R.color.on_surface, 600);
            ov.setText(Exam.m(a, (char) ('A' + k) + ".  " + options.optString(k)));
            ov.setPadding(dp(a, 14), dp(a, 13), dp(a, 14), dp(a, 13));
            Exam.paint(a, ov, false);
            views[k] = ov;
            card.addView(ov, mlp(a, 8));
        }
        for (int k = 0; k < views.length; k++)
            views[k].setOnClickListener(new GamesAnswerClick(st, k, views, q.optInt("answer_index", -2), a, q, exp, s, body));
        card.addView(exp, mlp(a, 10));
        body.addView(card, mlp(a, 12));
        s.contentReady();
    }

    /** Accepted-answer form: trimmed, lower case, no spaces, "," as ".", no trailing zeros. */
    public static String normAnswer(String s) {
        String n = s == null ? "" : s.trim().toLowerCase(java.util.Locale.ROOT).replace(" ", "").replace(",", ".");
        if (n.matches("-?\\d+\\.\\d*")) n = n.replaceAll("0+$", "").replaceAll("\\.$", "");
        return n;
    }

    /** Before a test: the test guide sheet, unless "don't show again" was ticked; then go. */
    public static void beforeTest(Screen s, Runnable go) {
        MainActivity a = s.c;
        android.content.SharedPreferences sp = a.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE);
        if (sp.getBoolean("test_guide_ok", false)) { go.run(); return; }
        com.google.android.material.bottomsheet.BottomSheetDialog sheet = new com.google.android.material.bottomsheet.BottomSheetDialog(a);
        LinearLayout box = column(a);
        int p = dp(a, 20);
        box.setPadding(p, p, p, p);
        box.addView(text(a, t(a, "Before you start", "सुरु गर्नु अघि"), 18, R.color.on_surface, 800));
        String[][] steps = {
                {"First you read a short page. The questions open after it.", "पहिले छोटो पेज पढ्नुहोस्। त्यसपछि प्रश्न खुल्छन्।"},
                {"Stay in the app until you submit.", "नबुझाउन्जेल एपमै बस्नुहोस्।"},
                {"Your answers save by themselves. At time up the test submits by itself.", "उत्तर आफैं सेभ हुन्छ। समय सकिएपछि टेस्ट आफैं बुझाइन्छ।"}};
        for (String[] st : steps) box.addView(text(a, "•  " + t(a, st[0], st[1]), 14.5f, R.color.on_surface, 500), mlp(a, 10));
        android.widget.CheckBox again = check(a, t(a, "Don't show this again", "यो फेरि नदेखाउनुहोस्"));
        box.addView(again, mlp(a, 12));
        View ok = button(a, t(a, "Start the test", "टेस्ट सुरु गर्नुहोस्"), true);
        ok.setOnClickListener(new DialogClickListener(again, sp, sheet, go, 10));
        box.addView(ok, mlp(a, 12));
        sheet.setContentView(box);
        sheet.show();
    }

    /** A profile that still has no avatar (students and parents must pick one). */
    public static boolean needsAvatar(JSONObject me) {
        if (me == null) return false;
        String role = me.optString("role");
        if (!"student".equals(role) && !"parent".equals(role)) return false;
        String av = me.optString("avatar");
        return av.isEmpty() || "null".equals(av);
    }

    /** Stores upcoming tests (feen_tests) and sets the 1 h and 2 min test alerts. */
    public static void update(MainActivity a, JSONArray upcoming, String childName) {
        if (upcoming == null) return;
        android.content.SharedPreferences sp = a.getSharedPreferences("feen_tests", Context.MODE_PRIVATE);
        JSONObject store;
        try { store = new JSONObject(sp.getString("tests", "{}")); } catch (Exception e) { store = new JSONObject(); }
        android.app.AlarmManager am = (android.app.AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        for (int i = 0; i < upcoming.length(); i++) {
            JSONObject t = upcoming.optJSONObject(i);
            if (t == null) continue;
            long at = Exam.parseTime(str(t, "starts_at", "start_at", "opens_at", "date"));
            if (at <= now) continue;
            String key = (childName == null ? "" : childName) + ":" + t.optString("id");
            try {
                store.put(key, new JSONObject().put("title", str(t, "title", "name")).put("subject", t.optString("subject"))
                        .put("child", childName == null ? "" : childName).put("at", at));
            } catch (Exception ignored) {}
            if (am == null) continue;
            long[] when = {at - 3600_000L, at - 120_000L};
            for (int b = 0; b < 2; b++) {
                if (when[b] <= now) continue;
                android.content.Intent in = new android.content.Intent(a, ReminderReceiver.class)
                        .setAction("feen.test.alert").putExtra("key", key).putExtra("b", b);
                android.app.PendingIntent pi = android.app.PendingIntent.getBroadcast(a,
                        Math.abs((key + b).hashCode() % 10000) + 70000, in,
                        android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
                am.set(android.app.AlarmManager.RTC_WAKEUP, when[b], pi);
            }
        }
        sp.edit().putString("tests", store.toString()).apply();
    }

    /** Class key of a student row (class, else grade). */
    public static String cls(JSONObject s) {
        return str(s, "class", "grade", "class_name");
    }

    /** Teacher-only pages: others get a note and nothing else. */
    public static boolean blocked(Screen s, LinearLayout root) {
        JSONObject me = s.a.me();
        String role = me != null ? me.optString("role") : "";
        if ("teacher".equals(role) || "admin".equals(role)) return false;
        MainActivity a = s.c;
        root.addView(empty(R.drawable.ic_teacher, a, t(a, "This page is for teachers.", "यो पेज शिक्षकका लागि हो।")), mlp(a, 20));
        return true;
    }

    /** Pages built here: the self-test pages. */
    public static boolean handles(String name) {
        return name != null && (name.equals("selftest") || name.startsWith("selftest:"));
    }

    /** selftest (chapters + history), selftest:daily, selftest:<chapter id>, selftest:student:<id>. */
    public static void build(LinearLayout layout, Screen s, String name) {
        MainActivity a = s.c;
        LinearLayout body = column(a);
        LinearLayout spin = spinner(a);
        if ("selftest:daily".equals(name)) {
            LinearLayout inner = column(a);
            body.addView(inner);
            layout.addView(body);
            inner.addView(spin, mlp(a, 30));
            Net.getJson(q(s, "https://portal.example/api/app/self-test"), new ExamCallback(inner, spin, s, a, body, 4));
            return;
        }
        if (name.startsWith("selftest:") && !name.startsWith("selftest:student:")) {
            layout.addView(body);
            run(s, body, name.substring(9), 0, false);
            return;
        }
        who = name.startsWith("selftest:student:") ? name.substring(17) : null;
        s.subHeader(layout, t(a, "Self-test", "Self-test"), t(a, "Pick a chapter and test yourself", "पाठ छानेर आफैं जाँच्नुहोस्"));
        layout.addView(body);
        body.addView(spin, mlp(a, 30));
        Net.getJson(q(s, "https://portal.example/api/app/self-test"), new DocsResult(4, body, spin, a, s));
    }

    /** Row of choice chips; the tapped one's value goes into holder[0]. */
    public static View choices(Context c, String[] values, String[] labels, String[] holder) {
        LinearLayout row = row(c);
        TextView[] chips = new TextView[values.length];
        for (int i = 0; i < values.length; i++) {
            final int k = i;
            chips[i] = (TextView) chip(c, labels[i], values[i].equals(holder[0]));
            chips[i].setOnClickListener(v -> {
                tap(v);
                holder[0] = values[k];
                for (int j = 0; j < chips.length; j++) setChipSelected(chips[j], j == k);
            });
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-2, -2);
            p.rightMargin = dp(c, 8);
            row.addView(chips[i], p);
        }
        android.widget.HorizontalScrollView sc = new android.widget.HorizontalScrollView(c);
        sc.setHorizontalScrollBarEnabled(false);
        sc.addView(row);
        return sc;
    }

    public static View choices(Context c, String[] values, String[] holder) {
        return choices(c, values, values, holder);
    }

    /** A check box in the app's text style. */
    public static android.widget.CheckBox check(Context c, String label) {
        android.widget.CheckBox box = new android.widget.CheckBox(c);
        box.setText(label);
        box.setTextSize(14);
        box.setTextColor(androidx.core.content.ContextCompat.getColor(c, R.color.on_surface));
        box.setTypeface(font(c, 500));
        return box;
    }

    /** Single-choice dialog (Pages.choose). */
    public static void pick(Screen s, String title, String[] items, int current, Pages.Pick pick) {
        Pages.choose(s, title, items, current, pick);
    }

    /**
     * The charts of a progress reply, on the Home dashboard (home set) and a teacher's student
     * report (home null): work donuts, weekly work, test scores, attendance and fees. Every tap goes
     * through the fragment router PagesReportRouter: on the own dashboard to the p: pages, else to the web
     * progress page at that section.
     */
    public static void reportCharts(MainActivity a, LinearLayout list, JSONObject j, HomeScreen home) {
        if (j == null || j.optJSONObject("homework") == null) return;
        JSONObject stu = j.optJSONObject("student");
        PagesReportRouter open = new PagesReportRouter(home != null,
                home != null ? home : a.screens[a.current], stu,
                "https://school.example/progress/" + (stu != null ? stu.optInt("id") : ""));
        String[] keys = {"on_time", "late", "missing", "pending"};
        LinearLayout work = new LinearLayout(a);
        String[][] parts = {{"homework", "hw", "homework", t(a, "Homework", "गृहकार्य")},
                {"assignments", "as", "assign", t(a, "Assignments", "असाइनमेन्ट")}};
        for (String[] part : parts) {
            LinearLayout card = Pages.workDonut(a, j.optJSONObject(part[0]), part[3], part[2], (k, st) -> open.accept("#" + k));
            ((ChartView) card.getChildAt(1)).tap = new GpaCallbacks(open, part[1], keys, 1);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1f);
            if (work.getChildCount() > 0) lp.leftMargin = dp(a, 12);
            work.addView(card, lp);
        }
        list.addView(work, mlp(a, 14));
        JSONArray weekly = j.optJSONArray("weekly");
        if (weekly != null && weekly.length() > 0)
            list.addView(Pages.weeklyCard(a, weekly, new PagesReportChartTap(open, 0)), mlp(a, 14));
        JSONObject tests = j.optJSONObject("tests");
        JSONArray series = tests != null ? tests.optJSONArray("series") : null;
        if (series != null && series.length() > 0) {
            String[] labels = new String[series.length()];
            float[] pct = series(series, "percent", labels);
            LinearLayout card = Pages.chartCard(a, t(a, "Test scores", "टेस्ट अंक"), t(a, "Average ", "औसत ") + Math.round(tests.optDouble("average", 0)) + "%");
            ChartView line = new ChartView(a, 3, pct, new int[]{-12747815}, labels, 100f);
            MarkText hint = text(a, t(a, "Tap a point to see the test", "टेस्ट हेर्न बिन्दु थिच्नुहोस्"), 12f, R.color.on_surface_muted, 400);
            line.tap = new GpaCallbacks(series, hint, open, 2);
            card.addView(line, new LinearLayout.LayoutParams(-1, dp(a, 150)));
            card.addView(hint, mlp(a, 6));
            card.setOnClickListener(new PagesReportCardClick(open, 0));
            list.addView(card, mlp(a, 14));
        }
        JSONObject att = j.optJSONObject("attendance");
        if (att != null && att.optInt("present") + att.optInt("absent") + att.optInt("late") > 0) {
            int present = att.optInt("present"), late = att.optInt("late"), all = present + late + att.optInt("absent");
            LinearLayout card = Pages.chartCard(a, t(a, "Attendance", "हाजिरी"), Math.round((present + late) * 100f / all) + t(a, "% present", "% उपस्थित"));
            LinearLayout both = row(a);
            ChartView donut = new ChartView(a, 1, new float[]{present, late, att.optInt("absent")}, new int[]{-15293574, -1535701, -2991298}, null, 0f);
            donut.setCenter(String.valueOf(present), t(a, "present", "उपस्थित"));
            donut.tap = new PagesReportChartTap(open, 1);
            both.addView(donut, new LinearLayout.LayoutParams(dp(a, 110), dp(a, 110)));
            JSONArray months = att.optJSONArray("months");
            if (months != null && months.length() > 0) {
                String[] labels = new String[months.length()];
                ChartView bars = new ChartView(a, 2, series(months, "percent", labels), new int[]{-15293574}, labels, 100f);
                bars.tap = new PagesReportChartTap(open, 2);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(a, 110), 1f);
                lp.leftMargin = dp(a, 12);
                both.addView(bars, lp);
            }
            card.addView(both, mlp(a, 10));
            list.addView(card, mlp(a, 14));
        }
        JSONObject pay = j.optJSONObject("payments");
        if (pay != null && pay.optInt("on_time") + pay.optInt("late") + pay.optInt("due") > 0) {
            String next = pay.optString("next_due", "");
            LinearLayout card = Pages.chartCard(a, t(a, "Fee payments", "शुल्क भुक्तानी"), next.isEmpty() || "null".equals(next) ? t(a, "Nothing due", "केही बाँकी छैन") : t(a, "Next due: ", "अर्को: ") + next);
            ChartView donut = new ChartView(a, 1, new float[]{pay.optInt("on_time"), pay.optInt("late"), pay.optInt("due")}, new int[]{-15293574, -1535701, -2991298}, null, 0f);
            donut.setCenter(String.valueOf(pay.optInt("on_time") + pay.optInt("late")), t(a, "paid", "तिरेको"));
            donut.tap = new PagesReportChartTap(open, 3);
            card.addView(donut, new LinearLayout.LayoutParams(dp(a, 110), dp(a, 110)));
            card.setOnClickListener(new PagesReportCardClick(open, 1));
            list.addView(card, mlp(a, 14));
        }
        TextView full = textC(a, t(a, "Open the full report  ›", "पूरा रिपोर्ट खोल्नुहोस्  ›"), 14f, accentText(a), 700);
        full.setOnClickListener(new PagesReportCardClick(open, 2));
        list.addView(full, mlp(a, 2));
    }

    // ==== teacher, virtual class, gallery, library ====

    /** The teacher's current class group (batch id); 0 until the group chips settle it. */
    public static int group;
    /** The teacher's class groups [{id, name, subject}] and when they were loaded. */
    public static JSONArray groups;
    public static long groupsAt;
    /** Attendance day shown on t:attend, yyyy-MM-dd (AttendanceDateListener writes it). */
    public static String attDate = "";
    /** Picked preset chip (ChoiceClickListener kind 0). */
    public static int preset;
    /** Staff class filter for the gallery (NavClickListener kind 2); null = the default class. */
    public static String pickedClass;
    /** Library: the search text and the subject chip ("" = all). */
    public static String query = "";
    public static String subjectFilter = "";

    /** Teacher pages: t:attend, t:plan, t:notes, t:student:<id>, … (Teacher.build). */
    public static void buildTagged(LinearLayout layout, Screen s, String name) {
        Teacher.build(layout, s, name);
    }

    /**
     * A failed load: 401/419 go to the session check; 403 says the page is not open for this
     * account; anything else says so with a "Try again" that reloads the page.
     */
    public static void fail(Screen s, LinearLayout box, int code) {
        MainActivity a = s.c;
        if (code == 401 || code == 419) s.a.checkSession(code);
        String msg = code == 403 ? t(a, "This is not open for your account.", "यो तपाईंको खातामा खुला छैन।")
                : code == -1 ? t(a, "No internet connection.", "इन्टरनेट छैन।")
                : t(a, "Could not load right now. Please try again.", "अहिले लोड भएन। फेरि प्रयास गर्नुहोस्।");
        box.addView(empty(R.drawable.ic_wifi_off, a, msg), mlp(a, 12));
        if (code == 403) return;
        View again = button(a, t(a, "Try again", "फेरि प्रयास"), true);
        again.setOnClickListener(v -> s.refresh());
        box.addView(again, mlp(a, 12));
    }

    /** Teacher or admin. */
    public static boolean staff(Screen s) {
        JSONObject me = s.a.me();
        String role = me != null ? me.optString("role") : "";
        return "teacher".equals(role) || "admin".equals(role);
    }

    /** The class chips a reply offers: staff may pick among them, others keep their own class. */
    public static JSONArray classes(JSONObject me, JSONArray classes) {
        String role = me != null ? me.optString("role") : "";
        return "teacher".equals(role) || "admin".equals(role) ? classes : null;
    }

    /** The subjects of a reply (none when the reply has none). */
    public static JSONArray subjects(JSONObject me, String cls, JSONArray subjects) {
        return subjects;
    }

    /**
     * A scrolling row of choice chips (classes read "Class 10", other values such as subjects as
     * they are); cur is selected, a tap hands the value to pick.
     */
    public static View classChips(Screen s, JSONArray classes, String cur, java.util.function.Consumer<String> pick) {
        MainActivity a = s.c;
        LinearLayout row = row(a);
        for (int i = 0; i < classes.length(); i++) {
            String name = classes.optString(i);
            boolean cls = !name.isEmpty() && Character.isDigit(name.charAt(0));
            View chip = chip(a, (cls ? t(a, "Class ", "कक्षा ") : "") + name, name.equals(cur));
            chip.setOnClickListener(v -> {
                tap(v);
                pick.accept(name);
            });
            LinearLayout.LayoutParams p = wlp(a, 0);
            p.rightMargin = dp(a, 8);
            row.addView(chip, p);
        }
        android.widget.HorizontalScrollView sc = new android.widget.HorizontalScrollView(a);
        sc.setHorizontalScrollBarEnabled(false);
        sc.addView(row);
        return sc;
    }

    /**
     * The teacher's group chips: loads the groups (kept 10 minutes), draws the chips into a row
     * added to root (TaskRunnable kind 8), then runs ready for the settled Ui.group.
     */
    public static void groupChips(Screen s, LinearLayout root, Teacher.Ready ready) {
        MainActivity a = s.c;
        LinearLayout row = column(a);
        root.addView(row, mlp(a, 6));
        Runnable draw = new TaskRunnable(row, a, s, ready, 8);
        if (groups != null && System.currentTimeMillis() - groupsAt < 600_000L) {
            draw.run();
            return;
        }
        LinearLayout spin = spinner(a);
        row.addView(spin);
        Net.getJson("https://school.example/api/app/teacher/groups", new ResponseHandler(row, spin, draw, s));
    }

    public static void groupChips(Screen s, LinearLayout root, java.util.function.IntConsumer onGroup) {
        groupChips(s, root, () -> onGroup.accept(group));
    }

    /** Saves the attendance sheet for Ui.group on Ui.attDate; the reply goes to ExamCallback 7. */
    public static void sendAtt(Screen s, com.google.android.material.button.MaterialButton save, JSONArray rows,
                               SharedPreferences sp, String key) {
        save.setEnabled(false);
        try {
            JSONObject body = new JSONObject().put("batch", group).put("date", attDate).put("students", rows);
            Net.postJson("https://school.example/api/app/teacher/attendance", body,
                    new ExamCallback(save, sp, key, s, s.c, 7));
        } catch (Exception e) {
            save.setEnabled(true);
        }
    }

    /** Teacher notes kept on the phone when the server did not store them (feen_misc t_notes_v1). */
    public static JSONArray localNotes(Context c) {
        try {
            return new JSONArray(c.getSharedPreferences("feen_misc", Context.MODE_PRIVATE).getString("t_notes_v1", "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * A teacher note or plan: sets done (remove = false) or deletes it (remove = true). Local notes
     * (id "l…") change on the phone; others on the server (planner items carry _p). Then onDone.
     */
    public static void update(Screen s, JSONObject note, String id, boolean done, boolean remove, Runnable onDone) {
        MainActivity a = s.c;
        if (id.startsWith("l")) {
            JSONArray all = localNotes(a);
            JSONArray kept = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject n = all.optJSONObject(i);
                if (n == null) continue;
                if (id.equals(n.optString("id"))) {
                    if (remove) continue;
                    try { n.put("done", done); } catch (Exception ignored) {}
                }
                kept.put(n);
            }
            a.getSharedPreferences("feen_misc", Context.MODE_PRIVATE).edit().putString("t_notes_v1", kept.toString()).apply();
            onDone.run();
            return;
        }
        String url = "https://school.example/api/app/teacher/" + (note.optBoolean("_p") ? "planner/" : "notes/")
                + android.net.Uri.encode(id);
        JSONObject body = null;
        try { if (!remove) body = new JSONObject().put("done", done); } catch (Exception ignored) {}
        Net.send(url, remove ? "DELETE" : "POST", body, (code, r) -> {
            if (code < 200 || code >= 300) s.a.snack(toast(r, t(a, "Could not save. Please try again.", "सेभ भएन। फेरि प्रयास गर्नुहोस्।")));
            onDone.run();
        });
    }

    // ==== study tools, engine, reminders, alerts ====

    // ---- GPA (NEB grading) and study goals ----
    /** Weekly study goals offered on Home, in minutes. */
    public static final int[] GOALS = {300, 600, 900, 1200};
    public static final String[] LETTERS = {"A+", "A", "B+", "B", "C+", "C", "D", "NG"};
    /** Lowest percentage for each letter, and its grade point. */
    public static final double[] MIN = {90, 80, 70, 60, 50, 40, 35, 0};
    public static final double[] POINT = {4.0, 3.6, 3.2, 2.8, 2.4, 2.0, 1.6, 0.0};
    /** GPA page mode: typed marks (true) or picked letter grades. */
    public static boolean byMarks = true;

    /** Letter of a GPA: each letter reaches 0.4 below its grade point (3.6 to 4.0 is A+). */
    public static String letterForGpa(double gpa) {
        for (int i = 0; i < 7; i++) if (gpa >= POINT[i] - 0.4 - 1e-9) return LETTERS[i];
        return LETTERS[7];
    }

    /** "18 / 25" for a result row (obtained of max, or score of total, as ratio reads them). */
    public static String marks(JSONObject o) {
        return fmt(o.optDouble("obtained", o.optDouble("score", 0))) + " / " + fmt(o.optDouble("max", o.optDouble("total", 0)));
    }

    /** The number in a field, kept within min..max; def when empty or not a number. */
    public static int num(EditText f, int def, int min, int max) {
        try { return Math.max(min, Math.min(max, Integer.parseInt(f.getText().toString().trim()))); } catch (Exception e) { return def; }
    }

    /** A small titled card of text (syllabus, reading part). */
    public static View note(Context c, String title, String body) {
        LinearLayout card = card(c);
        card.setPadding(dp(c, 16), dp(c, 14), dp(c, 16), dp(c, 14));
        card.addView(text(c, title, 13, R.color.on_surface_muted, 700));
        card.addView(text(c, body, 15, R.color.on_surface, 400), mlp(c, 4));
        return card;
    }

    // ---- pickers ----
    /** Date picker from cal's date, no earlier than min; buttons styled when shown. */
    public static void date(MainActivity a, Calendar cal, long min, android.app.DatePickerDialog.OnDateSetListener l) {
        android.app.DatePickerDialog d = new android.app.DatePickerDialog(a, l, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        if (min > 0) d.getDatePicker().setMinDate(min);
        d.setOnShowListener(new ReminderBoldButtonsListener(a, d, 2));
        d.show();
    }

    /** Time picker: 12-hour wheels, AM/PM, quick presets; OK hands the 24-hour time to done. */
    public static void show(MainActivity a, String title, int h24, int min, TimePick.Done done) {
        LinearLayout box = column(a);
        box.setPadding(dp(a, 20), dp(a, 8), dp(a, 20), 0);
        MarkText big = textC(a, "", 34, accentText(a), 800);
        big.setGravity(Gravity.CENTER);
        box.addView(big);
        android.widget.NumberPicker hp = new android.widget.NumberPicker(a), mp = new android.widget.NumberPicker(a);
        hp.setMinValue(1);
        hp.setMaxValue(12);
        mp.setMinValue(0);
        mp.setMaxValue(59);
        mp.setFormatter(v -> String.format(Locale.US, "%02d", v));
        boolean[] pm = {h24 >= 12};
        MarkText am = chip(a, "AM", !pm[0]), pmChip = chip(a, "PM", pm[0]);
        PagesTimeRefresh refresh = new PagesTimeRefresh(pm, hp, mp, big, am, pmChip);
        hp.setValue(h24 % 12 == 0 ? 12 : h24 % 12);
        mp.setValue(min);
        hp.setOnValueChangedListener(new NumberChangeListener(refresh, 0));
        mp.setOnValueChangedListener(new NumberChangeListener(refresh, 1));
        am.setOnClickListener(new FlagSetClick(pm, refresh, 0));
        pmChip.setOnClickListener(new FlagSetClick(pm, refresh, 1));
        LinearLayout wheels = row(a);
        wheels.setGravity(Gravity.CENTER);
        wheels.addView(hp);
        wheels.addView(mp, wlp(a, 8));
        LinearLayout halves = column(a);
        halves.addView(am);
        halves.addView(pmChip, mlp(a, 8));
        wheels.addView(halves, wlp(a, 14));
        box.addView(wheels, mlp(a, 8));
        TimeAcceptor set = new TimeAcceptor(pm, hp, mp, refresh, big);
        LinearLayout presets = row(a);
        String[][] options = {{"-2", t(a, "In 15 min", "१५ मिनेटमा")}, {"-3", t(a, "In 1 hour", "१ घण्टामा")}, {"420", "7:00 AM"}, {"1080", "6:00 PM"}};
        for (String[] o : options) {
            MarkText c = chip(a, o[1], false);
            c.setOnClickListener(new TimeOptionClick(Integer.parseInt(o[0]), set, h24, min));
            presets.addView(c, wlp(a, 6));
        }
        HorizontalScrollView hs = new HorizontalScrollView(a);
        hs.setHorizontalScrollBarEnabled(false);
        hs.addView(presets);
        box.addView(hs, mlp(a, 10));
        refresh.run();
        androidx.appcompat.app.AlertDialog d = new com.google.android.material.dialog.MaterialAlertDialogBuilder(a).setTitle(title).setView(box)
                .setPositiveButton("OK", null).setNegativeButton(t(a, "Cancel", "रद्द"), null).create();
        d.show();
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setOnClickListener(new FormClickListener(hp, mp, pm, d, done, 10));
    }

    // ---- reminders: feen_reminders "list" = [{id, title, at, repeat}], repeat 0 once, 1 daily, 2 weekly ----
    public static ArrayList<Reminders.R1> all(Context c) {
        ArrayList<Reminders.R1> out = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(c.getSharedPreferences("feen_reminders", Context.MODE_PRIVATE).getString("list", "[]"));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                Reminders.R1 r = new Reminders.R1();
                r.id = o.optInt("id");
                r.title = o.optString("title");
                r.at = o.optLong("at");
                r.repeat = o.optInt("repeat");
                out.add(r);
            }
        } catch (Exception ignored) {}
        return out;
    }

    public static void save(Context c, ArrayList<Reminders.R1> list) {
        JSONArray arr = new JSONArray();
        for (Reminders.R1 r : list) {
            try { arr.put(new JSONObject().put("id", r.id).put("title", r.title).put("at", r.at).put("repeat", r.repeat)); } catch (Exception ignored) {}
        }
        c.getSharedPreferences("feen_reminders", Context.MODE_PRIVATE).edit().putString("list", arr.toString()).apply();
    }

    /** Saves a new reminder and sets its alarm; false when 40 are kept already. */
    public static boolean add(Context c, String title, long at, int repeat) {
        ArrayList<Reminders.R1> list = all(c);
        if (list.size() >= 40) return false;
        Reminders.R1 r = new Reminders.R1();
        for (Reminders.R1 x : list) r.id = Math.max(r.id, x.id);
        r.id++;
        r.title = title;
        r.at = at;
        r.repeat = repeat;
        list.add(r);
        save(c, list);
        arm(c, r);
        return true;
    }

    public static void remove(int id, Context c) {
        ArrayList<Reminders.R1> list = all(c);
        list.removeIf(new ReminderIdPredicate(id, 0));
        save(c, list);
        android.app.AlarmManager am = (android.app.AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        if (am != null) am.cancel(reminderIntent(c, id));
    }

    static android.app.PendingIntent reminderIntent(Context c, int id) {
        return android.app.PendingIntent.getBroadcast(c, 1000 + id, new android.content.Intent(c, ReminderReceiver.class).putExtra("rid", id),
                android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
    }

    /** When a reminder rings next: its time, moved on by whole days or weeks while it is past. */
    public static long next(Reminders.R1 r) {
        long at = r.at, soon = System.currentTimeMillis() + 30_000;
        while (r.repeat != 0 && at <= soon) at += (r.repeat == 1 ? 1 : 7) * 86_400_000L;
        return at;
    }

    /** Sets the alarm of one reminder (ReminderReceiver "rid"); a one-off in the past gets none. */
    public static void arm(Context c, Reminders.R1 r) {
        long at = next(r);
        android.app.AlarmManager am = (android.app.AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        if (am == null || at <= System.currentTimeMillis()) return;
        android.app.PendingIntent pi = reminderIntent(c, r.id);
        if (Build.VERSION.SDK_INT >= 31 && !am.canScheduleExactAlarms()) am.setAndAllowWhileIdle(android.app.AlarmManager.RTC_WAKEUP, at, pi);
        else am.setExactAndAllowWhileIdle(android.app.AlarmManager.RTC_WAKEUP, at, pi);
    }

    /** Keeps the background alert check ("feen.alerts.check") armed every half hour while signed in. */
    public static void arm(Context c) {
        android.app.AlarmManager am = (android.app.AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        android.app.PendingIntent pi = android.app.PendingIntent.getBroadcast(c, 81,
                new android.content.Intent(c, ReminderReceiver.class).setAction("feen.alerts.check"),
                android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
        if (am == null) return;
        am.cancel(pi);
        if (c.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE).getString("me", "").isEmpty()) return;
        am.setInexactRepeating(android.app.AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + android.app.AlarmManager.INTERVAL_HALF_HOUR,
                android.app.AlarmManager.INTERVAL_HALF_HOUR, pi);
    }

    /** Sets every saved reminder again, and the 1 h and 2 min alerts of the stored tests. */
    public static void rearm(Context c) {
        for (Reminders.R1 r : all(c)) arm(c, r);
        android.app.AlarmManager am = (android.app.AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        JSONObject store;
        try { store = new JSONObject(c.getSharedPreferences("feen_tests", Context.MODE_PRIVATE).getString("tests", "{}")); } catch (Exception e) { return; }
        long now = System.currentTimeMillis();
        for (java.util.Iterator<String> it = store.keys(); am != null && it.hasNext();) {
            String key = it.next();
            long at = store.optJSONObject(key) == null ? 0 : store.optJSONObject(key).optLong("at");
            long[] when = {at - 3600_000L, at - 120_000L};
            for (int b = 0; b < 2; b++) {
                if (when[b] <= now) continue;
                am.set(android.app.AlarmManager.RTC_WAKEUP, when[b], android.app.PendingIntent.getBroadcast(c, Math.abs((key + b).hashCode() % 10000) + 70000,
                        new android.content.Intent(c, ReminderReceiver.class).setAction("feen.test.alert").putExtra("key", key).putExtra("b", b),
                        android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE));
            }
        }
    }

    /** "Every day at 6:30 PM", "Every Sunday at 7:00 AM", or the day and time of a one-off. */
    public static String when(MainActivity a, Reminders.R1 r) {
        Date at = new Date(next(r));
        String time = new SimpleDateFormat("h:mm a", Locale.US).format(at);
        if (r.repeat == 1) return t(a, "Every day at ", "हरेक दिन ") + time;
        if (r.repeat == 2) return t(a, "Every ", "हरेक ") + new SimpleDateFormat("EEEE", Locale.US).format(at) + t(a, " at ", " ") + time;
        return new SimpleDateFormat("EEE d MMM, ", Locale.US).format(at) + time;
    }

    /** Page "reminders": add button, then the saved reminders soonest first; a tap shows details with Delete. */
    public static void reminderPage(Screen s, LinearLayout root) {
        MainActivity a = s.c;
        s.subHeader(root, t(a, "Reminders", "रिमाइन्डर"), t(a, "Homework, tests, classes, fees", "गृहकार्य, टेस्ट, कक्षा, शुल्क"));
        JSONObject me = a.me();
        String role = me == null ? "" : me.optString("role");
        MaterialButton add = button(a, "+  " + t(a, "Add reminder", "रिमाइन्डर थप्नुहोस्"), true);
        add.setOnClickListener(new ReminderAddClickListener(s, "teacher".equals(role) || "admin".equals(role)));
        root.addView(add, mlp(a, 14));
        ArrayList<Reminders.R1> list = all(a);
        list.sort(new SortComparator(4));
        if (list.isEmpty()) {
            root.addView(empty(R.drawable.ic_bell, a, t(a, "No reminders yet. Add one and the phone reminds you on time.", "अहिले कुनै रिमाइन्डर छैन। एउटा थप्नुहोस्, फोनले समयमै सम्झाउँछ।")), mlp(a, 16));
            return;
        }
        LinearLayout card = card(a);
        for (int i = 0; i < list.size(); i++) {
            Reminders.R1 r = list.get(i);
            if (i > 0) card.addView(divider(a));
            card.addView(listRow(a, R.drawable.ic_bell, 0xFFE8912B, r.title, when(a, r), null, new DocsSharedClicks(a, r, s, 10)));
        }
        root.addView(card, mlp(a, 14));
    }

    // ---- alerts ----
    /** Background alert check (alarm "feen.alerts.check", and once after start with no PendingResult). */
    public static void check(Context c, android.content.BroadcastReceiver.PendingResult pr) {
        SharedPreferences sp = c.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE);
        if (sp.getString("me", "").isEmpty()) {
            if (pr != null) pr.finish();
            return;
        }
        Net.getJson("https://academy.example/api/app/alerts", new AlertsFetchResult(sp.getLong("last_alert_id", -1L), sp, c, pr));
    }

    /** Posts one school alert (channel feen_alerts); a tap opens the alerts page. */
    public static void show(Context c, JSONObject alert) {
        Alerts.channels(c);
        long id = alert.optLong("id");
        String title = str(alert, "title"), body = str(alert, "body", "message");
        android.app.PendingIntent pi = android.app.PendingIntent.getActivity(c, 4000 + (int) (id % 1000),
                new android.content.Intent(c, MainActivity.class).putExtra("open", "p:alerts")
                        .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP),
                android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
        androidx.core.app.NotificationCompat.Builder b = new androidx.core.app.NotificationCompat.Builder(c, "feen_alerts")
                .setSmallIcon(R.drawable.ic_school).setColor(0xFFF0A83C)
                .setContentTitle(title.isEmpty() ? t(c, "New alert", "नयाँ सूचना") : title).setContentText(body)
                .setStyle(new androidx.core.app.NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(pi).setAutoCancel(true);
        try { androidx.core.app.NotificationManagerCompat.from(c).notify(5000 + (int) (id % 10000), b.build()); } catch (SecurityException ignored) {}
    }

    // ---- backup ----
    /** Puts a backup (Backup.data) back: notes this phone lacks or has older, study days with more minutes, and an empty planner or exam. Returns how many came back. */
    public static int merge(Context c, JSONObject data) {
        int n = 0;
        Prefs notes = new Prefs(c);
        JSONArray mine = notes.all(), in = data.optJSONArray("notes");
        java.util.HashMap<String, JSONObject> byId = new java.util.LinkedHashMap<>();
        for (int i = 0; i < mine.length(); i++) byId.put(mine.optJSONObject(i).optString("id"), mine.optJSONObject(i));
        for (int i = 0; in != null && i < in.length(); i++) {
            JSONObject o = in.optJSONObject(i), have = o == null ? null : byId.get(o.optString("id"));
            if (o != null && (have == null || have.optLong("updated") < o.optLong("updated"))) { byId.put(o.optString("id"), o); n++; }
        }
        if (n > 0) notes.write(new JSONArray(byId.values()));
        SharedPreferences sp = c.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        try {
            JSONObject log = new JSONObject(sp.getString("study_log", "{}")), got = data.optJSONObject("study_log");
            int before = n;
            for (java.util.Iterator<String> it = got == null ? null : got.keys(); it != null && it.hasNext();) {
                String day = it.next();
                if (got.optInt(day) > log.optInt(day)) { log.put(day, got.optInt(day)); n++; }
            }
            if (n > before) e.putString("study_log", log.toString());
        } catch (Exception ignored) {}
        if ("{}".equals(sp.getString("planner", "{}")) && !data.optString("planner", "{}").equals("{}")) { e.putString("planner", data.optString("planner")); n++; }
        if (sp.getLong("exam_date", 0) == 0 && data.optLong("exam_date") > 0) { e.putString("exam_name", data.optString("exam_name")).putLong("exam_date", data.optLong("exam_date")); n++; }
        e.putInt("focus_total", Math.max(sp.getInt("focus_total", 0), data.optInt("focus_total"))).apply();
        return n;
    }

    // ==== games ====

    // ---- chess: board of 64 ints, index 0 = a8 .. 63 = h1; sign = side (1 white, -1 black),
    // magnitude 1..6 = pawn, knight, bishop, rook, queen, king. A move is int[]{from, to}.
    public static final String[] W = {"", "\u265f", "\u265e", "\u265d", "\u265c", "\u265b", "\u265a"};
    public static final String[] B = W;
    public static final int[] VAL = {0, 100, 320, 330, 500, 900, 20000};
    /** Chess mode: 0 vs phone, 1 two players on one phone, 2 online friend. */
    public static int mode = 0;
    /** Chess wins against the phone in this run of the app. */
    public static int wins = 0;
    /** Game generation: bumped by every new chess screen so stale polls and replies drop out. */
    public static int gen = 0;
    /** The duel match being played or waited for, 0 when none. */
    public static long matchId = 0L;
    private static final int[] CHESS_START = {
            -4, -2, -3, -5, -6, -3, -2, -4, -1, -1, -1, -1, -1, -1, -1, -1,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 1, 1, 1, 1, 1, 1, 1, 4, 2, 3, 5, 6, 3, 2, 4};
    private static final int[][] KNIGHT = {{1, 2}, {2, 1}, {-1, 2}, {-2, 1}, {1, -2}, {2, -1}, {-1, -2}, {-2, -1}};
    private static final int[][] ROYAL = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};

    /** "e4" → board index, -1 when unreadable. */
    public static int sqIndex(String s) {
        if (s == null || s.length() < 2) return -1;
        int f = s.charAt(0) - 'a', r = s.charAt(1) - '1';
        return f < 0 || f > 7 || r < 0 || r > 7 ? -1 : (7 - r) * 8 + f;
    }

    public static String sqName(int i) {
        return "" + (char) ('a' + i % 8) + (8 - i / 8);
    }

    // Moves of the piece on from, ignoring whether they leave the own king in check.
    private static void pseudo(int[] b, int from, List<int[]> out) {
        int p = b[from], side = Integer.signum(p), k = Math.abs(p), r = from / 8, c = from % 8;
        if (k == 1) {
            int r1 = r - side;
            if (r1 < 0 || r1 > 7) return;
            if (b[r1 * 8 + c] == 0) {
                out.add(new int[]{from, r1 * 8 + c});
                int r2 = r - 2 * side;
                if (r == (side == 1 ? 6 : 1) && b[r2 * 8 + c] == 0) out.add(new int[]{from, r2 * 8 + c});
            }
            for (int dc = -1; dc <= 1; dc += 2)
                if (c + dc >= 0 && c + dc < 8 && Integer.signum(b[r1 * 8 + c + dc]) == -side) out.add(new int[]{from, r1 * 8 + c + dc});
            return;
        }
        int[][] dirs = k == 2 ? KNIGHT : ROYAL;
        for (int d = 0; d < 8; d++) {
            if (k == 3 && d < 4 || k == 4 && d >= 4) continue;
            int rr = r + dirs[d][0], cc = c + dirs[d][1];
            while (rr >= 0 && rr < 8 && cc >= 0 && cc < 8) {
                int t = b[rr * 8 + cc];
                if (Integer.signum(t) == side) break;
                out.add(new int[]{from, rr * 8 + cc});
                if (t != 0 || k == 2 || k == 6) break;
                rr += dirs[d][0];
                cc += dirs[d][1];
            }
        }
    }

    /** Moves a piece; a pawn reaching the last row becomes a queen. */
    public static void apply(int[] b, int[] m) {
        int p = b[m[0]];
        b[m[0]] = 0;
        if (Math.abs(p) == 1 && (m[1] / 8 == 0 || m[1] / 8 == 7)) p = 5 * Integer.signum(p);
        b[m[1]] = p;
    }

    public static boolean inCheck(int[] b, int side) {
        int king = -1;
        for (int i = 0; i < 64; i++) if (b[i] == 6 * side) king = i;
        if (king < 0) return false;
        List<int[]> att = new ArrayList<>();
        for (int i = 0; i < 64; i++) if (Integer.signum(b[i]) == -side) pseudo(b, i, att);
        for (int[] m : att) if (m[1] == king) return true;
        return false;
    }

    /** Legal moves of the piece on from. */
    public static List<int[]> movesFrom(int[] b, int from) {
        List<int[]> all = new ArrayList<>(), out = new ArrayList<>();
        if (b[from] == 0) return out;
        pseudo(b, from, all);
        for (int[] m : all) {
            int[] t = b.clone();
            apply(t, m);
            if (!inCheck(t, Integer.signum(b[from]))) out.add(m);
        }
        return out;
    }

    /** All legal moves of one side. */
    public static ArrayList<int[]> moves(int[] b, int side) {
        ArrayList<int[]> out = new ArrayList<>();
        for (int i = 0; i < 64; i++) if (Integer.signum(b[i]) == side) out.addAll(movesFrom(b, i));
        return out;
    }

    // An 8×8 grid of square cells, listeners set by the caller.
    private static TextView[] chessGrid(MainActivity c, LinearLayout col) {
        TextView[] cells = new TextView[64];
        LinearLayout grid = Ui.column(c);
        for (int r = 0; r < 8; r++) {
            LinearLayout row = Ui.row(c);
            for (int f = 0; f < 8; f++) {
                TextView cell = new TextView(c);
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                cells[r * 8 + f] = cell;
                row.addView(cell, new LinearLayout.LayoutParams(0, Ui.dp(c, 42), 1f));
            }
            grid.addView(row);
        }
        col.addView(grid, Ui.mlp(c, 12));
        return cells;
    }

    private static LinearLayout chessTop(Games.Shell g) {
        MainActivity c = g.c;
        LinearLayout col = Ui.column(c);
        col.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout chips = Ui.row(c);
        chips.setGravity(Gravity.CENTER);
        String[] names = {t(c, "Vs phone", "फोनसँग"), t(c, "2 players", "२ जना"), t(c, "Online friend", "अनलाइन साथी")};
        for (int i = 0; i < 3; i++) {
            TextView chip = Ui.chip(c, names[i], i == mode);
            chip.setOnClickListener(new ClickAction(i, 0, g));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            lp.setMargins(Ui.dp(c, 3), 0, Ui.dp(c, 3), 0);
            chips.addView(chip, lp);
        }
        HorizontalScrollView hs = new HorizontalScrollView(c);
        hs.setHorizontalScrollBarEnabled(false);
        hs.addView(chips);
        col.addView(hs, Ui.mlp(c, 8));
        return col;
    }

    /** Chess (game:chess): a board against the phone or a friend on this phone, or the online lobby. */
    public static void play(Games.Shell g) {
        gen++;
        if (mode == 2) {
            lobby(g);
            return;
        }
        MainActivity c = g.c;
        LinearLayout col = chessTop(g);
        MarkText status = Games.bigText(c, "", 18);
        col.addView(status, Ui.mlp(c, 12));
        int[] board = CHESS_START.clone();
        int[] turn = {1}, selected = {-1}, orient = {1}, last = {-1, -1};
        boolean[] over = {false};
        TextView[] cells = chessGrid(c, col);
        Runnable[] redraw = {new PagesRunnable(selected, board, orient, last, cells, 2)};
        Runnable[] after = {null};
        after[0] = new UiStep(board, turn, over, c, g, status, redraw, after);
        for (int i = 0; i < 64; i++) cells[i].setOnClickListener(new ExamClickListener(over, turn, board, i, selected, redraw, after));
        g.onTimeUp = () -> over[0] = true;
        redraw[0].run();
        after[0].run();
        ScrollView sv = new ScrollView(c);
        sv.addView(col);
        g.setBody(sv);
    }

    /** Online chess lobby: start a new game or join a friend's game by its code. */
    public static void lobby(Games.Shell g) {
        gen++;
        MainActivity c = g.c;
        LinearLayout col = chessTop(g);
        col.addView(Games.bigText(c, "\u265e", 50), Ui.mlp(c, 12));
        MarkText info = Ui.text(c, t(c, "Start a game and send the code to your friend, or type their code.",
                "खेल सुरु गरेर कोड साथीलाई पठाउनुहोस्, वा साथीको कोड लेख्नुहोस्।"), 14, R.color.on_surface_muted, 400);
        info.setGravity(Gravity.CENTER);
        col.addView(info, Ui.mlp(c, 8));
        MaterialButton start = Ui.button(c, t(c, "New game", "नयाँ खेल"), true);
        col.addView(start, Ui.mlp(c, 16));
        EditText code = new EditText(c);
        code.setHint(t(c, "Friend's code", "साथीको कोड"));
        code.setSingleLine(true);
        col.addView(code, Ui.mlp(c, 18));
        MaterialButton join = Ui.button(c, t(c, "Join", "जोडिनुहोस्"), false);
        col.addView(join, Ui.mlp(c, 8));
        start.setOnClickListener(new DialogClickListener(start, g, info, c, 1));
        join.setOnClickListener(new FormClickListener(code, info, c, join, g, 1));
        ScrollView sv = new ScrollView(c);
        sv.addView(col);
        g.setBody(sv);
    }

    /** An online chess game (reply of chess/new or chess/join): board, code, resign, 2 s poll. */
    public static void online(Games.Shell g, JSONObject o) {
        int key = ++gen;
        MainActivity c = g.c;
        String id = o.optString("id");
        LinearLayout col = chessTop(g);
        MarkText codeText = Ui.text(c, "", 14, R.color.on_surface_muted, 700);
        col.addView(codeText, Ui.mlp(c, 8));
        MarkText statusText = Games.bigText(c, "", 17);
        col.addView(statusText, Ui.mlp(c, 8));
        int[] board = new int[64], selected = {-1}, turn = {1}, you = {1}, last = {-1, -1}, moveCount = {-2};
        String[] status = {""};
        boolean[] busy = {false}, paused = {false};
        TextView[] cells = chessGrid(c, col);
        MaterialButton button = Ui.button(c, t(c, "Resign", "हार मान्नुहोस्"), false);
        col.addView(button, Ui.mlp(c, 12));
        Runnable[] refresh = {new PagesRunnable(selected, board, you, last, cells, 2)};
        Runnable[] poll = {null};
        Consumer[] consumers = {new GameStateConsumer(key, moveCount, status, board, selected, turn, you, last, codeText, c, statusText, button, refresh)};
        poll[0] = new GameTask(key, g, paused, id, consumers, statusText, c, status, button, poll);
        for (int i = 0; i < 64; i++)
            cells[i].setOnClickListener(new SquareClickListener(you, i, status, turn, busy, board, selected, refresh, statusText, c, id, key, moveCount, consumers, g, poll));
        button.setOnClickListener(new AuthSharedClicks(status, g, c, id, consumers, poll));
        ScrollView sv = new ScrollView(c);
        sv.addView(col);
        g.setBody(sv);
        consumers[0].accept(o);
        g.h.postDelayed(poll[0], 2000);
    }

    // ---- shared screens of the server games ----

    /** A centred panel: emoji, title, text and an optional button running action. */
    public static ViewGroup message(Games.Shell g, String emoji, String title, String body, String button, Runnable action) {
        MainActivity c = g.c;
        LinearLayout col = Ui.column(c);
        col.setGravity(Gravity.CENTER);
        col.addView(Games.bigText(c, emoji, 54));
        col.addView(Games.bigText(c, title, 22), Ui.mlp(c, 10));
        MarkText text = Ui.text(c, body == null ? "" : body, 15, R.color.on_surface_muted, 400);
        text.setGravity(Gravity.CENTER);
        col.addView(text, Ui.mlp(c, 6));
        if (button != null) {
            MaterialButton b = Ui.button(c, button, true);
            if (action != null) b.setOnClickListener(new GamesRunClick(action, 0));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Ui.dp(c, 220), -2);
            lp.topMargin = Ui.dp(c, 22);
            col.addView(b, lp);
        }
        return col;
    }

    public static void loading(Games.Shell g) {
        g.setBody(message(g, "\u23f3", t(g.c, "Loading\u2026", "लोड हुँदैछ\u2026"), "", null, null));
    }

    /** A request failed: -1 means no connection; retry runs on "Try again". */
    public static void failed(Games.Shell g, int status, Runnable retry) {
        MainActivity c = g.c;
        g.setBody(message(g, "\ud83d\udce1", t(c, "Could not load", "लोड भएन"),
                status == -1 ? t(c, "Check your internet and try again.", "इन्टरनेट जाँचेर फेरि प्रयास गर्नुहोस्।")
                        : t(c, "Something went wrong (" + status + ").", "केही गडबड भयो (" + status + ")।"),
                t(c, "Try again", "फेरि प्रयास"), retry));
    }

    /** Marks the right option green and a wrong pick red. */
    public static void reveal(ArrayList buttons, String picked, String correct) {
        for (Object o : buttons) {
            TextView b = (TextView) o;
            String s = b.getText().toString();
            if (s.equals(correct)) Games.flash(b, true);
            else if (s.equals(picked)) Games.flash(b, false);
        }
    }

    // ---- My Test Challenge (solo) ----

    /** game:solo: subjects from the student's finished class tests (BackupReplies kind 4). */
    public static void solo(Games.Shell g) {
        loading(g);
        Net.getJson("https://school.example/api/app/games/solo", new BackupReplies(g, 4, g.c));
    }

    public static void startSolo(Games.Shell g, long batchId) {
        loading(g);
        JSONObject body = new JSONObject();
        try {
            body.put("batch_id", batchId);
        } catch (Exception e) {
        }
        Net.postJson("https://school.example/api/app/games/solo", body, new StudyGamesNetResult(g, batchId, 0));
    }

    public static void soloQuestion(Games.Shell g, long gameId, String subject, JSONArray questions, int index, int score) {
        if (g.over) return;
        if (questions == null || index >= questions.length()) {
            finishSolo(g, gameId);
            return;
        }
        JSONObject q = questions.optJSONObject(index);
        if (q == null) q = new JSONObject();
        StudyGames.ask(g, subject + " \u00b7 " + (index + 1) + " / " + questions.length() + " \u00b7 "
                        + t(g.c, "Score ", "स्कोर ") + score, q,
                new StudyGamesSoloAnswerListener(q, gameId, g, subject, questions, index, score));
    }

    public static void finishSolo(Games.Shell g, long gameId) {
        loading(g);
        Net.postJson("https://school.example/api/app/games/solo/" + gameId + "/finish", new JSONObject(),
                new StudyGamesNetResult(g, gameId, 1));
    }

    // ---- Play a Classmate (duel) ----

    /** game:duel lobby: invites to accept and classmates online, presence posted every 10–30 s. */
    public static void duelLobby(Games.Shell g) {
        MainActivity c = g.c;
        LinearLayout col = Ui.column(c);
        col.addView(Games.bigText(c, "\u2694\ufe0f", 48), Ui.mlp(c, 8));
        MarkText info = Ui.text(c, t(c, "Invite a classmate who is online: 7 questions from your class tests.",
                "अनलाइन साथीलाई निम्तो दिनुहोस्: कक्षा टेस्टबाट ७ प्रश्न।"), 14, R.color.on_surface_muted, 400);
        info.setGravity(Gravity.CENTER);
        col.addView(info, Ui.mlp(c, 6));
        LinearLayout invites = Ui.column(c);
        col.addView(invites, Ui.mlp(c, 12));
        LinearLayout list = Ui.card(c);
        col.addView(list, Ui.mlp(c, 8));
        ScrollView sv = new ScrollView(c);
        sv.addView(col);
        g.setBody(sv);
        boolean[] active = {true};
        Runnable[] poll = {null};
        poll[0] = new PagesRefresher(active, g, sv, invites, c, list, poll, 2);
        // The first presence post runs once the lobby is on screen (it needs the root attached).
        sv.post(poll[0]);
    }

    /** Cancel or a refused invite: forget the match and show the lobby again. */
    public static void backToLobby(Games.Shell g) {
        matchId = 0L;
        duelLobby(g);
    }

    /** Asks for the match again in 2 s (StudyGamesRequestRunnable kind 1). */
    public static void poll(Games.Shell g, long id) {
        g.h.postDelayed(new StudyGamesRequestRunnable(g, id, 1), 2000);
    }

    /**
     * A playing match: the first question not yet answered by this player ("answered", count), or
     * waiting for the classmate when all are answered.
     */
    public static void play(Games.Shell g, JSONObject match) {
        if (g.over || match == null) return;
        if (match.optLong("match_id", 0) != 0) matchId = match.optLong("match_id");
        if ("finished".equals(match.optString("status"))) {
            finished(g, match);
            return;
        }
        MainActivity c = g.c;
        JSONArray qs = match.optJSONArray("questions");
        // "answered" is the list of question ids this player has answered (a count also works).
        JSONArray done = match.optJSONArray("answered");
        int at = done != null ? done.length() : match.optInt("answered");
        if (qs == null || at >= qs.length()) {
            g.setBody(message(g, "\u23f3", t(c, "Waiting for your classmate", "साथीको पर्खाइ"),
                    t(c, "The result shows when both have answered.", "दुवैले उत्तर दिएपछि नतिजा देखिन्छ।"), null, null));
            poll(g, matchId);
            return;
        }
        JSONObject q = qs.optJSONObject(at);
        if (q == null) q = new JSONObject();
        JSONObject opp = match.optJSONObject("opponent");
        String head = (at + 1) + " / " + qs.length() + " \u00b7 " + t(c, "You ", "तपाईं ") + match.optInt("you_score", match.optInt("score"))
                + " \u00b7 " + (opp == null ? t(c, "Classmate", "साथी") : opp.optString("name")) + " "
                + match.optInt("opponent_score", opp == null ? 0 : opp.optInt("score"));
        StudyGames.ask(g, head, q, new StudyGamesDuelAnswerListener(matchId, g, q, match));
    }

    /** A finished match: both scores and who won. */
    public static void finished(Games.Shell g, JSONObject match) {
        MainActivity c = g.c;
        matchId = 0L;
        int mine = match.optInt("you_score", match.optInt("score"));
        JSONObject opp = match.optJSONObject("opponent");
        int theirs = match.optInt("opponent_score", opp == null ? 0 : opp.optInt("score"));
        String name = opp == null ? t(c, "Classmate", "साथी") : opp.optString("name");
        String head = mine > theirs ? t(c, "You won!", "तपाईं जित्नुभयो!") : mine < theirs ? name + t(c, " won", " जित्नुभयो") : t(c, "Draw", "बराबरी");
        g.setBody(Games.result(g, mine + " : " + theirs, head + "\n" + t(c, "vs ", "विरुद्ध ") + name, false, new GamesRestartRunnable(g, 13)));
    }
}
