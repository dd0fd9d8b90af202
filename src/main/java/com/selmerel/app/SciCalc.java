/*
 * The scientific calculator: a full-screen dialog over the basic calculator, with its state (St),
 * its expression parser (P), the key handler (DocsSharedClicks branch 11) and the
 * display refresh (DocsTask 5). Closing it saves the last answer; the "Basic" pill switches back.
 */
package com.selmerel.app;

import android.content.Context;
import android.app.Dialog;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class SciCalc {
    /*
     * Mutable calculator state; ans is the value that SciCalcDismissListener saves to
     * preferences on dismiss.
     */
    public static final class St {
        public StringBuilder e;
        public boolean second, deg;
        public double ans;
        public boolean justDone;
    }

    /*
     * Recursive-descent evaluator for a calculator expression. The constructor balances parentheses
     * and normalises minus signs. expr handles + and -, and term handles ×, ÷ and implicit
     * multiplication. unary handles signs, constants, functions, literals, postfix operators and ^,
     * and group reads a bracketed part. Every method advances the shared cursor i through s, so a
     * caller starts with i at 0 and calls expr. Errors surface as ArithmeticException or
     * IllegalArgumentException.
     */
    public static final class P {
        public final String s;
        public int i;
        public final boolean deg;
        public final double ans;

        public P(String expression, boolean deg, double ans) {
            StringBuilder sb = new StringBuilder(expression);
            // Counts net open parentheses; extra closers drive the count negative and add nothing. For
            // example, "(2+(3" counts 2 and becomes "(2+(3))".
            int open = 0;
            for (int i = 0; i < sb.length(); i++) {
                if (sb.charAt(i) == '(') open++;
                else if (sb.charAt(i) == ')') open--;
            }
            // close any parentheses left open
            while (open-- > 0) sb.append(')');
            // Replacing the Unicode minus sign U+2212 with an ASCII hyphen lets eat("-") match typed
            // minus signs.
            this.s = sb.toString().replace("\u2212", "-");
            this.deg = deg;
            this.ans = ans;
        }

        public final boolean eat(String t) {
            // On a miss i is left unchanged, so the caller can try the next token from the same place.
            if (s.startsWith(t, i)) {
                i += t.length();
                return true;
            }
            return false;
        }

        public final double expr() {
            // The left-to-right loop makes subtraction left-associative, e.g. 8-3-2 gives 3.
            double v = term();
            for (; ; ) {
                if (eat("+")) v += term();
                else if (eat("-")) v -= term();
                else return v;
            }
        }

        public final double term() {
            double v = unary();
            for (; ; ) {
                if (eat("×")) v *= unary();
                else if (eat("÷")) {
                    double d = unary();
                    // Division by exact zero throws instead of yielding Infinity.
                    if (d == 0) throw new ArithmeticException();
                    v /= d;
                } else if (i < s.length()
                        // implicit multiplication, e.g. "2π" or "3sin(30)"
                        && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.' || s.charAt(i) == '('
                        || s.charAt(i) == 'π' || s.charAt(i) == 'e' || s.charAt(i) == 'A'
                        || s.charAt(i) == 's' || s.charAt(i) == 'c' || s.charAt(i) == 't' || s.charAt(i) == 'l'
                        || s.charAt(i) == '√' || s.charAt(i) == '∛'
                        || (s.charAt(i) == '1' && s.startsWith("10^(", i)))) v *= unary();
                else return v;
            }
        }

        public final double group() {
            // Called after an opening parenthesis or function prefix has been eaten. A missing closer
            // does no harm, because a failed eat(")") leaves i where it is.
            double v = expr();
            eat(")");
            return v;
        }

        public final double unary() {
            double v;
            // A leading sign applies to the whole unary, including any trailing ^, so -2^2 gives -4.
            if (eat("-")) return -unary();
            if (eat("+")) return unary();
            if (eat("(")) v = group();
            else if (eat("π")) v = Math.PI;
            else if (eat("Ans")) v = ans;
            else if (eat("sin⁻¹(")) {
                // Inverse functions return radians, converted to degrees when deg is set, e.g.
                // sin⁻¹(0.5) gives 30 in degree mode.
                v = Math.asin(group());
                if (deg) v = Math.toDegrees(v);
            } else if (eat("cos⁻¹(")) {
                v = Math.acos(group());
                if (deg) v = Math.toDegrees(v);
            } else if (eat("tan⁻¹(")) {
                v = Math.atan(group());
                if (deg) v = Math.toDegrees(v);
            } else if (eat("sin(")) {
                double a = group();
                v = Math.sin(deg ? Math.toRadians(a) : a);
                // Results within 1e-12 of zero snap to 0, so sin(180) in degree mode shows 0 rather
                // than a tiny leftover.
                if (Math.abs(v) < 1e-12) v = 0;
            } else if (eat("cos(")) {
                double a = group();
                v = Math.cos(deg ? Math.toRadians(a) : a);
                if (Math.abs(v) < 1e-12) v = 0;
            } else if (eat("tan(")) {
                double a = group();
                // tan is undefined at odd multiples of 90 degrees
                if (deg) {
                    // Java's % keeps the sign of a, so adding 180 and taking % 180 again maps any
                    // angle into [0,180). For example, -90 and 270 both map to 90 and are rejected.
                    double r = ((a % 180) + 180) % 180;
                    if (Math.abs(r - 90) < 1e-9) throw new ArithmeticException();
                }
                v = Math.tan(deg ? Math.toRadians(a) : a);
                if (Math.abs(v) < 1e-12) v = 0;
            } else if (eat("log(")) v = Math.log10(group());
            else if (eat("ln(")) v = Math.log(group());
            else if (eat("√(")) v = Math.sqrt(group());
            else if (eat("∛(")) v = Math.cbrt(group());
            else if (eat("10^(")) v = Math.pow(10, group());
            else if (eat("e^(")) v = Math.exp(group());
            else if (eat("e")) v = Math.E;
            else {
                // Otherwise a literal is read: digits and dots are taken greedily. An empty run throws
                // IllegalArgumentException, and a run such as "1.2.3" makes parseDouble throw
                // NumberFormatException.
                int st = i;
                while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) i++;
                if (st == i) throw new IllegalArgumentException();
                v = Double.parseDouble(s.substring(st, i));
                // An uppercase E with an optional sign and digits scales the literal by a power of
                // ten, e.g. 2.5E-3 gives 0.0025. The lowercase e constant is matched earlier, so it
                // never reaches here.
                if (eat("E")) {
                    boolean neg = eat("-");
                    eat("+");
                    st = i;
                    while (i < s.length() && Character.isDigit(s.charAt(i))) i++;
                    if (st == i) throw new IllegalArgumentException();
                    int ex = Integer.parseInt(s.substring(st, i));
                    v *= Math.pow(10, neg ? -ex : ex);
                }
            }
            // Postfix operators repeat in any order and bind tighter than ^, e.g. 3!² gives 36.
            for (; ; ) {
                if (i < s.length() && eat("²")) v = v * v;
                else if (i < s.length() && eat("³")) v = v * v * v;
                else if (i < s.length() && eat("!")) {
                    // Only whole numbers from 0 to 170 are accepted, since 171! exceeds the double
                    // range. The loop leaves 0! and 1! at 1.
                    if (v < 0 || v != Math.floor(v) || v > 170) throw new ArithmeticException();
                    double r = 1;
                    for (int k = 2, n = (int) v; k <= n; k++) r *= k;
                    v = r;
                }
                else if (i < s.length() && eat("%")) v = v / 100;
                else break;
            }
            // The exponent is a full unary, which can itself end in ^, so 2^3^2 is 2^9 = 512
            // (right-associative).
            if (eat("^")) v = Math.pow(v, unary());
            return v;
        }
    }

    static final String[][] KEYS = {{"2nd", "DEG", "sin", "cos", "tan"}, {"x\u00b2", "x\u02b8", "\u221a", "log", "ln"},
            {"(", ")", "x!", "\u03c0", "e"}, {"7", "8", "9", "\u00f7", "\u232b"}, {"4", "5", "6", "\u00d7", "AC"},
            {"1", "2", "3", "\u2212", "Ans"}, {"0", ".", "%", "+", "="}};

    /** Opens the scientific calculator and remembers it as the last mode used. */
    public static void show(MainActivity a) {
        a.getSharedPreferences("feen_misc", Context.MODE_PRIVATE).edit().putString("calc_mode", "sci").apply();
        St st = new St();
        st.e = new StringBuilder();
        st.deg = true;
        try { st.ans = Double.parseDouble(a.getSharedPreferences("feen_misc", Context.MODE_PRIVATE).getString("sci_ans", "0")); } catch (Exception ignored) {}
        Dialog d = new Dialog(a, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout root = Ui.column(a);
        root.setBackgroundColor(-16315628);
        root.setOnApplyWindowInsetsListener(new SciCalcInsetsListener(Ui.dp(a, 16), a));
        LinearLayout top = Ui.row(a);
        MarkText deg = Ui.textC(a, "DEG", 13, -4206358, 700);
        top.addView(deg);
        top.addView(new View(a), new LinearLayout.LayoutParams(0, 1, 1f));
        LinearLayout modes = Ui.row(a);
        modes.setBackground(Ui.rounded(-14932424, Ui.dp(a, 18)));
        modes.setPadding(Ui.dp(a, 3), Ui.dp(a, 3), Ui.dp(a, 3), Ui.dp(a, 3));
        MarkText basic = Ui.textC(a, Ui.t(a, "Basic", "\u0938\u093e\u0927\u093e\u0930\u0923"), 13.5f, -1, 700);
        basic.setPadding(Ui.dp(a, 14), Ui.dp(a, 7), Ui.dp(a, 14), Ui.dp(a, 7));
        basic.setOnClickListener(new AuthClickHandler(a, 12, d));
        MarkText sci = Ui.textC(a, Ui.t(a, "Scientific", "\u0938\u093e\u0907\u0928\u094d\u091f\u093f\u092b\u093f\u0915"), 13.5f, -15462390, 700);
        sci.setPadding(Ui.dp(a, 14), Ui.dp(a, 7), Ui.dp(a, 14), Ui.dp(a, 7));
        sci.setBackground(Ui.rounded(-1005508, Ui.dp(a, 16)));
        modes.addView(basic);
        modes.addView(sci);
        top.addView(modes);
        root.addView(top);
        root.addView(new View(a), new LinearLayout.LayoutParams(-1, 0, 1f));
        MarkText expr = Ui.textC(a, "0", 34, -1, 400);
        expr.setGravity(Gravity.END);
        root.addView(expr, new LinearLayout.LayoutParams(-1, -2));
        MarkText result = Ui.textC(a, "", 20, -1996488705, 400);
        result.setGravity(Gravity.END);
        root.addView(result, Ui.mlp(a, 4));
        TextView[][] fn = new TextView[2][5];
        Runnable[] render = new Runnable[1];
        int gap = Ui.dp(a, 8);
        int size = Math.min(Ui.dp(a, 68), (a.getResources().getDisplayMetrics().widthPixels - Ui.dp(a, 32) - gap * 4) / 5);
        for (int r = 0; r < KEYS.length; r++) {
            LinearLayout line = Ui.row(a);
            line.setGravity(Gravity.CENTER_HORIZONTAL);
            for (int k = 0; k < 5; k++) {
                String key = KEYS[r][k];
                boolean op = "\u00f7\u00d7\u2212+=".contains(key);
                TextView b = Ui.textC(a, key, r < 3 ? 15 : 22, op ? -1 : r < 3 ? -4206358 : -1, 600);
                b.setGravity(Gravity.CENTER);
                b.setBackground(Ui.rounded(op ? -1005508 : r < 3 ? -15064267 : -14932424, size / 2));
                b.setOnClickListener(new DocsSharedClicks(st, key, render, 11));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, r < 3 ? size * 3 / 4 : size);
                lp.setMargins(0, 0, k < 4 ? gap : 0, gap);
                line.addView(b, lp);
                if (r < 2) fn[r][k] = b;
            }
            root.addView(line);
        }
        render[0] = new DocsTask(expr, st, result, deg, fn, a, 5);
        render[0].run();
        d.setContentView(root);
        d.setOnDismissListener(new SciCalcDismissListener(a, 0, st));
        Window w = d.getWindow();
        if (w != null && Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = w.getAttributes();
            SciCalcApiHelper.m(lp, 1);
            w.setAttributes(lp);
        }
        d.show();
    }
}
