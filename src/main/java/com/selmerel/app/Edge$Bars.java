/*
 * A drawable that fills its bounds with one color and paints colored strips along its top and
 * bottom edges. EdgeInsetsListener sets the strip heights from window insets and invalidates the
 * drawable, while callers set the colors through the public fields.
 */
package com.selmerel.app;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class Edge$Bars extends Drawable {
    public final Paint p = new Paint();
    public int top;
    public int bottom;
    public int fill;
    public int topColor;
    public int bottomColor;

    @Override // android.graphics.drawable.Drawable
    public final void draw(Canvas canvas) {
        Rect bounds = getBounds();
        this.p.setColor(this.fill);
        canvas.drawRect(bounds, this.p);
        // The strips are drawn after the fill so they cover it, and a height of 0 skips a strip.
        // For example, top 63 paints from bounds.top to bounds.top + 63.
        if (this.top > 0) {
            this.p.setColor(this.topColor);
            canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.top + this.top, this.p);
        }
        if (this.bottom > 0) {
            this.p.setColor(this.bottomColor);
            canvas.drawRect(bounds.left, bounds.bottom - this.bottom, bounds.right, bounds.bottom, this.p);
        }
    }

    @Override // android.graphics.drawable.Drawable
    public final void setAlpha(int value) {
    }

    @Override // android.graphics.drawable.Drawable
    public final void setColorFilter(ColorFilter colorFilter) {
    }

    @Override // android.graphics.drawable.Drawable
    public final int getOpacity() {
        return -1;
    }
}
