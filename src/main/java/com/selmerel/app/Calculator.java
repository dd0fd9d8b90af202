/*
 * Keeps an infix expression as parallel lists of operands and operators, giving × and ÷ precedence
 * over + and −, and turns results into display strings. Each operator press pushes the value being
 * typed, appends the operator and recomputes the shown value: the whole expression so far for +
 * and −, or only the trailing multiplicative run for × and ÷. All arithmetic goes through apply
 * with a 20-digit context. format chooses between scientific notation and a comma-grouped plain
 * form of about nine significant digits. A touch listener deletes the last typed character after a
 * long horizontal swipe.
 */
package com.selmerel.app;

import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** BigDecimal arithmetic engine and number formatting for the calculator. */
public abstract class Calculator {

    /**
     * State for one calculation; when nums and ops have the same size an operand is still needed.
     * op() pushes one only while one is typed or nothing has been pushed yet, so a repeated
     * operator replaces the last one.
     */
    public static final class Engine {
        // Calculation core
        public final ArrayList<BigDecimal> nums = new ArrayList<>();
        public final ArrayList<Character> ops = new ArrayList<>();
        public String entry = null;            // input being typed (null = none)
        public BigDecimal shown = BigDecimal.ZERO;
        public Character repeatOp = null;
        public BigDecimal repeatVal = null;
        public char pending = 0;               // last operator entered
        /**
         * Set when arithmetic throws, such as division by zero; op() ignores input until clearAll
         * resets it.
         */
        public boolean error = false;
        public String lastExpr = null;



        /**
         * True only when something other than a bare zero is being typed, so entries of "0" and
         * "-0" do not count as typing.
         */
        public final boolean typing() { return entry != null && !entry.equals("0") && !entry.equals("-0"); }

        /**
         * A typed entry takes priority over the last shown result; a trailing decimal point gets a
         * "0" appended before parsing, so "12." reads as 12.0.
         */
        public final BigDecimal current() {
            if (entry != null) {
                String e = entry.endsWith(".") ? entry + "0" : entry;
                return new BigDecimal(e);
            }
            return shown;
        }

        public final void clearAll() {
            nums.clear(); ops.clear(); entry = null; shown = BigDecimal.ZERO;
            repeatOp = null; repeatVal = null; pending = 0; error = false; lastExpr = null;
        }

        /**
         * Deleting never leaves an empty entry or a lone "-": both "7" and "-7" become "0", so
         * entry stays non-null.
         */
        public final void back() {
            if (entry == null) return;
            if (entry.length() <= 1 || (entry.length() == 2 && entry.startsWith("-"))) entry = "0";
            else entry = entry.substring(0, entry.length() - 1);
        }

        public final void op(char o) {
            if (error) return;
            // An operand is pushed when one is being typed or the lists are empty; otherwise the
            // previous press was also an operator and the new one replaces it, so "5 + ×" ends
            // with ops [×].
            if (entry != null || nums.isEmpty()) {
                nums.add(current());
                entry = null;
            } else if (!ops.isEmpty()) {
                ops.set(ops.size() - 1, o);
                pending = o;
                return;
            }
            ops.add(o);
            pending = o;
            repeatOp = null;
            try {
                // For + or − the value excludes the operator just added, so 2 + 3 × 4 followed by
                // + shows 14; for × or ÷ only the pending product is shown.
                shown = (o == '+' || o == '-') ? evalAll(nums, ops.subList(0, ops.size() - 1))
                        : tailProduct();
            } catch (ArithmeticException e) {
                // shown keeps its previous value while the error flag blocks further operators.
                error = true;
            }
        }

        /**
         * Walks back from the last operand while the operators before it are × or ÷; for 2 + 3 × 4
         * × it folds 3 × 4 into 12 and stops at the +.
         */
        public final BigDecimal tailProduct() {
            int k = ops.size() - 2;
            BigDecimal p = nums.get(nums.size() - 1);
            int j = nums.size() - 1;
            while (k >= 0 && (ops.get(k) == '×' || ops.get(k) == '÷')) {
                p = apply(nums.get(j - 1), ops.get(k), p);
                j--; k--;
            }
            return p;
        }

        /**
         * One pass gives × and ÷ precedence: they fold into the running term, while + and − close
         * it. The terms are then combined left to right, so 2 + 3 × 4 becomes terms [2, 12] and
         * yields 14. An operator without a following operand is skipped by the break.
         */
        public static BigDecimal evalAll(ArrayList<BigDecimal> nums, List<Character> ops) {
            if (nums.isEmpty()) return BigDecimal.ZERO;
            ArrayList<BigDecimal> vals = new ArrayList<>();
            ArrayList<Character> signs = new ArrayList<>();
            BigDecimal cur = nums.get(0);
            for (int k = 0; k < ops.size(); k++) {
                if (k + 1 >= nums.size()) break;
                char o = ops.get(k);
                if (o == '×' || o == '÷') cur = apply(cur, o, nums.get(k + 1));
                else { vals.add(cur); signs.add(o); cur = nums.get(k + 1); }
            }
            vals.add(cur);
            BigDecimal res = vals.get(0);
            for (int i = 0; i < signs.size(); i++) res = apply(res, signs.get(i), vals.get(i + 1));
            return res;
        }

        /**
         * Any operator other than +, − and × divides. A zero divisor throws, which op() turns into
         * the error state, and every result is rounded by MC.
         */
        public static BigDecimal apply(BigDecimal a, char o, BigDecimal b) {
            switch (o) {
                case '+': return a.add(b, MC);
                case '-': return a.subtract(b, MC);
                case '×': return a.multiply(b, MC);
                default:  if (b.signum() == 0) throw new ArithmeticException("div0");
                          return a.divide(b, MC);
            }
        }
    }

    /**
     * 20 significant digits, rounding half up, shared by every apply step.
     */
    public static final MathContext MC = new MathContext(20, RoundingMode.HALF_UP);

    /**
     * Magnitudes of at least 999999999.5, which would round to ten integer digits, or below 1e-8
     * use scientific form from a double. For example, 1234567890 becomes "1.23457e+09", which is
     * trimmed to "1.23457e9".
     */
    public static String format(BigDecimal v) {
        if (v.signum() == 0) return "0";
        BigDecimal a = v.abs();
        if (a.compareTo(new BigDecimal("999999999.5")) >= 0
                || a.compareTo(new BigDecimal("0.00000001")) < 0) {
            String[] parts = String.format(Locale.US, "%.5e", v.doubleValue()).split("e");
            String mant = parts[0].replaceAll("0+$", "").replaceAll("\\.$", "");
            return mant + "e" + Integer.parseInt(parts[1]);
        }
        // The scale leaves room for nine digits in total: 1234.56789 has four integer digits,
        // keeps five decimals and prints as "1,234.56789".
        int digits = a.setScale(0, RoundingMode.DOWN).toPlainString().length();
        return groupEntry(plain(v.setScale(Math.max(0, 9 - digits), RoundingMode.HALF_UP)));
    }

    /** Comma-groups the thousands of the integer part, keeping a leading "-" sign and any ".decimals". */
    public static String groupEntry(String s) {
        boolean neg = s.startsWith("-");
        if (neg) s = s.substring(1);
        String frac = null;
        int d = s.indexOf('.');
        if (d >= 0) { frac = s.substring(d + 1); s = s.substring(0, d); }
        StringBuilder whole = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            // A comma goes before every position where the remaining digit count is a multiple of
            // three, so "1234567" becomes "1,234,567".
            if (i > 0 && (s.length() - i) % 3 == 0) whole.append(',');
            whole.append(s.charAt(i));
        }
        return (neg ? "-" : "") + whole + (frac != null ? "." + frac : "");
    }

    /** Plain (non-scientific) form of a rounded/normalized BigDecimal. */
    public static String plain(BigDecimal v) {
        BigDecimal r = v.round(new MathContext(9, RoundingMode.HALF_UP));
        // Zero is replaced by an unscaled zero so it prints as "0"; other values drop trailing
        // zeros, so 2.500 prints as "2.5".
        r = r.signum() == 0 ? new BigDecimal(BigInteger.ZERO, 0) : r.stripTrailingZeros();
        String s = r.toPlainString();
        return s.equals("-0") ? "0" : s;
    }

    // ---------------------------------------------------------------- swipe
    /** A horizontal swipe of more than 40dp deletes the last typed digit. */
    static final class SwipeListener implements View.OnTouchListener {
        /**
         * downX is a one-element array that holds the X from ACTION_DOWN until ACTION_UP;
         * onBack[0] runs after each deletion.
         */
        final float[] downX; final MainActivity act;
        final Engine eng; final Runnable[] onBack;

        SwipeListener(float[] downX, MainActivity act, Engine eng,
                      Runnable[] onBack) {
            this.downX = downX; this.act = act; this.eng = eng;
            this.onBack = onBack;
        }

        @Override public boolean onTouch(View v, MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                downX[0] = e.getX();
            } else if (e.getAction() == MotionEvent.ACTION_UP) {
                float dx = e.getX() - downX[0];
                // Only the distance between the down and up points counts, so a swipe in either
                // direction deletes.
                if (Math.abs(dx) > Ui.dp(act, 40)) {
                    // A swipe does nothing unless an entry is being typed.
                    if (eng.entry != null) {
                        eng.back();
                        onBack[0].run();
                        if (act.getSharedPreferences("feen_prefs", android.content.Context.MODE_PRIVATE)
                                .getBoolean("haptics", true))
                            v.performHapticFeedback(android.view.HapticFeedbackConstants.KEYBOARD_TAP);
                    }
                }
            }
            // Returning true for every event keeps the gesture coming through to ACTION_UP.
            return true;
        }
    }
}
