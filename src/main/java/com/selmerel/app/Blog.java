/*
 * Renders the blog and news feed and single articles as native Android views built from JSON.
 * handles, isList and isPost decide which app routes and shared web paths belong here. loadPage
 * fetches one feed page and passes the reply to a callback that fills the list. fill lays out an
 * article: cover, meta line, body HTML rewritten into simpler tags, images and video tiles in
 * document order, then save and share actions and related posts. The static category field is
 * state shared between loadPage, which puts it in the request, and the list callback, which reads
 * it again when filtering cards.
 */
package com.selmerel.app;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.thefeenclasses.app.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Native blog/news reader — the /api/public/app-feed JSON rendered with our own styles
 * (not a WebView). Routes: blog / admission (list) and post:SLUG (article).
 */
public abstract class Blog {

    /**
     * Matches exactly "blog" or "admission", or any route with the "post:" prefix; a null route
     * returns false instead of throwing.
     */
    public static boolean handles(String route) {
        return route != null && (route.equals("blog") || route.equals("admission")
                || route.startsWith("post:"));
    }

    // -- Web-share deep links ---------------------------------------------

    public static boolean isList(Uri u) {
        // Only a single path segment counts, so "/blog" matches but "/blog/x" does not; "journal"
        // is treated the same as "blog".
        List<String> p = u.getPathSegments();
        return p.size() == 1 && ("blog".equals(p.get(0)) || "journal".equals(p.get(0)));
    }

    public static boolean isPost(Uri u) {
        // isList and isPost can never both match one URI, because they require different segment
        // counts.
        List<String> p = u.getPathSegments();
        // /blog/SLUG or /journal/SLUG.
        return p.size() == 2 && ("blog".equals(p.get(0)) || "journal".equals(p.get(0)));
    }

    // -- List -------------------------------------------------------------

    public static final HashMap<String, JSONObject> CACHE = new HashMap<>();

    /** Selected category filter; empty means all. */
    public static String category = "";

    /**
     * Group 1 captures the src value inside single or double quotes. The lazy [^>]*? lets other
     * attributes come before src, and the match runs to the tag's closing >, so start and end span
     * the whole tag.
     */
    public static final Pattern IMG = Pattern.compile(
            "<img\\b[^>]*?src\\s*=\\s*[\"']([^\"']+)[\"'][^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * Applied only to the text of one matched img tag, so a data-video attribute outside an img
     * tag is ignored.
     */
    public static final Pattern VIDEO = Pattern.compile(
            "data-video\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    /**
     * The spinner is added first and handed to the callback, which removes it as its first step.
     * The filter is read at call time: page 2 with category "Exam" requests page=2&category=Exam,
     * and Uri.encode escapes spaces and symbols in the name.
     */
    public static void loadPage(final Screen s, final LinearLayout body, final LinearLayout chips,
            final int page) {
        final MainActivity a = s.c;
        final LinearLayout loading = spinner(a);
        body.addView(loading, Ui.mlp(a, 18));
        Net.getJson("https://learning.example/api/public/app-feed?page=" + page
                        + (category.isEmpty() ? "" : "&category=" + Uri.encode(category)),
                new BlogPostsOrChessResult(body, loading, page, a, s, chips));
    }

    // -- Article ----------------------------------------------------------

    /** The app-post reply for link: fills body (and heading) or falls back to the web page. */
    public static void showPost(LinearLayout body, LinearLayout load, String link, String[] heading,
            Screen s, MainActivity a, int status, JSONObject data) {
        new BlogReplies(body, load, link, heading, s, a).done(status, data);
    }

    /** The teacher's own notes reply, merged into notes and listed by day under the week board. */
    public static void teacherNotes(LinearLayout list, LinearLayout loading, MainActivity a, JSONArray notes,
            Screen s, Runnable[] reload, int code, JSONObject reply) {
        new BlogReplies(list, loading, a, notes, s, reload).done(code, reply);
    }

    public static void addText(LinearLayout body, final Screen s, String html) {
        // Skip chunks that hold only markup and whitespace.
        if (html.replaceAll("(?s)<[^>]+>", "").trim().isEmpty()) return;
        // Each call turns one HTML chunk into one TextView appended to body. fill calls it for the
        // text between images, so a chunk can start or end partway through the markup.
        final MainActivity a = s.c;
        // The HTML passes through VirtualClass.math before Html.fromHtml, and the resulting spans
        // pass through MathSpan.apply before display.
        Spanned parsed = Html.fromHtml(VirtualClass.math(html), Html.FROM_HTML_MODE_LEGACY);
        SpannableStringBuilder text = new SpannableStringBuilder(parsed);
        // Trim the whitespace Html.fromHtml leaves around paragraphs.
        while (text.length() > 0 && Character.isWhitespace(text.charAt(text.length() - 1))) {
            text.delete(text.length() - 1, text.length());
        }
        while (text.length() > 0 && Character.isWhitespace(text.charAt(0))) {
            text.delete(0, 1);
        }
        // Parsed text can still be all whitespace even when the tag-stripped source was not, so
        // the chunk is checked again after trimming.
        if (text.length() == 0) return;
        // Each URLSpan is replaced by a ClickableSpan over the same range. The start and end are
        // read before removeSpan, because a detached span no longer reports a position.
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            final String url = span.getURL();
            text.removeSpan(span);
            // Site posts open natively as "post:" pages, other links in the web view (PostLinkSpan).
            text.setSpan(new PostLinkSpan(a, url, s), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TextView view = Ui.text(a, "", 17f, R.color.on_surface, 400);
        view.setLineSpacing(0, 1.38f);
        view.setText(MathSpan.apply(a, text));
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the links would
        // show but do nothing.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setTextIsSelectable(false);
        body.addView(view, Ui.mlp(a, 12));
    }

    public static void fill(final Screen s, final LinearLayout body, final JSONObject post,
            final String slug) {
        // slug identifies the post for the save button.
        final MainActivity a = s.c;
        // Every image in the article is sized and loaded for this width, which is the screen width
        // minus 32dp.
        final int contentW = a.getResources().getDisplayMetrics().widthPixels - Ui.dp(a, 32);

        // Cover image
        String image = post.optString("image");
        // optString gives "" for a missing key and the text "null" for a JSON null, so both cases
        // skip the cover.
        if (!image.isEmpty() && !"null".equals(image)) {
            final ImageView cover = new ImageView(a);
            cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
            cover.setBackground(Ui.rounded(ContextCompat.getColor(a, R.color.surface_raised), Ui.dp(a, 20)));
            cover.setClipToOutline(true);
            // The cover height keeps a 1200:630 ratio, so a 1080px content width gives
            // round(1080*630/1200) = 567px. The space is reserved even when data saver skips the
            // download.
            body.addView(cover, new LinearLayout.LayoutParams(MATCH_PARENT,
                    Math.round(contentW * 630f / 1200)));
            if (!s.prefs.dataSaver()) Net.image(a, image, cover, contentW);
        }

        // Category chip
        String category = post.optString("category");
        if (!category.isEmpty()) {
            MarkText chip = Ui.textC(a, category.toUpperCase(Locale.ROOT), 11.5f, Ui.accentText(a), 700);
            chip.setLetterSpacing(0.1f);
            body.addView(chip, Ui.mlp(a, 18));
        }

        TextView title = Ui.text(a, post.optString("title"), 26, R.color.on_surface, 800);
        title.setLineSpacing(0, 1.12f);
        body.addView(title, Ui.mlp(a, 6));

        StringBuilder meta = new StringBuilder();
        String date = post.optString("date");
        if (!date.isEmpty()) {
            try {
                // Only the first ten characters are parsed as yyyy-MM-dd, so a full timestamp is
                // cut to its date part and shown as d MMM yyyy. If parsing fails, the raw string
                // is shown instead.
                String d = date.length() >= 10 ? date.substring(0, 10) : date;
                meta.append(new SimpleDateFormat("d MMM yyyy", Locale.US)
                        .format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(d)));
            } catch (Exception e) {
                meta.append(date);
            }
        }
        int mins = post.optInt("read_minutes", 0);
        if (mins > 0) {
            // A separator goes in only when something already precedes it, so with no date the
            // line starts with the reading time.
            meta.append(meta.length() > 0 ? "  ·  " : "").append(mins)
                    .append(Ui.t(a, " min read", " मिनेट पढाइ"));
        }
        // The same "null" text check as the cover, because a JSON null author would otherwise show
        // as the word null.
        if (!post.optString("author").isEmpty() && !"null".equals(post.optString("author"))) {
            meta.append(meta.length() > 0 ? "  ·  " : "").append(post.optString("author"));
        }
        if (meta.length() > 0) {
            body.addView(Ui.text(a, meta.toString(), 13.5f, R.color.on_surface_muted, 600),
                    Ui.mlp(a, 8));
        }
        View ruleView = Ui.divider(a);
        // The rule is at least 1px tall even where 0.6dp rounds down to 0.
        LinearLayout.LayoutParams rule = new LinearLayout.LayoutParams(MATCH_PARENT, Math.max(1, Ui.dp(a, 0.6f)));
        rule.topMargin = Ui.dp(a, 16);
        body.addView(ruleView, rule);

        String html = post.optString("body_html");
        // Convert every <ol> to explicit "N. text" lines first (numbering restarts per <ol>),
        // then strip <ul> to plain paragraphs where <li> becomes a bullet.
        StringBuffer marked = new StringBuffer();
        // appendReplacement and appendTail copy the text around each list unchanged.
        // quoteReplacement keeps any $ or \ in list items from being read as group references.
        Matcher olBlock = Pattern.compile("(?is)<ol[^>]*>(.*?)</ol>").matcher(html);
        while (olBlock.find()) {
            StringBuilder numbered = new StringBuilder();
            Matcher liIn = Pattern.compile("(?is)<li[^>]*>(.*?)</li>").matcher(olBlock.group(1));
            // For example, two items A and B become a paragraph with a bold "1." followed by A,
            // and one with a bold "2." followed by B. The next ol starts again at 1.
            int n = 1;
            while (liIn.find()) {
                numbered.append("<p><b>").append(n).append(".</b>&nbsp;&nbsp;")
                        .append(liIn.group(1)).append("</p>");
                n++;
            }
            olBlock.appendReplacement(marked, Matcher.quoteReplacement(numbered.toString()));
        }
        olBlock.appendTail(marked);
        html = marked.toString();

        // The ordered-list items were already consumed above, so every li left here gets a bullet.
        // Tables flatten step by step: a row with cells a and b becomes <p> plus cell a, then the
        // separator replaces the cell boundary, and the remaining cell tags are dropped, giving
        // "<p>a  ·  b</p>". h2 becomes h3, and h4 to h6 become bold paragraphs.
        html = html.replaceAll("(?is)</?ul[^>]*>", "")
                .replaceAll("(?is)<li[^>]*>", "<p>&#8226;&nbsp;&nbsp;")
                .replaceAll("(?is)</li>", "</p>")
                // Drop script-like and form elements together with their content.
                .replaceAll("(?is)<(script|style|iframe|noscript|form|button)[^>]*>.*?</\\1>", "")
                // Keep figure captions as small italic lines; drop the wrappers.
                .replaceAll("(?is)<figcaption[^>]*>(.*?)</figcaption>", "<p><small><i>$1</i></small></p>")
                .replaceAll("(?is)</?(figure|picture|source|div|section|article|span|thead|tbody)[^>]*>", "")
                // Flatten tables: one paragraph per row, cells separated by dots.
                .replaceAll("(?is)<tr[^>]*>", "<p>")
                .replaceAll("(?is)</tr>", "</p>")
                .replaceAll("(?is)</t[hd]>\\s*<t[hd][^>]*>", "  ·  ")
                .replaceAll("(?is)</?(table|t[hd])[^>]*>", "")
                .replaceAll("(?is)<h2[^>]*>", "<h3>").replaceAll("(?is)</h2>", "</h3>")
                .replaceAll("(?is)<h[4-6][^>]*>", "<p><b>").replaceAll("(?is)</h[4-6]>", "</b></p>");
        // Pull the <img> tags out of the HTML text and render them as native views in
        // document order; an image with data-video becomes a play tile.
        Matcher im = IMG.matcher(html);
        // cursor marks the end of the last img tag already handled. The text from cursor up to
        // each tag goes to addText, and the tail is added after the loop, so text and images keep
        // their document order.
        int cursor = 0;
        while (im.find()) {
            addText(body, s, html.substring(cursor, im.start()));
            Matcher vm = VIDEO.matcher(im.group());
            // still is the tag's src; video is the data-video value from the same tag, or null.
            String still = im.group(1), video = vm.find() ? vm.group(1) : null;
            // Data saver skips plain images; video tiles still show.
            if (s.prefs.dataSaver() && video == null) { cursor = im.end(); continue; }
            // Relative sources are resolved against the site's origin, and a leading slash is
            // added when missing, so "img/a.png" and "/img/a.png" give the same path.
            if (still.startsWith("//")) still = "https:" + still;
            if (!still.startsWith("http"))
                still = Uri.parse("https://learning.example/").buildUpon()
                        .encodedPath(still.startsWith("/") ? still : "/" + still).build().toString();
            final ImageView img = new ImageView(a);
            img.setAdjustViewBounds(true);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            img.setBackground(Ui.rounded(ContextCompat.getColor(a, R.color.surface_raised), Ui.dp(a, 16)));
            img.setClipToOutline(true);
            // The minimum height gives the image visible space while it is still loading or if it
            // never loads.
            img.setMinimumHeight(Ui.dp(a, 120));
            if (video == null) {
                body.addView(img, Ui.mlp(a, 12));
                Net.image(a, still, img, contentW);
            } else {
                final String videoUrl = video;
                // The tile stacks the poster under a 64dp round play badge centred in a
                // FrameLayout. The click listener receives the screen and the video URL.
                FrameLayout frame = new FrameLayout(a);
                frame.addView(img, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
                MarkText play = Ui.textC(a, "▶", 26, Color.WHITE, 800);
                play.setGravity(Gravity.CENTER);
                play.setBackground(Ui.rounded(0xCC0E1A2E, Ui.dp(a, 32)));
                frame.addView(play, new FrameLayout.LayoutParams(Ui.dp(a, 64), Ui.dp(a, 64), Gravity.CENTER));
                frame.setOnTouchListener(new PressFeedbackTouch(0));
                frame.setOnClickListener(new NavClickListener(s, videoUrl, 0));
                body.addView(frame, Ui.mlp(a, 12));
                // Data saver loads no poster; the play button still works.
                if (!s.prefs.dataSaver()) Net.image(a, still, img, contentW);
            }
            cursor = im.end();
        }
        // Adds the text after the last image; when the body has no images, the whole body goes
        // through addText in one chunk.
        addText(body, s, html.substring(cursor));

        // ---- End-of-article actions: bookmark + share --------------------------------
        final String articleTitle = post.optString("title");
        LinearLayout actionsCard = Ui.card(a);
        // isSaved(slug) is read only while building, so the icon and label show the state at
        // render time. The click handler receives slug, title, screen and activity.
        actionsCard.addView(Ui.listRow(a,
                        s.prefs.isSaved(slug) ? R.drawable.ic_bookmark : R.drawable.ic_bookmark_border,
                        0xFFB87412,
                        Ui.t(a, s.prefs.isSaved(slug) ? "Saved for later" : "Save for later",
                                 s.prefs.isSaved(slug) ? "पछि पढ्न सेभ भयो" : "पछि पढ्न सेभ गर्नुहोस्"),
                        Ui.t(a, "Find it in Learn › Saved", "Learn › Saved मा भेटिन्छ"),
                        null,
                        new ActionClickListener(s, slug, articleTitle, a)),
                        MATCH_PARENT);
        actionsCard.addView(Ui.listRow(a, R.drawable.ic_share, 0xFF3D7BD9,
                Ui.t(a, "Share with a friend", "साथीलाई सेयर गर्नुहोस्"), null, null,
                new ActionClickListener(articleTitle, slug, s, a)));
        body.addView(actionsCard, Ui.mlp(a, 24));

        // Related posts, at most four.
        final JSONArray related = post.optJSONArray("related");
        // At most four entries are visited. Entries that are not objects are skipped but still
        // count toward the four: with six entries where entry 1 is not an object, three cards
        // appear. The first card gets a 6dp margin because it sits right under the label.
        if (related != null && related.length() > 0) {
            body.addView(Ui.sectionLabel(a, Ui.t(a, "Read next", "अर्को पढ्नुहोस्")),
                    Ui.mlp(a, 26));
            int cw = a.getResources().getDisplayMetrics().widthPixels - Ui.dp(a, 32);
            for (int i = 0; i < Math.min(4, related.length()); i++) {
                JSONObject r = related.optJSONObject(i);
                if (r == null) continue;
                body.addView(HomeScreen.postCard(s.a, r, cw),
                        Ui.mlp(a, i == 0 ? 6 : 14));
            }
        }
    }

    /**
     * A centred card with an article badge and muted text. The list callback shows it when a page
     * fails and no cached posts exist.
     */
    public static LinearLayout message(MainActivity a, String text) {
        LinearLayout c = Ui.card(a);
        c.setGravity(Gravity.CENTER_HORIZONTAL);
        int p = Ui.dp(a, 20);
        c.setPadding(p, p, p, p);
        c.addView(Ui.badge(a, R.drawable.ic_article, ContextCompat.getColor(a, R.color.surface_raised),
                Ui.accentText(a), 44));
        TextView t = Ui.text(a, text, 14.5f, R.color.on_surface_muted, 600);
        t.setGravity(Gravity.CENTER);
        c.addView(t, Ui.mlp(a, 10));
        return c;
    }


    /**
     * The bar is wrapped in a column so loadPage can add it to body and later remove it as one
     * child view.
     */
    public static LinearLayout spinner(MainActivity a) {
        ProgressBar pb = new ProgressBar(a);
        pb.setIndeterminateTintList(ColorStateList.valueOf(Ui.accent(a)));
        LinearLayout row = Ui.column(a);
        row.setGravity(Gravity.CENTER_HORIZONTAL);
        row.addView(pb, new LinearLayout.LayoutParams(Ui.dp(a, 36), Ui.dp(a, 36)));
        return row;
    }
}
