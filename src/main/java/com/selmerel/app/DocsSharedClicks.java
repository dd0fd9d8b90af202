/*
 * Routes clicks for many unrelated controls through one listener. The int given to a constructor
 * picks a branch in onClick, and the three Object fields carry whatever that branch casts them
 * back to: activities, dialogs, views, state objects or holder arrays. Branches cover opening a
 * document, showing or hiding a password, two calculator keypads, several confirmation and choice
 * dialogs, date pickers, chip selection, a one-time reminder and installing an update. Branches
 * share no state with each other beyond static fields of Docs and Pages. Both calculator branches
 * change their state object and then run the Runnable in slot 0 of a one-element array, so that
 * Runnable can be assigned after the listener is built.
 */
package com.selmerel.app;

import android.content.Context;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public final class DocsSharedClicks implements View.OnClickListener {
    /**
     * Chooses the onClick branch. Every constructor must put its arguments into the slots that
     * branch casts, or the cast fails with a ClassCastException at click time.
     */
    public final /* synthetic */ int classId;
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ Object f$1;
    public final /* synthetic */ Object f$2;

    /**
     * This constructor always selects branch 7. The String goes into f$0 because branch 7 builds
     * the page name from f$0, the activity from f$1 and the dialog from f$2.
     */
    public /* synthetic */ DocsSharedClicks(MainActivity mainActivity, Dialog dialog, String str) {
        this.classId = 7;
        this.f$1 = mainActivity;
        this.f$2 = dialog;
        this.f$0 = str;
    }

    /**
     * The Screen goes into f$2 and the callback into f$1, which is the slot order that branches 8,
     * 9 and 14 read.
     */
    public /* synthetic */ DocsSharedClicks(Object obj, Screen screen, KeyEvent.Callback callback, int i) {
        this.classId = i;
        this.f$0 = obj;
        this.f$2 = screen;
        this.f$1 = callback;
    }

    public /* synthetic */ DocsSharedClicks(Object obj, Object obj2, Object obj3, int i) {
        this.classId = i;
        this.f$0 = obj;
        this.f$1 = obj2;
        this.f$2 = obj3;
    }

    /**
     * The String is stored in f$0 and the array in f$2. This matches branch 11, which reads the
     * key from f$0 and the Runnable holder from f$2.
     */
    public /* synthetic */ DocsSharedClicks(Object obj, String str, Object[] objArr, int i) {
        this.classId = i;
        this.f$1 = obj;
        this.f$0 = str;
        this.f$2 = objArr;
    }

    @Override
    public final void onClick(View view) {
        // Both flags are reused across branches. active holds the password state or the percent
        // mode, and matched starts true so branch 11 only has to clear it when the key is not a
        // function.
        boolean active = false;
        boolean matched = true;
        switch (this.classId) {
            case 0:
                String doc = (String) this.f$0;
                // The document and title are handed over through static fields before the push, so
                // whatever handles the pushed name can read them. The name comes from the hash,
                // not the text: "a" has hash 97, which gives "doc:61".
                Docs.pending = doc;
                Docs.pendingTitle = (String) this.f$1;
                ((Screen) this.f$2).push("doc:" + Integer.toHexString(doc.hashCode()));
                return;
            case 1:
                EditText editText = (EditText) this.f$0;
                int inputType = editText.getInputType();
                // Only the variation bits tell a masked password (128) from a visible one (144)
                if ((inputType & 0xFF0) == 128) {
                    active = true;
                }
                // The cursor position is saved first, because changing the input type can reset
                // the selection. It is restored below and clamped to the new length.
                int selectionEnd = editText.getSelectionEnd();
                // 128 becomes visible (144) and anything else becomes masked (128). Each is
                // combined with the text class 1, so the field stays a text field.
                editText.setInputType((active ? 144 : 128) | 1);
                MainActivity mainActivity = (MainActivity) this.f$1;
                // The typeface is set again after the type change, because switching input types
                // can change the field's font.
                editText.setTypeface(Ui.font(mainActivity, 600));
                if (selectionEnd >= 0) {
                    editText.setSelection(Math.min(selectionEnd, editText.length()));
                }
                // The label names the next action. After the text has been revealed, the button
                // offers to hide it.
                String label = Ui.t(mainActivity, active ? "Hide" : "Show", active ? "लुकाउनु" : "देखाउनु");
                ((MarkText) this.f$2).setText(label);
                return;
            case 2:
                MainActivity calcActivity = (MainActivity) this.f$0;
                // Haptic feedback defaults to on when the preference has never been written.
                if (calcActivity.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE).getBoolean("haptics", true)) {
                    view.performHapticFeedback(3);
                }
                String tag = (String) view.getTag();
                // Fails fast with a NullPointerException if a key was built without a String tag.
                tag.getClass();
                Calculator.Engine engine = (Calculator.Engine) this.f$1;
                ArrayList<Character> ops = engine.ops;
                ArrayList<BigDecimal> nums = engine.nums;
                switch (tag) {
                    case "%":
                        if (engine.error) {
                            break;
                        } else {
                            BigDecimal current = engine.current();
                            // After + or −, percent means a share of the running total rather than
                            // of the entry. For example, 200 + 10 % gives total × 10 / 100, which
                            // is 20 if evalAll returns 200. Otherwise 50 % gives 0.5.
                            if (!ops.isEmpty() && (ops.get(ops.size() - 1).charValue() == '+' || ops.get(ops.size() - 1).charValue() == '-')) {
                                active = true;
                            }
                            MathContext mathContext = Calculator.MC;
                            String percent = Calculator.plain((active ? Calculator.Engine.evalAll(nums, ops).multiply(current, mathContext).divide(BigDecimal.valueOf(100), mathContext) : current.divide(BigDecimal.valueOf(100), mathContext)));
                            engine.entry = percent;
                            break;
                        }
                    case "+":
                        engine.op('+');
                        break;
                    case "-":
                        engine.op('-');
                        break;
                    case "=":
                        if (engine.error) {
                            engine.clearAll();
                            break;
                        } else {
                            try {
                                if (!ops.isEmpty() || !nums.isEmpty()) {
                                    // With no typed entry, the shown value is reused as the right
                                    // operand only when an operator is still waiting for one (nums
                                    // no longer than ops). So "5 + =" evaluates 5 + 5.
                                    BigDecimal operand = engine.entry != null ? engine.current() : nums.size() > ops.size() ? null : engine.shown;
                                    if (operand != null) {
                                        nums.add(operand);
                                    }
                                    // The last operator and operand are kept, so a later "=" with
                                    // empty lists can repeat them. Pressing "=" again after 2 + 3
                                    // applies "+ 3" to the result.
                                    engine.repeatOp = ops.get(ops.size() - 1);
                                    engine.repeatVal = nums.get(nums.size() - 1);
                                    StringBuilder builder = new StringBuilder();
                                    for (int i = 0; i < nums.size(); i++) {
                                        builder.append(Calculator.format(nums.get(i)));
                                        if (i < ops.size()) {
                                            // The expression line uses the Unicode minus sign
                                            // U+2212 in place of '-'. This affects display only;
                                            // ops keeps '-'.
                                            builder.append(' ').append(ops.get(i).charValue() == '-' ? (char) 8722 : ops.get(i).charValue()).append(' ');
                                        }
                                    }
                                    engine.lastExpr = builder.append(" =").toString();
                                    engine.shown = Calculator.Engine.evalAll(nums, ops);
                                    // The lists and entry are cleared, so the next digit starts a
                                    // new calculation while shown still holds the result.
                                    nums.clear();
                                    ops.clear();
                                    engine.entry = null;
                                    engine.pending = (char) 0;
                                    break;
                                } else {
                                    if (engine.repeatOp != null) {
                                        // Repeated equals applies the stored operation to the
                                        // current value, then drops the entry so the result shows.
                                        engine.shown = Calculator.Engine.apply(engine.current(), engine.repeatOp, engine.repeatVal);
                                        engine.entry = null;
                                    }
                                    break;
                                }
                            } catch (ArithmeticException e) {
                                // A failed evaluation, for example division by zero, puts the
                                // engine in error. The next digit or "=" clears it, and %, ± and
                                // the operators are left to their own checks.
                                engine.error = true;
                                nums.clear();
                                ops.clear();
                                engine.entry = null;
                                engine.pending = (char) 0;
                                break;
                            }
                        }
                    case "±":
                        if (engine.error) {
                            break;
                        } else {
                            String entry = engine.entry;
                            if (entry == null) {
                                // With nothing typed, ± negates the displayed result and turns it
                                // into an editable entry. That lets the user keep typing on the
                                // negated value.
                                String negated = Calculator.plain(engine.shown.negate());
                                engine.entry = negated;
                                break;
                            } else {
                                // Typed entries are toggled by adding or removing a leading "-",
                                // so "-0" and "0" flip without any arithmetic.
                                engine.entry = entry.startsWith("-") ? engine.entry.substring(1) : "-" + engine.entry;
                                break;
                            }
                        }
                    case "×":
                        engine.op('×');
                        break;
                    case "÷":
                        engine.op('÷');
                        break;
                    case "AC":
                        // The same key acts as backspace while a number is being typed and as
                        // clear-all otherwise.
                        if (engine.typing()) {
                            engine.back();
                            break;
                        } else {
                            engine.clearAll();
                            break;
                        }
                    default:
                        char charAt = tag.charAt(0);
                        if (engine.error) {
                            engine.clearAll();
                        }
                        // An empty number list means a fresh calculation has started, so the
                        // previous expression line is dropped.
                        if (nums.isEmpty()) {
                            engine.lastExpr = null;
                        }
                        String entryText = engine.entry;
                        if (entryText != null) {
                            if (charAt == '.') {
                                // A second decimal point is ignored, so an entry keeps at most one
                                // '.'.
                                if (!entryText.contains(".")) {
                                    engine.entry = new StringBuilder().append(engine.entry).append(".").toString();
                                }
                                break;
                            } else if (entryText.replace("-", "").replace(".", "").length() >= 9) {
                                break;
                            } else {
                                // A lone zero is replaced rather than extended, so typing 7 after
                                // "0" gives "7", and after "-0" gives "-7".
                                if (engine.entry.equals("0")) {
                                    engine.entry = String.valueOf(charAt);
                                } else if (engine.entry.equals("-0")) {
                                    engine.entry = "-" + charAt;
                                } else {
                                    engine.entry = engine.entry + charAt;
                                }
                                break;
                            }
                        } else {
                            // A leading point is shown as "0.". Starting a new entry also resets
                            // pending.
                            String first = charAt == '.' ? "0." : String.valueOf(charAt);
                            engine.entry = first;
                            engine.pending = (char) 0;
                            break;
                        }
                }
                ((Runnable[]) this.f$2)[0].run();
                return;
            case 3:
                MainActivity goalActivity = (MainActivity) this.f$0;
                String[] goals = new String[4];
                for (int i = 0; i < 4; i++) {
                    // Builds one label for each of the first four GOALS entries. Exactly four
                    // items are offered.
                    goals[i] = Ui.fmtMin(Ui.GOALS[i], goalActivity) + Ui.t(goalActivity, " a week", " हप्तामा");
                }
                // The chosen index is handled by the Library listener, which receives the
                // preferences and the home screen so it can store the choice and update that
                // screen.
                new MaterialAlertDialogBuilder(goalActivity).setTitle(Ui.t(goalActivity, "Weekly study goal", "हप्ताको पढाइ लक्ष्य")).setItems(goals, new LibraryDialogClick((SharedPreferences) this.f$1, 1, (HomeScreen) this.f$2)).show();
                return;
            case 4:
                long currentTimeMillis = System.currentTimeMillis();
                // The picker starts from the shared Calendar and the current time. Variant 0 of
                // the Extras callback receives the same Calendar and activity so it can write the
                // picked date back.
                Ui.date((MainActivity) this.f$0, (Calendar) this.f$1, currentTimeMillis, new DatePickerListener((Calendar) this.f$1, (MainActivity) this.f$0, (DateLabelTask) this.f$2, 0));
                return;
            case 5:
                MainActivity borrowActivity = (MainActivity) this.f$0;
                // Only the positive button carries a listener; it receives the screen and the book
                // object. Cancel passes null, so it only closes the dialog.
                new MaterialAlertDialogBuilder(borrowActivity).setTitle(Ui.t(borrowActivity, "Borrow this book?", "यो किताब लैजाने?")).setMessage((new StringBuilder().append(((JSONObject) this.f$1).optString("title")).append("\n\n").append(Ui.t(borrowActivity, "The library team approves it and you collect it at Brightpath. Return it within the days shown.", "पुस्तकालय टिमले स्वीकृत गरेपछि Brightpath मा लिन सक्नुहुन्छ। तोकिएको दिनभित्र फिर्ता गर्नुहोस्।")).toString())).setPositiveButton(Ui.t(borrowActivity, "Yes, borrow", "हो, लैजाने"), new LibraryDialogClick((Screen) this.f$2, 0, (JSONObject) this.f$1)).setNegativeButton(Ui.t(borrowActivity, "Cancel", "रद्द"), null).show();
                return;
            case 6:
                AlertDialog alertDialog = (AlertDialog) this.f$2;
                MainActivity deleteActivity = (MainActivity) this.f$0;
                // Throws a NullPointerException early if the activity slot is null.
                deleteActivity.getClass();
                EditText confirmText = (EditText) this.f$1;
                // The typed text is upper-cased with Locale.ROOT before comparing, so "delete" is
                // accepted. The ROOT locale avoids changes in case mapping between locales, such
                // as Turkish dotless i.
                if (!"DELETE".equals(UiShortcuts.m((TextView) confirmText).toUpperCase(Locale.ROOT))) {
                    confirmText.setError(Ui.t(deleteActivity, "Type DELETE", "DELETE लेख्नुहोस्"));
                    return;
                }
                // The button is disabled before the request so a second tap cannot send another
                // deletion. The Auth callback receives the button and dialog so it can react to
                // the reply.
                view.setEnabled(false);
                try {
                    Net.postJson("https://classes.example/api/app/account/delete", new JSONObject().put("confirm", "DELETE"), new ResponseRouter(deleteActivity, view, alertDialog, 5));
                    return;
                } catch (Exception e) {
                    // If building or starting the request throws, the button is enabled again so
                    // the user can retry.
                    view.setEnabled(true);
                    return;
                }
            case 7:
                MainActivity gameActivity = (MainActivity) this.f$1;
                gameActivity.getClass();
                ((Dialog) this.f$2).dismiss();
                // When Games.allowed says no, the user lands on the general "games" page instead
                // of the chosen game.
                gameActivity.openPage(Games.allowed(gameActivity) ? "game:" + ((String) this.f$0) : "games");
                return;
            case 8:
                ((Handler) this.f$0).removeCallbacksAndMessages(null);
                ((Runnable) this.f$1).run();
                ((Screen) this.f$2).a.goBack();
                return;
            case 9:
                // Taps are ignored while a focus timer is running, so the mode cannot change
                // mid-session.
                if (Pages.focusTimer != null) {
                    return;
                }
                Ui.tap(view);
                ((SharedPreferences) ((Prefs) this.f$0).sp).edit().putBoolean("focus_auto", true).apply();
                Pages.focusLeftMs = -1;
                ((Screen) this.f$2).refresh();
                MainActivity focusActivity = (MainActivity) this.f$1;
                UiShortcuts.m(focusActivity, "Auto picks a time from what's left of today's goal.", "आजको लक्ष्यमा बाँकी समय हेरेर आफैँ छान्छ।", focusActivity, 0);
                return;
            case 10:
                MainActivity reminderActivity = (MainActivity) this.f$0;
                // The reminder is shown as its title plus a message built from it. Delete hands
                // the activity, reminder and screen to the Exam listener (variant 3); Keep only
                // closes the dialog.
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(reminderActivity).setTitle(((Reminders.R1) this.f$1).title).setMessage(Ui.when(reminderActivity, (Reminders.R1) this.f$1));
                String deleteLabel = Ui.t(reminderActivity, "Delete", "हटाउनुहोस्");
                Reminders.R1 reminder = (Reminders.R1) this.f$1;
                dialogBuilder.setPositiveButton(deleteLabel, (d, w) -> { Ui.remove(reminder.id, reminderActivity); ((Screen) this.f$2).refresh(); }).setNegativeButton(Ui.t(reminderActivity, "Keep", "राख्नुहोस्"), null).show();
                return;
            case 11:
                String key = (String) this.f$0;
                view.performHapticFeedback(3);
                SciCalc.St st = (SciCalc.St) this.f$1;
                StringBuilder input = st.e;
                // The previous state is read before it is cleared. Mode toggles restore it, so
                // toggling after "=" does not make the next key extend the result.
                boolean wasDone = st.justDone;
                st.justDone = false;
                String pressed = (String) key;
                keys:
                switch (pressed) {
                    case "AC":
                        input.setLength(0);
                        break;
                    case "⌫":
                        // Backspace right after a result clears the whole line instead of trimming
                        // one character of it.
                        if (wasDone) {
                            input.setLength(0);
                        } else {
                            // A whole function token is removed at once
                            for (String prefix : new String[]{"sin⁻¹(", "cos⁻¹(", "tan⁻¹(", "sin(", "cos(", "tan(", "log(", "ln(", "√(", "∛(", "10^(", "e^(", "Ans", "E"}) {
                                if (input.toString().endsWith(prefix)) {
                                    input.setLength(input.length() - prefix.length());
                                    break keys;
                                }
                            }
                            if (input.length() > 0) {
                                input.setLength(input.length() - 1);
                            }
                        }
                        break;
                    case "RAD":
                    case "DEG":
                        // RAD and DEG share one toggle, so either key flips the angle mode.
                        st.deg = !st.deg;
                        st.justDone = wasDone;
                        break;
                    case "2nd":
                        st.second = !st.second;
                        st.justDone = wasDone;
                        break;
                    case "=":
                        if (input.length() != 0) {
                            try {
                                String text = input.toString();
                                boolean deg = st.deg;
                                double ans = st.ans;
                                SciCalc.P parser = new SciCalc.P(text, deg, ans);
                                double expr = parser.expr();
                                // A result is accepted only when i has reached the end of s.
                                // Otherwise the exception leaves the input unchanged for the user
                                // to edit.
                                if (parser.i != parser.s.length()) {
                                    throw new IllegalArgumentException();
                                }
                                st.ans = expr;
                                input.setLength(0);
                                // The result replaces the input and is stored in ans, so a later
                                // "Ans" key and implicit continuation use it.
                                input.append(Ui.fmt(expr));
                                st.justDone = true;
                                break;
                            } catch (Exception ex) {
                                // On failure the input is kept, and justDone stays false so the
                                // next key edits it.
                                st.justDone = false;
                                break;
                            }
                        } else {
                            break;
                        }
                    default:
                        // startsValue is 1 for keys that begin a new operand (digits, '.', π, e,
                        // Ans, "("). After a result, such a key or a function key starts over,
                        // while an operator like "+" continues from the result.
                        int startsValue = !pressed.matches("[0-9.]") && !pressed.equals("π") && !pressed.equals("e") && !pressed.equals("Ans") && !pressed.equals("(") ? 0 : 1;
                        if (!pressed.matches("sin|cos|tan|√|log|ln")) {
                            matched = false;
                        }
                        if (wasDone && (startsValue != 0 || matched)) {
                            input.setLength(0);
                        }
                        // A function key placed right after a value gets an implicit
                        // multiplication. "2" then sin gives "2×sin(", and "Ans" then √ gives
                        // "Ans×√(".
                        if (matched && input.length() > 0 && "0123456789.)πe!²³s".indexOf(input.charAt(input.length() - 1)) >= 0 && !input.toString().endsWith("Ans")) {
                            input.append("×");
                        } else if (matched && input.toString().endsWith("Ans")) {
                            input.append("×");
                        }
                        switch (pressed) {
                            case "log":
                                // With the second-function flag set, each function key inserts its
                                // inverse: 10^( for log, e^( for ln, and the inverse trigonometric
                                // forms.
                                input.append((st.second ? "10^(" : "log("));
                                break;
                            case "sin":
                                input.append((st.second ? "sin⁻¹(" : "sin("));
                                break;
                            case "cos":
                                input.append((st.second ? "cos⁻¹(" : "cos("));
                                break;
                            case "tan":
                                input.append((st.second ? "tan⁻¹(" : "tan("));
                                break;
                            case "ln":
                                input.append((st.second ? "e^(" : "ln("));
                                break;
                            case "x!":
                                input.append("!");
                                break;
                            case "EXP":
                                input.append("E");
                                break;
                            case "x²":
                                input.append((st.second ? "³" : "²"));
                                break;
                            case "xʸ":
                                input.append("^");
                                break;
                            case "√":
                                input.append((st.second ? "∛(" : "√("));
                                break;
                            default:
                                input.append(key);
                                break;
                        }
                        // The second-function flag lasts for one function key or x² only. Digits
                        // and operators leave it set.
                        if (matched || pressed.equals("x²")) {
                            st.second = false;
                            break;
                        }
                }
                ((Runnable[]) this.f$2)[0].run();
                return;
            case 12:
                Ui.tap(view);
                String[] selectedType = (String[]) this.f$1;
                String type = (String) this.f$0;
                // The choice is written into the shared one-slot array so other code can read it
                // later.
                selectedType[0] = type;
                // Exactly four chips are assumed. Chip i is selected only when the first column of
                // TYPES row i equals the chosen type, so the others are deselected.
                for (int i = 0; i < 4; i++) {
                    TextView textView = ((TextView[]) this.f$2)[i];
                    if (Ui.TYPES[i][0].equals(type)) {
                        matched = true;
                    } else {
                        matched = false;
                    }
                    Ui.setChipSelected(textView, matched);
                }
                return;
            case 13:
                long todayMillis = System.currentTimeMillis();
                Ui.date((MainActivity) this.f$0, (Calendar) this.f$1, todayMillis, new DatePickerListener((Calendar) this.f$1, (MainActivity) this.f$0, (DateLabelTask) this.f$2, 1));
                return;
            case 14:
                MainActivity tipActivity = (MainActivity) this.f$0;
                // A stored flag makes this one-time: once the reminder has been added, later taps
                // do nothing.
                if (!tipActivity.getSharedPreferences("feen_misc", Context.MODE_PRIVATE).getBoolean("tip_reminder", false)) {
                    Calendar instance = Calendar.getInstance();
                    // Sets the time to 16:00:00 today (hour of day, minute, second). If that time
                    // has already passed, DAY_OF_YEAR is advanced so the first reminder is
                    // tomorrow.
                    instance.set(11, 16);
                    instance.set(12, 0);
                    instance.set(13, 0);
                    if (instance.getTimeInMillis() <= System.currentTimeMillis()) {
                        instance.add(6, 1);
                    }
                    // The flag, the notification request and the new label all depend on Ui.add
                    // returning true. If it fails, nothing is recorded and the user can tap again.
                    if (Ui.add(tipActivity, Ui.t(tipActivity, "Post today's study tip for your class", "कक्षाका लागि आजको पढाइ टिप पठाउनुहोस्"), instance.getTimeInMillis(), 1)) {
                        tipActivity.getSharedPreferences("feen_misc", Context.MODE_PRIVATE).edit().putBoolean("tip_reminder", true).apply();
                        ((Screen) this.f$2).a.askNotifications(new PermissionCallback(17, ((Screen) this.f$2).a));
                        String doneLabel = Ui.t(tipActivity, "Daily reminder is on (4 PM) ✓", "दैनिक रिमाइन्डर (४ बजे) छ ✓");
                        ((MaterialButton) this.f$1).setText(doneLabel);
                        return;
                    }
                    return;
                }
                return;
            default:
                ((BottomSheetDialog) this.f$0).dismiss();
                Updater.install((Activity) this.f$1, (File) this.f$2);
                return;
        }
    }
}
