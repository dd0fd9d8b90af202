/*
 * Layout listener that keeps an ImageView vertically centred on the middle of the capital letters
 * of a MarkText. The offset is recomputed on every layout change of the view it is attached to.
 * Both id branches run identical code.
 */
package com.selmerel.app;

import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

public final /* synthetic */ class HubSealAlignListener implements View.OnLayoutChangeListener {
    public final /* synthetic */ int classId;
    public final /* synthetic */ MarkText f$0;
    public final /* synthetic */ ImageView f$1;

    public /* synthetic */ HubSealAlignListener(MarkText markText, ImageView imageView, int i) {
        this.classId = i;
        this.f$0 = markText;
        this.f$1 = imageView;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        // Shifts the icon so its center lines up with the middle of the text's cap height
        switch (this.classId) {
            case 0:
                Rect bounds = new Rect();
                // Measuring a single "H" with the text's current paint gives the cap height, so
                // changes to text size or typeface are picked up on the next layout.
                this.f$0.getPaint().getTextBounds("H", 0, 1, bounds);
                // The baseline is relative to the text view's top, so adding getTop puts it in
                // parent coordinates; the target is half the cap height above it. For example, top
                // 100, baseline 30 and cap height 20 give 120.
                float capCenter = (this.f$0.getTop() + this.f$0.getBaseline()) - (bounds.height() / 2.0f);
                // getTop ignores translation, so this is the offset from the icon's untranslated
                // centre. Continuing the example, icon top 110 and height 24 give centre 122 and a
                // target of -2.
                float target = capCenter - (this.f$1.getTop() + (this.f$1.getHeight() / 2.0f));
                // Skips the call when the current translation is already within half a pixel of
                // the target.
                if (Math.abs(this.f$1.getTranslationY() - target) > 0.5f) {
                    this.f$1.setTranslationY(target);
                    break;
                }
                break;
            // Same computation as case 0; any id other than 0 takes this path.
            default:
                Rect bounds2 = new Rect();
                this.f$0.getPaint().getTextBounds("H", 0, 1, bounds2);
                float capCenter2 = (this.f$0.getTop() + this.f$0.getBaseline()) - (bounds2.height() / 2.0f);
                float target2 = capCenter2 - (this.f$1.getTop() + (this.f$1.getHeight() / 2.0f));
                if (Math.abs(this.f$1.getTranslationY() - target2) > 0.5f) {
                    this.f$1.setTranslationY(target2);
                    break;
                }
                break;
        }
    }
}
