/*
 * Appends one block of rich-text notes to a container when run, skipping blocks whose HTML has no
 * visible text. An optional divider is drawn above the block, and the block's top margin depends
 * on whether that divider was shown.
 */
package com.selmerel.app;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.thefeenclasses.app.R;

public final class RichTextRunnable implements Runnable {
    public final Context ctx;
    public final LinearLayout container;
    public final String html;
    public final boolean showDivider;
    public final boolean spaced;

    public RichTextRunnable(Context ctx, LinearLayout container, String html, boolean showDivider, boolean spaced) {
        this.ctx = ctx;
        this.container = container;
        this.html = html;
        this.showDivider = showDivider;
        this.spaced = spaced;
    }

    @Override public void run() {
        // Stripping all tags and trimming means "<p> </p>" counts as empty; a block that contains
        // the private-use character U+E000 is always kept, even with no other text.
        boolean hasText = !html.replaceAll("(?s)<[^>]+>", "").trim().isEmpty()
                || html.contains("\ue000");
        if (!hasText) return;
        if (showDivider && spaced) {
            // Divider line before this block of notes.
            View rule = new View(ctx);
            rule.setBackgroundColor(ContextCompat.getColor(ctx, R.color.divider));
            // Math.max keeps the divider at least 1 pixel tall.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, Math.max(1, Ui.dp(ctx, 1)));
            lp.topMargin = Ui.dp(ctx, 22); container.addView(rule, lp);
        }
        TextView text = Ui.text(ctx, "", 16, R.color.on_surface, 400);
        text.setLineSpacing(0, 1.38f);
        text.setText(VirtualClass.rich(ctx, html));
        container.addView(text, Ui.mlp(ctx, showDivider && spaced ? 16 : 14));
    }
}
