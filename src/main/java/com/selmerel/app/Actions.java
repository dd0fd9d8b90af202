/*
 * Turns a chat message into a worked answer or an app action. Each public handler checks the
 * message for its own keywords and returns either a Skills.Reply or null, and null lets the caller
 * try the next handler. The maths handlers (shapes, numberTools, interest, equation, convert) pull
 * numbers out with regular expressions, compute in doubles and print every result through n, which
 * trims float noise. The other handlers write preferences, save notes, add reminders or choose a
 * page target that the activity opens. Most handlers take a ne flag that picks Nepali text over
 * English, and a reply may carry links or an open target for the caller to act on.
 */
package com.selmerel.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chat actions: each method answers a message it recognises and returns
 * null otherwise, so the caller can try the next one.
 */
public abstract class Actions {

    /** Reply that also links to the formulas page. */
    public static Skills.Reply out(String english) {
        // Every shape answer goes through here, so each one carries a link to page:formulas.
        Skills.Reply r = new Skills.Reply(english);
        r.link("Formulas", "page:formulas");
        return r;
    }

    // ---------- shapes: area / volume / perimeter ----------
    public static Skills.Reply shapes(String in, boolean ne) {
        // These flags only gate entry and pick between formulas below; if no keyword of any kind
        // is present, the method returns null before any number is read.
        boolean area = in.matches(".*\\b(area|kshetrafal)\\b.*") || in.contains("क्षेत्रफल");
        boolean vol = in.matches(".*\\b(volume|ayatan)\\b.*") || in.contains("आयतन");
        boolean per = in.matches(".*\\b(perimeter|circumference|paridhi)\\b.*") || in.contains("परिधि");
        boolean surf = in.matches(".*\\b(surface area|tsa|csa)\\b.*");
        if (!area && !vol && !per && !surf) return null;
        List<Double> n = new ArrayList<>();
        // The pattern has no sign, so only magnitudes are read, in the order they appear in the
        // message.
        Matcher m = Pattern.compile("(\\d+(?:\\.\\d+)?)").matcher(in);
        while (m.find()) n.add(Double.parseDouble(m.group(1)));
        if (n.isEmpty()) return null;
        // a, b and c are the first three numbers, and a missing one is NaN. Later branches test
        // that NaN to require enough dimensions: for "cylinder 3 5", a = 3 is the radius, b = 5 is
        // the height and c is NaN.
        double a = n.get(0);
        double b = n.size() > 1 ? n.get(1) : Double.NaN;
        double c = n.size() > 2 ? n.get(2) : Double.NaN;
        final double PI = Math.PI;
        boolean diam = in.contains("diameter") || in.contains("व्यास");
        // When "diameter" appears, the first number is halved and the step is shown: diameter 10
        // gives r = 5 and the line "r = 10 ÷ 2 = 5". Cube, cuboid and flat shapes use a directly,
        // so the halving does not reach them.
        double r = diam ? a / 2.0 : a;
        String showR = diam ? ("r = " + Actions.n(a) + " ÷ 2 = " + Actions.n(r) + "\n") : "";

        // The first shape word found decides the formula, so a later branch runs only when the
        // earlier shape words are absent.
        if (in.contains("circle") || in.contains("वृत्त")) {
            // Circumference is given only when perimeter is asked without area; every other
            // request, volume included, gets the area. For example, radius 7 gives 2 × π × 7 =
            // 43.9823, and its area π × 49 prints as 153.94.
            if (per && !area) {
                return out(showR + (ne ? "परिधि = 2πr = 2 × π × " + Actions.n(r) + " = " : "Circumference = 2πr = 2 × π × " + Actions.n(r) + " = ") + Actions.n(2 * PI * r));
            }
            return out(showR + (ne ? ("वृत्तको क्षेत्रफल = πr² = π × " + Actions.n(r) + "² = ") + Actions.n(PI * r * r) + " वर्ग एकाइ" : "Area of circle = πr² = π × " + Actions.n(r) + "² = " + Actions.n(PI * r * r) + " sq. units"));
        }
        // "hemisphere" also contains "sphere", so it is left to its own branch below
        if ((in.contains("sphere") || in.contains("गोला")) && !in.contains("hemisphere")) {
            // A sphere gets its volume when volume is asked and its surface area otherwise; r = 3
            // gives a volume of 36π, which prints as 113.1.
            if (vol) return out(showR + (ne ? "गोलाको आयतन = 4/3 πr³ = " : "Volume of sphere = 4/3 πr³ = ") + Actions.n(4.0 / 3.0 * PI * r * r * r));
            return out(showR + (ne ? "गोलाको सतह क्षेत्रफल = 4πr² = " : "Surface area of sphere = 4πr² = ") + Actions.n(4 * PI * r * r));
        }
        if (in.contains("hemisphere")) {
            if (vol) return out(showR + "Volume = 2/3 πr³ = " + Actions.n(2.0 / 3.0 * PI * r * r * r));
            return out(showR + "Total surface area = 3πr² = " + Actions.n(3 * PI * r * r));
        }
        // A cylinder needs a second number for the height. Without one this branch is skipped, and
        // a later shape word may still match.
        if ((in.contains("cylinder") || in.contains("बेलना")) && !Double.isNaN(b)) {
            if (vol) return out(showR + (ne ? "बेलनाको आयतन = πr²h = " : "Volume of cylinder = πr²h = π × " + Actions.n(r) + "² × " + Actions.n(b) + " = ") + Actions.n(PI * r * r * b));
            // The curved surface is chosen only by the words "curved" or "csa"; otherwise the
            // total surface 2πr(r + h) is given.
            if (in.contains("curved") || in.contains("csa")) return out(showR + "Curved surface area = 2πrh = " + Actions.n(2 * PI * r * b));
            return out(showR + (ne ? "पूरा सतह क्षेत्रफल = 2πr(r + h) = " : "Total surface area = 2πr(r + h) = ") + Actions.n(2 * PI * r * (r + b)));
        }
        if ((in.contains("cone") || in.contains("सोली")) && !Double.isNaN(b)) {
            if (vol) return out(showR + (ne ? "सोलीको आयतन = 1/3 πr²h = " : "Volume of cone = 1/3 πr²h = ") + Actions.n(PI * r * r * b / 3.0));
            // The slant height comes from Pythagoras: r = 3 and h = 4 give l = 5, a curved surface
            // of 15π = 47.1239 and a total surface of 24π = 75.3982.
            double l = Math.sqrt(r * r + b * b);
            return out(showR + "Slant height l = √(r² + h²) = " + Actions.n(l) + "\nCurved surface area = πrl = " + Actions.n(PI * r * l) + "\nTotal surface area = πr(r + l) = " + Actions.n(PI * r * (r + l)));
        }
        if ((in.contains("cube") || in.contains("घन")) && !in.contains("घनाभ")) {
            if (vol) return out(ne ? ("घनको आयतन = a³ = " + Actions.n(a * a * a)) : ("Volume of cube = a³ = " + Actions.n(a * a * a)));
            return out(ne ? ("घनको सतह क्षेत्रफल = 6a² = " + Actions.n(6 * a * a)) : ("Surface area of cube = 6a² = " + Actions.n(6 * a * a)));
        }
        if (in.contains("cuboid") || in.contains("box") || in.contains("घनाभ")) {
            // A cuboid needs all three of l, b and h. With fewer numbers the method falls through
            // to the flat shapes and can still return null.
            if (!Double.isNaN(c)) {
                if (vol) return out(ne ? ("आयतन = l × b × h = " + Actions.n(a * b * c)) : ("Volume = l × b × h = " + Actions.n(a * b * c)));
                return out("Total surface area = 2(lb + bh + lh) = " + Actions.n(2 * (a * b + b * c + a * c)));
            }
        }
        if (in.contains("square") || in.contains("वर्ग")) {
            // A square takes only the first number as its side; perimeter gives 4a, anything else
            // gives a².
            if (per) return out(ne ? ("वर्गको परिमिति = 4a = " + Actions.n(4 * a)) : ("Perimeter of square = 4a = " + Actions.n(4 * a)));
            return out(ne ? ("वर्गको क्षेत्रफल = a² = " + Actions.n(a * a)) : ("Area of square = a² = " + Actions.n(a * a)));
        }
        if (in.contains("rectangle") || in.contains("आयत")) {
            // A rectangle needs a length and a breadth; with one number it falls through.
            if (!Double.isNaN(b)) {
                if (per) return out(ne ? ("परिमिति = 2(l + b) = " + Actions.n(2 * (a + b))) : ("Perimeter = 2(l + b) = " + Actions.n(2 * (a + b))));
                return out(ne ? ("आयतको क्षेत्रफल = l × b = " + Actions.n(a * b)) : ("Area of rectangle = l × b = " + Actions.n(a * b)));
            }
        }
        if (in.contains("triangle") || in.contains("त्रिभुज")) {
            if (!Double.isNaN(c)) {
                // Heron's formula from the three sides
                double s = (a + b + c) / 2.0;
                // Heron's rule for sides 3, 4, 5: s = 6 and 6 × 3 × 2 × 1 = 36, so the area is 6.
                // Math.max keeps the root from turning NaN when the sides cannot close, and the
                // area then shows as 0.
                double ar = Math.sqrt(Math.max(0, s * (s - a) * (s - b) * (s - c)));
                return out(ne ? ("s = (a + b + c) ÷ 2 = " + Actions.n(s) + "\nArea = √(s(s − a)(s − b)(s − c)) = ") + Actions.n(ar) : ("s = (a + b + c) ÷ 2 = " + Actions.n(s) + "\nArea = √(s(s − a)(s − b)(s − c)) = ") + Actions.n(ar));
            }
            // With only two numbers they are read as base and height: 6 and 4 give ½ × 6 × 4 = 12.
            if (!Double.isNaN(b)) return out(ne ? "त्रिभुजको क्षेत्रफल = ½ × आधार × उचाइ = " + Actions.n(a * b / 2.0) : (("Area of triangle = ½ × base × height = ½ × ") + Actions.n(a) + " × " + Actions.n(b) + " = ") + Actions.n(a * b / 2.0));
        }
        if (in.contains("parallelogram") && !Double.isNaN(b)) {
            return out("Area = base × height = " + Actions.n(a * b));
        }
        if ((in.contains("trapezium") || in.contains("trapezoid")) && !Double.isNaN(c)) {
            // The first two numbers are the parallel sides and the third is the height: 3, 5, 4
            // give (3 + 5) × 4 ÷ 2 = 16.
            return out("Area = ½ × (a + b) × h = " + Actions.n((a + b) * c / 2.0));
        }
        // Reached when a shape word is missing or too few numbers were given for the shape that
        // was named.
        return null;
    }

    // ---------- number tools: sqrt, roots, HCF, LCM, % change ----------
    public static Skills.Reply numberTools(String in, boolean ne) {
        // square root
        Matcher sq = Pattern.compile("(?:square root of|sqrt|√|वर्गमूल)\\s*\\(?(-?\\d+(?:\\.\\d+)?)").matcher(in);
        // find() searches anywhere in the message, and an optional "(" is skipped, so both
        // "sqrt(16" and "√16" give 4.
        if (sq.find()) {
            double v = Double.parseDouble(sq.group(1));
            // A negative input gets a text answer instead of the NaN that Math.sqrt would return.
            if (v < 0) return r((ne ? "ऋणात्मक संख्याको वास्तविक वर्गमूल हुँदैन।" : "A negative number has no real square root."));
            return r("√" + Actions.n(v) + " = " + Actions.n(Math.sqrt(v)));
        }
        Matcher cb = Pattern.compile("(?:cube root of|cbrt|∛|घनमूल)\\s*(-?\\d+(?:\\.\\d+)?)").matcher(in);
        if (cb.find()) {
            double v = Double.parseDouble(cb.group(1));
            // Math.cbrt keeps the sign, so "cbrt -27" gives -3.
            return r("∛" + Actions.n(v) + " = " + Actions.n(Math.cbrt(v)));
        }
        // HCF and LCM of two or more numbers
        boolean wantHcf = in.matches(".*\\b(hcf|gcd|gcf|mahattam)\\b.*") || in.contains("म.स.") || in.contains("महत्तम");
        boolean wantLcm = in.matches(".*\\b(lcm|laghuttam)\\b.*") || in.contains("ल.स.") || in.contains("लघुत्तम");
        // Average / mean of numbers
        if (in.matches(".*\\b(average|mean|ausat)\\b.*") || in.contains("औसत")) {
            List<Double> nums = new ArrayList<>();
            Matcher am = Pattern.compile("(\\d+(?:\\.\\d+)?)").matcher(in);
            while (am.find()) nums.add(Double.parseDouble(am.group(1)));
            // With fewer than two numbers the average request falls through to the HCF and
            // percentage checks.
            if (nums.size() >= 2) {
                double sum = 0;
                for (double v : nums) sum += v;
                // For example, "average of 4, 6 and 11" gives 21 ÷ 3 = 7.
                return r(ne
                        ? "औसत = जम्मा ÷ संख्या = " + Actions.n(sum) + " ÷ " + nums.size() + " = " + Actions.n(sum / nums.size())
                        : "Average = sum ÷ count = " + Actions.n(sum) + " ÷ " + nums.size() + " = " + Actions.n(sum / nums.size()));
            }
        }
        if (wantHcf || wantLcm) {
            List<Long> ns = new ArrayList<>();
            Matcher mm = Pattern.compile("(\\d+(?:\\.\\d+)?)").matcher(in);
            while (mm.find()) if (!mm.group(1).contains(".")) ns.add(Long.parseLong(mm.group(1)));
            // Only 2 to 10 whole numbers are handled; any other count falls through to the
            // percentage check.
            if (ns.size() >= 2 && ns.size() <= 10) {
                // h and l start at the first number, and each pass folds in the next one, so the
                // result covers the whole list.
                long h = ns.get(0), l = ns.get(0);
                for (int i = 1; i < ns.size(); i++) {
                    long a = h, b = ns.get(i);
                    // Euclid's loop leaves gcd(h, n) in a.
                    while (b != 0) { long t = a % b; a = b; b = t; }
                    h = Math.abs(a);
                    long x = l, y = ns.get(i); while (y != 0) { long t = x % y; x = y; y = t; } // gcd(l,n)
                    // The LCM of l and n is l ÷ gcd(l, n) × n, with the division done first. For
                    // 4, 6, 10: the HCF goes 2 then 2, and the LCM goes 4 ÷ 2 × 6 = 12, then 12 ÷
                    // 2 × 10 = 60.
                    l = l / Math.abs(x) * ns.get(i);
                }
                StringBuilder sb = new StringBuilder();
                for (long v : ns) sb.append(sb.length() == 0 ? "" : ", ").append(v);
                // When both are asked, both lines are shown with a newline between them; the
                // number list is echoed once in each line.
                String res = (wantHcf ? ("HCF (" + sb + ") = " + h) : "") +
                        (wantHcf && wantLcm ? "\n" : "") +
                        (wantLcm ? ("LCM (" + sb + ") = " + l) : "");
                return r(res);
            }
        }
        // Percentage increase / decrease between two values
        Matcher pc = Pattern.compile("(?:from )?(-?\\d+(?:\\.\\d+)?) (?:to|bata) (-?\\d+(?:\\.\\d+)?).*(\\bpercent\\b|%|\\bpercentage\\b).*(increase|decrease|change)|(increase|decrease|change).*\\b(percent|%|percentage)?.*from (-?\\d+(?:\\.\\d+)?) to (-?\\d+(?:\\.\\d+)?)").matcher(in);
        if (pc.find()) {
            double from = Double.parseDouble(pc.group(1) != null ? pc.group(1) : pc.group(7));
            double to = Double.parseDouble(pc.group(2) != null ? pc.group(2) : pc.group(8));
            // A start value of 0 returns null rather than dividing by zero.
            if (from == 0) return null;
            // From 80 to 100: (100 − 80) ÷ 80 × 100 = 25. The sign picks "Increase" or "Decrease",
            // and only the absolute value is printed.
            double ch = (to - from) / from * 100;
            return r(ne ? ((ch >= 0 ? "वृद्धि" : "कमी") + " = (" + Actions.n(to) + " − " + Actions.n(from) + ") ÷ " + Actions.n(from) + " × 100 = ") + Actions.n(Math.abs(ch)) + "%" : ((ch >= 0 ? "Increase" : "Decrease") + " = (" + Actions.n(to) + " − " + Actions.n(from) + ") ÷ " + Actions.n(from) + " × 100 = ") + Actions.n(Math.abs(ch)) + "%");
        }
        return null;
    }

    // ---------- simple / compound interest: read P, R, T from the text ----------
    public static Skills.Reply interest(String in, boolean ne) {
        // The word boundaries make "si" and "ci" match only as whole words, not inside other
        // words.
        boolean si = in.matches(".*\\b(simple interest|si)\\b.*") || in.contains("साधारण ब्याज");
        boolean ci = in.matches(".*\\b(compound interest|ci|compound amount)\\b.*") || in.contains("चक्रीय ब्याज") || in.contains("चक्रिय ब्याज");
        if (!si && !ci) return null;
        // pull the numbers: principal, rate %, time (years) in any order
        Matcher nm = Pattern.compile("(?:rs\\.?|npr|रु\\.?)?\\s*(\\d+(?:\\.\\d+)?)").matcher(in.replace(",", ""));
        List<Double> nums = new ArrayList<>();
        while (nm.find()) nums.add(Double.parseDouble(nm.group(1)));
        Double rate = null, timeY = null, timeRaw = null;
        // The rate is the first number followed by a percent word. This match runs on the text
        // with commas still in it.
        Matcher rm = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*(%|percent|प्रतिशत)").matcher(in);
        if (rm.find()) rate = Double.parseDouble(rm.group(1));
        Matcher tm = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*(years?|yrs?|barsa|बर्ष|वर्ष|months?|mahina|महिना)").matcher(in);
        if (tm.find()) {
            timeY = timeRaw = Double.parseDouble(tm.group(1));
            // Month units start with "m" or "म" and are turned into years: 18 months becomes 1.5.
            if (tm.group(2).startsWith("m") || tm.group(2).startsWith("म")) timeY = timeY / 12.0;
        }
        Double principal = null;
        // The principal is the first number that equals neither the rate nor the time. In "simple
        // interest on 5000 at 10% for 2 years" the numbers are 5000, 10 and 2, so the principal is
        // 5000.
        for (double v : nums) {
            if (rate != null && v == rate) continue;
            if (timeRaw != null && v == timeRaw) continue;
            principal = v;
            break;
        }
        // If any of the three values is missing, the reply gives the formula and an example
        // phrasing instead of guessing.
        if (principal == null || rate == null || timeY == null) {
            String formula = si ? "I = (P × T × R) ÷ 100" : "A = P × (1 + R/100)ᵀ,  CI = A − P";
            return r(ne ? ("सूत्र: " + formula + "\nतीनवटै भन्नुहोस्, जस्तै: \"5000 को 10% ले 2 वर्षको " + (si ? "साधारण" : "चक्रीय") + " ब्याज\"।") : ("Formula: " + formula + "\nTell me all three, for example: \"" + (si ? "simple" : "compound") + " interest on 5000 at 10% for 2 years\"."));
        }
        if (si) {
            // For 5000 at 10% for 2 years: (5000 × 2 × 10) ÷ 100 = 1000, and the amount is 6000.
            double I = (principal * timeY * rate) / 100;
            return r(ne
                    ? "साधारण ब्याज = (P × T × R) ÷ 100\n"
                    + "= (" + Actions.n(principal) + " × " + Actions.n(timeY) + " × " + Actions.n(rate) + ") ÷ 100 = रु " + Actions.n(I)
                    + "\nमिश्रधन = रु " + Actions.n(principal + I)
                    : "Simple interest = (P × T × R) ÷ 100\n"
                    + "= (" + Actions.n(principal) + " × " + Actions.n(timeY) + " × " + Actions.n(rate) + ") ÷ 100 = Rs " + Actions.n(I)
                    + "\nAmount = P + I = Rs " + Actions.n(principal + I));
        } else {
            // The same inputs give 5000 × 1.1² = 6050 and an interest of 1050. Math.pow also
            // accepts fractional years, such as 1.5 from months.
            double amount = principal * Math.pow(1 + rate / 100.0, timeY);
            return r(ne
                    ? "चक्रीय मिश्रधन A = P × (1 + R/100)ᵀ\n"
                    + "= " + Actions.n(principal) + " × (1 + " + Actions.n(rate) + "/100)^" + Actions.n(timeY) + " = रु " + Actions.n(amount)
                    + "\nचक्रीय ब्याज = A − P = रु " + Actions.n(amount - principal)
                    : "Compound amount A = P × (1 + R/100)ᵀ\n"
                    + "= " + Actions.n(principal) + " × (1 + " + Actions.n(rate) + "/100)^" + Actions.n(timeY) + " = Rs " + Actions.n(amount)
                    + "\nCompound interest = A − P = Rs " + Actions.n(amount - principal));
        }
    }

    /**
     * Used by n: 16 significant digits with half-up rounding, applied before the display scale is
     * set.
     */
    public static final MathContext MC = new MathContext(16, RoundingMode.HALF_UP);

    /** Cleans a number for display: no trailing zero junk, no float noise. */
    public static String n(double x) {
        // NaN and infinite values print as a dash rather than "NaN".
        if (Double.isNaN(x) || Double.isInfinite(x)) return "–";
        // Values within 1e-9 of a whole number and below 1e15 print as integers, so 2.9999999999
        // shows as "3".
        if (Math.abs(x - Math.rint(x)) < 1e-9 && Math.abs(x) < 1e15) return String.valueOf((long) Math.rint(x));
        // Values of 100 or more keep 2 decimals and smaller ones keep 4: 153.93804 shows as 153.94
        // and 0.333333 as 0.3333.
        BigDecimal bd = new BigDecimal(x, MC).setScale(Math.abs(x) >= 100 ? 2 : 4, RoundingMode.HALF_UP);
        // A value that rounds to zero is replaced with a plain zero, so it prints "0" and not a
        // run of zero decimals.
        if (bd.signum() == 0) bd = new BigDecimal(BigInteger.ZERO, 0);
        else bd = bd.stripTrailingZeros();
        // After stripping zeros the scale can be negative; toPlainString still writes plain digits
        // with no exponent.
        return bd.toPlainString();
    }

    // ---------- linear / quadratic equation solver ----------
    public static Skills.Reply equation(String in, boolean ne) {
        // The command prefix is dropped, then the text is normalised: "²" becomes "^2", spaces go,
        // and "×" and "−" become "*" and "-", so the checks below see only ASCII.
        String s = in.replaceAll("^(solve|find x|find the value of x|x ko man|हल गर)[:\\s]*", "")
                .replace("²", "^2").replace(" ", "").replace("×", "*").replace("−", "-");
        // Only equations built from digits, x, + - * . ^ and exactly one "=" pass; words, brackets
        // or a second "=" return null so other handlers can try.
        if (!s.matches("[0-9x+\\-*.^=]+") || !s.contains("x") || !s.contains("=") || s.indexOf('=') != s.lastIndexOf('=')) return null;
        String[] sides = s.split("=");
        if (sides.length != 2) return null;
        // Each side becomes {constant, x, x²} coefficients. Subtracting the right side from the
        // left gives a x² + b x + c = 0.
        double[] L = poly(sides[0]), R = poly(sides[1]);
        if (L == null || R == null) return null;
        double a = L[2] - R[2], b = L[1] - R[1], c = L[0] - R[0]; // a x^2 + b x + c = 0
        // eq keeps the user's spacing for display; only the parsed copy had its spaces removed.
        String eq = in.replaceAll("^(solve|find x|find the value of x|x ko man|हल गर)[:\\s]*", "").trim();
        // A near-zero a makes the equation linear. For 2x+3=7: b = 2 and c = −4, so x = 4 ÷ 2 = 2.
        if (Math.abs(a) < 1e-12) {
            // When both a and b cancel there is no x left to solve for, so the handler returns
            // null.
            if (Math.abs(b) < 1e-12) return null;
            double xv = -c / b;
            return r(ne
                    ? eq + " हल गर्दा:\n" + Actions.n(b) + "x = " + Actions.n(-c) + "\nत्यसैले x = " + Actions.n(xv)
                    : "Solving " + eq.replace("^2", "²") + ":\nMove the numbers to one side: " + Actions.n(b) + "x = " + Actions.n(-c) + "\nSo x = " + Actions.n(-c) + " ÷ " + Actions.n(b) + " = " + Actions.n(xv));
        }
        // For x^2-5x+6=0: D = 25 − 24 = 1, which gives x = 3 or x = 2.
        double D = b * b - 4 * a * c;
        String head = ne
                ? eq + " (a = " + Actions.n(a) + ", b = " + Actions.n(b) + ", c = " + Actions.n(c) + "):\nb² − 4ac = " + Actions.n(D) + "\n"
                : "Solving " + eq.replace("^2", "²") + " (a = " + Actions.n(a) + ", b = " + Actions.n(b) + ", c = " + Actions.n(c) + "):\nb² − 4ac = " + Actions.n(D) + "\n";
        // The small tolerance treats rounding noise just below zero as zero; the Math.max on the
        // next line stops the square root of such a value from turning NaN.
        if (D < -1e-12) {
            return r(head + (ne ? "यो ० भन्दा सानो छ, त्यसैले x को वास्तविक मान छैन।" : "It's below 0, so there is no real value of x."));
        }
        double sq = Math.sqrt(Math.max(0, D));
        double x1 = (-b + sq) / (2 * a), x2 = (-b - sq) / (2 * a);
        String sol = head + "x = (−b ± √(b² − 4ac)) ÷ 2a\n"
                + (Math.abs(x1 - x2) < 1e-9 ? (ne ? "x = " + Actions.n(x1) : "x = " + Actions.n(x1)) : (ne ? "x = " + Actions.n(x1) + "  वा  x = " + Actions.n(x2) : "x = " + Actions.n(x1) + "  or  x = " + Actions.n(x2)));
        return r(sol);
    }

    /** Parses "ax^2+bx+c" pieces. Returns {coef x^0, x^1, x^2} or null. */
    public static double[] poly(String side) {
        // tokenise: numbers, x, x^n, signs
        Pattern tok = Pattern.compile("([+-]?)(\\d+(?:\\.\\d+)?)?\\*?(x(?:\\^(\\d))?)?");
        double[] co = new double[3];
        int pos = 0;
        while (pos < side.length()) {
            Matcher m = tok.matcher(side);
            // A token must start exactly at pos and use up at least one character. The pattern can
            // match an empty string, so the end check stops an endless loop and rejects characters
            // it cannot read.
            if (!m.find(pos) || m.start() != pos || m.end() == pos) return null;
            boolean hasCoef = m.group(2) != null, hasX = m.group(3) != null;
            // A bare sign or "*" with no number and no x is rejected.
            if (!hasCoef && !hasX) return null;
            // A bare x gets coefficient 1, and "-x" gives −1.
            double coef = hasCoef ? Double.parseDouble(m.group(2)) : 1.0;
            if ("-".equals(m.group(1))) coef = -coef;
            // "3x^2" has degree 2, "x" has degree 1 and "5" has degree 0.
            int deg = !hasX ? 0 : (m.group(4) != null ? Integer.parseInt(m.group(4)) : 1);
            if (deg > 2) return null;
            // Terms of the same degree add up, so "x+2x" stores 3 in the x slot.
            co[deg] += coef;
            pos = m.end();
        }
        return co;
    }

    // ---------- math formula lookup (data lives in Formulas.java) ----------
    public static Skills.Reply formula(MainActivity a, String in, boolean ne) {
        // Two phrasings are read: "formula for X" fills group 1 and "X formula" at the end fills
        // group 2.
        Matcher m = Pattern.compile("(?:formula (?:for|of)|what is the formula (?:for|of)|सूत्र)\\s+(.+)|(.+?)\\s+(?:formula|ko sutra|को सूत्र)$").matcher(in);
        if (!m.find()) return null;
        // A leading article is dropped, and topics shorter than three characters are refused so
        // tiny words do not match every title.
        String topic = (m.group(1) != null ? m.group(1) : m.group(2)).replaceAll("^(the|a|an) ", "").trim();
        if (topic.length() < 3) return null;
        final Object[][][] DATA = Formulas.DATA;
        List<String[]> loose = new ArrayList<>();
        // Punctuation becomes spaces and the topic is split into lowercase words; the collector
        // keeps a title only if it contains every word as a substring.
        String[] tw = topic.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N} ]", " ").trim().split("\\s+");
        // keeps a formula whose title holds every word of the topic
        BiConsumer<String, String> collect = (title, f) -> {
            String low = title.toLowerCase(Locale.ROOT);
            for (String w : tw) if (!low.contains(w)) return;
            loose.add(new String[]{title, f});
        };
        // formulas saved from downloaded content
        try {
            // The saved JSON is read as subjects → chapters → formulas, each with a title and a
            // formula. Missing arrays end their loop, and any parse error is ignored, so only the
            // built-in bank is searched.
            String j = a.getSharedPreferences("feen_misc", Context.MODE_PRIVATE).getString("formulas_json", "");
            if (!j.isEmpty()) {
                JSONArray subs = new JSONObject(j).optJSONArray("subjects");
                for (int i = 0; subs != null && i < subs.length(); i++) {
                    JSONArray chs = subs.optJSONObject(i).optJSONArray("chapters");
                    for (int c = 0; chs != null && c < chs.length(); c++) {
                        JSONArray fs = chs.optJSONObject(c).optJSONArray("formulas");
                        for (int k = 0; fs != null && k < fs.length(); k++) collect.accept(fs.optJSONObject(k).optString("title"), fs.optJSONObject(k).optString("formula"));
                    }
                }
            }
        } catch (Exception ignored) {}
        // built-in formula bank
        for (int b = 0; b < 4; b++) for (Object[] t : DATA[b]) for (String[] f : (String[][]) t[1]) collect.accept(f[0], f[1]);
        if (loose.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        // At most four matches are shown, in the order they were collected.
        for (int i = 0; i < Math.min(4, loose.size()); i++) sb.append(i == 0 ? "" : "\n").append(loose.get(i)[0]).append(":  ").append(loose.get(i)[1]);
        Skills.Reply r = new Skills.Reply(sb.toString());
        r.link(ne ? "सबै सूत्र" : "All formulas", "page:formulas");
        return r;
    }

    // ---------- quick private notes ----------
    public static Skills.Reply note(MainActivity a, String in, boolean ne) {
        // The match ignores case: a note prefix, an optional ":" or dash, then whitespace and at
        // least two characters of text. "note: buy pens" saves "buy pens".
        Matcher m = Pattern.compile("(?i)^(?:add (?:a )?note|save (?:a )?note|new note|write (?:a )?note|note down|note|नोट(?: लेख| राख)?)\\s*[:\\-–]?\\s+(.{2,})$").matcher(in.trim());
        if (!m.find()) return null;
        String text = m.group(1).trim();
        String msg;
        try {
            JSONObject o = new JSONObject();
            // The id is the current time in milliseconds written in base 36.
            o.put("id", Long.toString(System.currentTimeMillis(), 36));
            // Titles longer than 40 characters are cut and end with an ellipsis; the body keeps
            // the full text.
            o.put("title", text.length() > 40 ? text.substring(0, 40) + "…" : text);
            o.put("body", text);
            o.put("color", 0);
            o.put("pinned", false);
            new Prefs((android.content.Context) a).save(o);
            msg = ne ? "निजी नोट्समा सेभ भयो ✓ (फोनमा सुरक्षित, खातामा पनि कपी)।"
                    : "Saved in your private notes ✓ (locked on this phone, with a safe copy in your account).";
        } catch (Exception e) {
            // Any failure while building or saving the note returns null, so the chat never claims
            // a note was saved when it was not.
            return null;
        }
        Skills.Reply r = r(msg);
        r.link(ne ? "नोट्स खोल्नुहोस्" : "Open notes", "page:notes");
        return r;
    }

    // ---------- reminders ----------
    public static final Pattern REM_START = Pattern.compile("^(please )?(remind me|set (a |an )?(reminder|alarm)|reminder|alarm|samjhau|samjhaideu|याद दिला|सम्झाइदेऊ|रिमाइन्डर)\\b.*");

    public static Skills.Reply reminder(MainActivity a, String inV, final String in, boolean ne) {
        // Only act when the message is clearly a reminder request.
        if (!REM_START.matcher(in).matches() && !in.contains("सम्झाइदे") && !in.matches(".*\\bremind me\\b.*")) return null;
        // The target starts at the current time with seconds cleared, and each time form below
        // adjusts it from there.
        final java.util.Calendar target = java.util.Calendar.getInstance();
        target.set(java.util.Calendar.SECOND, 0); target.set(java.util.Calendar.MILLISECOND, 0);

        // A relative time takes up to three digits; units that start with "h" add hours and all
        // others add minutes, so "in 2 hrs" adds 2 hours.
        Matcher rel = Pattern.compile("\\bin (\\d{1,3}) ?(min|mins|minute|minutes|hour|hours|hr|hrs)\\b").matcher(in);
        // The Nepali-style relative minutes form, such as "30 मिनेटमा" or "30 min pachi".
        Matcher npMin = Pattern.compile("(\\d{1,3}) ?(मिनेट|min|minute)(मा| pachi| paxi|पछि)").matcher(in);
        // The absolute time has two forms: an hour with optional minutes and a period word (groups
        // 1–3), or "at H" with optional minutes and no period word (groups 4–5).
        Matcher absT = Pattern.compile("(?:\\bat |\\b)(\\d{1,2})(?:[:.](\\d{2}))? ?(am|pm|a\\.m\\.|p\\.m\\.|baje|बजे|o'?clock)(?:\\b|(?<=\\.))|\\bat (\\d{1,2})(?:[:.](\\d{2}))?\\b").matcher(in);

        // The order matters: relative times win over absolute ones, and if no time is found the
        // user is asked for one.
        if (rel.find()) {
            int n = Integer.parseInt(rel.group(1));
            boolean isHour = rel.group(2).startsWith("h");
            target.add(isHour ? java.util.Calendar.HOUR_OF_DAY : java.util.Calendar.MINUTE, n);
        } else if (npMin.find()) {
            target.add(java.util.Calendar.MINUTE, Integer.parseInt(npMin.group(1)));
        } else if (absT.find()) {
            String hStr = absT.group(1) != null ? absT.group(1) : absT.group(4);
            String mStr = absT.group(1) != null ? absT.group(2) : absT.group(5);
            String ap = absT.group(1) != null ? absT.group(3) : null;
            int h = Integer.parseInt(hStr);
            int mi = mStr == null ? 0 : Integer.parseInt(mStr);
            // An hour above 23 or minutes above 59 returns null instead of setting a reminder.
            if (h > 23 || mi > 59) return null;
            boolean morning = in.contains("bihana") || in.contains("बिहान") || in.contains("morning");
            boolean evening = in.contains("beluka") || in.contains("बेलुका") || in.contains("saanjh") || in.contains("साँझ") || in.contains("rati") || in.contains("राति") || in.contains("evening") || in.contains("night") || in.contains("diuso") || in.contains("दिउँसो") || in.contains("afternoon");
            // "pm" adds 12 below noon, and "12 am" becomes hour 0.
            if (ap != null && ap.startsWith("p") && h < 12) h += 12;
            else if (ap != null && ap.startsWith("a") && h == 12) h = 0;
            else if (ap == null || !ap.matches("am|a\\.m\\.")) {
                if (evening && h < 12) h += 12;
                else if (!morning && h < 12) {
                    // bare hour with no period: assume the next occurrence of that time
                    java.util.Calendar guess = (java.util.Calendar) target.clone();
                    guess.set(java.util.Calendar.HOUR_OF_DAY, h); guess.set(java.util.Calendar.MINUTE, mi);
                    if (guess.getTimeInMillis() <= System.currentTimeMillis()) h += 12;
                }
            }
            target.set(java.util.Calendar.HOUR_OF_DAY, h % 24); target.set(java.util.Calendar.MINUTE, mi);
            // "Tomorrow" always adds a day; without it, a time that has already passed today moves
            // to the next day.
            boolean tomorrowish = in.contains("tomorrow") || in.contains("bholi") || in.contains("भोलि");
            if (tomorrowish) target.add(java.util.Calendar.DAY_OF_YEAR, 1);
            else if (target.getTimeInMillis() <= System.currentTimeMillis()) target.add(java.util.Calendar.DAY_OF_YEAR, 1);
        } else {
            // When no time form matched, the reply asks for a time with examples and links to the
            // reminders page.
            Skills.Reply ask = r(ne ? "हुन्छ। कहिले सम्झाउने? समयसहित भन्नुहोस्, जस्तै: \"बेलुका ७ बजे गणित दोहोर्\u200dयाउन सम्झाइदेऊ\" वा \"30 मिनेटमा\"।" : "Sure. When should I remind you? Say it with a time, for example: \"remind me to revise maths at 7 pm\" or \"in 30 minutes\".");
            ask.link(ne ? "रिमाइन्डर खोल्नुहोस्" : "Open Reminders", "page:reminders");
            return ask;
        }

        // The repeat code is 0 for once, 1 for daily and 2 for weekly; it is passed to Ui.add and
        // also picks the wording of the confirmation.
        int repeat = 0;
        if (in.matches(".*\\b(every ?day|daily|each day|har din|roj|dinhu)\\b.*") || in.contains("हरेक दिन") || in.contains("दिनहुँ")) repeat = 1;
        else if (in.matches(".*\\b(every week|weekly|each week|har hapta)\\b.*") || in.contains("हरेक हप्ता")) repeat = 2;

        String label = inV.trim();
        // The label is taken from the original-case message: the text after "to", "about" or
        // "for", cut before trailing time words. "remind me to revise maths at 7 pm" gives "revise
        // maths".
        Matcher lm = Pattern.compile("(?i)\\b(?:to|about|for) (.+?)(?:\\s+(?:at|in|on|tomorrow|every|daily)\\b.*)?$").matcher(label);
        label = lm.find() ? lm.group(1) : null;
        if (label != null) label = label.replaceAll("(?i)^(me )", "").trim();
        // A missing label, or one that starts with a digit (usually part of the time), falls back
        // to "Study time".
        if (label == null || label.isEmpty() || label.matches("(?i)\\d.*")) label = "Study time";
        if (label.length() > 60) label = label.substring(0, 60);
        // The first letter is capitalised for display; the earlier checks make sure the label is
        // not empty here.
        label = Character.toUpperCase(label.charAt(0)) + label.substring(1);

        // When Ui.add returns false, the reply says the list is full and links to the reminders
        // page instead of confirming.
        if (!Ui.add(a, label, target.getTimeInMillis(), repeat)) {
            Skills.Reply full = r(ne ? "पहिले नै ४० रिमाइन्डर छन्। पुरानो एउटा हटाउनुहोस्।" : "You already have 40 reminders. Delete an old one first.");
            full.link(ne ? "रिमाइन्डर" : "Reminders", "page:reminders");
            return full;
        }
        int id = 0;
        // The largest id among all reminders is taken to be the one just added, and the Undo link
        // carries that id.
        for (Reminders.R1 x : Ui.all(a)) id = Math.max(id, x.id);
        // ask for the notification permission; nothing else to do afterwards
        a.askNotifications(() -> { });

        // Locale.US keeps the day and month names in English for both languages.
        String when = new java.text.SimpleDateFormat("EEE d MMM, h:mm a", java.util.Locale.US).format(target.getTime());
        String rep = repeat == 1 ? (ne ? ", हरेक दिन" : ", every day") : repeat == 2 ? (ne ? ", हरेक हप्ता" : ", every week") : "";
        String msg = ne ? ("भयो ✓ सम्झाउँछु: \"" + label + "\", " + when + rep + "।")
                : ("Done ✓ I'll remind you: \"" + label + "\" on " + when + rep + ".");
        Skills.Reply done = r(msg);
        done.link(ne ? "रद्द गर्नुहोस्" : "Undo", "action:undo-reminder:" + id);
        done.link(ne ? "सबै रिमाइन्डर" : "All reminders", "page:reminders");
        return done;
    }
    private static Skills.Reply r(String m) { return new Skills.Reply(m); }

    // ---------- role-aware navigation ----------
    public static Skills.Reply roleOpen(MainActivity a, String in, boolean ne) {
        boolean navy = in.matches("^(open|show|start|go to|take me to|see|check|view|kholnu|khola|kholdeu|dekhau|chalau|hernu)\\b.*")
                || in.matches(".*\\b(kholnu|khola|kholdeu|kholdinu|dekhau|chalau|hernu)$")
                || in.contains("खोल") || in.contains("देखाऊ");
        // Messages without a navigation verb that run past three words are left to other handlers;
        // short ones like "homework" still get through.
        if (!navy && in.split("\\s+").length > 3) return null;
        JSONObject me = a.me();
        // A missing profile or role gives an empty role, which selects the sign-in table below.
        String role = me == null ? "" : me.optString("role");
        // Teachers and admins get the staff table, any other non-empty role gets the student
        // table, and no role gets the sign-in table.
        boolean staff = "teacher".equals(role) || "admin".equals(role);

        // {keywords, target, english, nepali}
        String[][] links = staff ? new String[][]{
                {"attendance|हाजिरी|hajiri", "page:t:attend", "Opening attendance for your group.", "हाजिरी खोल्दैछु।"},
                {"request a test|test request|request test|new test|set a test|exam schedule|टेस्ट अनुरोध", "page:t:request", "Opening Request a test. The NOVA team prepares the questions.", "टेस्ट अनुरोध खोल्दैछु। प्रश्न NOVA टिमले बनाउँछ।"},
                {"tests|marks|results|answers to check|अंक", "page:t:tests", "Opening Tests and marks.", "टेस्ट र अंक खोल्दैछु।"},
                {"student progress|progress|report|graph|प्रगति", "page:t:progress", "Opening Student progress.", "विद्यार्थीको प्रगति खोल्दैछु।"},
                {"plan|today's plan|आजको योजना", "page:t:plan", "Opening Today's plan.", "आजको योजना खोल्दैछु।"},
                {"payment|payments|salary|paisa|भुक्तानी|तलब", "page:t:account", "Opening My account: payments received.", "मेरो खाता: पाएको भुक्तानी खोल्दैछु।"},
                {"teaching notes|my notes|lesson notes", "page:t:notes", "Opening your teaching notes.", "पढाउने नोट्स खोल्दैछु।"},
                {"tip|study tip|daily tip|टिप", "page:t:tip", "Opening Today's study tip for your class.", "आजको पढाइ टिप खोल्दैछु।"},
                {"discussion|messages|छलफल", "page:p:messages", "Opening Discussion.", "छलफल खोल्दैछु।"}
        } : !role.isEmpty() ? new String[][]{
                // self-test comes before exams, whose "test" keyword would match it too
                {"self test|self-test|practice test|quiz me", "page:selftest", "Opening Self-test: pick a chapter.", "Self-test खोल्दैछु: च्याप्टर छान्नुहोस्।"},
                {"homework|गृहकार्य|grihakarya", "page:p:homework", "Opening Homework.", "गृहकार्य खोल्दैछु।"},
                {"attendance|हाजिरी|hajiri", "page:p:attend", "Opening Attendance.", "हाजिरी खोल्दैछु।"},
                {"result|results|marksheet|नतिजा", "page:p:results", "Opening Results.", "नतिजा खोल्दैछु।"},
                {"notice|notices|सूचना", "page:p:notices", "Opening Notices.", "सूचना खोल्दैछु।"},
                {"discussion|messages|message teacher|छलफल|सन्देश", "page:p:messages", "Opening Discussion.", "छलफल खोल्दैछु।"},
                {"study time|my study time|graph|पढाइ समय", "page:vc:time", "Opening Study time: day by day, today vs yesterday, Nepal time.", "पढाइ समय खोल्दैछु।"},
                {"virtual class|lessons|videos|video|भर्चुअल", "tab:learn", "Opening Virtual Class.", "भर्चुअल कक्षा खोल्दैछु।"},
                {"exam|exams|test|tests|mcq|परीक्षा", "tab:hub", "Opening My Exams.", "मेरो परीक्षा खोल्दैछु।"},
                {"chess|sudoku|ludo|game|games|चेस", "page:games", "Opening Games (up to 20 minutes each a day).", "खेल खोल्दैछु (हरेक दिनमा २० मिनेटसम्म)।"},
                {"explore|discoveries|r&d|research|new discoveries|खोज", "page:explore", "Opening Explore: new discoveries for curious minds.", "Explore खोल्दैछु: नयाँ खोजहरू।"},
                {"profile|my account|verified|badge", "tab:you", "Opening your profile.", "प्रोफाइल खोल्दैछु।"},
                {"password|change password|पासवर्ड", "page:p:password", "Opening Change password.", "पासवर्ड बदल्ने पेज खोल्दैछु।"},
                {"library|borrow a book|borrow book|पुस्तकालय|लाइब्रेरी", "page:library", "Opening the Library: borrow a NOVA book for 3 days.", "लाइब्रेरी खोल्दैछु: ३ दिनका लागि किताब।"},
                {"calendar|क्यालेन्डर|पात्रो", "page:calendar", "Opening your calendar.", "क्यालेन्डर खोल्दैछु।"},
                {"routine|timetable|time table|रुटिन", "page:routine", "Opening your class routine.", "रुटिन खोल्दैछु।"},
                {"formula|formulas|सूत्र", "page:formulas", "Opening Formulas with tricks.", "सूत्र खोल्दैछु।"},
                {"dashboard|ड्यासबोर्ड", "tab:dash", "Opening your Dashboard.", "ड्यासबोर्ड खोल्दैछु।"}
    } : new String[][]{
                // no role: only sign in and Explore
                {"sign in|login|log in|लगइन", "page:signin", "Opening Sign in.", "साइन इन खोल्दैछु।"},
                {"explore|discoveries|r&d|research|खोज", "page:explore", "Opening Explore: new discoveries for curious minds.", "Explore खोल्दैछु।"}};
        // single Latin words match as whole words, everything else as a substring
        for (String[] l : links) {
            // Rows and keywords are tried in order and the first hit wins, which is why the row
            // order in each table matters.
            for (String k : l[0].split("\\|")) {
                // A single Latin keyword must stand between non-letters, so "test" does not fire
                // inside "latest". Phrases and Devanagari keywords match as substrings.
                boolean hit = !k.contains(" ") && k.matches("[a-z&]+")
                        ? in.matches(".*(^|[^\\p{L}])" + java.util.regex.Pattern.quote(k) + "([^\\p{L}]|$).*")
                        : in.contains(k);
                if (hit) {
                    Skills.Reply r = r(ne ? l[3] : l[2]);
                    // open carries the page or tab target for the caller to navigate to.
                    r.open = l[1];
                    return r;
                }
            }
        }
        return null;
    }

    // ---------- chat-driven app settings ----------
    public static Skills.Reply settings(Prefs p, String in, boolean ne) {
        // Dark mode is chosen unless "off", "band" or "disable" appears anywhere, so "dark mode
        // off" fails here and turns on light mode on the next line.
        boolean dark = in.matches(".*\\b(dark mode|dark theme|night mode)\\b.*") && !in.matches(".*\\b(off|band|disable)\\b.*");
        boolean light = in.matches(".*\\b(light mode|light theme|day mode)\\b.*") || in.matches(".*\\b(dark mode|night mode) (off|band)\\b.*");
        if (dark || light) {
            // The theme codes are 2 for dark, 1 for light, and 0 for following the phone below.
            int m = dark ? 2 : 1;
            ((SharedPreferences) p.sp).edit().putInt("theme", m).apply();
            Skills.Reply r = r(dark ? (ne ? "डार्क मोडमा बदल्दैछु ✓" : "Switching to dark mode ✓")
                    : (ne ? "लाइट मोडमा बदल्दैछु ✓" : "Switching to light mode ✓"));
            r.open = "action:apply-theme";
            return r;
        }
        // The phone theme is checked only after the dark and light flags are both false.
        if (in.matches(".*\\b(phone theme|system theme|follow (the )?phone)\\b.*")) {
            ((SharedPreferences) p.sp).edit().putInt("theme", 0).apply();
            Skills.Reply r = r(ne ? "एप अब फोनको लाइट/डार्क अनुसार चल्छ ✓" : "The app now follows your phone's light or dark setting ✓");
            r.open = "action:apply-theme";
            return r;
        }
        boolean toNe = in.matches(".*\\b(switch to nepali|change (the )?language to nepali|nepali language|app in nepali|nepali ma (gara|chalau|banau))\\b.*") || in.contains("नेपालीमा बदल") || in.contains("भाषा नेपाली");
        boolean toEn = in.matches(".*\\b(switch to english|change (the )?language to english|english language|app in english|english ma (gara|chalau|banau))\\b.*") || in.contains("अंग्रेजीमा बदल");
        if (toNe || toEn) {
            String to = toNe ? "ne" : "en";
            ((SharedPreferences) p.sp).edit().putString("lang", to).apply();
            Skills.Reply r = r(toNe ? "एपको भाषा नेपाली भयो ✓" : "The app is in English now ✓");
            r.open = "action:refresh-tabs";
            return r;
        }
        return null;
    }

    // ---------- unit conversions ----------
    public static final Object[][] UNITS = {
            // names separated by "|", group, factor to the group's base unit
            {"km|kilometre|kilometer|kilometres|kilometers", "len", 1000.0}, {"m|metre|meter|metres|meters", "len", 1.0},
            {"cm|centimetre|centimeter|centimetres|centimeters", "len", 0.01}, {"mm|millimetre|millimeter|millimetres|millimeters", "len", 0.001},
            {"inch|inches|in", "len", 0.0254}, {"ft|foot|feet", "len", 0.3048}, {"mile|miles", "len", 1609.344},
            {"kg|kilogram|kilograms|kilo", "mass", 1000.0}, {"g|gram|grams|gm", "mass", 1.0},
            {"mg|milligram|milligrams", "mass", 0.001}, {"quintal|quintals", "mass", 100000.0},
            {"tonne|tonnes|ton|tons", "mass", 1e6},
            {"l|litre|liter|litres|liters", "vol", 1000.0}, {"ml|millilitre|milliliter|millilitres|milliliters", "vol", 1.0},
            {"hour|hours|hr|hrs|h", "time", 3600.0}, {"minute|minutes|min|mins", "time", 60.0},
            {"second|seconds|sec|secs|s", "time", 1.0}, {"day|days", "time", 86400.0}, {"week|weeks", "time", 86400.0 * 7},
            {"km/h|kmph|kmh", "speed", 1000.0 / 3600.0}, {"m/s|mps", "speed", 1.0},
            {"ropani", "area", 508.737}, {"aana|anna", "area", 31.796}, {"sq m|square metre|square meter|sqm|m2", "area", 1.0},
            {"sq ft|square feet|square foot|sqft|ft2", "area", 0.092903}, {"bigha", "area", 6772.63}, {"kattha", "area", 338.63},
            {"dhur", "area", 16.93},
    };
    /**
     * Returns the first row whose "|"-separated names include t exactly; short forms such as "m",
     * "s", "h" and "l" must match the whole unit text.
     */
    public static Object[] unit(String t) {
        for (Object[] u : UNITS) for (String alt : ((String) u[0]).split("\\|")) if (alt.equals(t)) return u;
        return null;
    }
    public static Skills.Reply convert(String in, boolean ne) {
        // temperature: "32 c to f", "98 f to c", "273 k to c"
        Matcher t = Pattern.compile("^(?:convert )?(-?\\d+(?:\\.\\d+)?) ?(°?c|celsius|°?f|fahrenheit|k|kelvin) (?:to|into|in|ma) (°?c|celsius|°?f|fahrenheit|k|kelvin)\\b").matcher(in);
        if (t.find()) {
            double v = Double.parseDouble(t.group(1));
            // After "°" is stripped, the first letter names the scale: c, f or k.
            char from = t.group(2).replace("°", "").charAt(0), to = t.group(3).replace("°", "").charAt(0);
            // The value goes through Celsius: "98 f to c" gives (98 − 32) × 5 ÷ 9 = 36.6667.
            double c = from == 'c' ? v : (from == 'f' ? (v - 32) * 5 / 9 : v - 273.15);
            double out = to == 'c' ? c : (to == 'f' ? c * 9 / 5 + 32 : c + 273.15);
            return r(Actions.n(v) + " °" + Character.toUpperCase(from) + " = " + Actions.n(out) + (to == 'k' ? " K" : (" °" + Character.toUpperCase(to))));
        }
        // Commas are dropped, the unit groups match lazily, and the separators "to", "into", "in",
        // "ma" and "=" are accepted, with an optional trailing "?".
        Matcher m = Pattern.compile("^(?:convert |how many )?(-?\\d+(?:\\.\\d+)?) ?([a-z/ 2]+?) (?:to|into|in|ma|=) ([a-z/ 2]+?)\\??$").matcher(in.replace(",", ""));
        if (!m.find()) return null;
        Object[] fu = unit(m.group(2).trim()), tu = unit(m.group(3).trim());
        // Both units must be known and belong to the same group, so "5 kg to m" returns null.
        if (fu == null || tu == null || !fu[1].equals(tu[1])) return null;
        double v = Double.parseDouble(m.group(1));
        // The value is converted through the group's base unit: 5 km to m is 5 × 1000 ÷ 1 = 5000.
        double out = v * (double) fu[2] / (double) tu[2];
        StringBuilder sb = new StringBuilder();
        sb.append(Actions.n(v)).append(" ").append(m.group(2).trim()).append(" = ");
        sb.append(Actions.n(out)).append(" ").append(m.group(3).trim());
        // Area conversions get an extra line of land-unit reference.
        if ("area".equals(fu[1])) {
            sb.append(ne ? "\n(१ रोपनी = १६ आना = ५०८.७२ वर्ग मिटर, १ बिघा = २० कट्ठा)" : "\n(Nepal land units: 1 ropani = 16 aana = 508.72 m², 1 bigha = 20 kattha)");
        }
        return r(sb.toString());
    }
}
