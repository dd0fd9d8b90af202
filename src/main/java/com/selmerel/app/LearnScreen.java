/*
 * Builds the Learn tab into the given page, choosing what to show from the signed-in user's role.
 * Students (but on Saved) and admins are handed to VirtualClass.home, teachers get a grid of tiles.
 * Each tile either pushes a route (mostly "t:" keys) or opens another app page through a.openPage.
 * Guests and other users get a row of chips that selects a section. The chosen section key lives
 * in segment and is drawn into listBox by one of three render methods. Chip clicks, bookmark
 * removal and the feed callback in onShown change state and then call refresh to redraw.
 */
package com.selmerel.app;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.thefeenclasses.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

/** The Learn tab. Students and admins get the virtual classroom home, teachers a classroom
 *  dashboard, everyone else the blog and saved pages, guests also the programmes.
 *
 *  The virtual classroom lives in {@link VirtualClass}. */
public final class LearnScreen extends Screen {
    /**
     * Container that the section renderers append to. Only the generic path of build assigns it,
     * so it stays null while a role-specific page is the only one built.
     */
    public LinearLayout listBox;
    /** "programs", "blog" or "saved". */
    public String segment = "programs";

    public LearnScreen(MainActivity a) { super(a); }

    @Override
    public final void build(String route, LinearLayout page) {
        // Roles are checked in a fixed order: student, teacher, admin, then the generic path. A
        // null user (a guest) and a user whose role is missing or unrecognised both fall through
        // to the generic path, because optString yields a non-matching value.
        // A student sent to Saved (You › Saved pages) gets the generic page with its chips, whose
        // "For your class" chip leads back here.
        if (a.me() != null && "student".equals(a.me().optString("role")) && !"saved".equals(segment)) {
            // Passing true asks VirtualClass to draw its home on this page. Returning straight
            // after keeps the generic header and chips off the student page.
            VirtualClass.home(this, page, true);  /* Learn is the student home */
            return;
        }
        if (a.me() != null && "teacher".equals(a.me().optString("role"))) {
            // The teacher dashboard is static and needs no data. Every label passes an English and
            // a Nepali string to Ui.t. Tiles whose keys start with "t:", plus "routine", go
            // through push, while the rest go through a.openPage.
            page.addView(Ui.largeHeader(c, "Northbrook Academy", Ui.t(c, "Classroom", "कक्षाकोठा")),
                    Ui.mlp(c, 8));
            page.addView(Ui.text(c, Ui.t(c, "Your batches only. Plan, teach, check and follow each student.", "तपाईंकै ब्याच मात्र। योजना, पढाइ, जाँच र हरेक विद्यार्थीको फलोअप।"),
                    13.5f, R.color.on_surface_muted, 600), Ui.mlp(c, 2));

            page.addView(Ui.sectionLabel(c, Ui.t(c, "Plan", "योजना")), Ui.mlp(c, 16));
            // Ui.grid gets a column count of 2 followed by its tiles. Each tile takes an icon, a
            // colour, a title, a subtitle and a click handler, in that order.
            page.addView(Ui.grid(c, 2,
                    Ui.tile(c, R.drawable.ic_notes, 0xFF8E5BD6, Ui.t(c, "Week planner", "हप्ताको योजना"),
                            Ui.t(c, "What to teach, to which class", "के पढाउने, कुन कक्षालाई"),
                            v -> push("t:notes")),
                    Ui.tile(c, R.drawable.ic_campaign, 0xFFE8912B, Ui.t(c, "Today's plan", "आजको योजना"),
                            Ui.t(c, "Tell your class what's today", "आज के, कक्षालाई भन्नुहोस्"),
                            v -> push("t:plan"))), Ui.mlp(c, 2));

            page.addView(Ui.sectionLabel(c, Ui.t(c, "In class", "कक्षामा")), Ui.mlp(c, 16));
            page.addView(Ui.grid(c, 2,
                    Ui.tile(c, R.drawable.ic_attendance, 0xFF16A37A, Ui.t(c, "Attendance", "हाजिरी"),
                            Ui.t(c, "By class, with a live count", "कक्षाअनुसार, गन्तीसहित"),
                            v -> push("t:attend")),
                    Ui.tile(c, R.drawable.ic_chat, 0xFF26436B, Ui.t(c, "Discussion", "छलफल"),
                            Ui.t(c, "Your batch groups", "तपाईंका ब्याच समूह"),
                            v -> a.openPage("p:messages")),
                    Ui.tile(c, R.drawable.ic_spark, 0xFFD9A21B, Ui.t(c, "Study tip", "पढाइ टिप"),
                            Ui.t(c, "One line for home", "घरका लागि एक लाइन"),
                            v -> push("t:tip")),
                    Ui.tile(c, R.drawable.ic_book, 0xFFB87412, Ui.t(c, "Homework", "गृहकार्य"),
                            Ui.t(c, "Set work, see who finished", "काम दिनुहोस्, कसले सक्यो"),
                            v -> push("t:homework"))), Ui.mlp(c, 2));
            // A second two-column grid under the same section label. Only the margin passed after
            // it differs from the grid above.
            page.addView(Ui.grid(c, 2,
                    Ui.tile(c, R.drawable.ic_timer, 0xFF2E9C86, Ui.t(c, "Class timer", "कक्षा टाइमर"),
                            Ui.t(c, "Class work, quick quiz, activity", "कक्षाकार्य, क्विज, गतिविधि"),
                            v -> push("t:timer")),
                    Ui.tile(c, R.drawable.ic_groups, 0xFFE8912B, Ui.t(c, "Who answers?", "कसले उत्तर दिने?"),
                            Ui.t(c, "Fair pick, everyone gets a turn", "निष्पक्ष छनोट, सबैको पालो"),
                            v -> push("t:picker"))), Ui.mlp(c, 10));

            page.addView(Ui.sectionLabel(c, Ui.t(c, "Tests and students", "टेस्ट र विद्यार्थी")), Ui.mlp(c, 16));
            page.addView(Ui.grid(c, 2,
                    Ui.tile(c, R.drawable.ic_assignment, 0xFFD25B3E, Ui.t(c, "Request a test", "टेस्ट माग्नुहोस्"),
                            Ui.t(c, "One every week, announced ahead", "हरेक हप्ता एक, अघि नै सूचना"),
                            v -> push("t:request")),
                    Ui.tile(c, R.drawable.ic_quiz, 0xFF7C5CFF, Ui.t(c, "Tests and marks", "टेस्ट र अंक"),
                            Ui.t(c, "Check answers, see results", "उत्तर जाँच, नतिजा"),
                            v -> push("t:tests")),
                    Ui.tile(c, R.drawable.ic_insights, 0xFF3D7BD9, Ui.t(c, "Student progress", "विद्यार्थी प्रगति"),
                            Ui.t(c, "Each student, notes and targets", "हरेक विद्यार्थी, नोट र लक्ष्य"),
                            v -> push("t:progress")),
                    Ui.tile(c, R.drawable.ic_bell, 0xFFD25B3E, Ui.t(c, "Reminders", "रिमाइन्डर"),
                            Ui.t(c, "Classes, checking, attendance", "कक्षा, जाँच, हाजिरी"),
                            v -> a.openPage("reminders"))), Ui.mlp(c, 2));

            page.addView(Ui.sectionLabel(c, Ui.t(c, "Teach from", "यसबाट पढाउनुहोस्")), Ui.mlp(c, 16));
            page.addView(Ui.grid(c, 2,
                    Ui.tile(c, R.drawable.ic_formula, 0xFF0F8C8C, Ui.t(c, "Formulas", "सूत्रहरू"),
                            Ui.t(c, "Class-wise, with tricks", "कक्षाअनुसार, तरिकासहित"),
                            v -> a.openPage("formulas")),
                    Ui.tile(c, R.drawable.ic_grid, 0xFF6B3FA0, Ui.t(c, "Gallery", "ग्यालेरी"),
                            Ui.t(c, "Chapters as pictures", "च्याप्टर चित्रमा"),
                            v -> a.openPage("gallery")),
                    Ui.tile(c, R.drawable.ic_book, 0xFF3D7BD9, Ui.t(c, "Library", "पुस्तकालय"),
                            Ui.t(c, "Books in the Northbrook library", "Northbrook पुस्तकालयका किताब"),
                            v -> a.openPage("library")),
                    Ui.tile(c, R.drawable.ic_grid, c.getColor(R.color.navy), Ui.t(c, "Classes and batches", "कक्षा र ब्याच"),
                            Ui.t(c, "Your routine", "तपाईंको तालिका"),
                            v -> push("routine"))), Ui.mlp(c, 2));
            // Returning here stops the generic Learn header from being added under the teacher
            // dashboard.
            return;
        }
        // Admins get the same home and flag as students.
        if (a.me() != null && "admin".equals(a.me().optString("role"))) {
            VirtualClass.home(this, page, true);
            return;
        }
        page.addView(Ui.largeHeader(c, "Northbrook Academy", Ui.t(c, "Learn", "सिक्नुहोस्")), Ui.mlp(c, 8));

        /* Signed-in users get the blog and saved pages; guests also get the programmes. */
        boolean loggedIn = a.me() != null;
        LinearLayout seg = Ui.row(c);
        // The signed-in chip set has no "programs" entry. A "programs" value left from an earlier
        // guest session is therefore moved to "blog", so one chip stays highlighted and the list
        // matches it.
        if (loggedIn && "programs".equals(segment)) segment = "blog";
        // Each pair holds the segment key at index 0 and the chip label at index 1. The loop below
        // and the click handler both rely on that order.
        String[][] segs = loggedIn
                ? new String[][]{{"blog", Ui.t(c, "For your class", "तपाईंको कक्षाका लागि")},
                {"saved", Ui.t(c, "Saved", "सेभ")}}
                : new String[][]{{"programs", Ui.t(c, "Classes", "कक्षा")},
                {"blog", Ui.t(c, "Blog", "ब्लग")},
                {"saved", Ui.t(c, "Saved", "सेभ")}};
        for (String[] s : segs) {
            // A chip is drawn as selected only when its key equals segment. Its click stores that
            // key and redraws.
            View chip = Ui.chip(c, s[1], s[0].equals(segment));
            chip.setOnClickListener(v -> { segment = s[0]; refresh(); });
            LinearLayout.LayoutParams lp = Ui.wlp(c, 0);
            lp.rightMargin = Ui.dp(c, 8);
            seg.addView(chip, lp);
        }
        page.addView(seg, Ui.mlp(c, 14));

        listBox = Ui.column(c);
        page.addView(listBox, Ui.mlp(c, 6));
        // Any key outside the three cases renders the programmes list.
        switch (segment) {
            case "blog" -> renderBlog();
            case "saved" -> renderSaved();
            case "programs" -> renderPrograms();
            default -> renderPrograms();
        }
    }

    /**
     * Draws the blog section from the cached feed and always returns null. Each card is the screen
     * width minus 32dp. For example, a 1080 px wide screen at 3x density gives 1080 − 96 = 984 px.
     */
    private Object renderBlog() {
        JSONArray posts = Feed.cached(c, a.engine());
        // An empty cache shows a placeholder instead of cards. onShown's feed refresh redraws the
        // page once posts arrive.
        if (posts.length() == 0) {
            listBox.addView(empty(Ui.t(c, "Posts are loading. Check your internet and come back.", "पोस्ट लोड हुँदैछ। इन्टरनेट जाँचेर फेरि हेर्नुहोस्।"), R.drawable.ic_article));
            return null;
        }
        int cardW = c.getResources().getDisplayMetrics().widthPixels - Ui.dp(c, 32);
        for (int i = 0; i < posts.length(); i++) {
            JSONObject p = posts.optJSONObject(i);
            // The first card gets a smaller top gap (8) than the cards after it (14).
            listBox.addView(HomeScreen.postCard(a, p, cardW), Ui.mlp(c, i == 0 ? 8 : 14));
        }
        MarkText more = Ui.textC(c, Ui.t(c, "Open the full blog  →", "पूरा ब्लग खोल्नुहोस्  →"), 14, Ui.accentText(c), 700);
        more.setGravity(android.view.Gravity.CENTER);
        more.setPadding(0, Ui.dp(c, 18), 0, Ui.dp(c, 8));
        more.setOnClickListener(v -> a.openPage("blog"));
        listBox.addView(more);
        return null;
    }

    /**
     * Lists bookmarks from prefs in reverse of their stored order. Each item's "t" gives the
     * title, and "u" is opened on tap.
     */
    private Object renderSaved() {
        org.json.JSONArray saved = prefs.saved();
        if (saved.length() == 0) {
            listBox.addView(empty(Ui.t(c, "Nothing saved yet. Open a post or class page and tap the bookmark at the top.",
                    "अहिलेसम्म केही सेभ छैन। पोस्ट वा कक्षाको पेज खोलेर माथिको bookmark थिच्नुहोस्।"), R.drawable.ic_bookmark));
            return null;
        }
        LinearLayout box = Ui.card(c);
        for (int i = saved.length() - 1; i >= 0; i--) {
            JSONObject item = saved.optJSONObject(i);
            String url = item.optString("u");
            String sub = Uri.parse(url).getPath();
            ImageView close = new ImageView(c);
            close.setImageResource(R.drawable.ic_close);
            close.setImageTintList(ColorStateList.valueOf(c.getColor(R.color.on_surface_muted)));
            close.setPadding(Ui.dp(c, 8), Ui.dp(c, 8), Ui.dp(c, 4), Ui.dp(c, 8));
            close.setOnClickListener(v -> {
                Ui.tap(v);
                // The isSaved check makes this button only ever remove. Calling toggleSaved on a
                // URL that is not saved would add it back.
                if (prefs.isSaved(url)) prefs.toggleSaved(url, null);
                refresh();
            });
            box.addView(Ui.listRow(c, R.drawable.ic_bookmark, Ui.accent(c), item.optString("t"), sub, close,
                    v -> a.openWeb(url)));
            // The loop runs downward, so i > 0 places a divider between rows but none after the
            // last row drawn, which is index 0.
            if (i > 0) box.addView(Ui.divider(c));
        }
        listBox.addView(box, Ui.mlp(c, 8));
        return null;
    }

    /**
     * Draws the fixed programme list and an enquiry panel for guests. It always returns null.
     */
    private Object renderPrograms() {
        // Row layout: 0 icon resource, 1 colour, 2 and 3 English title and subtitle, 4 and 5
        // Nepali title and subtitle, 6 the page key. The casts below depend on these positions, so
        // a reordered row throws ClassCastException.
        Object[][] items = {
                {R.drawable.ic_school, 0xFF3D7BD9, "All programmes", "Class 1 to 12, BLE, SEE and NEB",
                        "सबै कार्यक्रम", "कक्षा १–१२, BLE, SEE, NEB", "program:all"},
                {R.drawable.ic_quiz, 0xFF8E5BD6, "Science classes", "SEE and NEB Physics, Chemistry, Biology",
                        "Science कक्षा", "SEE र NEB Physics, Chemistry, Biology", "program:science"},
                {R.drawable.ic_chart, 0xFFD25B3E, "Maths classes", "Compulsory, Optional and NEB Maths",
                        "Maths कक्षा", "Compulsory, Optional र NEB Maths", "program:maths"},
                {R.drawable.ic_assignment, 0xFF2E7D5B, "Account and Economics", "NEB Class 11–12 Management",
                        "Account र Economics", "NEB ११–१२ Management", "program:account"},
                {R.drawable.ic_star, 0xFFB87412, "Only one subject", "Join for a single subject",
                        "एउटा मात्र विषय", "एउटा विषयका लागि मात्र", "program:single"},
                {R.drawable.ic_place, 0xFF26436B, "Students from nearby areas", "Kathmandu, Lalitpur and Bhaktapur",
                        "नजिकका क्षेत्रबाट", "काठमाडौं, ललितपुर, भक्तपुर", "program:nearby"},
        };
        LinearLayout card = Ui.card(c);
        for (int i = 0; i < items.length; i++) {
            Object[] it = items[i];
            // The key is copied into a local so the click lambda captures one string per row.
            String key = (String) it[6];
            card.addView(Ui.listRow(c, (int) it[0], (int) it[1], Ui.t(c, (String) it[2], (String) it[4]),
                    Ui.t(c, (String) it[3], (String) it[5]), null, v -> a.openPage(key)));
            // Dividers go only between rows. For six rows that is five dividers.
            if (i < items.length - 1) card.addView(Ui.divider(c));
        }
        listBox.addView(card, Ui.mlp(c, 8));

        LinearLayout cta = Ui.column(c);
        // The enquiry panel has a dark two-colour gradient running from top-left to bottom-right,
        // with white and pale text on top.
        cta.setBackground(Ui.gradient(new int[]{0xFF0E1A2E, 0xFF26436B},
                Ui.dp(c, 24), GradientDrawable.Orientation.TL_BR));
        // Uses the same 18dp padding on all four sides.
        int p = Ui.dp(c, 18);
        cta.setPadding(p, p, p, p);
        cta.addView(Ui.textC(c, Ui.t(c, "Not sure which class fits?", "कुन कक्षा मिल्छ थाहा छैन?"), 18, Color.WHITE, 800));
        cta.addView(Ui.textC(c, Ui.t(c, "Send an enquiry and the Northbrook office will call you back.", "सोधपुछ पठाउनुहोस्, Northbrook अफिसले फोन गर्छ।"), 13.5f, 0xFFD4DCEA, 400),
                Ui.mlp(c, 4));
        View go = Ui.button(c, Ui.t(c, "Admission enquiry", "भर्ना सोधपुछ"), true);
        // The enquiry button opens an external page through a.openWeb rather than an in-app route.
        go.setOnClickListener(v -> a.openWeb("https://northbrook-academy.example/admission"));
        cta.addView(go, Ui.mlp(c, 14));
        listBox.addView(cta, Ui.mlp(c, 16));
        return null;
    }

    /**
     * Shared empty-state card, used by both the blog and saved sections. It shows a 56-size navy
     * badge with the given icon above a centred muted message.
     */
    public final LinearLayout empty(String msg, int icon) {
        LinearLayout box = Ui.card(c);
        box.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
        box.setPadding(Ui.dp(c, 24), Ui.dp(c, 32), Ui.dp(c, 24), Ui.dp(c, 32));
        box.addView(Ui.badge(c, icon, c.getColor(R.color.navy), Color.WHITE, 56));
        TextView text = Ui.text(c, msg, 14.5f, R.color.on_surface_muted, 400);
        text.setGravity(android.view.Gravity.CENTER);
        box.addView(text, Ui.mlp(c, 14));
        return box;
    }

    @Override
    public final void onShown() {
        // The null check matters because role-specific pages never assign listBox. For those
        // pages, a finished feed refresh triggers no redraw.
        Feed.refresh(c, new HomeFeedWaiter(1, this));
    }
}
