/*
 * Draws marker bars under MarkText.Mark spans before the TextView draws its glyphs, so the text
 * stays on top. onDraw collects the marks and passes them to drawMarks, which draws one rounded
 * bar per line a mark covers, with padding and corner radius scaled from the text size.
 */
package com.selmerel.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Spanned;
import android.widget.TextView;

/** Smooth block "marker-pen": rounded bars behind marked text, drawn UNDER the glyphs. */
public final class MarkText extends TextView {
    public final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF r = new RectF();
    public final Paint.FontMetrics fm = new Paint.FontMetrics();

    public MarkText(Context context) { super(context); }

    // span marker: carries the colour drawn behind that span of the text
    public static final class Mark implements android.text.style.UpdateAppearance { public final int color; public Mark(int c) { color = c; } }

    /** Width of the painted glyphs: the widest laid-out line plus padding (0 before layout). */
    public final float fittedTextWidth() {
        Layout layout = getLayout();
        if (layout == null) return 0f;
        float w = 0f;
        for (int i = 0; i < layout.getLineCount(); i++) w = Math.max(w, layout.getLineWidth(i));
        return w + getCompoundPaddingLeft() + getCompoundPaddingRight();
    }

    /** Draws one rounded bar per line piece of each mark, trimmed of edge whitespace. */
    public final void drawMarks(Canvas canvas, Spanned text, Layout layout, MarkText.Mark[] marks) {
        float density = getResources().getDisplayMetrics().density;
        float size = getPaint().getTextSize();
        float padX = size * 0.12f;
        float radius = size * 0.2f;
        getPaint().getFontMetrics(fm);
        canvas.save();
        canvas.translate(getTotalPaddingLeft(), getTotalPaddingTop());
        for (MarkText.Mark mark : marks) {
            int start = text.getSpanStart(mark), end = text.getSpanEnd(mark);
            // Spans not attached to this text report -1, and empty spans have nothing to draw.
            if (start < 0 || end <= start) continue;
            fill.setColor(mark.color);
            int firstLine = layout.getLineForOffset(start);
            // end - 1 is the last marked character; using end would pull in the next line when a
            // mark ends at a line break.
            int lastLine = layout.getLineForOffset(Math.max(start, end - 1));
            for (int line = firstLine; line <= lastLine; line++) {
                int s = Math.max(start, layout.getLineStart(line));
                int e = Math.min(end, layout.getLineEnd(line));
                while (e > s && Character.isWhitespace(text.charAt(e - 1))) e--;
                while (s < e && Character.isWhitespace(text.charAt(s))) s++;
                if (e <= s) continue;
                float left = layout.getPrimaryHorizontal(s);
                // A piece that reaches the line's end stops at the line's right edge instead of at
                // an offset that belongs to the next line.
                float right = e >= layout.getLineEnd(line) ? layout.getLineRight(line) : layout.getPrimaryHorizontal(e);
                if (right < left) { float tmp = left; left = right; right = tmp; }
                float top = layout.getLineBaseline(line) + fm.ascent;
                float height = fm.descent - fm.ascent;
                // The bar spans 12% to 88% of the ascent-to-descent height; for example, ascent
                // -40 and descent 10 give a height of 50 and a bar from baseline-34 to baseline+4.
                r.set(left - padX, top + height * 0.12f, right + padX, top + height * 0.88f);
                canvas.drawRoundRect(r, radius, radius, fill);
            }
        }
        canvas.restore();
    }

    @Override public final void onDraw(Canvas canvas) {
        CharSequence text = getText();
        Layout layout = getLayout();
        if (text instanceof Spanned && layout != null) {
            Spanned spanned = (Spanned) text;
            MarkText.Mark[] marks = spanned.getSpans(0, spanned.length(), MarkText.Mark.class);
            if (marks.length > 0) {
                // A drawing error only drops the marks, and the text itself is still drawn.
                try { drawMarks(canvas, spanned, layout, marks); } catch (Exception ignored) {}
            }
        }
        super.onDraw(canvas); // glyphs on top of the marks
    }
}
