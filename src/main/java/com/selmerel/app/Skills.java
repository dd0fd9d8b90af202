/*
 * The chat's offline skills, tried before the keyword matcher: app settings, reminders, notes,
 * role-aware "open X", formulas, maths (shapes, roots, HCF/LCM, interest, equations, units), a
 * typed sum and a percentage turned into an NEB grade. Each Actions handler answers or returns
 * null, and the first answer wins.
 */
package com.selmerel.app;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Skills {
    /** One answer: its text, chips as {label, target}, and a target to open after it. */
    public static final class Reply {
        public final Object text;
        public final ArrayList<String[]> links = new ArrayList<>();
        public Object open;

        public Reply(String text) { this.text = text; }

        public void link(String label, String target) { links.add(new String[]{label, target}); }
    }

    public static Reply answer(MainActivity a, Prefs p, String q, boolean ne) {
        String in = q.trim().toLowerCase(Locale.ROOT);
        Reply r;
        if ((r = Actions.settings(p, in, ne)) != null) return r;
        if ((r = Actions.reminder(a, q, in, ne)) != null) return r;
        if ((r = Actions.note(a, q, ne)) != null) return r;
        if ((r = Actions.formula(a, in, ne)) != null) return r;
        if ((r = Actions.shapes(in, ne)) != null) return r;
        if ((r = Actions.numberTools(in, ne)) != null) return r;
        if ((r = Actions.interest(in, ne)) != null) return r;
        if ((r = Actions.equation(in, ne)) != null) return r;
        if ((r = Actions.convert(in, ne)) != null) return r;
        // "78% grade", "grade of 78 %": the NEB letter and grade point for a percentage
        Matcher g = Pattern.compile("(\\d{1,3}(?:\\.\\d+)?) ?%").matcher(in);
        if ((in.contains("grade") || in.contains("gpa") || in.contains("ग्रेड")) && g.find()) {
            double m = Math.min(100, Double.parseDouble(g.group(1)));
            int i = 7;
            for (int k = 0; k < 8; k++) if (m >= Ui.MIN[k]) { i = k; break; }
            Reply gr = new Reply(Actions.n(m) + "% → " + Ui.LETTERS[i] + " (" + (ne ? "ग्रेड पोइन्ट " : "grade point ") + Ui.POINT[i] + ")");
            gr.link(ne ? "GPA क्यालकुलेटर" : "GPA calculator", "page:gpa");
            return gr;
        }
        // a typed sum such as 12+3×4
        String s = in.replace(" ", "").replace("*", "×").replace("x", "×").replace("/", "÷").replaceAll("=$", "");
        if (s.matches("[0-9.()+\\-×÷^%√!]+") && s.matches(".*\\d.*") && s.matches(".+[+\\-×÷^%!].*|√.+")) {
            try {
                SciCalc.P e = new SciCalc.P(s, true, 0);
                double v = e.expr();
                if (e.i == e.s.length() && !Double.isNaN(v) && !Double.isInfinite(v)) return new Reply(s + " = " + Ui.fmt(v));
            } catch (Exception ignored) {}
        }
        // "open …" last, so maths phrased with a verb ("show 2+2") is answered first
        return Actions.roleOpen(a, in, ne);
    }
}
