/*
 * Builds the Formulas tab into a given column. If server sheets are stored under the class's
 * preference key, it draws them; otherwise it draws the built-in DATA table for one class band.
 * When someone is signed in, it then fetches fresh sheets, stores them and redraws. Server sheets
 * go through sheets, which lays out subject chips, an optional staff class selector, a search box
 * and a chapter list built by chapter. Plain formula text is turned into inline TeX by autoTex,
 * frac and side before VirtualClass.tex renders it. Selections live in static fields, so each
 * Screen.refresh rebuilds the views from that state, while ChapterToggle and the debounced search
 * re-run only the list render.
 */
package com.selmerel.app;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.thefeenclasses.app.R;

import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/** The Formulas tab: server formula sheets, with a built-in table as the fallback. */
public abstract class Formulas {

    /**
     * Labels for the band chips; index i names DATA[i], so both arrays must keep the same length
     * and order.
     */
    public static final String[] BANDS = {"Class 1–5", "Class 6–8", "Class 9–10", "Class 11–12"};

    /**
     * Built-in sheets indexed [band][subject]; each subject is a two-element array of its name and
     * a String[][] of {title, plain-text formula} rows. page reads them through casts, so a wrong
     * shape fails with a ClassCastException at render time.
     */
    public static final Object[][][] DATA = {
        // 0 — Class 1–5
        {
            {"Maths", new String[][]{
                {"Adding in any order", "a + b = b + a"},
                {"Multiplying in any order", "a × b = b × a"},
                {"Perimeter of a square", "4 × side"},
                {"Area of a square", "side × side"},
                {"Perimeter of a rectangle", "2 × (length + breadth)"},
                {"Area of a rectangle", "length × breadth"}}},
            {"Units", new String[][]{
                {"Time", "1 hour = 60 minutes · 1 minute = 60 seconds"},
                {"Length", "1 m = 100 cm · 1 km = 1000 m"},
                {"Weight", "1 kg = 1000 g"},
                {"Volume", "1 litre = 1000 ml"},
                {"Days", "1 week = 7 days · 1 year = 12 months"}}},
        },
        // 1 — Class 6–8
        {
            {"Maths", new String[][]{
                {"Area of a triangle", "½ × base × height"},
                {"Area of a circle", "πr²"},
                {"Circumference", "2πr"},
                {"Volume of a cuboid", "l × b × h"},
                {"Simple interest", "I = (P × T × R) / 100"},
                {"Profit %", "(Profit ÷ CP) × 100"},
                {"Loss %", "(Loss ÷ CP) × 100"},
                {"Average", "Sum of values ÷ Number of values"},
                {"(a + b)²", "a² + 2ab + b²"},
                {"(a − b)²", "a² − 2ab + b²"},
                {"a² − b²", "(a + b)(a − b)"},
                {"Angles of a triangle", "∠A + ∠B + ∠C = 180°"}}},
            {"Science", new String[][]{
                {"Speed", "distance ÷ time"},
                {"Density", "mass ÷ volume"},
                {"Pressure", "force ÷ area"},
                {"Work", "force × distance"},
                {"Weight", "W = m × g"}}},
        },
        // 2 — Class 9–10
        {
            {"Maths", new String[][]{
                {"(a + b)³", "a³ + 3a²b + 3ab² + b³"},
                {"(a − b)³", "a³ − 3a²b + 3ab² − b³"},
                {"Quadratic formula", "x = [−b ± √(b² − 4ac)] / 2a"},
                {"Pythagoras", "h² = p² + b²"},
                {"Trigonometry", "sin θ = p/h · cos θ = b/h · tan θ = p/b"},
                {"Identity", "sin²θ + cos²θ = 1"},
                {"Compound amount", "A = P(1 + R/100)ᵀ"},
                {"Volume of a cylinder", "πr²h"},
                {"Curved surface of a cylinder", "2πrh"},
                {"Volume of a cone", "⅓πr²h"},
                {"Volume of a sphere", "⁴⁄₃πr³"},
                {"Surface area of a sphere", "4πr²"},
                {"Mean (grouped)", "x̄ = Σfx ÷ N"}}},
            {"Science", new String[][]{
                {"Equations of motion", "v = u + at · s = ut + ½at² · v² = u² + 2as"},
                {"Force", "F = ma"},
                {"Gravitation", "F = G m₁m₂ / d²"},
                {"Power", "P = W / t"},
                {"Kinetic energy", "KE = ½mv²"},
                {"Potential energy", "PE = mgh"},
                {"Ohm's law", "V = IR"},
                {"Electric power", "P = VI"},
                {"Heat", "Q = ms\u0394\u03B8"},
                {"Refractive index", "n = sin i / sin r"}}},
            {"Statistics", new String[][]{
                {"Mean (continuous series)", "X\u0304 = \u03A3fm / N"},
                {"Median", "Md = L + (N/2 \u2212 c.f.)/f \u00D7 i"},
                {"Quartile deviation", "QD = (Q\u2083 \u2212 Q\u2081) / 2 \u00B7 coefficient = (Q\u2083 \u2212 Q\u2081)/(Q\u2083 + Q\u2081)"},
                {"Mean deviation", "MD = \u03A3f|m \u2212 X\u0304| / N \u00B7 coefficient = MD / X\u0304"},
                {"Standard deviation", "\u03C3 = \u221A(\u03A3fd\u00B2/N) where d = m \u2212 X\u0304 \u00B7 short-cut: \u03C3 = \u221A(\u03A3fd\u00B2/N \u2212 (\u03A3fd/N)\u00B2)"},
                {"Standard deviation (step deviation)", "\u03C3 = \u221A(\u03A3fd'\u00B2/N \u2212 (\u03A3fd'/N)\u00B2) \u00D7 i"},
                {"Coefficient of variation", "CV = \u03C3 / X\u0304 \u00D7 100%"},
                {"Variance", "Variance = \u03C3\u00B2"}}},
        },
        // 3 — Class 11–12
        {
            {"Maths", new String[][]{
                {"Power rule", "d/dx (xⁿ) = nxⁿ⁻¹"},
                {"Trig derivatives", "d/dx sin x = cos x · d/dx cos x = −sin x"},
                {"Exponential and log", "d/dx eˣ = eˣ · d/dx ln x = 1/x"},
                {"Integration", "∫xⁿ dx = xⁿ⁺¹/(n + 1) + C  (n ≠ −1)"},
                {"Integral of 1/x", "∫(1/x) dx = ln|x| + C"},
                {"Double angle", "sin 2A = 2 sin A cos A · cos 2A = cos²A − sin²A"},
                {"Combinations", "ⁿCᵣ = n! / [r!(n − r)!]"},
                {"Permutations", "ⁿPᵣ = n! / (n − r)!"},
                {"Sum of an AP", "Sₙ = n/2 [2a + (n − 1)d]"},
                {"Sum of a GP", "Sₙ = a(rⁿ − 1)/(r − 1)  (r ≠ 1)"}}},
            {"Physics", new String[][]{
                {"Momentum", "p = mv"},
                {"Impulse", "J = F\u0394t = \u0394p"},
                {"Centripetal force", "F = mv²/r"},
                {"Coulomb's law", "F = k q₁q₂ / r²"},
                {"Resistors in series", "R = R₁ + R₂ + …"},
                {"Resistors in parallel", "1/R = 1/R₁ + 1/R₂ + …"},
                {"Wave speed", "v = f\u03BB"},
                {"Photon energy", "E = hf"},
                {"Mass–energy", "E = mc²"},
                {"Ideal gas", "PV = nRT"}}},
            {"Chemistry", new String[][]{
                {"Moles", "n = mass ÷ molar mass"},
                {"Number of particles", "N = n × N\u2090  (N\u2090 ≈ 6.022 × 10²³)"},
                {"Molarity", "M = moles of solute ÷ litres of solution"},
                {"pH", "pH = −log[H⁺]"},
                {"Ideal gas", "PV = nRT"}}},
            {"Accounts", new String[][]{
                {"Accounting equation", "Assets = Liabilities + Capital"},
                {"Cost of goods sold", "Opening stock + Purchases + Direct expenses − Closing stock"},
                {"Gross profit", "Net sales − Cost of goods sold"},
                {"Net profit", "Gross profit + Other income − Indirect expenses"},
                {"Straight-line depreciation", "(Cost − Scrap value) ÷ Useful life"},
                {"Current ratio", "Current assets ÷ Current liabilities"},
                {"Quick ratio", "Quick assets ÷ Current liabilities"},
                {"Gross profit ratio", "(Gross profit ÷ Net sales) × 100"}}},
        },
    };
    /** Class band of the built-in table; -1 until seeded from the student's class. */
    public static int band = -1;
    /**
     * Selected subject index within DATA[band] for the built-in table; reset to 0 on a band change
     * and clamped in page.
     */
    public static int subject = 0;
    /**
     * Selected subject index within the filtered server subjects, kept apart from subject and
     * clamped in sheets.
     */
    public static int sSubject = 0;
    /** Search box text, kept across re-renders. */
    public static String query = "";
    /** Staff-only — class picked in the selector; null = the staff member's own class. */
    public static String pickedClass = null;
    /** Keys of the chapters currently expanded. */
    public static HashSet<String> openCh;

    /** Set once the user opens or closes a chapter by hand. */
    public static boolean touched = false;

    /** An operand, a slash, an operand: a plain "a / b" fraction. */
    public static final Pattern FRAC = Pattern.compile("(\\([^()]*\\)|[A-Za-z0-9.\u03c0\u03b8\u03c3\u03bc\u03bb\u03c1\u03a3\u0394\u00b2\u00b3\u207f\u207b\u00b9\u2080\u2081\u2082\u2083\u2099\u1d63'x\u0304X\u0304!]+)\\s*/\\s*(\\([^()]*\\)|[A-Za-z0-9.\u03c0\u03b8\u03c3\u03bc\u03bb\u03c1\u03a3\u0394\u00b2\u00b3\u207f\u207b\u00b9\u2080\u2081\u2082\u2083\u2099\u1d63'x\u0304X\u0304!]+)");
    /** A bracketed "(a ÷ b)" division. */
    public static final Pattern DIVP = Pattern.compile("\\(([^()\u00f7=]+?)\\s*\u00f7\\s*([^()\u00f7=]+?)\\)");

    /**
     * Adds views directly, so it must run on the UI thread; a later network result replaces only
     * the body column, leaving the header in place.
     */
    public static void page(Screen screen, LinearLayout c) {
        MainActivity a = screen.c;
        screen.subHeader(c,
            Ui.t(a, "Formulas", "सूत्रहरू"),
            Ui.t(a, "Every formula of your class, chapter by chapter, with tricks to remember", "तपाईंको कक्षाका सबै सूत्र, च्याप्टरअनुसार, याद गर्ने तरिकासहित"));

        // Everything below the header goes into body, so the fetch callback can clear and redraw
        // it alone.
        LinearLayout body = Ui.column(a);
        c.addView(body);

        // Server sheets are cached per class; the built-in table is the fallback.
        boolean staffSel = Ui.staff(screen);
        // Staff viewing a picked class get a per-class key, formulas_json_ plus the class name;
        // everyone else shares one key, so each class's sheets are cached separately.
        String ck = (staffSel && pickedClass != null) ? "formulas_json_" + pickedClass : "formulas_json";
        String cached = a.getSharedPreferences("feen_misc", android.content.Context.MODE_PRIVATE)
                .getString(ck, "");
        JSONObject cObj = null;
        // Unparseable cache text is swallowed and leaves cObj null, which falls through to the
        // built-in table.
        try { if (!cached.isEmpty()) cObj = new JSONObject(cached); } catch (Exception ignored) {}
        MainActivity owner = screen.a;
        JSONArray cachedSubjects;
        // A cached set whose subjects array is missing or empty also counts as nothing stored.
        if (cObj != null && (cachedSubjects = cObj.optJSONArray("subjects")) != null && cachedSubjects.length() > 0) {
            sheets(screen, body, cObj);
        } else {
            // Nothing stored yet — baked sheets seeded from the student's class band.
            if (band < 0) band = Games.band(Games.studentClass(owner));
            // Picking a band resets subject, because bands hold different subject counts (2, 2, 3
            // and 4).
            body.addView(chips(screen, BANDS, band, b -> { band = b; subject = 0; screen.refresh(); }),
                Ui.mlp(a, 16));

            Object[] subjects = DATA[band];
            // Guards a stale static index, e.g. subject 3 left over while the current band has
            // only two subjects.
            if (subject >= subjects.length) subject = 0;
            String[] labels = new String[subjects.length];
            // Element 0 of each subject pair is its name.
            for (int i = 0; i < subjects.length; i++) labels[i] = (String) ((Object[]) subjects[i])[0];
            body.addView(chips(screen, labels, subject, s -> { subject = s; screen.refresh(); }),
                Ui.mlp(a, 10));

            // Element 1 holds the {title, formula} rows.
            String[][] formulas = (String[][]) ((Object[]) subjects[subject])[1];
            LinearLayout card = Ui.card(a);
            for (int i = 0; i < formulas.length; i++) {
                // Dividers go between rows only, never above the first.
                if (i > 0) card.addView(Ui.divider(a));
                LinearLayout row = Ui.column(a);
                row.setPadding(Ui.dp(a, 16), Ui.dp(a, 12),
                    Ui.dp(a, 16), Ui.dp(a, 12));
                row.addView(Ui.text(a, formulas[i][0], 13, R.color.on_surface_muted, 600));
                // Plain-text formula, typeset through autoTex.
                TextView math = Ui.textC(a, "", 18, Ui.accentText(a), 700);
                math.setTypeface(Typeface.create(Ui.font(a, 700), Typeface.NORMAL));
                // autoTex turns e.g. "(Profit ÷ CP) × 100" into "$\frac{Profit}{CP} × 100$" before
                // VirtualClass.tex renders it.
                math.setText(VirtualClass.tex(a, autoTex(formulas[i][1])));
                row.addView(math, Ui.mlp(a, 3));
                card.addView(row);
            }
            body.addView(card, Ui.mlp(a, 14));
        }

        // Signed out: no fetch, so only the cache or the built-in table is shown.
        if (owner.me() == null) return;
        // Signed in: fetch the current sheets and refresh the cache.
        final String ckey = ck;
        final String cachedStr = cached;
        // The class query parameter is added, URI-encoded, only when staff have picked a class.
        Net.getJson("https://tutoring.example/api/app/formulas"
                + ((staffSel && pickedClass != null) ? "?class=" + Uri.encode(pickedClass) : ""),
            (code, j) -> {
                // A response without a subjects array is ignored entirely: neither cached nor
                // drawn.
                if (j != null && j.optJSONArray("subjects") == null) return;
                if (j != null) {
                    // Stored under the same key page reads from, so the next visit renders these
                    // sheets immediately.
                    a.getSharedPreferences("feen_misc", android.content.Context.MODE_PRIVATE)
                            .edit().putString(ckey, j.toString()).apply();
                    // View work is posted to the UI thread; removeAllViews drops the built-in
                    // table or older sheets before redrawing.
                    a.runOnUiThread(() -> {
                        body.removeAllViews();
                        sheets(screen, body, j);
                    });
                } else {
                    // No network — fall back to the last cached server sheet set.
                    JSONObject cch = null;
                    // A null result falls back to the cache text read when the page was built, not
                    // to anything stored since.
                    try { if (!cachedStr.isEmpty()) cch = new JSONObject(cachedStr); } catch (Exception ignored) {}
                    // With no cache either, whatever is already drawn stays.
                    if (cch != null && cch.optJSONArray("subjects") != null && cch.optJSONArray("subjects").length() > 0) {
                        JSONObject fcch = cch;
                        a.runOnUiThread(() -> {
                            body.removeAllViews();
                            sheets(screen, body, fcch);
                        });
                    }
                }
            });
    }

    /** Server-powered formula sheets: subject chips, optional staff class selector,
     *  a live search box, and the chapters of the chosen subject. */
    public static void sheets(Screen screen, LinearLayout body, JSONObject obj) {
        MainActivity a = screen.c;
        JSONArray allSubjects = obj.optJSONArray("subjects");
        MainActivity owner = screen.a;
        // Ui.subjects narrows the list using the signed-in user and the sheet's class; a null
        // result is treated as no subjects.
        JSONArray subs = Ui.subjects(owner.me(), obj.optString("class"), allSubjects);
        if (subs == null) subs = new JSONArray();
        // No subjects: show an empty state and skip chips, search and list.
        if (subs.length() == 0) {
            body.addView(Ui.empty(R.drawable.ic_formula, a,
                Ui.t(a, "No formula sheets for your subjects yet.",
                    "तपाईंका विषयका सूत्र अझै छैनन्।")), Ui.mlp(a, 14));
            return;
        }
        // Clamps a stale sSubject left from a class with more subjects.
        if (sSubject >= subs.length()) sSubject = 0;
        String[] labels = new String[subs.length()];
        for (int i = 0; i < subs.length(); i++) labels[i] = subs.optJSONObject(i).optString("name");

        // Staff: class selector (switch shows another class's sheets).
        String clsName = obj.optString("class");
        JSONArray staffCls = Ui.classes(owner.me(), obj.optJSONArray("classes"));
        // The selector appears only for staff with more than one class; a pick resets sSubject
        // and, on refresh, page fetches that class's sheets.
        if (Ui.staff(screen) && staffCls != null && staffCls.length() > 1) {
            // Highlights the picked class, or the sheet's own class before any pick.
            String cur = pickedClass != null ? pickedClass : clsName;
            body.addView(Ui.classChips(screen, staffCls, cur, name -> {
                pickedClass = name; sSubject = 0; screen.refresh();
            }), Ui.mlp(a, 12));
        } else if (!clsName.isEmpty() && !"null".equals(clsName)) {
            body.addView(Ui.text(a, clsName, 13, R.color.on_surface_muted, 700),
                Ui.mlp(a, 12));
        }

        body.addView(chips(screen, labels, sSubject, s -> { sSubject = s; screen.refresh(); }),
            Ui.mlp(a, 10));

        TextView search = Pages.field(a,
            Ui.t(a, "Search a formula, e.g. volume", "सूत्र खोज्नुहोस्, जस्तै volume"),
            15, 600);
        search.setSingleLine(true);
        // Restores the last query; this happens before the text listener is attached, so it
        // schedules no render.
        search.setText(query);
        LinearLayout bar = Ui.card(a);
        bar.setPadding(Ui.dp(a, 14), 0, Ui.dp(a, 14), 0);
        bar.addView(search);
        body.addView(bar, Ui.mlp(a, 10));

        LinearLayout list = Ui.column(a);
        body.addView(list);

        // Chapters of the chosen subject; may be null, which the render loop treats as empty.
        JSONArray chapters = subs.optJSONObject(sSubject).optJSONArray("chapters");

        // One-slot holder: ChapterToggle must call render, and the lambda can't name itself. It is
        // filled right after the lambda, before any tap can occur.
        final Runnable[] renderRef = new Runnable[1];
        Runnable render = () -> {
            list.removeAllViews();
            // openCh is created lazily and is static, so open chapters persist across refreshes,
            // subjects and classes.
            if (openCh == null) openCh = new HashSet<>();
            // Lowercased and trimmed once; chapter compares it against lowercased text.
            String q = query.toLowerCase(Locale.ROOT).trim();
            int shown = 0;
            for (int i = 0; chapters != null && i < chapters.length(); i++) {
                JSONObject ch = chapters.optJSONObject(i);
                if (ch == null) continue;
                // Name plus index keeps two chapters with the same name apart; the same key in
                // another subject shares this open state.
                String key = ch.optString("name") + "|" + i;
                // The full card is built even for collapsed chapters, because a null result is how
                // a search miss is detected.
                LinearLayout card = chapter(a, ch, q, new ChapterToggle(key, renderRef, 0));
                if (card == null) continue;   // nothing in this chapter matches the search
                shown++;
                // Before any manual toggle, a non-empty search adds every matching chapter to
                // openCh; they stay open after the search is cleared until toggled.
                if (!q.isEmpty() && !touched) openCh.add(key);   // a search opens every match
                if (openCh.contains(key)) {
                    list.addView(card, Ui.mlp(a, 8));
                    continue;
                }
                // Collapsed: the chapter name and an 'Open' label; tapping expands it.
                LinearLayout closed = Ui.card(a);
                LinearLayout head = Ui.row(a);
                head.setGravity(Gravity.CENTER_VERTICAL);
                head.setPadding(Ui.dp(a, 16), Ui.dp(a, 12), Ui.dp(a, 16), Ui.dp(a, 12));
                head.addView(Ui.text(a, ch.optString("name"), 15, R.color.on_surface, 700),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                head.addView(Ui.textC(a, Ui.t(a, "Open", "खोल्नुहोस्"), 13, Ui.accentText(a), 700));
                closed.addView(head);
                // Expands via ChapterToggle kind 1, which marks touched, adds the key and re-runs
                // render.
                closed.setOnClickListener(v -> new ChapterToggle(key, renderRef, 1).run());
                list.addView(closed, Ui.mlp(a, 8));
            }
            // shown counts matching chapters whether open or collapsed, so this message appears
            // only when none match or the subject has none.
            if (shown == 0) list.addView(Ui.text(a,
                q.isEmpty() ? Ui.t(a, "No formulas in this subject yet.",
                        "यस विषयका सूत्र अझै छैनन्।")
                            : Ui.t(a, "No formulas match “" + query + "”.",
                        "“" + query + "” सँग मिल्ने सूत्र छैन।"),
                13, R.color.on_surface_muted, 500), Ui.mlp(a, 14));
        };
        renderRef[0] = render;
        // Debounced: re-render once typing pauses, not on every keystroke.
        Handler h = new Handler(Looper.getMainLooper());
        search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int l, int c, int af) {}
            @Override public void onTextChanged(CharSequence s, int l, int b, int c) {}
            @Override public void afterTextChanged(Editable e) {
                // query updates on every keystroke, so a refresh restores it, while the list
                // waits.
                query = e.toString();
                // Cancels any pending render; typing "vol" quickly therefore renders once, 400 ms
                // after the last letter.
                h.removeCallbacksAndMessages(null);
                h.postDelayed(render, 400);
            }
        });
        // The first render happens immediately, without the delay.
        render.run();
    }

    /** One chapter card. With {@code onToggle} the header gets a "Close" button that runs it.
     *  While searching ({@code q} non-empty) only matching formulas are kept, unless the chapter
     *  name matches; returns null when nothing matches. */
    public static LinearLayout chapter(MainActivity a, JSONObject ch, String q, ChapterToggle onToggle) {
        JSONArray fs = ch.optJSONArray("formulas");
        JSONArray tricks = ch.optJSONArray("tricks");
        String title = ch.optString("name");
        // q is already lowercase; a title hit keeps every formula of the chapter. Example: q
        // "circle" on chapter "Circles" shows all its rows.
        boolean showAll = q.isEmpty() || title.toLowerCase(Locale.ROOT).contains(q);
        LinearLayout cardBox = Ui.card(a);
        // Clips the children to the card's outline.
        cardBox.setClipToOutline(true);
        LinearLayout row = Ui.column(a);
        row.setPadding(Ui.dp(a, 16), Ui.dp(a, 14),
                       Ui.dp(a, 16), Ui.dp(a, 10));
        MarkText heading = Ui.text(a, title, 17, R.color.on_surface, 800);
        // A null onToggle gives a plain heading with no Close action.
        if (onToggle != null) {
            // Header row: the chapter name and a "Close" button. Tapping the row collapses too.
            LinearLayout hrow = Ui.row(a);
            hrow.setGravity(Gravity.CENTER_VERTICAL);
            hrow.addView(heading, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView closeBtn = Ui.textC(a,
                Ui.t(a, "Close", "बन्द"), 13, Ui.accentText(a), 700);
            closeBtn.setPadding(Ui.dp(a, 10), Ui.dp(a, 6),
                                0, Ui.dp(a, 6));
            hrow.addView(closeBtn);
            // The listener sits on the whole row, so tapping the name collapses too; closeBtn gets
            // no listener of its own here.
            hrow.setOnClickListener(v -> onToggle.run());
            row.addView(hrow);
        } else {
            row.addView(heading);   // plain name mode
        }
        String focus = ch.optString("focus");
        String marks = ch.optString("marks");
        // Only the focus values "high" and "medium" produce badge text; anything else leaves it
        // empty.
        String meta = "high".equals(focus) ? Ui.t(a, "★ Focus a lot", "★ धेरै ध्यान दिनुहोस्")
                 : "medium".equals(focus) ? Ui.t(a, "Focus well", "राम्रो ध्यान") : "";
        // Example: focus "high" and marks "5" give "★ Focus a lot  ·  5 marks"; marks alone give
        // "5 marks".
        if (!marks.isEmpty() && !"null".equals(marks))
            meta = meta + (meta.isEmpty() ? "" : "  ·  ") + marks + Ui.t(a, " marks", " अंक");
        // With no focus and no marks, no badge is added.
        if (!meta.isEmpty()) {
            MarkText tmeta = Ui.textC(a, meta, 11.5f,
                "high".equals(focus) ? ContextCompat.getColor(a, R.color.navy_dark)
                                     : ContextCompat.getColor(a, R.color.on_surface), 700);
            tmeta.setBackground(Ui.rounded("high".equals(focus)
                ? Ui.accent(a)
                : ContextCompat.getColor(a, R.color.surface_raised),
                Ui.dp(a, 10)));
            tmeta.setPadding(Ui.dp(a, 8), Ui.dp(a, 3),
                             Ui.dp(a, 8), Ui.dp(a, 3));
            row.addView(tmeta, Ui.mlp(a, 6));
        }
        cardBox.addView(row);
        int shown = 0;
        for (int i = 0; fs != null && i < fs.length(); i++) {
            JSONObject f = fs.optJSONObject(i);
            // Non-object entries are skipped silently.
            if (f == null) continue;
            String rowTitle = f.optString("title"), rowFormula = f.optString("formula"),
                   rowNote = f.optString("note");
            // When searching and the title missed, a row stays only if its title, formula or note
            // contains q.
            if (!showAll && !(rowTitle + " " + rowFormula + " " + rowNote).toLowerCase(Locale.ROOT).contains(q))
                continue;
            // A divider precedes every kept row, including the first, separating it from the
            // header.
            cardBox.addView(Ui.divider(a));
            LinearLayout fr = Ui.column(a);
            fr.setPadding(Ui.dp(a, 16), Ui.dp(a, 10),
                          Ui.dp(a, 16), Ui.dp(a, 10));
            if (!rowTitle.isEmpty()) {
                TextView ttl = Ui.text(a, "", 13, R.color.on_surface_muted, 600);
                ttl.setText(VirtualClass.tex(a, rowTitle));
                fr.addView(ttl);
            }
            TextView mathv = Ui.textC(a, "", 18, Ui.accentText(a), 700);
            // The server's own TeX is preferred; autoTex is only a fallback.
            String srvTex = f.optString("tex");
            String mathSrc;
            // Server TeX without any '$' is wrapped, e.g. "x^2" becomes "$x^2$"; text already
            // holding '$' passes through as mixed text and math.
            if (!srvTex.isEmpty() && !"null".equals(srvTex)) {
                mathSrc = srvTex.indexOf('$') >= 0 ? srvTex : "$" + srvTex + "$";
            } else {
                mathSrc = autoTex(rowFormula);
            }
            mathv.setText(VirtualClass.tex(a, mathSrc));
            mathv.setTextIsSelectable(false);
            fr.addView(mathv, Ui.mlp(a, 3));
            if (!rowNote.isEmpty() && !"null".equals(rowNote)) {
                TextView tnote = Ui.text(a, "", 12.5f, R.color.on_surface_muted, 400);
                // Prefer the server's note_tex rendering.
                String nTex = f.optString("note_tex");
                // note_tex wins when present; otherwise the plain note is rendered as is, without
                // autoTex.
                tnote.setText(VirtualClass.tex(a, (!nTex.isEmpty() && !"null".equals(nTex)) ? nTex : rowNote));
                fr.addView(tnote, Ui.mlp(a, 3));
            }
            cardBox.addView(fr);
            shown++;
        }
        // Tricks show with the full chapter, or when at least one formula matched; trick text
        // itself is never searched.
        if (tricks != null && tricks.length() > 0 && (showAll || shown > 0)) {
            LinearLayout trickBox = Ui.column(a);
            trickBox.setBackground(Ui.rounded(
                Ui.night(a) ? 0x33E8B53A : 0xFFFFF6DC, Ui.dp(a, 12)));
            int tkp = Ui.dp(a, 12);
            trickBox.setPadding(tkp, tkp, tkp, tkp);
            trickBox.addView(Ui.text(a,
                Ui.t(a, "Tricks to remember", "याद गर्ने तरिका"),
                13.5f, R.color.on_surface, 700));
            for (int i = 0; i < tricks.length(); i++) {
                // Each trick prefers its tricks_tex entry (parallel array), falling back to the plain string.
                TextView trick = Ui.text(a, "", 14, R.color.on_surface, 400);
                JSONArray trickTex = ch.optJSONArray("tricks_tex");
                // tricks_tex is read by the same index; a missing, null, empty or "null" entry
                // falls back to the plain trick string.
                String tEx = (trickTex != null && !trickTex.isNull(i)) ? trickTex.optString(i) : "";
                if (tEx.isEmpty() || "null".equals(tEx)) tEx = tricks.optString(i);
                trick.setText(VirtualClass.tex(a, "• " + tEx));
                trickBox.addView(trick, Ui.mlp(a, 4));
            }
            LinearLayout.LayoutParams tw = Ui.mlp(a, 8);
            // Side and bottom margins inset the trick box inside the card.
            tw.leftMargin = Ui.dp(a, 12);
            tw.rightMargin = Ui.dp(a, 12);
            tw.bottomMargin = Ui.dp(a, 12);
            cardBox.addView(trickBox, tw);
        } else if (shown == 0 && !showAll) {
            return null;   // no-match chapter hides entirely
        }
        return cardBox;
    }

    /** A horizontally scrolling row of chips; tapping one reports its index. */
    public static HorizontalScrollView chips(Screen screen, String[] labels, int active,
                                              Pages.Pick pick) {
        MainActivity a = screen.c;
        LinearLayout row = Ui.row(a);
        row.setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < labels.length; i++) {
            int idx = i;
            // The chip at index active is drawn selected; an out-of-range active selects none.
            View chip = Ui.chip(a, labels[i], i == active);
            // idx is a per-iteration copy, so each listener reports its own index.
            chip.setOnClickListener(v -> pick.pick(idx));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = Ui.dp(a, 8);
            row.addView(chip, lp);
        }
        HorizontalScrollView scroll = new HorizontalScrollView(a);
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.addView(row);
        return scroll;
    }

    // ── Plain-text formula → math notation. ────────────────────────────
    // Divisions become stacked fractions and roots become \sqrt; anything else is
    // returned unchanged.

    /** Turns a plain-text formula into inline TeX; "" for null/empty input. */
    public static String autoTex(String input) {
        // The literal text "null" counts as empty too.
        if (input == null || input.isEmpty() || "null".equals(input)) return "";
        // Already TeX — leave it alone.
        if (input.indexOf('$') >= 0 || input.indexOf('\\') >= 0) return input;
        // Nothing to stack or root.
        if (input.indexOf('/') < 0 && input.indexOf('\u00f7') < 0 && input.indexOf('\u221a') < 0) return input;
        // Only an '=' after position 0 splits off a label; "Speed = distance ÷ time" gives label
        // "Speed".
        int eq = input.indexOf('=');
        String label = eq > 0 ? input.substring(0, eq).trim() : "";
        // Only a plain word label ("Speed = …") is set apart as upright text.
        if (!label.isEmpty() && !label.matches("[A-Za-z0-9 .'%()/&,-]+")) {
            eq = -1;
            label = "";
        }
        String rhs = eq > 0 ? input.substring(eq + 1).trim() : input;
        // Bracketed divisions go first: "(Profit ÷ CP) × 100" becomes "\frac{Profit}{CP} × 100".
        Matcher m = DIVP.matcher(rhs);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // quoteReplacement keeps the TeX backslashes from being read as replacement escapes.
            m.appendReplacement(sb, Matcher.quoteReplacement(frac(m.group(1), m.group(2))));
        }
        m.appendTail(sb);
        String out = sb.toString();
        // A single "a ÷ b" becomes one fraction, keeping a trailing "× 100%".
        int div = out.indexOf('\u00f7');
        // Needs exactly one remaining ÷ after position 0, no middle-dot separator and no '='.
        // Example: "distance ÷ time" becomes "\frac{distance}{time}".
        if (div > 0 && div == out.lastIndexOf('\u00f7') && out.indexOf('\u00b7') < 0 && out.indexOf('=') < 0) {
            String den = out.substring(div + 1);
            // Peels a trailing "× 100" or "× 100%" off the denominator: "a ÷ b × 100%" gives den "
            // b" and tail " × 100\%", with % escaped for TeX.
            Matcher pct = Pattern.compile("^(.*?)\\s*(\u00d7\\s*100\\s*%?)\\s*$").matcher(den);
            String tail;
            if (pct.find()) {
                den = pct.group(1);
                tail = " " + pct.group(2).replace("%", "\\%");
            } else {
                tail = "";
            }
            // Any other × left in the denominator aborts the step, and the ÷ stays as written.
            if (den.indexOf('\u00d7') < 0) {
                out = frac(out.substring(0, div), den) + tail;
            }
        }
        // Slash fractions, up to three passes so nested ones resolve.
        for (int pass = 0; pass < 3; pass++) {
            Matcher fm = FRAC.matcher(out);
            StringBuffer fb = new StringBuffer();
            boolean changed = false;
            while (fm.find()) {
                fm.appendReplacement(fb, Matcher.quoteReplacement(frac(fm.group(1), fm.group(2))));
                changed = true;
            }
            fm.appendTail(fb);
            out = fb.toString();
            if (!changed) break;
        }
        // Parenthesised roots go first: "√(x + 1)" becomes "\sqrt{x + 1}". A bare run like "√2"
        // then becomes "\sqrt{2}".
        String tex = out.replaceAll("\u221a\\(([^()]*)\\)", "\\\\sqrt{$1}")
                .replaceAll("\u221a([A-Za-z0-9]+)", "\\\\sqrt{$1}");
        // If no step produced a TeX command, e.g. a '/' that FRAC couldn't match, the original
        // input is returned, label and all.
        if (tex.indexOf('\\') < 0) return input;
        // Middle-dot separators between formulas become TeX spacing.
        tex = tex.replace("\u00b7", "\\quad ");
        if (label.isEmpty()) return "$" + tex + "$";
        // A long line puts the label on its own line above the math.
        if (tex.replaceAll("\\\\[a-z]+|[{}]", "").length() + label.length() > 46) {
            return label + " =\n$" + tex + "$";
        }
        // Example result: "$\text{Speed} = \frac{distance}{time}$".
        return "$\\text{" + label + "} = " + tex + "$";
    }

    /**
     * Both operands pass through side, so "(a + b)" and "c" yield "\frac{a + b}{c}".
     */
    public static String frac(String a, String b) {
        return "\\frac{" + side(a) + "}{" + side(b) + "}";
    }

    /** A fraction operand: outer parentheses are dropped, and a multi-word part
     *  is set as upright text. */
    public static String side(String op) {
        String s = op.trim();
        // Outer brackets drop only when no second '(' follows, so "(a + b)(a − b)" keeps them
        // while "(a + b)" becomes "a + b".
        if (s.startsWith("(") && s.endsWith(")") && s.indexOf('(', 1) < 0)
            s = s.substring(1, s.length() - 1).trim();
        // Upright text needs a run of three ASCII letters and a space after the first character.
        // "Sum of values" becomes "\text{Sum of values}", while "distance" and "a + b" stay as
        // math.
        if (!s.matches(".*[A-Za-z]{3,}.*") || s.indexOf(' ') <= 0) return s;
        return "\\text{" + s + "}";
    }

}
