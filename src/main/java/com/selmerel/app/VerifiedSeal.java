/*
 * Draws a role-coloured verified seal as a Drawable and builds the name row that shows it. The
 * constructor picks the gradient colours and whether a sparkle appears, and sets up stroke styles.
 * onBoundsChange then rebuilds every path, shader and size-dependent width from the current
 * bounds, and draw only paints those cached objects in a fixed order. Because of that split, the
 * drawable paints nothing until it has been given non-empty bounds. nameRow adds a seal beside a
 * name only for profiles flagged verified, and label supplies the text shown when that seal is
 * tapped.
 */
package com.selmerel.app;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/** The "verified" mark for reviewed accounts — a scalloped seal with a
    bold check, drawn with Canvas.

    Each role gets its own palette:
      student → blue with a gold rim,
      teacher → gold with a tiny white sparkle,
      parent  → mint green with a silver rim,
      admin   → purple with a gold rim and a sparkle.

    Shapes are shared (chunky scallop seal + bold check); only the
    palette shifts per role. */
public final class VerifiedSeal extends Drawable {

    /**
     * Each array holds exactly three colours, which matches the three gradient stops that
     * onBoundsChange uses for the body.
     */
    public final int[] body, ring;       // gradients, light→dark
    public final int shadowColor;
    public final boolean sparkle;        // teacher and admin: tiny ✦ twinkle
    public final Paint fill      = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint rim       = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint gloss     = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint check     = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint checkShadow = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path seal = new Path();
    public final Path tick = new Path();
    public final Paint spark = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path star = new Path();
    /**
     * Set in onBoundsChange to 2.5% of the seal size and read in draw to drop the check's shadow
     * below the white check.
     */
    public float shadowDy;

    public VerifiedSeal(String role) {
        // A switch on a null String throws NullPointerException, so null is mapped to an empty
        // string, which falls through to the student palette.
        if (role == null) role = "";
        switch (role) {
            case "teacher":
                // Gold with a white sparkle.
                body = new int[]{0xFFFFE9A8, 0xFFF2BE3B, 0xFFB8801A};
                ring = new int[]{0xFFFFFBEA, 0xFFFFE08A, 0xFFC99A2E};
                shadowColor = 0x507A4A00;
                sparkle = true;
                break;
            case "parent":
                // Mint green with a silver rim.
                body = new int[]{0xFF7BE3C3, 0xFF1FAE84, 0xFF0B6E55};
                ring = new int[]{0xFFFFFFFF, 0xFFDDE5EA, 0xFF9AA8B3};
                shadowColor = 0x40053D2E;
                sparkle = false;
                break;
            case "admin":
                // Purple with a gold rim and a sparkle.
                body = new int[]{0xFFB79CFF, 0xFF6B3FD6, 0xFF35198F};
                ring = new int[]{0xFFFFF1B8, 0xFFE9B949, 0xFFB7801E};
                shadowColor = 0x4D1E0B5C;
                sparkle = true;
                break;
            default:
                // Students: blue with a gold rim.
                body = new int[]{0xFF6CCBFF, 0xFF2F7BEA, 0xFF173FB0};
                ring = new int[]{0xFFFFF1B8, 0xFFE9B949, 0xFFB7801E};
                shadowColor = 0x400A2A6B;
                sparkle = false;
                break;
        }
        // Stroke widths are not set here because they scale with the bounds and are assigned in
        // onBoundsChange.
        rim.setStyle(Paint.Style.STROKE);
        for (Paint p : new Paint[]{check, checkShadow}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setStrokeJoin(Paint.Join.ROUND);
        }
        check.setColor(Color.WHITE);
        // The shadow keeps the role's own translucent alpha until setAlpha replaces it.
        checkShadow.setColor(shadowColor);
        spark.setColor(Color.WHITE);
    }

    /** The bilingual "verified" line for a role's seal. */
    public static String label(MainActivity a, String role) {
        if (role == null) role = "";
        switch (role) {
            case "teacher":
                return Ui.t(a, "Verified Brightpath teacher",
                        "प्रमाणित Brightpath शिक्षक");
            case "parent":
                return Ui.t(a, "Verified Brightpath parent",
                        "प्रमाणित Brightpath अभिभावक");
            case "admin":
                return Ui.t(a, "Brightpath office (admin)",
                        "Brightpath अफिस (एडमिन)");
            // Any role not listed, including null, gets the student line, the same fallback the
            // constructor uses for colours.
            default:
                return Ui.t(a, "Verified Brightpath student",
                        "प्रमाणित Brightpath विद्यार्थी");
        }
    }

    /** A name that owns its verified mark: the seal sits to the RIGHT of
        the painted text. Unverified accounts get their plain single-line
        bold text, unchanged. */
    public static android.view.View nameRow(MainActivity a, String name,
            org.json.JSONObject profile) {
        MarkText nameText = Ui.textC(a, name, 20, Color.WHITE, 800);
        nameText.setMaxLines(1);
        nameText.setEllipsize(android.text.TextUtils.TruncateAt.END);
        // Unverified or missing profiles get the bare text view rather than a row, so callers may
        // receive either kind of view.
        if (profile == null || !profile.optBoolean("verified",
                false)) return nameText;
        android.widget.LinearLayout row = Ui.row(a);
        row.addView(nameText, new android.widget.LinearLayout.LayoutParams(
                -2, -2));
        android.widget.ImageView seal = new android.widget.ImageView(a);
        // A verified profile with no role is treated as a student for both the colours and the tap
        // label.
        final String role = profile.optString("role",
                "student");
        seal.setImageDrawable(new VerifiedSeal(role));
        seal.setContentDescription(Ui.t(a,
                "Verified by Brightpath", "Brightpath द्वारा प्रमाणित"));
        seal.setOnClickListener(b -> Ui.nudge(a,
                VerifiedSeal.label(a, role), Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        // The same value is used for width and height, so the seal is square and the min(w, h) in
        // onBoundsChange uses its whole box.
        int sd = Ui.dp(a, 24);
        android.widget.LinearLayout.LayoutParams sp = new android.widget.LinearLayout.LayoutParams(
                sd, sd);
        sp.leftMargin = Ui.dp(a, 5);
        row.addView(seal, sp);
        // Pin the seal just after the text's painted glyphs on layout.
        row.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            float w = nameText.fittedTextWidth();
            if (w <= 0) return;
            // A name painted 150 px wide in a 200 px view gives a shift of -50, pulling the seal
            // left against the glyphs; when the text fills or overflows the view, the shift is 0,
            // so the seal is never pushed right.
            float shift = Math.min(0f, w - nameText.getWidth());
            // The translation is set only when it differs, so repeated layout passes do not
            // invalidate the seal again.
            if (seal.getTranslationX() != shift) {
                seal.setTranslationX(shift);
            }
        });
        return row;
    }

    @Override public void onBoundsChange(Rect b) {
        float w = b.width(), h = b.height();
        float s = Math.min(w, h);
        // Empty bounds return early and leave the previous paths and shaders in place.
        if (s <= 0) return;
        float cx = b.exactCenterX(), cy = b.exactCenterY();
        float stroke = Math.max(1f, s * 0.045f);
        float base = s / 2f - stroke;             // the sticker's hull radius
        int points = 8;                           // chunky cute scallops
        // At s = 48: stroke = 2.16, base = 21.84, depth ≈ 19.22, outer ≈ 23.59. A quadratic's
        // midpoint lies halfway between the chord and its control point, so each bump peaks near
        // 20.7 and, with half the stroke, stays inside the 24-pixel half-size.
        float depth = base * 0.88f, outer = base * 1.08f;
        seal.reset();
        for (int i = 0; i < points; i++) {
            // Angles start at the top, and because screen y grows downward, rising angles go
            // clockwise, with each of the 8 scallops spanning 45 degrees.
            double aStart = -Math.PI / 2 + 2 * Math.PI * i / points;
            double aEnd = -Math.PI / 2 + 2 * Math.PI * (i + 1) / points;
            double aMid = (aStart + aEnd) / 2;
            float sx = cx + (float) Math.cos(aStart) * depth;
            float sy = cy + (float) Math.sin(aStart) * depth;
            float c1x = cx + (float) Math.cos(aMid) * outer;
            float c1y = cy + (float) Math.sin(aMid) * outer;
            float ex = cx + (float) Math.cos(aEnd) * depth;
            float ey = cy + (float) Math.sin(aEnd) * depth;
            // Only the first segment moves the pen; each curve ends exactly where the next begins,
            // so the outline is one continuous loop.
            if (i == 0) seal.moveTo(sx, sy);
            seal.quadTo(c1x, c1y, ex, ey);
        }
        seal.close();

        fill.setShader(new LinearGradient(b.left, b.top, b.right, b.bottom,
                body, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
        rim.setStrokeWidth(stroke);
        // Null positions spread the three ring colours evenly, which here gives the same 0, 0.5, 1
        // stops as the body.
        rim.setShader(new LinearGradient(b.left, b.top, b.right, b.bottom, ring, null,
                Shader.TileMode.CLAMP));
        // The highlight is centred up and to the left of the middle and fades to fully transparent
        // at 0.42 s; it is painted only inside the seal path.
        gloss.setShader(new RadialGradient(cx - s * 0.12f, cy - s * 0.22f, s * 0.42f,
                0x66FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));

        float cw = Math.max(1.6f, s * 0.11f);
        check.setStrokeWidth(cw);
        checkShadow.setStrokeWidth(cw);
        tick.reset();
        // At s = 48 the check runs from (cx-8.16, cy+0.24) down to an elbow at (cx-2.16, cy+6.24),
        // then up to (cx+9.12, cy-5.52): a short left leg and a long right leg.
        tick.moveTo(cx - s * 0.17f, cy + s * 0.005f);
        tick.lineTo(cx - s * 0.045f, cy + s * 0.130f);
        tick.lineTo(cx + s * 0.19f, cy - s * 0.115f);
        shadowDy = s * 0.025f;

        // Twinkle (teacher and admin badges): one tall ✦ plus nothing
        // else — tiny and classy, never loud confetti.
        if (sparkle) {
            // A four-point star in the upper right: at s = 48 its centre is (cx+12, cy-12.96), its
            // tips are 4.32 out and its inner corners 1.2 out on the diagonals.
            float sc = s * 0.09f, sx0 = cx + s * 0.25f, sy0 = cy - s * 0.27f;
            star.reset();
            star.moveTo(sx0, sy0 - sc);
            star.lineTo(sx0 + s * 0.025f, sy0 - s * 0.025f);
            star.lineTo(sx0 + sc, sy0);
            star.lineTo(sx0 + s * 0.025f, sy0 + s * 0.025f);
            star.lineTo(sx0, sy0 + sc);
            star.lineTo(sx0 - s * 0.025f, sy0 + s * 0.025f);
            star.lineTo(sx0 - sc, sy0);
            star.lineTo(sx0 - s * 0.025f, sy0 - s * 0.025f);
            star.close();
        }
    }

    @Override public void draw(Canvas canvas) {
        // The order matters: the gloss lies over the fill, the rim covers the seal's edge, and the
        // shadow is drawn before the check so the white stroke sits on top.
        canvas.drawPath(seal, fill);
        canvas.drawPath(seal, gloss);
        canvas.drawPath(seal, rim);
        // save and restore confine the downward shift to the shadow, so the white check is drawn
        // at its true position.
        canvas.save();
        canvas.translate(0, shadowDy);
        canvas.drawPath(tick, checkShadow);
        canvas.restore();
        canvas.drawPath(tick, check);
        if (sparkle) canvas.drawPath(star, spark);
    }

    @Override public void setAlpha(int a) {
        fill.setAlpha(a); rim.setAlpha(a); gloss.setAlpha(a);
        // The check's shadow gets a quarter of the requested alpha, so it fades faster than the
        // rest of the seal.
        check.setAlpha(a); checkShadow.setAlpha(a / 4); spark.setAlpha(a);
        invalidateSelf();
    }
    @Override public void setColorFilter(ColorFilter f) { }
    /**
     * Reported as translucent because the scalloped shape leaves the corners of the bounds
     * uncovered and the gloss is partly transparent.
     */
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
