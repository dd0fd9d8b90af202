/*
 * Bundles several unrelated UI jobs into one Runnable, chosen by $kind: autosaving a note,
 * redrawing a calculator display, painting a 64-square board, filtering a book list, making the
 * computer's tic-tac-toe move, saving a PNG image and opening a reminder time picker. Every job
 * reads its inputs from the five untyped Object fields, and what each field holds depends on
 * $kind. The constructor used and the kind passed must therefore match the casts in run(). Several
 * jobs change arrays the caller also holds, such as flags and boards.
 */
package com.selmerel.app;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.material.button.MaterialButton;
import com.thefeenclasses.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PagesRunnable implements Runnable {
    /**
     * Selects the branch in run(). Any value other than 0 to 5 falls to the reminder picker,
     * exactly like 6.
     */
    public final int $kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    /**
     * Puts the activity in fifth, where every branch that needs a MainActivity looks for it. obj,
     * obj2 and obj3 land in second, third and fourth.
     */
    public PagesRunnable(View view, Object obj, MainActivity mainActivity, Object obj2, Object obj3, int i) {
        this.$kind = i;
        this.first = view;
        this.second = obj;
        this.fifth = mainActivity;
        this.third = obj2;
        this.fourth = obj3;
    }

    /**
     * Fixes kind 1. The operator key list goes to fifth and the expression label to fourth,
     * matching the casts in case 1 rather than the parameter order.
     */
    public PagesRunnable(Calculator.Engine engine, TextView display, TextView[] clearKey, ArrayList opKeys,
            MarkText expression) {
        this.$kind = 1;
        this.first = engine;
        this.second = display;
        this.third = clearKey;
        this.fifth = opKeys;
        this.fourth = expression;
    }

    /**
     * Fixes kind 6, storing the Calendar in first and the selected-days array in second so the
     * picker branch can pass them on unchanged to ReminderTimeListener.
     */
    public PagesRunnable(MainActivity mainActivity, Screen screen, String title, Calendar c, int[] selectedDays) {
        this.$kind = 6;
        this.fifth = mainActivity;
        this.first = c;
        this.second = selectedDays;
        this.third = title;
        this.fourth = screen;
    }

    /**
     * Maps its arguments to first through fifth in order, so the caller must supply them in the
     * order the chosen branch casts them.
     */
    public PagesRunnable(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, int i) {
        this.$kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
        this.fifth = obj5;
    }

    @Override
    public final void run() {
        switch (this.$kind) {
            case 0:
                // first[0] is a shared dirty flag, and nothing happens unless it is set.
                if (((boolean[]) this.first)[0]) {
                    JSONObject obj = (JSONObject) this.second;
                    // A note whose title and body are both blank is not saved and the flag stays
                    // set, so a later run can still save it once text appears.
                    if (!obj.optString("title").trim().isEmpty() || !obj.optString("body").trim().isEmpty()) {
                        ((Prefs) this.third).save(obj);
                        ((boolean[]) this.first)[0] = false;
                        ((MarkText) this.fourth).setText(Ui.t((MainActivity) this.fifth, "Saved ✓", "सेभ भयो ✓"));
                        return;
                    }
                    return;
                }
                return;
            case 1:
                Calculator.Engine engine = (Calculator.Engine) this.first;
                // An error state wins over everything else. A number being typed (entry) is shown
                // with digit grouping; otherwise the computed value in shown is formatted.
                String showText = engine.error ? "Error" : engine.entry != null ? Calculator.groupEntry(engine.entry) : Calculator.format(engine.shown);
                ((TextView) this.second).setText(showText);
                // Only digits and a sign are counted. For example "1,234,567" gives 7 and so 74sp,
                // while "-1.5" gives 3 and so 84sp.
                int digits = showText.replace(",", "").replace(".", "").length();
                float textSizeSp = digits <= 6 ? 84.0f : digits <= 7 ? 74.0f : digits <= 8 ? 66.0f : 58.0f;
                // Long strings shrink further whatever their digit count: "-12,345,678.9" counts
                // 10 and would get 58sp, but its 13 characters force 50sp.
                if (showText.length() > 11) {
                    textSizeSp = 50.0f;
                }
                ((TextView) this.second).setTextSize(2, textSizeSp);
                ((TextView[]) this.third)[0].setText(engine.typing() ? "⌫" : "AC");
                ((TextView[]) this.third)[0].setContentDescription(engine.typing() ? "delete" : "all clear");
                // Each operator key's tag must be a String whose first character is the operator
                // it stands for, because that character is compared with engine.pending.
                Iterator it = ((ArrayList) this.fifth).iterator();
                while (it.hasNext()) {
                    TextView key = (TextView) it.next();
                    // highlight the operator that waits for its second operand
                    boolean active = engine.entry == null && engine.pending != 0 && ((String) key.getTag()).charAt(0) == engine.pending;
                    ((GradientDrawable) key.getBackground()).setColor(active ? -1 : -1005508);
                    // Active and idle keys swap the same two colours between background and text.
                    key.setTextColor(active ? -1005508 : -1);
                }
                // Rebuilds the pending expression as numbers alternating with operators. For
                // example, nums [12] with ops ['+'] gives "12 + ", with a trailing operator
                // because ops is as long as nums.
                StringBuilder sb = new StringBuilder();
                for (int i2 = 0; i2 < engine.nums.size(); i2++) {
                    sb.append(Calculator.format((BigDecimal) engine.nums.get(i2)));
                    if (i2 < engine.ops.size()) {
                        sb.append(' ');
                        // '-' is displayed as character 8722 instead of the ASCII hyphen; other
                        // operators are shown as stored.
                        sb.append((Character) engine.ops.get(i2) == '-' ? (char) 8722 : (char) (Character) engine.ops.get(i2));
                        sb.append(' ');
                    }
                }
                // With no pending terms and nothing being typed, the previous finished expression
                // stays visible.
                if (sb.length() == 0 && engine.lastExpr != null && engine.entry == null) {
                    sb.append(engine.lastExpr);
                }
                ((MarkText) this.fourth).setText(sb);
                return;
            case 2:
                // first[0] holds the selected square, or a negative value for none; with no
                // selection there are no move targets.
                List<int[]> moves = ((int[]) this.first)[0] >= 0 ? Ui.movesFrom((int[]) this.second, ((int[]) this.first)[0]) : new ArrayList();
                for (int i3 = 0; i3 < 64; i3++) {
                    // the board is drawn mirrored when the orientation flag is not 1
                    int sq = ((int[]) this.third)[0] == 1 ? i3 : (63 - i3);
                    // A square counts as dark when file plus rank is even; for example square 0
                    // gives 0 and square 9 gives 1+1. Adding 2 before the second modulo keeps the
                    // result non-negative.
                    boolean dark = ((((sq % 8) + (sq / 8)) % 2) + 2) % 2 == 0;
                    int base = dark ? -726576 : -3562404;
                    // fourth holds the two squares of the last move, which get their own tint in
                    // both dark and light shades.
                    if (sq == ((int[]) this.fourth)[0] || sq == ((int[]) this.fourth)[1]) {
                        base = dark ? -794998 : -2509488;
                    }
                    // The selected square overrides the last-move tint.
                    if (sq == ((int[]) this.first)[0]) {
                        base = -8408344;
                    }
                    boolean legal = false;
                    // A square is a target when any move from movesFrom has it as destination
                    // m[1].
                    for (int[] m : moves) {
                        if (m[1] == sq) {
                            legal = true;
                        }
                    }
                    // Positive values are looked up in Ui.W and negative ones in Ui.B by absolute
                    // value. An occupied target gets its own background, and an empty target shows
                    // a dot.
                    int piece = ((int[]) this.second)[sq];
                    ((View) ((TextView[]) this.fifth)[i3]).setBackgroundColor((legal && piece != 0) ? -1537173 : base);
                    ((TextView[]) this.fifth)[i3].setText(piece > 0 ? Ui.W[piece] : piece < 0 ? Ui.B[-piece] : legal ? "•" : "");
                    ((TextView[]) this.fifth)[i3].setTextColor(piece > 0 ? -1 : piece < 0 ? -15658735 : -1441916370);
                    TextView textView = (TextView) ((TextView[]) this.fifth)[i3];
                    // Only positive pieces get a shadow of radius 3; radius 0 clears a shadow left
                    // from an earlier draw.
                    float radius = piece > 0 ? 3.0f : 0.0f;
                    textView.setShadowLayer(radius, 0.0f, 0.0f, -16777216);
                }
                return;
            case 3:
                ((LinearLayout) this.first).removeAllViews();
                // The query and the searchable text are both trimmed or lower-cased with
                // Locale.ROOT, so matching ignores case the same way on every device locale.
                String query = ((EditText) this.second).getText().toString().trim().toLowerCase(Locale.ROOT);
                ViewGroup card = Ui.card((MainActivity) this.fifth);
                JSONArray jSONArray = (JSONArray) this.third;
                int shown = 0;
                // Stops after 80 matching rows. A null array simply yields no rows.
                for (int i4 = 0; jSONArray != null && i4 < jSONArray.length() && shown < 80; i4++) {
                    JSONObject obj2 = jSONArray.optJSONObject(i4);
                    // Entries that are not objects are skipped and not counted.
                    if (obj2 != null) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(obj2.optString("title"));
                        sb2.append(" ");
                        sb2.append(obj2.optString("author"));
                        sb2.append(" ");
                        sb2.append(obj2.optString("subject"));
                        String searchable = sb2.toString().toLowerCase(Locale.ROOT);
                        if (query.isEmpty() || searchable.contains(query)) {
                            // Dividers go between rows only, never before the first.
                            if (card.getChildCount() > 0) {
                                card.addView(Ui.divider((MainActivity) this.fifth));
                            }
                            // A book missing the "available" key counts as available.
                            boolean ok = obj2.optBoolean("available", true);
                            MarkText badge = Ui.textC((MainActivity) this.fifth, Ui.t((MainActivity) this.fifth, ok ? "Borrow" : "Out", ok ? "माग्नुहोस्" : "बाहिर"), 14.0f, ok ? Ui.accentText((MainActivity) this.fifth) : -7695450, 700);
                            String id = obj2.optString("id");
                            int i5 = R.drawable.ic_book;
                            int i6 = ok ? -12747815 : -7695450;
                            String optString = obj2.optString("title");
                            StringBuilder sb3 = new StringBuilder();
                            sb3.append(obj2.optString("author"));
                            String optString2 = obj2.optString("author");
                            // The subtitle falls back to the subject when the author is empty or
                            // is the literal string "null".
                            String str = sb3.length() == 0 || "null".equals(optString2) ? obj2.optString("subject") : optString2;
                            Screen screen = (Screen) this.fourth;
                            // Only available books get a NavClickListener, built with the book id and 1;
                            // unavailable rows have no action.
                            card.addView(Ui.listRow((MainActivity) this.fifth, i5, i6, optString, str, badge, ok ? new NavClickListener(screen, id, 1) : null));
                            shown++;
                        }
                    }
                }
                // The card is attached only when it has rows; otherwise an empty-state view takes
                // its place.
                if (shown > 0) {
                    ((LinearLayout) this.first).addView(card);
                    return;
                }
                int i7 = R.drawable.ic_book;
                String emptyEn;
                String emptyNe;
                // An empty or missing list gets a different message from a list where nothing
                // matched the query.
                if (jSONArray == null || jSONArray.length() == 0) {
                    emptyEn = "The book list is being added. You can still ask for a book below.";
                    emptyNe = "किताबको सूची थपिँदैछ। तल किताब माग्न सक्नुहुन्छ।";
                } else {
                    emptyEn = "No book matches.";
                    emptyNe = "मिल्ने किताब छैन।";
                }
                ((LinearLayout) this.first).addView(Ui.empty(i7, (MainActivity) this.fifth, Ui.t((MainActivity) this.fifth, emptyEn, emptyNe)));
                return;
            case 4:
                // Runs only while the shared flag first[0] is false and the game is not over.
                if (!((boolean[]) this.first)[0] && !((Games.Shell) this.second).over) {
                    Random r = BoardGames.RND;
                    int[] board = (int[]) this.third;
                    // Mark 2 is the computer's and 1 the opponent's. Each free square is tried by
                    // writing the mark, asking tttWinner and clearing it again, so the board ends
                    // unchanged unless a move is made.
                    int[] attack = {2, 1};
                    // take a winning square first, then block the opponent's (most of the time)
                    for (int k = 0; k < 2; k++) {
                        int m2 = attack[k];
                        for (int sq2 = 0; sq2 < 9; sq2++) {
                            if (board[sq2] == 0) {
                                board[sq2] = m2;
                                int tryW = BoardGames.tttWinner(board);
                                board[sq2] = 0;
                                // A winning square for 2 is always taken. A square where 1 would
                                // win is blocked only when nextInt(10) < 8, that is 8 times in 10.
                                // In both cases the computer places 2 there.
                                if (tryW == m2 && (m2 == 2 || r.nextInt(10) < 8)) {
                                    // After every computer move, fourth runs and then fifth[0], in
                                    // that order.
                                    board[sq2] = 2;
                                    ((Runnable) this.fourth).run();
                                    ((Runnable[]) this.fifth)[0].run();
                                    return;
                                }
                            }
                        }
                    }
                    int me;
                    // Without a win or block, the centre is preferred, then a random free corner,
                    // then any free square.
                    if (board[4] == 0) {
                        me = 4;
                    } else {
                        ArrayList<Integer> open = new ArrayList<>();
                        for (int i8 : new int[]{0, 2, 6, 8}) {
                            if (board[i8] == 0) {
                                open.add(Integer.valueOf(i8));
                            }
                        }
                        if (open.isEmpty()) {
                            for (int s = 0; s < 9; s++) {
                                if (board[s] == 0) {
                                    open.add(Integer.valueOf(s));
                                }
                            }
                        }
                        // For example, with only corners 0 and 8 free, nextInt(2) picks one of
                        // them with equal chance.
                        me = open.get(r.nextInt(open.size())).intValue();
                    }
                    board[me] = 2;
                    ((Runnable) this.fourth).run();
                    ((Runnable[]) this.fifth)[0].run();
                    return;
                }
                return;
            case 5:
                MaterialButton materialButton = (MaterialButton) this.first;
                // The button is re-enabled before anything else, so it is usable again on every
                // outcome, including failure.
                materialButton.setEnabled(true);
                final byte[] data = (byte[]) this.second;
                // Null data means there is no image. A short toast is shown and nothing is
                // written.
                if (data == null) {
                    MainActivity mainActivity = (MainActivity) this.fifth;
                    Toast.makeText(mainActivity, Ui.t(mainActivity, "Could not save. Please try again.", "सेभ भएन। फेरि प्रयास गर्नुहोस्।"), Toast.LENGTH_SHORT).show();
                    return;
                }
                Screen screen = (Screen) this.third;
                final String name = (String) this.fourth;
                try {
                    int sdk = Build.VERSION.SDK_INT;
                    // From API 29 the image is inserted into MediaStore under Pictures/ExampleApp.
                    // A null insert Uri is turned into an IOException so the common failure toast
                    // appears.
                    if (sdk >= 29) {
                        ContentValues cv = new ContentValues();
                        cv.put("_display_name", name);
                        cv.put("mime_type", "image/png");
                        cv.put("relative_path", "Pictures/ExampleApp");
                        Uri uri = screen.a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                        if (uri == null) {
                            throw new IOException("no uri");
                        }
                        OutputStream os = screen.a.getContentResolver().openOutputStream(uri);
                        try {
                            os.write(data);
                            if (os != null) {
                                os.close();
                            }
                            MainActivity mainActivity2 = screen.a;
                            // Toast duration 1 is the long one, used for the success message that
                            // names the folder.
                            Toast.makeText(mainActivity2, Ui.t(mainActivity2, "Saved in Photos › Pictures/ExampleApp", "Photos › Pictures/ExampleApp मा सेभ भयो"), Toast.LENGTH_LONG).show();
                        } catch (Throwable th) {
                            if (os != null) {
                                try {
                                    os.close();
                                } catch (Throwable th2) {
                                    th.addSuppressed(th2);
                                }
                            }
                            throw th;
                        }
                    } else {
                        // Older versions write to an app-specific "updates" folder and hand the
                        // file to the share chooser instead of adding it to the gallery.
                        File dir = new File(screen.a.getExternalFilesDir(null), "updates");
                        dir.mkdirs();
                        File file = new File(dir, name);
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            fos.write(data);
                            fos.close();
                            // The FileProvider authority is the package name plus ".files". It
                            // must match a provider registered for the app, or getUriForFile
                            // throws.
                            Uri uri2 = FileProvider.getUriForFile(screen.a, screen.a.getPackageName() + ".files", file);
                            // Flag 1 grants the receiving app read access to the content Uri.
                            Intent share = new Intent("android.intent.action.SEND").setType("image/png").putExtra("android.intent.extra.STREAM", uri2).addFlags(1);
                            MainActivity mainActivity3 = screen.a;
                            screen.a.startActivity(Intent.createChooser(share, Ui.t(mainActivity3, "Save QR", "QR सेभ गर्नुहोस्")));
                        } catch (Throwable th3) {
                            try {
                                fos.close();
                            } catch (Throwable th4) {
                                th3.addSuppressed(th4);
                            }
                            throw th3;
                        }
                    }
                } catch (Exception e) {
                    // Any exception from either path ends in the same short failure toast.
                    MainActivity mainActivity4 = screen.a;
                    Toast.makeText(mainActivity4, Ui.t(mainActivity4, "Could not save. Please try again.", "सेभ भएन। फेरि प्रयास गर्नुहोस्।"), Toast.LENGTH_SHORT).show();
                }
                return;
            case 6:
                MainActivity mainActivity5 = (MainActivity) this.fifth;
                // Calendar fields 11 and 12 are HOUR_OF_DAY and MINUTE, which pre-fill the picker.
                // The chosen time goes to ReminderTimeListener with the same title, calendar and
                // selected days.
                Ui.show(mainActivity5, Ui.t(mainActivity5, "Reminder time", "रिमाइन्डरको समय"), ((Calendar) this.first).get(11), ((Calendar) this.first).get(12), new ReminderTimeListener((MainActivity) this.fifth, (Screen) this.fourth, (String) this.third, (Calendar) this.first, (int[]) this.second));
                return;
            default:
                MainActivity mainActivity6 = (MainActivity) this.fifth;
                // Any other kind behaves exactly like 6.
                Ui.show(mainActivity6, Ui.t(mainActivity6, "Reminder time", "रिमाइन्डरको समय"), ((Calendar) this.first).get(11), ((Calendar) this.first).get(12), new ReminderTimeListener((MainActivity) this.fifth, (Screen) this.fourth, (String) this.third, (Calendar) this.first, (int[]) this.second));
                return;
        }
    }
}
