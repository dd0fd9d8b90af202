/*
 * Shows a full-screen four-digit PIN pad inside the given host layout and reports the result
 * through the Done callback. show builds the views and calls reset. Each digit tap adds to the
 * shared entry buffer and repaints the dots, and the fourth digit schedules commit. In CREATE mode
 * commit asks for the PIN twice and then stores a new salt and hash. In UNLOCK and CHANGE it
 * hashes the entry on a worker thread, compares it with the stored hash, counts failures and sets
 * a growing lockout, then posts the outcome back to the main thread. show must run before reset or
 * paintDots, since both use the views it creates.
 */
package com.selmerel.app;

import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.thefeenclasses.app.R;

import java.security.SecureRandom;
import java.util.ArrayList;

public final class PinScreen {

    /**
     * Called once when the screen closes: true after a PIN is stored or verified, false when the
     * user cancels. Wrong entries never call it; they just restart input.
     */
    public interface Done { void done(boolean ok); }

    /**
     * UNLOCK and CHANGE both check the entry against the stored hash and honour the lockout.
     * CREATE asks twice, stores a new hash and ignores any lockout.
     */
    static final int UNLOCK = 1, CREATE = 2, CHANGE = 3;

    public final MainActivity c;
    public final FrameLayout host;
    public final int mode;
    public final Done done;
    /**
     * Holds the digits typed so far, never more than four; reset empties it and the Delete key
     * trims it.
     */
    public final StringBuilder entry = new StringBuilder();
    public final Prefs prefs;
    /**
     * Main-thread handler for the commit delay, the key highlight restore, the error pause and the
     * lockout countdown.
     */
    public final Handler ui = new Handler(Looper.getMainLooper());

    public MarkText title, hint, deleteKey;
    public LinearLayout dots;
    /**
     * True while the worker thread checks the entry; digit and Delete taps are ignored meanwhile
     * so the entry can't change mid-check.
     */
    public boolean busy;
    /**
     * First CREATE entry, kept until the confirmation is typed; null means the next four digits
     * are the first entry.
     */
    public String first;

    public PinScreen(MainActivity c, FrameLayout host, int mode, Done done) {
        this.c = c;
        this.host = host;
        this.mode = mode;
        this.done = done;
        this.prefs = new Prefs(c);
    }

    // Keypad letters for digits 0-9; 0 and 1 have none.
    public static final String[] LETTERS =
            {"", "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};

    /**
     * Replaces everything in host with the lock screen, darkens the system bars and fades the host
     * in over 220 ms.
     */
    public void show() {
        bars(true);
        host.removeAllViews();

        // Gradient background with a soft radial halo near the top.
        final FrameLayout screen = new FrameLayout(c);
        screen.setBackground(Ui.gradient(new int[]{0xFF0A1322, 0xFF15253D, 0xFF213B60},
                0f, GradientDrawable.Orientation.TOP_BOTTOM));
        View halo = new View(c);
        GradientDrawable hr = new GradientDrawable();
        hr.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        hr.setColors(new int[]{0x33F0A83C, 0x00F0A83C});
        hr.setGradientRadius(Ui.dp(c, 220));
        halo.setBackground(hr);
        FrameLayout.LayoutParams hlp = new FrameLayout.LayoutParams(Ui.dp(c, 440), Ui.dp(c, 440), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The negative margin lifts the 440dp halo so its centre sits 220 − 120 = 100dp below the
        // top edge.
        hlp.topMargin = -Ui.dp(c, 120);
        screen.addView(halo, hlp);

        LinearLayout root = Ui.column(c);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // Weighted spacer pushes the mark and title down from the top.
        root.setPadding(0, Ui.dp(c, 24), 0, Ui.dp(c, 28));
        View topGap = new View(c);
        // The weights 0.9, 0.7 and 0.25 on the three spacers share out the spare height, keeping
        // the title block high and the keypad low.
        root.addView(topGap, new LinearLayout.LayoutParams(1, 0, 0.9f));

        ImageView mark = Ui.markTile(c, 58);
        root.addView(mark, new LinearLayout.LayoutParams(Ui.dp(c, 58), Ui.dp(c, 58)));

        title = Ui.textC(c, "", 21, 0xFFFFFFFF, 600);
        title.setGravity(Gravity.CENTER);
        root.addView(title, Ui.mlp(c, 22));
        hint = Ui.textC(c, "", 13.5f, 0xFFB8C4D8, 400);
        hint.setGravity(Gravity.CENTER);
        hint.setMinLines(2);
        hint.setPadding(Ui.dp(c, 32), 0, Ui.dp(c, 32), 0);
        root.addView(hint, Ui.mlp(c, 6));

        dots = Ui.row(c);
        dots.setGravity(Gravity.CENTER);
        // Exactly four dot views are made; paintDots reads children 0 to 3 and relies on this
        // count.
        for (int i = 0; i < 4; i++) {
            View d = new View(c);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Ui.dp(c, 14), Ui.dp(c, 14));
            lp.setMargins(Ui.dp(c, 12), 0, Ui.dp(c, 12), 0);
            dots.addView(d, lp);
        }
        LinearLayout.LayoutParams dotsLp = new LinearLayout.LayoutParams(-2, -2);
        dotsLp.topMargin = Ui.dp(c, 18);
        root.addView(dots, dotsLp);

        View topGap2 = new View(c);
        root.addView(topGap2, new LinearLayout.LayoutParams(1, 0, 0.7f));

        // ── Dialler-style keypad ──
        int screenW = c.getResources().getDisplayMetrics().widthPixels;
        int keyInt = Ui.dp(c, 26);
        int side = Ui.dp(c, 48), maxKey = Ui.dp(c, 78);
        // Fits three keys and two gaps into the width left after the side margin, capped at 78dp.
        // At density 1 on a 360px screen: (360 − 48 − 52) / 3 = 86, so the cap gives 78.
        int key = Math.min(maxKey, (screenW - side - keyInt * 2) / 3);
        int vGap = Ui.dp(c, 16);

        LinearLayout pad = Ui.column(c);
        pad.setGravity(Gravity.CENTER_HORIZONTAL);
        int[][] rows = {{1, 2, 3}, {4, 5, 6}, {7, 8, 9}};
        for (int[] r : rows) {
            LinearLayout line = new LinearLayout(c);
            for (int ci = 0; ci < 3; ci++) {
                View k = digit(r[ci]);
                LinearLayout.LayoutParams kp = new LinearLayout.LayoutParams(key, key);
                kp.leftMargin = ci == 0 ? 0 : keyInt;
                line.addView(k, kp);
            }
            LinearLayout.LayoutParams lrp = new LinearLayout.LayoutParams(-2, -2);
            lrp.bottomMargin = vGap;
            pad.addView(line, lrp);
        }
        // Bottom row: Cancel · 0 · Delete; Delete fades in once a digit is entered.
        LinearLayout line = new LinearLayout(c);
        // In UNLOCK mode this key has no text and its listener does nothing, so the lock can only
        // be left by a correct PIN.
        MarkText cancel = Ui.textC(c, mode == UNLOCK ? "" : Ui.t(c, "Cancel", "रद्द"), 15.5f, 0xFFFFFFFF, 600);
        cancel.setGravity(Gravity.CENTER);
        cancel.setOnClickListener(v -> { if (mode != UNLOCK) {
            Ui.tap(v);
            // After the fade the host is emptied and its alpha set back to 1, so a later show
            // starts from an opaque, empty host.
            host.animate().alpha(0f).setDuration(200).withEndAction(() -> {
                host.setVisibility(View.GONE); host.removeAllViews(); host.setAlpha(1f);
                bars(false);
                done.done(false);
            }).start();
        } });
        LinearLayout.LayoutParams cLp = new LinearLayout.LayoutParams(key, key);
        cLp.leftMargin = 0;
        line.addView(cancel, cLp);
        View zero = digit(0);
        LinearLayout.LayoutParams z0 = new LinearLayout.LayoutParams(key, key);
        z0.leftMargin = keyInt;
        line.addView(zero, z0);
        deleteKey = Ui.textC(c, Ui.t(c, "Delete", "मेटाउनुहोस्"), 15.5f, 0xFFFFFFFF, 600);
        deleteKey.setGravity(Gravity.CENTER);
        deleteKey.setOnClickListener(v -> {
            // Ignored when there is nothing to delete, a full entry awaits commit or a check is running.
            if (entry.length() == 0 || entry.length() >= 4 || busy) return;
            Ui.tap(v);
            entry.setLength(entry.length() - 1);
            paintDots();
        });
        LinearLayout.LayoutParams dLp = new LinearLayout.LayoutParams(key, key);
        dLp.leftMargin = keyInt;
        line.addView(deleteKey, dLp);

        pad.addView(line, new LinearLayout.LayoutParams(-2, -2));
        root.addView(pad);

        View bot = new View(c);
        root.addView(bot, new LinearLayout.LayoutParams(1, 0, 0.25f));

        screen.addView(root, new FrameLayout.LayoutParams(-1, -1));
        host.addView(screen, new FrameLayout.LayoutParams(-1, -1));
        host.setVisibility(View.VISIBLE);
        host.setAlpha(0f);
        host.animate().alpha(1f).setDuration(220).start();
        // reset must follow view creation because it sets the title and hint and paints the dots.
        reset();
        Ui.pop(mark);
    }

    /**
     * Builds one round key with its digit and, for 2 to 9, the keypad letters. The oval drawable g
     * is captured by the touch listener to show the press.
     */
    public LinearLayout digit(int d) {
        LinearLayout cell = Ui.column(c);
        cell.setGravity(Gravity.CENTER);
        GradientDrawable g = new GradientDrawable();
        g.setShape(GradientDrawable.OVAL);
        g.setColor(0x26FFFFFF);
        cell.setBackground(g);

        MarkText number = Ui.textC(c, String.valueOf(d), 30, 0xFFFFFFFF, 400);
        number.setGravity(Gravity.CENTER);
        number.setIncludeFontPadding(false);
        cell.addView(number);

        if (!LETTERS[d].isEmpty()) {
            MarkText letters = Ui.textC(c, LETTERS[d], 9.5f, 0xCCFFFFFF, 700);
            letters.setLetterSpacing(0.22f);
            letters.setGravity(Gravity.CENTER);
            letters.setIncludeFontPadding(false);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            lp.topMargin = Ui.dp(c, 1);
            cell.addView(letters, lp);
        }

        cell.setContentDescription(String.valueOf(d));
        // Brightens the oval on press and restores it 90 ms after release or cancel. Returning
        // false passes the event on, so the click listener below still fires.
        cell.setOnTouchListener((v, e) -> {
            if (e.getAction() == android.view.MotionEvent.ACTION_DOWN) g.setColor(0x66FFFFFF);
            else if (e.getAction() == android.view.MotionEvent.ACTION_UP
                    || e.getAction() == android.view.MotionEvent.ACTION_CANCEL)
                ui.postDelayed(() -> g.setColor(0x26FFFFFF), 90);
            return false;
        });
        cell.setOnClickListener(v -> {
            // Taps are dropped once four digits are in while commit is pending. The 170 ms delay
            // lets the last dot fill visibly before the check starts.
            if (busy || entry.length() >= 4) return;
            entry.append(d);
            paintDots();
            if (entry.length() == 4) {
                ui.postDelayed(this::commit, 170);
            }
        });
        return cell;
    }

    /**
     * Empties the entry and picks title and hint from the mode and, in CREATE, from whether first
     * is set, then repaints the dots.
     */
    public void reset() {
        entry.setLength(0);
        if (mode == UNLOCK) {
            title.setText(Ui.t(c, "Enter Passcode", "पासकोड हाल्नुहोस्"));
            hint.setText(Ui.t(c, "The NOVA app is locked", "NOVA एप लक छ"));
        } else if (mode == CHANGE) {
            title.setText(Ui.t(c, "Enter your current PIN", "हालको PIN हाल्नुहोस्"));
            hint.setText("");
        } else {
            title.setText(Ui.t(c,
                    first == null ? "Create a 4-digit PIN" : "Confirm your PIN",
                    first == null ? "४ अंकको PIN बनाउनुहोस्" : "PIN पक्का गर्नुहोस्"));
            hint.setText(Ui.t(c,
                    first == null ? "You'll use it to open NOVA" : "Enter the same 4 digits again",
                    first == null ? "NOVA खोल्दा यो चाहिन्छ" : "उही ४ अंक फेरि हाल्नुहोस्"));
        }
        long lock = prefs.lockedForMs();
        // During a lockout the hint shows the seconds left, rounded up: 2500 ms gives (2500 + 999)
        // / 1000 = 3s. The refresh runs again after at most one second, but only while the screen
        // is shown and nothing has been typed.
        if (mode != CREATE && lock > 0) {
            hint.setText(Ui.t(c, "Too many tries. Try again in ", "धेरै पटक गलत भयो। फेरि प्रयास: ")
                    + (lock + 999) / 1000 + "s");
            // Refresh the countdown while the lockout lasts.
            ui.postDelayed(() -> {
                if (host.getVisibility() == View.VISIBLE && entry.length() == 0) reset();
            }, Math.min(lock, 1000));
        }
        paintDots();
    }

    /**
     * Rebuilds each dot drawable: filled for positions below the entry length and outlined for the
     * rest. Only the latest filled dot pulses, and only when Ui.motion returns true.
     */
    public void paintDots() {
        for (int i = 0; i < 4; i++) {
            GradientDrawable g = new GradientDrawable();
            g.setShape(GradientDrawable.OVAL);
            if (i < entry.length()) g.setColor(0xFFFFFFFF);
            else g.setStroke(Ui.dp(c, 1.5f), 0xCCFFFFFF);
            View d = dots.getChildAt(i);
            d.setBackground(g);
            // Subtle pulse on the latest filled dot.
            if (i == entry.length() - 1 && Ui.motion(c)) {
                d.setScaleX(0.6f);
                d.setScaleY(0.6f);
                d.animate().scaleX(1f).scaleY(1f).setDuration(160).start();
            }
        }
        // Delete key fades out while the entry is empty.
        if (deleteKey != null)
            deleteKey.animate().alpha(entry.length() > 0 ? 1 : 0).setDuration(120).start();
    }

    void commit() {
        // The entry is read once here, so later taps or a reset can't change the PIN being
        // checked.
        final String pin = entry.toString();

        // Keeps the first CREATE entry and slides the title in from the right to mark the confirm
        // step. reset then shows the confirm texts because first is no longer null.
        if (mode == CREATE && first == null) {
            first = pin;
            if (Ui.motion(c)) {
                title.setTranslationX(Ui.dp(c, 40)); title.setAlpha(0f);
                title.animate().translationX(0).alpha(1f).setDuration(260).start();
            }
            reset();
            return;
        }
        // On a mismatch first is cleared, so the next try needs both entries again. After 450 ms
        // the mismatch message replaces the hint unless a lockout is active.
        if (mode == CREATE && !first.equals(pin)) {
            first = null;
            final String msg = Ui.t(c,
                    "PINs did not match. Try again.", "PIN मिलेन। फेरि प्रयास गर्नुहोस्।");
            Ui.shake(dots);
            dots.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            ui.postDelayed(new Runnable() {
                public void run() {
                    reset();
                    if (prefs.lockedForMs() == 0) hint.setText(msg);
                }
            }, 450);
            return;
        }

        // While locked out, a full entry is shaken off and reset without hashing or counting it as
        // a failure.
        if (mode != CREATE && prefs.lockedForMs() > 0) {
            // Entries made while locked out are not checked.
            Ui.shake(dots);
            dots.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            ui.postDelayed(this::reset, 450);
            return;
        }

        // busy is set before the thread starts and cleared only in the main-thread callback below.
        busy = true;
        new Thread(new Runnable() {
            public void run() {
                boolean ok = true;
                if (mode == CREATE) {
                    // Each new PIN gets a new 16-byte random salt, stored as hex next to the hash.
                    // The failure count also goes back to 0.
                    byte[] salt = new byte[16];
                    new SecureRandom().nextBytes(salt);
                    ((SharedPreferences) prefs.sp).edit().putString("pin_salt", Prefs.hex(salt))
                            .putString("pin_hash", Prefs.hash(pin, salt)).putInt("pin_fails", 0).apply();
                } else {
                    SharedPreferences sp = (SharedPreferences) prefs.sp;
                    String saltHex = sp.getString("pin_salt", null);
                    String stored = sp.getString("pin_hash", null);
                    // The check runs only when both salt and hash are stored; otherwise ok keeps
                    // its starting value of true.
                    if (saltHex != null && stored != null) {
                        // Two hex characters become one byte, so a 32-character string gives 16
                        // bytes.
                        byte[] salt = new byte[saltHex.length() / 2];
                        for (int i = 0; i < salt.length; i++) {
                            salt[i] = (byte) Integer.parseInt(saltHex.substring(i * 2, i * 2 + 2), 16);
                        }
                        String hash = Prefs.hash(pin, salt);
                        // Hashes of different lengths fail without comparing characters. Equal
                        // lengths are OR-ed together character by character, so the loop always
                        // runs the full length.
                        if (stored.length() == hash.length()) {
                            // Constant-time comparison of the stored and computed hashes.
                            int diff = 0;
                            for (int i = 0; i < stored.length(); i++) {
                                diff |= stored.charAt(i) ^ hash.charAt(i);
                            }
                            ok = diff == 0;
                        } else {
                            ok = false;
                        }
                        // A success writes 0; a failure writes the stored count plus one.
                        int failCount = 0;
                        if (!ok) failCount = sp.getInt("pin_fails", 0) + 1;
                        SharedPreferences.Editor editor = sp.edit().putInt("pin_fails", failCount);
                        // From the fifth failure, the lock is 30 s shifted left by (failures − 5),
                        // with the shift capped at 5. Examples: 5 fails gives 30 s, 6 gives 60 s,
                        // 8 gives 240 s, and 10 gives 960 s, which the cap cuts to 900 s. Every
                        // later failure also stays at 900 s.
                        if (failCount >= 5) {
                            // Lock out for 30 s, doubling per further failure, at most 15 minutes.
                            editor.putLong("pin_locked_until",
                                    Math.min(900000L, 30000L << Math.min(5, failCount - 5)) + System.currentTimeMillis());
                        }
                        editor.apply();
                    }
                }
                final boolean verified = ok;

                // View changes and the busy flag go back to the main thread through host.post.
                host.post(new Runnable() {
                    public void run() {
                        busy = false;
                        if (verified) {
                            host.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                                public void run() {
                                    host.setVisibility(View.GONE);
                                    host.removeAllViews();
                                    host.setAlpha(1f);
                                    bars(false);
                                    done.done(true);
                                }
                            }).start();
                        } else {
                            SharedPreferences sp = (SharedPreferences) prefs.sp;
                            // apply updates the in-memory preferences at once, so this read sees
                            // the count the worker just wrote.
                            int fails = sp.getInt("pin_fails", 0);
                            int wipeAfter = 10;
                            // Erasing happens only in UNLOCK mode, with the wipe_fails setting on
                            // and at least 10 recorded failures.
                            boolean protectedMode = mode == UNLOCK
                                    && sp.getBoolean("wipe_fails", false)
                                    && fails >= wipeAfter;
                            if (protectedMode) {
                                // Erase local notes, WebView data, reminders, settings, cache and downloaded updates.
                                try {
                                    java.io.File notes = new java.io.File(c.getFilesDir(), "notes.bin");
                                    if (notes.exists()) notes.delete();
                                } catch (Exception ignored) {}
                                android.webkit.CookieManager.getInstance().removeAllCookies(null);
                                android.webkit.CookieManager.getInstance().flush();
                                android.webkit.WebStorage.getInstance().deleteAllData();
                                try {
                                    // Each reminder returned by Ui.all is removed by id; any
                                    // exception is ignored so the rest of the erase still runs.
                                    for (Reminders.R1 r : (ArrayList<Reminders.R1>) Ui.all(c)) Ui.remove(r.id, c);
                                } catch (Exception ignored) {}
                                c.getSharedPreferences("feen_prefs", MainActivity.MODE_PRIVATE)
                                        .edit().clear()
                                        // Settings are wiped, but onboarding stays marked as done.
                                        .putBoolean("onboarded_v2", true)
                                        .apply();
                                Ui.deleteDir(c.getCacheDir());
                                Ui.deleteDir(new java.io.File(c.getExternalFilesDir(null), "updates"));
                                android.widget.Toast.makeText(c,
                                        Ui.t(c,
                                                "10 wrong PINs: NOVA data on this phone was erased for safety. Sign in again.",
                                                "१० पटक गलत PIN: सुरक्षाका लागि यो फोनको NOVA डाटा मेटियो। फेरि लगइन गर्नुहोस्।"),
                                        android.widget.Toast.LENGTH_LONG).show();
                                // The activity restarts after the erase; the return skips the
                                // shake and reset below.
                                c.recreate();
                                return;
                            }
                            final String msg = Ui.t(c, "Wrong passcode. Try again.", "गलत PIN। फेरि प्रयास गर्नुहोस्।");
                            // With wiping on, from six failures the hint counts down the remaining
                            // tries: 7 failures gives "3 tries left". Otherwise it shows the plain
                            // wrong-passcode message.
                            final String warn = (mode == UNLOCK && sp.getBoolean("wipe_fails", false) && fails >= 6)
                                    ? (Ui.t(c, wipeAfter - fails + " tries left before NOVA data is erased.", "NOVA डाटा मेटिनुअघि " + (wipeAfter - fails) + " पटक बाँकी।"))
                                    : msg;
                            Ui.shake(dots);
                            dots.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                            ui.postDelayed(new Runnable() {
                                public void run() {
                                    reset();
                                    // The warning replaces the hint only when no lockout is
                                    // running; otherwise reset's countdown stays visible.
                                    if (prefs.lockedForMs() == 0) hint.setText(warn);
                                }
                            }, 450);
                        }
                    }
                });
            }
        }).start();
    }

    // ── Colour the system bars to match the current screen ──
    // The lock screen uses dark bars; otherwise the normal app bars return.
    public void bars(boolean lockScreen) {
        if (c == null) return;
        android.view.Window w = c.getWindow();
        android.view.View decor = w.getDecorView();
        // Starts from the current flags, so only the light-bar bits change and every other
        // visibility bit is kept.
        int flags = decor.getSystemUiVisibility();
        boolean night = Ui.night(c);
        Edge.Bars edge = null;
        if (lockScreen) {
            Ui.statusBar(w, 0xFF0A1322);          // deep top band
            w.setNavigationBarColor(0xFF213B60);
            // Keep the edge-to-edge bar background in step with the navigation bar.
            View content = w.getDecorView().findViewById(android.R.id.content);
            // The edge drawable's bottom colour is updated only when the content background is an
            // Edge.Bars.
            if (content != null && content.getBackground() instanceof Edge.Bars) edge = (Edge.Bars) content.getBackground();
            if (edge != null) {
                edge.bottomColor = 0xFF213B60;
                edge.invalidateSelf();
            }
            // Dark bars need light icons → clear the LIGHT-status flag.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            // The light navigation bar flag exists only from API 26.
            if (Build.VERSION.SDK_INT >= 26) flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            Ui.statusBar(w, ContextCompat.getColor(c, R.color.surface_alt));
            int navColor = ContextCompat.getColor(c, R.color.bar_bg);
            w.setNavigationBarColor(navColor);
            View content = w.getDecorView().findViewById(android.R.id.content);
            if (content != null && content.getBackground() instanceof Edge.Bars) edge = (Edge.Bars) content.getBackground();
            if (edge != null) {
                edge.bottomColor = navColor;
                edge.invalidateSelf();
            }
            // In night mode the light-bar flags are not set here; they keep whatever value they
            // already had.
            if (!night) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;   // dark icons on light bars
                if (Build.VERSION.SDK_INT >= 26) flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
        }
        decor.setSystemUiVisibility(flags);
    }
}
