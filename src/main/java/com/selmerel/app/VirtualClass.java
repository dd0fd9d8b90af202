/*
 * Builds the student lesson screens: the lesson list fetched from the server, lesson cards, rich
 * rendering of lesson notes, and video or audio players. Note HTML flows through notes(), which
 * splits block elements into their own views and passes everything else to rich(). rich(), tex()
 * and texIf() all send formulas through delims(), wrapBare() and math(), which swap each formula
 * for a token kept in MathSpan.TEX until MathSpan.apply draws it. load() adds the spinner and the
 * child or class query before every fetch, and home() and card() build the list from the result.
 * Two static fields are shared by all calls: pickedClass, the staff class filter read by load(),
 * and marksLeft, the highlight budget spent by rich(). rows(), minutes() and fmt() turn duration
 * JSON into sorted label and minute rows and readable text.
 */
package com.selmerel.app;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.thefeenclasses.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class VirtualClass {
    /*
     * Callback that receives one JSONObject result through got.
     */
    public interface Got {
        void got(JSONObject json);
    }

    /**
     * Class filter that load() appends only for staff users and only to the virtual-class
     * endpoint; null means no class parameter is sent.
     */
    public static String pickedClass;
    public static final int[] COLORS = {-12747815, -7447594, -15293574, -1535701, -2991298, -14269589, -4688878,
            -13730469};
    /**
     * Matches a whole block element whose closing tag equals its opening tag through the \1
     * backreference, or a lone img tag. Group 1 is null only for the img alternative, which
     * notes() uses to tell the two apart. Because .*? is lazy, a block nested inside a block of
     * the same tag ends at the first inner closing tag.
     */
    public static final Pattern BLOCK = Pattern.compile("(?is)<(p|h[1-6]|ul|ol|blockquote|table|pre)\\b[^>]*>.*?</\\1>|<img\\b[^>]*>");
    /**
     * A paragraph that opens with a bold label from this word list, optionally followed by an
     * ASCII or full-width colon. Group 2 holds the label, and notes() reads it to choose between
     * the hint tint and the answer tint.
     */
    public static final Pattern ANS = Pattern.compile("(?is)^<p[^>]*>\\s*<(strong|b)>\\s*(answer|ans\\.?|solution|hint|\u0909\u0924\u094d\u0924\u0930|\u0939\u0932|\u0938\u0902\u0915\u0947\u0924)\\s*[:\uff1a]?");
    /**
     * Markdown bold of 1 to 200 characters with a non-space character at both inner edges and no
     * asterisk, tag or newline inside. For example "**x = 2**" gives group 1 "x = 2", while "**
     * x**" does not match.
     */
    public static final Pattern MD_BOLD = Pattern.compile("\\*\\*(?=\\S)([^*<>\\n]{1,200}?)(?<=\\S)\\*\\*");
    /**
     * True when the first text after any leading tags starts with one of these callout words;
     * notes() gives such p and ul blocks the blue emphasis box.
     */
    public static final Pattern KEY = Pattern.compile("(?is)^\\s*(<[^>]+>\\s*)*(key point|key idea|remember|exam tip|tip|note|important|formula|trick|memory trick|shortcut|warning|common mistake|\u092f\u093e\u0926)");
    /**
     * A paragraph that opens with a bold question marker, such as "Q1", "Question", "3." or "3)",
     * or with one of the other listed forms; notes() sets such paragraphs at 16sp bold.
     */
    public static final Pattern QUESTION = Pattern.compile("(?is)^<p[^>]*>\\s*<(strong|b)>\\s*(q\\.?\\s*\\d|question|\\d+[.)]|\u092a\u094d\u0930\u0936\u094d\u0928|[\u0966-\u096f]+[.)])");
    /**
     * Group 1 is the inner HTML of one list item. notes() numbers the items in match order.
     */
    public static final Pattern LI = Pattern.compile("(?is)<li\\b[^>]*>(.*?)</li>");
    public static final Pattern TR = Pattern.compile("(?is)<tr\\b[^>]*>(.*?)</tr>");
    /**
     * Group 1 is the cell tag, th or td, and the backreference makes the closing tag match it.
     * Group 2 is the cell content.
     */
    public static final Pattern TD = Pattern.compile("(?is)<(t[hd])\\b[^>]*>(.*?)</\\1>");
    // How many more highlight spans rich() may still draw.
    public static int marksLeft = Integer.MAX_VALUE;
    /**
     * A backslash command from this fixed list that is not followed by another letter, so \pi
     * matches and \pix does not. For \leq, the lookahead rejects \le before the q, so matching
     * backtracks to leq. texIf() uses this to decide whether text holds math, and wrapBare() uses
     * it to find where bare math starts.
     */
    public static final Pattern BARE = Pattern.compile("\\\\(d?frac|tfrac|sqrt|times|div|pm|mp|le|leq|ge|geq|neq|ne|theta|alpha|beta|gamma|pi|sigma|Sigma|sum|angle|circ|degree|Rightarrow|rightarrow|to|cdot|overline|bar|vec|text|mathrm|infty|approx|triangle|therefore|because|Delta|lambda|mu|sin|cos|tan|log|left|right|binom)(?![a-zA-Z])");

    // Virtual Class tab: lessons posted by teachers for the student's class. Teachers get a pointer to
    // Classroom instead.
    public static void home(final Screen s, LinearLayout root, boolean tabRow) {
        final MainActivity a = s.c;
        // me() can return null, and a null profile is treated as a student and falls through to
        // the lesson list.
        JSONObject me = s.a.me();
        // Teachers get an information panel and a button to the classroom screen, then return
        // before any fetch is made.
        if (me != null && "teacher".equals(me.optString("role"))) {
            s.subHeader(root, Ui.t(a, "Virtual Class", "भर्चुअल कक्षा"), null);
            root.addView(Ui.empty(R.drawable.ic_school, a,
                    Ui.t(a, "Virtual Class is for students. Your teaching tools are in Classroom.",
                            "भर्चुअल कक्षा विद्यार्थीका लागि हो। तपाईंका पढाउने औजार कक्षाकोठामा छन्।")),
                    Ui.mlp(a, 12));
            View open = Ui.button(a, Ui.t(a, "Open Classroom", "कक्षाकोठा खोल्नुहोस्"), true);
            open.setOnClickListener(v -> s.c.openPage("tab:learn"));
            root.addView(open, Ui.mlp(a, 12));
            return;
        }
        String sub = "";
        if (me != null) {
            // The class prefix is added only when the class is present and is not the literal
            // string "null".
            String c = me.optString("class", "");
            if (!c.isEmpty() && !"null".equals(c)) sub = c + "  ·  ";
        }
        sub += Ui.t(a, "Videos, pictures and notes from your teachers",
                "शिक्षकका भिडियो, चित्र र नोट्स");
        // tabRow selects the large header with a separate subtitle line; otherwise the screen's
        // standard sub-header carries the same subtitle.
        if (tabRow) {
            root.addView(Ui.largeHeader(a, "Northwind Academy",
                    Ui.t(a, "Virtual Class", "भर्चुअल कक्षा")), Ui.mlp(a, 8));
            root.addView(Ui.text(a, sub, 14.0F, R.color.on_surface_muted, 400), Ui.mlp(a, 2));
        } else {
            s.subHeader(root, Ui.t(a, "Virtual Class", "भर्चुअल कक्षा"), sub);
        }
        // The spinner, error view, empty state and cards all go into this column, so they appear
        // under the header in the order they are added.
        final LinearLayout lessons = Ui.column(a);
        root.addView(lessons);
        load(s, lessons, "https://northwind-academy.example/api/app/virtual-class", data -> {
            // Subject tiles (a tap opens vc:<id>) and, for staff, the class chips come first
            // (PortalPanel's default branch).
            new PortalPanel(s, lessons, a).got(data);
            // A reply without a non-empty items (or data) list shows the empty state.
            JSONArray items = Portal.items(data);
            if (items == null || items.length() == 0) {
                lessons.addView(Ui.empty(R.drawable.ic_school, a,
                        Ui.t(a, "No lessons posted yet.\nYour teacher's videos and notes will appear here.",
                                "अहिलेसम्म पाठ पोस्ट भएका छैनन्।\nतपाईंका शिक्षकका भिडियो र नोट्स यहाँ देखिनेछन्।")),
                        Ui.mlp(a, 12));
                return;
            }
            // Card width is the screen width minus 16dp on each side. For example, at 1080px and
            // density 3 it is 1080 - 96 = 984px, and card() then makes a thumbnail 984 * 9 / 16 =
            // 553.5, rounded to 554px high.
            int width = a.getResources().getDisplayMetrics().widthPixels - 2 * Ui.dp(a, 16.0F);
            for (int i = 0; i < items.length(); i++) {
                JSONObject row = items.optJSONObject(i);
                // Array entries that are not JSON objects are skipped without a placeholder.
                if (row != null) lessons.addView(card(s, row, width), Ui.mlp(a, 12));
            }
        });
    }

    /**
     * Builds a card with 14dp padding, a bold title and an optional muted subtitle, and returns it
     * for the caller to fill; a null sub leaves out the subtitle row.
     */
    public static LinearLayout chartCard(MainActivity a, String title, String sub) {
        LinearLayout card = Ui.card(a);
        int p = Ui.dp(a, 14.0F);
        card.setPadding(p, p, p, p);
        card.addView(Ui.text(a, title, 16.0F, R.color.on_surface, 700));
        if (sub != null) card.addView(Ui.text(a, sub, 12.5F, R.color.on_surface_muted, 400), Ui.mlp(a, 2));
        return card;
    }

    // LaTeX \( \) and \[ \] delimiters -> the $..$ / $$..$$ forms math() handles.
    public static String delims(String s) {
        // Null passes through unchanged so that callers such as math() can chain it.
        if (s == null) return null;
        // Fast path: when the text has neither \( nor \[, it is returned unchanged without running
        // any regex.
        if (s.indexOf("\\" + "(") < 0 && s.indexOf("\\" + "[") < 0) return s;
        // The lookbehind skips a delimiter that follows another backslash, so the LaTeX line break
        // "\\[" is left alone. "\\$" is written because $ is special in replacement strings. For
        // example "\(x^2\)" becomes "$x^2$" and "\[a\]" becomes "$$a$$".
        return s.replaceAll("(?<!\\\\)\\\\\\[", "\\$\\$")
                .replaceAll("(?<!\\\\)\\\\\\]", "\\$\\$")
                .replaceAll("(?<!\\\\)\\\\\\(", "\\$")
                .replaceAll("(?<!\\\\)\\\\\\)", "\\$");
    }

    public static String fmt(Context context, float minutes) {
        // Minutes are rounded first, so 59.6 becomes 60 and is shown as "1 h 0 min", while 125.4
        // becomes 125 and is shown as "2 h 5 min".
        int whole = Math.round(minutes);
        if (whole < 60) return whole + Ui.t(context, " min", " मिनेट");
        return (whole / 60) + Ui.t(context, " h ", " घण्टा ") + (whole % 60) +
                Ui.t(context, " min", " मिनेट");
    }

    // Lesson notes arrive as HTML mixed with markdown and LaTeX. They are split into native blocks (answers,
    // key points, headings, tables, lists, paragraphs, images); plain runs in between become rich text.
    public static void notes(int request, final Context context, LinearLayout root, String html) {
        // A fresh column keeps every block in document order even though some jobs run a frame
        // later.
        final LinearLayout flow = Ui.column(context);
        root.addView(flow, new LinearLayout.LayoutParams(-1, -2));
        SystemClock.uptimeMillis();
        // Markdown **bold** and leading '* ' bullets become HTML before the math is swapped out.
        html = math(html != null && html.indexOf('*') >= 0
                ? MD_BOLD.matcher(html).replaceAll("<strong>$1</strong>")
                .replaceAll("(?i)(^|<br\\s*/?>|<p[^>]*>|<li[^>]*>|\\n)\\s*\\*\\s+(?=\\S)", "$1\u2022 ")
                // HTML folds a newline into a space: a bullet on a new line after text gets a
                // <br>, unless a block such as </p> already ends that line.
                .replaceAll("(?i)(?<=\\S)(?<!</(?:p|h\\d|[uo]l|blockquote|table|pre)>)\\s*\\n(?=\u2022 )", "<br>")
                // and a plain line after a bullet run starts a line of its own.
                .replaceAll("(?i)(\u2022 [^\\n]*?)(?<!</(?:p|h\\d|[uo]l|blockquote|table|pre)>)\\s*\\n\\s*(?=[^\\s\u2022<])", "$1<br>") : html);
        // After math(), formulas are private-use tokens, so neither the block scan nor the later
        // HTML parse sees raw LaTeX or its < and & characters.
        Matcher m = BLOCK.matcher(html);
        // Collects text between blocks, plus blocks with no native view. queueFlow() flushes it
        // before each native block is queued, which keeps document order.
        final StringBuilder flw = new StringBuilder();
        // View-building runnables in document order. A few run at once and the rest run after a
        // post.
        final ArrayList<Runnable> jobs = new ArrayList<Runnable>();
        // Set after an answer block and cleared by the next block, which copies it into keepKey. A
        // plain paragraph right after an answer therefore gets a 4dp gap instead of 8dp.
        final boolean[] afterKey = new boolean[] {false};
        int last = 0;
        while (m.find()) {
            flw.append(html, last, m.start());
            last = m.end();
            String blk = m.group();
            // group(1) is null only when the standalone img alternative of BLOCK matched.
            String tag = m.group(1) == null ? "img" : m.group(1).toLowerCase(Locale.ROOT);
            // A bare image, or a paragraph that holds only an image, becomes a picture view. If no
            // double-quoted src is found, the block is dropped and adds nothing to flw.
            if (tag.equals("img") || (tag.equals("p") && blk.matches("(?is)<p[^>]*>\\s*<img\\b[^>]*>\\s*</p>"))) {
                Matcher mm = Pattern.compile("(?i)src=\"([^\"]+)\"").matcher(blk);
                if (mm.find()) {
                    queueFlow(context, flow, flw, jobs);
                    // The src is run through Html.fromHtml, so entities such as &amp; in the URL
                    // become plain characters before loading.
                    final String src = Html.fromHtml(mm.group(1), Html.FROM_HTML_MODE_LEGACY).toString();
                    // request is forwarded as picture()'s width argument.
                    jobs.add(() -> flow.addView(picture(context, src, request, false), Ui.mlp(context, 8)));
                }
                continue;
            }
            // Emphasis is worked out first, but the answer check below wins for paragraphs that
            // match both.
            final boolean emphBlock = tag.equals("blockquote") || ((tag.equals("p") || tag.equals("ul")) && KEY.matcher(blk).find());
            // Only paragraphs can be answer blocks; lists and blockquotes never reach the ANS
            // test.
            Matcher answer = tag.equals("p") ? ANS.matcher(blk) : null;
            if (answer != null && answer.find()) {
                queueFlow(context, flow, flw, jobs);
                final String atxt = blk;
                final String aword = answer.group(2).toLowerCase(Locale.ROOT);
                // The label is lowercased, so "Hint" and "HINT" both give the amber tint, as does
                // the other listed literal. Every other answer label gets green. The 0x22 alpha
                // keeps both tints faint, about 13% opacity.
                final boolean hintTone = aword.startsWith("hint") || aword.equals("संकेत");
                jobs.add(() -> {
                    TextView view = Ui.text(context, "", 15.0F, R.color.on_surface, 400);
                    view.setText(rich(context, atxt));
                    int pad = Ui.dp(context, 12.0F);
                    view.setPadding(pad, pad, pad, pad);
                    view.setBackground(Ui.rounded(hintTone ? 0x22F59E0B : 0x2210B981, Ui.dp(context, 12.0F)));
                    flow.addView(view, Ui.mlp(context, 8));
                });
                afterKey[0] = true;
                continue;
            }
            // keepKey is a plain local copy, so the paragraph lambda captures the value for this
            // block only.
            boolean keepKey = afterKey[0];
            afterKey[0] = false;
            // Blockquotes always get the box, and so do p and ul blocks that start with a KEY
            // word. The whole block is rendered as one text, and list items are not split.
            if (emphBlock) {
                queueFlow(context, flow, flw, jobs);
                final String btxt = blk;
                jobs.add(() -> {
                    TextView view = Ui.text(context, "", 15.0F, R.color.on_surface, 400);
                    view.setText(rich(context, btxt));
                    int pad = Ui.dp(context, 12.0F);
                    view.setPadding(pad, pad, pad, pad);
                    view.setBackground(Ui.rounded(0x223D7BD9, Ui.dp(context, 12.0F)));
                    flow.addView(view, Ui.mlp(context, 8));
                });
            } else if (tag.matches("h[1-6]")) {
                queueFlow(context, flow, flw, jobs);
                final String htxt = blk;
                jobs.add(() -> {
                    TextView view = Ui.text(context, "", 18.0F, R.color.on_surface, 700);
                    // The h tags are stripped so that only the TextView's 18sp bold style sets the
                    // heading's look, not the heading span that Html parsing adds.
                    view.setText(rich(context, htxt.replaceAll("(?is)</?h[1-6][^>]*>", "")));
                    flow.addView(view, Ui.mlp(context, 12));
                });
            } else if (tag.equals("table")) {
                queueFlow(context, flow, flw, jobs);
                final String ttxt = blk;
                jobs.add(() -> {
                    LinearLayout table = Ui.column(context);
                    Matcher rowMatcher = TR.matcher(ttxt);
                    // Each tr becomes one horizontal row, and every cell in it gets weight 1, so
                    // cells share the row width equally. A row without cells adds an empty row.
                    while (rowMatcher.find()) {
                        LinearLayout row = new LinearLayout(context);
                        Matcher cellMatcher = TD.matcher(rowMatcher.group(1));
                        while (cellMatcher.find()) {
                            // th cells are bold, td cells are regular.
                            boolean head = cellMatcher.group(1).equalsIgnoreCase("th");
                            TextView cell = Ui.text(context, "", 14.0F, R.color.on_surface, head ? 700 : 400);
                            cell.setText(rich(context, cellMatcher.group(2)));
                            int pad = Ui.dp(context, 6.0F);
                            cell.setPadding(pad, pad, pad, pad);
                            row.addView(cell, new LinearLayout.LayoutParams(0, -2, 1.0F));
                        }
                        table.addView(row);
                    }
                    flow.addView(table, Ui.mlp(context, 8));
                });
            } else if (tag.equals("ul") || tag.equals("ol")) {
                queueFlow(context, flow, flw, jobs);
                final String ltxt = blk;
                final boolean ordered = tag.equals("ol");
                jobs.add(() -> {
                    // Each li becomes its own TextView. Ordered lists are numbered from 1 in match
                    // order, and unordered items get a bullet.
                    Matcher item = LI.matcher(ltxt);
                    int number = 0;
                    while (item.find()) {
                        number++;
                        TextView view = Ui.text(context, "", 15.0F, R.color.on_surface, 400);
                        view.setText(rich(context, (ordered ? number + ". " : "\u2022 ") + item.group(1)));
                        flow.addView(view, Ui.mlp(context, 4));
                    }
                });
            } else if (tag.equals("p")) {
                queueFlow(context, flow, flw, jobs);
                final String ptxt = blk;
                // Question paragraphs are set at 16sp bold; other paragraphs at 15sp regular.
                final boolean isQuestion = QUESTION.matcher(ptxt).find();
                jobs.add(() -> {
                    TextView view = Ui.text(context, "", isQuestion ? 16.0F : 15.0F, R.color.on_surface,
                            isQuestion ? 700 : 400);
                    view.setText(rich(context, ptxt));
                    flow.addView(view, Ui.mlp(context, keepKey ? 4 : 8));
                });
            } else flw.append(blk);
        }
        // Text after the last block is part of the final plain run, which the following
        // queueFlow() flushes.
        flw.append(html.substring(last));
        queueFlow(context, flow, flw, jobs);
        // Build the first few blocks at once and the rest a frame later.
        int sync = Math.min(jobs.size(), 8);
        for (int i = 0; i < sync; i++) jobs.get(i).run();
        // For example, 20 jobs build 8 views now and the other 12 in one posted runnable. No jobs
        // are added after this point, so the index range stays valid.
        if (jobs.size() > sync) {
            final int from = sync;
            final ArrayList<Runnable> more = jobs;
            flow.post(new Runnable() {
                public void run() {
                    for (int i = from; i < more.size(); i++) more.get(i).run();
                }
            });
        }
    }

    // A lesson card: 16:9 thumb (play mark and duration for videos), kind · NEW label, title and a
    // 3-line description. Locked items show a premium line instead of opening the lesson.
    public static LinearLayout card(final Screen s, JSONObject o, int width) {
        final MainActivity a = s.c;
        final LinearLayout card = Ui.card(a);
        // The card has no side or top padding, so the thumbnail spans edge to edge; the text rows
        // add their own 14dp side padding.
        card.setPadding(0, 0, 0, Ui.dp(a, 14.0F));
        // Clipping to the outline makes the thumbnail follow the card's rounded corners.
        card.setClipToOutline(true);
        // An item without a kind is treated as a note.
        String kind = o.optString("kind", "note");
        String thumb = o.optString("thumb_url");
        // The thumbnail box is added only when thumb_url is present and is not the literal "null";
        // otherwise the card starts with the kind label.
        if (!thumb.isEmpty() && !"null".equals(thumb)) {
            FrameLayout box = new FrameLayout(a);
            ImageView img = new ImageView(a);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setBackgroundColor(ContextCompat.getColor(a, R.color.surface_raised));
            // The height is 9/16 of the width to give a 16:9 box, and the same width is passed
            // along for the image request.
            box.addView(img, new FrameLayout.LayoutParams(-1, Math.round(width * 9f / 16f)));
            Net.image(a, thumb, img, width);
            if ("video".equals(kind)) {
                MarkText pl = Ui.textC(a, "▶", 24.0F, 0xFFFFFFFF, 800);
                pl.setGravity(Gravity.CENTER);
                pl.setBackground(Ui.rounded(0xCC0E1A2E, Ui.dp(a, 28.0F)));
                box.addView(pl, new FrameLayout.LayoutParams(Ui.dp(a, 56.0F), Ui.dp(a, 56.0F), Gravity.CENTER));
                // Bottom-right duration pill when the item carries duration_sec
                int durSec = o.optInt("duration_sec");
                if (durSec > 0) {
                    MarkText dur = Ui.textC(a,
                            String.format(Locale.US, "%d:%02d", durSec / 60, durSec % 60), 12.0F, 0xFFFFFFFF, 700);
                    dur.setBackground(Ui.rounded(0xAA000000, Ui.dp(a, 8.0F)));
                    dur.setPadding(Ui.dp(a, 8.0F), Ui.dp(a, 3.0F), Ui.dp(a, 8.0F), Ui.dp(a, 3.0F));
                    FrameLayout.LayoutParams dp = new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.BOTTOM);
                    dp.setMargins(0, 0, Ui.dp(a, 10.0F), Ui.dp(a, 10.0F));
                    box.addView(dur, dp);
                }
            }
            card.addView(box);
        }
        // Unknown kinds are labelled as notes, and the PDF label is the same in both languages.
        String kindLabel = "audio".equals(kind) ? Ui.t(a, "AUDIO", "अडियो")
                : "video".equals(kind) ? Ui.t(a, "VIDEO", "भिडियो")
                : "image".equals(kind) ? Ui.t(a, "PICTURE", "चित्र")
                : "pdf".equals(kind) ? "PDF" : Ui.t(a, "NOTE", "नोट");
        // is_new appends a separator and NEW to the kind label.
        TextView kindTag = Ui.textC(a, kindLabel + (o.optBoolean("is_new") ? "  ·  " + Ui.t(a, "NEW", "नयाँ") : ""),
                10.5F, Ui.accentText(a), 700);
        kindTag.setLetterSpacing(0.08f);
        kindTag.setPadding(Ui.dp(a, 14.0F), Ui.dp(a, 12.0F), Ui.dp(a, 14.0F), 0);
        card.addView(kindTag);
        TextView titleTv = Ui.text(a, "", 16.0F, R.color.on_surface, 700);
        // tex() renders any LaTeX in the title; a missing title gives an empty row.
        titleTv.setText(tex(a, o.optString("title")));
        titleTv.setPadding(Ui.dp(a, 14.0F), Ui.dp(a, 4.0F), Ui.dp(a, 14.0F), 0);
        card.addView(titleTv);
        String desc = o.optString("description");
        // The description is left out when it is empty or the literal "null", and it is capped at
        // three lines with a trailing ellipsis.
        if (!desc.isEmpty() && !"null".equals(desc)) {
            TextView d = Ui.text(a, "", 13.5F, R.color.on_surface_muted, 400);
            d.setText(tex(a, desc));
            d.setMaxLines(3);
            d.setEllipsize(TextUtils.TruncateAt.END);
            d.setPadding(Ui.dp(a, 14.0F), Ui.dp(a, 4.0F), Ui.dp(a, 14.0F), 0);
            card.addView(d);
        }
        final String id = o.optString("id");
        // The listener returns false so touches still reach the click listener set below.
        card.setOnTouchListener((v, e) -> false);
        // A locked card shows the premium line, and its tap shows only a toast. It returns before
        // the listener that opens the lesson is attached.
        if (o.optBoolean("locked")) {
            TextView gate = Ui.text(a, Ui.t(a, "Premium lesson", "प्रिमियम पाठ"), 12.5F, R.color.on_surface_muted, 700);
            gate.setPadding(Ui.dp(a, 14.0F), Ui.dp(a, 6.0F), Ui.dp(a, 14.0F), 0);
            card.addView(gate);
            card.setOnClickListener(new PagesViewClick(0, a, Ui.t(a, "Premium lesson", "प्रिमियम पाठ")));
            return card;
        }
        // An unlocked card opens the vc_post screen with this lesson's id.
        card.setOnClickListener(v -> s.c.show("vc_post", id));
        return card;
    }

    // Adds a spinner, appends the parent's child or the staff's picked class to the URL, then fetches it.
    public static void load(Screen screen, LinearLayout layout, String url, Got got) {
        MainActivity c = screen.c;
        LinearLayout spinner = Ui.spinner(c);
        // The spinner gets a 40dp top margin and is removed in the callback, on both success and
        // error.
        layout.addView(spinner, Ui.mlp(c, 40));
        JSONObject me = screen.a.me();
        // A parent with a nonzero Ui.child gets the child parameter. This branch takes precedence,
        // so a parent never gets the class filter.
        if (me != null && "parent".equals(me.optString("role")) && Ui.child != 0) {
            // The separator depends on whether the URL already has a query. For example, a URL
            // without "?" gets "?child=5", and one with "?x=1" gets "&child=5".
            url = url + (url.contains("?") ? "&" : "?") + "child=" + Ui.child;
        } else if (pickedClass != null && Ui.staff(screen)
                && url.startsWith("https://northwind-academy.example/api/app/virtual-class")) {
            url = url + (url.contains("?") ? "&" : "?") + "class=" + Uri.encode(pickedClass);
        }
        // The spinner is removed first. An error is shown in place of the data, and got is called
        // only on a 200 with a body (ExamCallback's virtual-class branch).
        Net.getJson(url, new ExamCallback(layout, spinner, got, screen, c, 9));
    }

    /** Page vc:item:<id>: one lesson (LessonCallback) drawn into body at the given width. */
    public static void fillItem(Screen screen, LinearLayout body, String url, int width, JSONObject data) {
        new LessonCallback(screen, body, url, width).got(data);
    }

    // Swaps each $..$ / $$..$$ for a private-use token that MathSpan later draws as an image.
    public static String math(String s) {
        // delims() runs before wrapBare(), so \( \), \[ \] and bare commands all reach the scan
        // below as $ or $$ forms.
        String text = wrapBare(delims(s));
        // Text without $ is returned as is, and null input becomes "".
        if (text != null && text.indexOf('$') >= 0) {
            StringBuilder out = new StringBuilder();
            // The $$ alternative comes first so display math is not read as two empty inline
            // formulas. DOTALL lets a formula span lines, and a single unmatched $ stays as plain
            // text.
            Matcher m = Pattern.compile("\\$\\$(.+?)\\$\\$|\\$(.+?)\\$", Pattern.DOTALL).matcher(text);
            int last = 0;
            while (m.find()) {
                out.append(text, last, m.start());
                boolean display = m.group(1) != null;
                String source = display ? m.group(1) : m.group(2);
                // Formulas taken from HTML may carry tags or entities. Tags are stripped, with br
                // turned into a space, and entities are decoded so the stored source is plain
                // LaTeX.
                if (source.indexOf('&') >= 0 || source.indexOf('<') >= 0) {
                    if (source.indexOf('<') >= 0) {
                        source = source.replaceAll("(?i)<br\\s*/?>", " ").replaceAll("<[^>]+>", "");
                    }
                    if (source.indexOf('&') >= 0) {
                        // Numeric entities are decoded by Html.fromHtml. Otherwise a fixed list is
                        // replaced with &amp; last, so "&amp;lt;" becomes "&lt;" and not "<".
                        if (source.matches("(?s).*&#[0-9xX].*")) {
                            source = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY).toString();
                        } else {
                            source = source.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                                    .replace("&#39;", "'").replace("&apos;", "'").replace("&nbsp;", " ")
                                    .replace("&amp;", "&");
                        }
                    }
                }
                String token;
                // Locking on MathSpan.class keeps the shared counter and map consistent when
                // math() runs on more than one thread.
                synchronized (MathSpan.class) {
                    int next = MathSpan.next;
                    // Ids that pass 200000 restart at 1, which keeps token digits bounded.
                    if ((MathSpan.next = next + 1) > 200000) {
                        MathSpan.next = 1;
                    }
                    MathSpan.TEX.put(next, (display ? "D" : "I") + source);
                    // The whole map is cleared once it holds more than 30000 entries, which bounds
                    // its memory.
                    if (MathSpan.TEX.size() > 30000) {
                        MathSpan.TEX.clear();
                    }
                    // The id is wrapped in two private-use characters, which ordinary text does
                    // not contain, so MathSpan.apply can find the token after the HTML is parsed.
                    token = "\ue000" + next + "\ue001";
                }
                if (display) {
                    // The br tags put display math on its own line once the HTML is parsed.
                    token = "<br>" + token + "<br>";
                }
                out.append(token);
                last = m.end();
            }
            return out.append(text.substring(last)).toString();
        }
        return text == null ? "" : text;
    }

    // Plain-text fallback for math: LaTeX commands become Unicode symbols and simple HTML sup/sub.
    public static String mathText(String s) {
        // Only the $-delimited parts are converted; text outside them is kept verbatim. A string
        // with a backslash but no $ therefore comes back unchanged.
        if (s != null && (s.indexOf('$') >= 0 || s.indexOf('\\') >= 0)) {
            StringBuilder out = new StringBuilder();
            Matcher m = Pattern.compile("\\$\\$(.+?)\\$\\$|\\$(.+?)\\$", Pattern.DOTALL).matcher(s);
            int last = 0;
            while (m.find()) {
                out.append(s, last, m.start());
                String source = m.group(1) != null ? m.group(1) : m.group(2);
                String[][] symbols = {{"\\times", "\u00d7"}, {"\\div", "\u00f7"}, {"\\cdot", "\u00b7"}, {"\\pm", "\u00b1"},
                        {"\\le", "\u2264"}, {"\\ge", "\u2265"}, {"\\leq", "\u2264"}, {"\\geq", "\u2265"},
                        {"\\neq", "\u2260"}, {"\\ne", "\u2260"}, {"\\approx", "\u2248"}, {"\\sum", "\u03a3"},
                        {"\\Sigma", "\u03a3"}, {"\\sigma", "\u03c3"}, {"\\mu", "\u03bc"}, {"\\pi", "\u03c0"},
                        {"\\theta", "\u03b8"}, {"\\alpha", "\u03b1"}, {"\\beta", "\u03b2"}, {"\\infty", "\u221e"},
                        {"\\cup", "\u222a"}, {"\\cap", "\u2229"}, {"\\in", "\u2208"}, {"\\rightarrow", "\u2192"},
                        {"\\to", "\u2192"}, {"\\Rightarrow", "\u21d2"}, {"\\left", ""}, {"\\right", ""},
                        {"\\quad", "  "}, {"\\,", " "}, {"\\;", " "}, {"\\!", ""}, {"\\%", "%"}, {"\\displaystyle", ""},
                        {"\\circ", "\u00b0"}, {"\\degree", "\u00b0"}, {"\\angle", "\u2220"}, {"\\triangle", "\u25b3"},
                        {"\\therefore", "\u2234"}, {"\\because", "\u2235"}, {"\\sin", "sin "}, {"\\cos", "cos "},
                        {"\\tan", "tan "}, {"\\log", "log "}, {"\\ ", " "}, {"\\Delta", "\u0394"},
                        {"\\lambda", "\u03bb"}, {"\\omega", "\u03c9"}, {"\\rho", "\u03c1"}, {"\\phi", "\u03c6"},
                        {"\\gamma", "\u03b3"}, {"\\delta", "\u03b4"}, {"\\perp", "\u22a5"}, {"\\parallel", "\u2225"},
                        {"\\cong", "\u2245"}, {"\\sim", "\u223c"}, {"\\propto", "\u221d"}};
                // Shorthand fractions are handled first. For example, \frac12 becomes 1/2,
                // \frac{a+b}2 becomes (a+b)/2, and ^{\circ} becomes a degree sign.
                String plain = source.replaceAll("\\\\[dt]?frac\\s*([A-Za-z0-9])\\s*([A-Za-z0-9])", "$1/$2")
                        .replaceAll("\\\\[dt]?frac\\s*\\{([^{}]*)\\}\\s*([A-Za-z0-9])", "($1)/$2")
                        .replaceAll("\\\\[dt]?frac\\s*([A-Za-z0-9])\\s*\\{([^{}]*)\\}", "$1/($2)")
                        .replace("^{\\circ}", "\u00b0").replace("^\\circ", "\u00b0");
                // Repeated so nested braces unwrap from the inside out.
                for (int pass = 0; pass < 4; pass++) {
                    // For example, \frac{\sqrt{x}}{2}: in pass 1 the frac rule cannot match
                    // because braces remain inside, so sqrt turns it into \frac{√(x)}{2}. Pass 2
                    // then gives (√(x))/(2). Nesting deeper than four levels stays partly
                    // unconverted.
                    plain = plain.replaceAll("\\\\[dt]?frac\\{([^{}]*)\\}\\{([^{}]*)\\}", "($1)/($2)")
                            .replaceAll("\\\\sqrt\\[\\s*3\\s*\\]\\{([^{}]*)\\}", "\u221b($1)")
                            .replaceAll("\\\\sqrt\\[\\s*4\\s*\\]\\{([^{}]*)\\}", "\u221c($1)")
                            .replaceAll("\\\\sqrt\\[([^\\]]*)\\]\\{([^{}]*)\\}", "($1)\u221a($2)")
                            .replaceAll("\\\\sqrt\\{([^{}]*)\\}", "\u221a($1)")
                            .replaceAll("\\\\(?:bar|overline)\\{([^{}]*)\\}", "$1\u0304")
                            .replaceAll("\\\\(?:text|mathrm|mathbf|operatorname)\\{([^{}]*)\\}", "$1");
                }
                // Short operands lose their parentheses, so (1)/(2) becomes 1/2 and (ab)/(c)
                // becomes ab/c.
                plain = plain.replaceAll("\\(([A-Za-z0-9]{1,3})\\)/\\(([A-Za-z0-9]{1,3})\\)", "$1/$2");
                // Longest commands first, so \leq is not eaten by \le.
                Arrays.sort(symbols, (x, y) -> y[0].length() - x[0].length());
                for (String[] pair : symbols) {
                    plain = plain.replace(pair[0], pair[1]);
                }
                // ^2 and ^3 become Unicode superscripts, and other powers and indices become sup
                // and sub HTML. Leftover braces and backslashes are then dropped. For example,
                // x_{i} becomes x<sub><small>i</small></sub>. Because ^2 is replaced first, "^23"
                // becomes "²3".
                out.append(plain.replace("^2", "\u00b2").replace("^3", "\u00b3").replace("^{2}", "\u00b2")
                        .replace("^{3}", "\u00b3").replaceAll("\\^\\{([^{}]*)\\}", "<sup><small>$1</small></sup>")
                        .replaceAll("_\\{([^{}]*)\\}", "<sub><small>$1</small></sub>")
                        .replaceAll("_([A-Za-z0-9])", "<sub><small>$1</small></sub>")
                        .replaceAll("\\^([A-Za-z0-9])", "<sup>$1</sup>").replace("{", "").replace("}", "")
                        .replace("\\", "").trim());
                last = m.end();
            }
            return out.append(s.substring(last)).toString();
        }
        return s == null ? "" : s;
    }

    public static float minutes(JSONObject o) {
        if (o == null) {
            return 0.0F;
        }
        double value;
        // Keys are checked in the order minutes, then min, then seconds divided by 60. For
        // example, {"seconds": 90} gives 1.5. An object with none of these keys gives 0.
        if (o.has("minutes")) {
            value = o.optDouble("minutes");
        } else if (o.has("min")) {
            value = o.optDouble("min");
        } else {
            if (!o.has("seconds")) {
                return 0.0F;
            }
            value = o.optDouble("seconds") / 60.0;
        }
        return (float) value;
    }

    public static ImageView picture(Context context, String url, int width, boolean formula) {
        ImageView view = new ImageView(context);
        // Adjusting view bounds keeps the image's aspect ratio. Formula images get a white
        // background and a 60dp minimum height; other images get the raised surface color and
        // 120dp.
        view.setAdjustViewBounds(true);
        view.setBackground(Ui.rounded(formula ? 0xFFFFFFFF : ContextCompat.getColor(context, R.color.surface_raised),
                Ui.dp(context, 16.0F)));
        view.setClipToOutline(true);
        view.setMinimumHeight(Ui.dp(context, formula ? 60.0F : 120.0F));
        Net.image(context, url, view, width);
        return view;
    }

    // Video (16:9) or audio (short strip) player with a fullscreen button and a drifting watermark label.
    public static FrameLayout player(MainActivity activity, String url, boolean audio, int width, String label,
            int start, String watchUrl, String freshUrl) {
        FrameLayout layout = new FrameLayout(activity);
        layout.setBackground(Ui.rounded(0xFF000000, Ui.dp(activity, 16.0F)));
        layout.setClipToOutline(true);
        VPlayer player = new VPlayer(activity, url, audio, false, start);
        player.watchUrl = watchUrl;
        // fresh is set only when freshUrl starts with "http". It then fetches JSON from that URL
        // into the callback VPlayer supplies; otherwise it is null. The fetch skips the recent-reply
        // cache (Net.send), so a retry gets a newly signed link rather than the one that failed.
        player.fresh = freshUrl != null && freshUrl.startsWith("http")
                ? done -> Net.send(freshUrl, "GET", null, (Net.Result) (code, body) -> {
                    JSONObject it = body == null || body.optJSONObject("item") == null ? body : body.optJSONObject("item");
                    done.accept(it == null ? null : it.optString("stream_url", null));
                }) : null;
        layout.addView(player, new FrameLayout.LayoutParams(-1, -1));
        // The player is 120dp high for audio and 16:9 of the given width for video.
        layout.setLayoutParams(new LinearLayout.LayoutParams(-1,
                audio ? Ui.dp(activity, 120.0F) : Math.round(width * 9.0F / 16.0F)));
        // Audio shows a faint note glyph at the top center and has no fullscreen button.
        if (audio) {
            layout.addView(Ui.textC(activity, "\u266a", 44.0F, 0x66FFFFFF, 800),
                    new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        } else {
            MarkText full = Ui.textC(activity, "\u26f6", 20.0F, 0xFFFFFFFF, 700);
            full.setGravity(Gravity.CENTER);
            full.setBackground(Ui.rounded(0x99000000, Ui.dp(activity, 18.0F)));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Ui.dp(activity, 36.0F),
                    Ui.dp(activity, 36.0F), Gravity.END | Gravity.TOP);
            params.setMargins(0, Ui.dp(activity, 10.0F), Ui.dp(activity, 10.0F), 0);
            layout.addView(full, params);
            // Fullscreen reuses the same player instance with the label and watchUrl.
            full.setOnClickListener(v -> VPlayer.fullscreen(activity, player, label, watchUrl));
        }
        // The watermark is shown only for a non-empty label that is not the literal "null".
        if (label != null && !label.isEmpty() && !"null".equals(label)) {
            MarkText mark = Ui.textC(activity, label.concat(" \u00b7 Northwind"), 12.0F, 0x55FFFFFF, 700);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, Gravity.START | Gravity.TOP);
            layout.addView(mark, params);
            // The step counter is held in an array so the anonymous Runnable can change it between
            // runs.
            int[] step = {0};
            mark.post(new Runnable() {
                @Override
                public void run() {
                    View parent = (View) mark.getParent();
                    // The loop stops once the mark is detached or the activity is finishing, so no
                    // further posts are made.
                    if (parent == null || activity.isFinishing()) {
                        return;
                    }
                    // The offsets are clamped at 0 when the mark is larger than its parent.
                    int maxX = Math.max(0, parent.getWidth() - mark.getWidth());
                    int maxY = Math.max(0, parent.getHeight() - mark.getHeight());
                    // Corners cycle top-left, top-right, bottom-right, bottom-left. For example,
                    // with a 1000x562 parent and a 200x30 mark, corner 2 sets the margins to 800
                    // and 532. The first run is always top-left, so sizes that are still zero do
                    // no harm.
                    int corner = step[0]++ % 4;
                    params.leftMargin = (corner == 1 || corner == 2) ? maxX : 0;
                    params.topMargin = corner >= 2 ? maxY : 0;
                    mark.setLayoutParams(params);
                    // The mark moves on every 15 seconds until the stop check above ends the loop.
                    mark.postDelayed(this, 15000);
                }
            });
        }
        return layout;
    }

    // Queues the collected plain run as one rich text block, unless it has no visible text.
    public static void queueFlow(Context context, LinearLayout layout, StringBuilder builder, ArrayList<Runnable> list) {
        String s = builder.toString();
        // The builder is cleared before the emptiness check, so a run with no visible text is
        // discarded rather than carried into the next run.
        builder.setLength(0);
        // Tags are stripped only for this test. For example, "<br> \n" counts as empty and queues
        // nothing.
        if (s.replaceAll("(?s)<[^>]+>", "").trim().isEmpty()) {
            return;
        }
        StringBuilder copy = new StringBuilder(s);
        list.add(() -> {
            TextView view = Ui.text(context, "", 15.0F, R.color.on_surface, 400);
            view.setText(rich(context, copy.toString()));
            layout.addView(view, Ui.mlp(context, 8));
        });
    }

    // HTML with markdown bold, '* ' bullets and ==highlight== / <mark> -> spanned text with math images.
    public static CharSequence rich(Context context, String s) {
        String html = (s != null && s.indexOf('*') >= 0
                ? MD_BOLD.matcher(s).replaceAll("<strong>$1</strong>")
                .replaceAll("(?i)(^|<br\\s*/?>|<p[^>]*>|<li[^>]*>|\\n)\\s*\\*\\s+(?=\\S)", "$1\u2022 ") : s)
                .replaceAll("==((?:(?!==)[^<>\\n]){1,200}?)==", "<fmk>$1</fmk>")
                .replaceAll("(?i)<mark\\b[^>]*>", "<fmk>").replaceAll("(?i)</mark>", "</fmk>");
        ArrayList<int[]> other = new ArrayList<>();
        ArrayList<int[]> marks = new ArrayList<>();
        // Start offsets of the open tag for each slot: slot 1 is fmk and slot 0 is hl
        // (MarkTagHandler). An opening tag in the same slot overwrites the previous
        // start.
        int[] open = {-1, -1};
        // Html.fromHtml calls the handler only for tags it does not handle itself, so ranges are
        // recorded as character offsets into the output built so far.
        Spanned spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT, null, new MarkTagHandler(open, marks, other));
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        // Trailing whitespace is trimmed. Recorded ranges can then run past the end, which is why
        // they are clamped below.
        while (builder.length() > 0 && Character.isWhitespace(builder.charAt(builder.length() - 1))) {
            builder.delete(builder.length() - 1, builder.length());
        }
        boolean night = Ui.night(context);
        for (int[] range : other) {
            Math.min(range[0], builder.length());
            Math.min(range[1], builder.length());
        }
        for (int[] range : marks) {
            int start = Math.min(range[0], builder.length());
            int end = Math.min(range[1], builder.length());
            if (end <= start) {
                continue;
            }
            // Each drawn highlight spends one unit of the static marksLeft budget. Once it reaches
            // zero, later highlights in this call and in later calls are skipped.
            if (marksLeft <= 0) {
                continue;
            }
            marksLeft--;
            // Night mode uses a translucent yellow at 0x4D alpha; day mode uses an opaque pale
            // yellow.
            builder.setSpan(new MarkText.Mark(night ? 0x4DFFD666 : 0xFFFFE7A8), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Math tokens left by math() are turned into images last, after the highlight spans are
        // placed.
        return MathSpan.apply(context, builder);
    }

    // A list or map of durations -> rows of [label, minutes], biggest first unless keepOrder.
    public static ArrayList<Object[]> rows(Object data, boolean keepOrder) {
        ArrayList<Object[]> list = new ArrayList<>();
        if (data instanceof JSONArray) {
            JSONArray array = (JSONArray) data;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    String label = "";
                    // The label is the first non-empty, non-"null" value among these keys. For
                    // example, {"subject": "Maths", "seconds": 600} gives the row ["Maths", 10.0].
                    // An item with none of these keys gets "".
                    for (String key : new String[]{"label", "name", "subject", "chapter", "title", "date"}) {
                        String value = item.optString(key);
                        if (!value.isEmpty() && !"null".equals(value)) {
                            label = value;
                            break;
                        }
                    }
                    list.add(new Object[]{label, minutes(item)});
                }
            }
        } else if (data instanceof JSONObject) {
            JSONObject object = (JSONObject) data;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.opt(key);
                // For a map, each key is the label. A nested object is read through minutes(), and
                // any other value is read as a number.
                list.add(new Object[]{key,
                        value instanceof JSONObject ? minutes((JSONObject) value) : (float) object.optDouble(key)});
            }
        }
        if (!keepOrder) {
            // Rows are sorted by minutes, largest first, using Float.compare.
            list.sort((x, y) -> Float.compare((Float) y[1], (Float) x[1]));
        }
        return list;
    }

    // Plain text with optional LaTeX -> rich text; text with a backslash but no $ is treated as one formula.
    public static CharSequence tex(Context context, String s) {
        // Null or the literal "null" gives empty text.
        if (s == null || "null".equals(s)) {
            return "";
        }
        if (s.indexOf('$') < 0) {
            if (s.indexOf('\\') < 0) {
                // Text without math is returned unchanged unless it holds "==". In that case it is
                // HTML-escaped, so < and & stay literal, and newlines become br tags before rich()
                // adds the highlight.
                return s.contains("==") ? rich(context, TextUtils.htmlEncode(s).replace("\n", "<br>")) : s;
            }
            // A backslash without $ first goes through delims(). If there is still no $, the whole
            // string becomes one inline formula, so "\frac{1}{2}" becomes "$\frac{1}{2}$".
            s = delims(s);
            if (s.indexOf('$') < 0) {
                s = "$" + s + "$";
            }
        }
        // Escaping also escapes the formulas, for example "a < $b<c$" becomes "a &lt; $b&lt;c$".
        // math() then decodes the entities inside each formula, so only the text outside stays
        // escaped.
        return rich(context, math(TextUtils.htmlEncode(wrapBare(s)).replace("\n", "<br>")));
    }

    // Like tex(), but only when the text really holds math; falls back to plain symbols on failure.
    public static CharSequence texIf(Context context, String s) {
        if (s == null || "null".equals(s)) {
            return "";
        }
        // At least two $ signs are needed, so "costs $5" stays plain.
        boolean dollars = s.indexOf('$') >= 0 && s.indexOf('$') != s.lastIndexOf('$');
        boolean bare = s.indexOf('\\') >= 0 && BARE.matcher(s).find();
        if (!dollars && !bare) {
            return s;
        }
        try {
            return tex(context, s);
        } catch (Exception e) {
            // On any exception from tex(), mathText() gives Unicode symbols, and its sup and sub
            // tags are stripped so the result is a plain String.
            return mathText(s).replaceAll("<[^>]+>", "");
        }
    }

    // Wraps bare LaTeX commands outside $..$ (with their braces, brackets and ^/_ parts) in $ signs.
    public static String wrapBare(String s) {
        // Text without a backslash, and null, is returned as is.
        if (s == null || s.indexOf('\\') < 0) {
            return s;
        }
        StringBuilder out = new StringBuilder();
        int length = s.length();
        int i = 0;
        while (i < length) {
            char ch = s.charAt(i);
            int end;
            if (ch == '$') {
                // Math that is already delimited is copied as it is.
                boolean display = i + 1 < length && s.charAt(i + 1) == '$';
                int close = display ? s.indexOf("$$", i + 2) : s.indexOf('$', i + 1);
                if (close < 0) {
                    out.append(s.substring(i));
                    break;
                }
                end = close + (display ? 2 : 1);
                out.append(s, i, end);
            } else if (ch != '\\') {
                out.append(ch);
                i++;
                continue;
            } else {
                Matcher matcher = BARE.matcher(s);
                matcher.region(i, length);
                // A backslash that does not start a listed command is copied as one ordinary
                // character.
                if (!matcher.lookingAt()) {
                    out.append(ch);
                    i++;
                    continue;
                }
                // After the command, the scan keeps absorbing balanced groups, ^ and _, further
                // listed commands, and a letter or digit directly after ^ or _.
                end = matcher.end();
                while (end < length) {
                    char next = s.charAt(end);
                    // Depth counts only the same bracket kind. For example, "\frac{a}{b}" absorbs
                    // {a} and then {b}, and "\sin(x)" absorbs (x). A group that never closes stops
                    // the absorption before it.
                    if (next == '{' || next == '[' || next == '(') {
                        char closing = next == '{' ? '}' : next == '[' ? ']' : ')';
                        int depth = 0;
                        int j = end;
                        while (j < length) {
                            char cj = s.charAt(j);
                            if (cj == next) {
                                depth++;
                                j++;
                                continue;
                            }
                            if (cj == closing && --depth == 0) {
                                break;
                            }
                            j++;
                        }
                        if (j >= length) {
                            break;
                        }
                        end = j + 1;
                        continue;
                    }
                    if (next == '^' || next == '_') {
                        end++;
                        continue;
                    }
                    if (next == '\\') {
                        Matcher more = BARE.matcher(s);
                        more.region(end, length);
                        if (more.lookingAt()) {
                            end = more.end();
                            continue;
                        }
                        break;
                    }
                    // A letter or digit is absorbed only right after ^ or _. For example,
                    // "\alpha^2x" becomes "$\alpha^2$x".
                    if (!Character.isLetterOrDigit(next) || end <= i) {
                        break;
                    }
                    char prev = s.charAt(end - 1);
                    if (prev != '^' && prev != '_') {
                        break;
                    }
                    end++;
                }
                // For example, "area \pi r^2" becomes "area $\pi$ r^2", because the space after
                // \pi ends the formula.
                out.append('$');
                out.append(s, i, end);
                out.append('$');
            }
            // The scan resumes right after the copied or wrapped part.
            i = end;
        }
        return out.toString();
    }
}
