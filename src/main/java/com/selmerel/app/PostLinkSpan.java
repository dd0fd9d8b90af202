/*
 * Clickable span for links in rendered post text. A click resolves href, treating a link without a
 * scheme as a path on the site root. If the host ends with the site domain and Blog.isPost accepts
 * the link, it pushes a post: route; otherwise it opens the link through openWeb on screen.a.
 * Links are drawn in the accent colour, bold and without underline.
 */
package com.selmerel.app;

import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public final class PostLinkSpan extends ClickableSpan {
    public final MainActivity activity;
    public final String href;
    public final Screen screen;

    public PostLinkSpan(MainActivity mainActivity, String str, Screen screen) {
        this.screen = screen;
        this.href = str;
        this.activity = mainActivity;
    }

    @Override // android.text.style.ClickableSpan
    public final void onClick(View view) {
        String str = this.href;
        // A null or empty href does nothing.
        if (str == null || str.isEmpty()) {
            return;
        }
        if (str.startsWith("//")) str = "https:" + str;
        Uri parse = Uri.parse(str);
        // relative links are resolved against the site root
        if (parse.getScheme() == null) {
            Uri.Builder buildUpon = Uri.parse("https://www.school.example/").buildUpon();
            // A leading slash is added, so about becomes /about on the root. encodedPath keeps
            // existing percent escapes as they are.
            if (!str.startsWith("/")) {
                str = "/".concat(str);
            }
            parse = buildUpon.encodedPath(str).build();
        }
        if (parse.getHost() == null || !parse.getHost().endsWith("school.example") || !Blog.isPost(parse)) {
            this.screen.a.openWeb(parse.toString());
            return;
        }
        Screen screen = this.screen;
        StringBuilder sb = new StringBuilder("post:");
        sb.append(parse.toString());
        screen.push(sb.toString());
    }

    @Override // android.text.style.CharacterStyle
    public final void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(Ui.accentText(this.activity));
        textPaint.setUnderlineText(false);
        textPaint.setFakeBoldText(true);
    }
}
