/*
 * Formula tokens: VirtualClass.math swaps each $..$ / $$..$$ for "\ue000<id>\ue001" and keeps the
 * source in TEX ("D" or "I" + LaTeX); apply puts the formula back, written with Unicode symbols
 * and raised/lowered parts, display formulas a little larger.
 */
package com.selmerel.app;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MathSpan {
    public static int next = 1;
    public static final Map<Integer, String> TEX = new HashMap<>();
    static final Pattern TOKEN = Pattern.compile("\ue000(\\d+)\ue001");

    public static CharSequence apply(Context c, CharSequence text) {
        SpannableStringBuilder b = text instanceof SpannableStringBuilder ? (SpannableStringBuilder) text : new SpannableStringBuilder(text);
        Matcher m;
        while ((m = TOKEN.matcher(b)).find()) {
            String src;
            synchronized (MathSpan.class) { src = TEX.get(Integer.parseInt(m.group(1))); }
            CharSequence f = src == null ? "" : Html.fromHtml(VirtualClass.mathText("$" + src.substring(1) + "$"), Html.FROM_HTML_MODE_LEGACY);
            int start = m.start();
            b.replace(start, m.end(), f);
            if (src != null && src.startsWith("D") && f.length() > 0)
                b.setSpan(new RelativeSizeSpan(1.15f), start, start + f.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return b;
    }
}
