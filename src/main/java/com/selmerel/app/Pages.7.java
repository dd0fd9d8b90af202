/*
 * Builds two screens of the app: a security check-up and a progress view. The check-up calls
 * securityResults for eight pass/fail flags. It draws a score ring, one row per flag with a
 * tap-to-fix action when the check fails, and a closing note. The progress screen reads the
 * signed-in profile and, for a parent, picks which child to show. It renders any cached response
 * at once and refetches when there is no cache or it is older than a minute. The static fields
 * hold that cache and the chosen child between visits.
 */
package com.selmerel.app;

import android.animation.ObjectAnimator;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.thefeenclasses.app.R;

import java.io.File;
import java.security.MessageDigest;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only static members: the progress cache and the selected child live here, so they survive the
 * screen being rebuilt by navigate() and are shared by every caller.
 */
public abstract class Pages {
    /**
     * Wall-clock millis of the last successful progress fetch; stays 0 until the first one, and
     * progress() compares it against a 60000 ms freshness window.
     */
    public static long progressAt;
    /**
     * Last progress response, or null when none is held or when it was dropped because the
     * selected child changed; it is not keyed by child, so it must be cleared on every switch.
     */
    public static JSONObject progressCache;
    /**
     * Id of the child whose progress a parent is viewing; 0 means none chosen yet, and no child
     * query is added to the request then.
     */
    public static int progressChild = 0;

    public static void securityCheck(Screen s, LinearLayout out) {
        MainActivity a = s.c;
        s.subHeader(out, Ui.t(a, "Security check-up", "\u0938\u0941\u0930\u0915\u094d\u0937\u093e \u091c\u093e\u0901\u091a"),
                Ui.t(a, "Checked on this phone. Nothing is sent anywhere.",
                        "\u092f\u0939\u0940 \u092b\u094b\u0928\u092e\u093e \u091c\u093e\u0901\u091a\u093f\u0928\u094d\u091b\u0964 \u0915\u0924\u0948 \u092a\u0920\u093e\u0907\u0901\u0926\u0948\u0928\u0964"));
        // Each index of this array pairs with the same index of rows below, so the score and the
        // row texts describe the same check.
        boolean[] c = securityResults(a, s.prefs);
        // Example: six passing checks give ok = 6, which picks the accent ring colour and the "few
        // quick fixes" summary.
        int ok = 0; for (boolean b : c) if (b) ok++;
        LinearLayout hero = Ui.card(a);
        hero.setGravity(Gravity.CENTER_HORIZONTAL);
        hero.setPadding(Ui.dp(a, 20), Ui.dp(a, 24), Ui.dp(a, 20), Ui.dp(a, 22));
        // Score ring over a soft track.
        ViewGroup ring = new FrameLayout(a);
        CircularProgressIndicator rc = new CircularProgressIndicator(a);
        rc.setIndicatorSize(Ui.dp(a, 120));
        rc.setTrackThickness(Ui.dp(a, 10));
        rc.setTrackCornerRadius(Ui.dp(a, 5));
        // Three bands: all eight pass shows green, six or seven show the accent colour, and five
        // or fewer show the red-orange colour.
        rc.setIndicatorColor(ok == 8 ? 0xFF16A37A : ok >= 6 ? Ui.accent(a) : 0xFFD25B3E);
        rc.setTrackColor(ContextCompat.getColor(a, R.color.surface_raised));
        // The maximum equals the number of checks, so the ring's fill is the fraction that passed,
        // for example 6 of 8 is three quarters.
        rc.setMax(8);
        // ok is changed inside the counting loop, so it is not effectively final; the lambda below
        // needs this final copy.
        final int score = ok;
        // Posting delays the 0 to score animation of the "progress" property, 600 ms long, until
        // the indicator has been attached and laid out.
        rc.post(() -> ObjectAnimator.ofInt(rc, "progress", 0, score).setDuration(600).start());
        // -2 is WRAP_CONTENT; the ring and the count text are both centred in the same frame, so
        // the text sits inside the circle.
        ring.addView(rc, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        TextView count = Ui.text(a, ok + "/8", 30, R.color.on_surface, 800);
        count.setSingleLine(true);
        ring.addView(count, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        // The 124 dp frame leaves a little room around the 120 dp indicator.
        hero.addView(ring, new LinearLayout.LayoutParams(Ui.dp(a, 124), Ui.dp(a, 124)));
        TextView summary = Ui.text(a, ok == 8 ? Ui.t(a, "Excellent. Your Nimbo app is well protected.",
                "\u0909\u0924\u094d\u0915\u0943\u0937\u094d\u091f\u0964 \u0924\u092a\u093e\u0908\u0902\u0915\u094b Nimbo \u090f\u092a \u0930\u093e\u092e\u094d\u0930\u094b\u0938\u0901\u0917 \u0938\u0941\u0930\u0915\u094d\u0937\u093f\u0924 \u091b\u0964")
                : Ui.t(a, "A few quick fixes will make Nimbo safer.",
                "\u0915\u0947\u0939\u0940 \u0938\u091c\u093f\u0932\u093e \u0915\u093e\u092e \u0917\u0930\u094d\u0926\u093e Nimbo \u0905\u091d \u0938\u0941\u0930\u0915\u094d\u0937\u093f\u0924 \u0939\u0941\u0928\u094d\u091b\u0964"),
                15, R.color.on_surface, 700);
        summary.setGravity(Gravity.CENTER);
        hero.addView(summary, Ui.mlp(a, 14));
        out.addView(hero, Ui.mlp(a, 16));
        // A negative age makes the patch row read "Unknown" whatever c[3] says; securityResults
        // also fails check 3 for any negative age.
        int age = Ui.patchAgeDays();
        String[][] rows = new String[][]{
            {Ui.t(a, "Official Nimbo app", "\u0906\u0927\u093f\u0915\u093e\u0930\u093f\u0915 Nimbo \u090f\u092a"), c[0] ? Ui.t(a, "Signed by Nimbo. Not a modified copy.", "Nimbo \u0932\u0947 \u0938\u093e\u0907\u0928 \u0917\u0930\u0947\u0915\u094b\u0964 \u092c\u0926\u0932\u093f\u090f\u0915\u094b \u0915\u092a\u0940 \u0939\u094b\u0907\u0928\u0964") : Ui.t(a, "This copy is not from Nimbo. Download again from the Nimbo website.", "\u092f\u094b \u0915\u092a\u0940 Nimbo \u0915\u094b \u0939\u094b\u0907\u0928\u0964 Nimbo \u0935\u0947\u092c\u0938\u093e\u0907\u091f\u092c\u093e\u091f \u092b\u0947\u0930\u093f \u0921\u093e\u0909\u0928\u0932\u094b\u0921 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964")},
            {Ui.t(a, "App lock (PIN)", "\u090f\u092a \u0932\u0915 (PIN)"), c[1] ? Ui.t(a, "On", "\u0916\u0941\u0932\u093e \u091b") : Ui.t(a, "Turn on so others can't open Nimbo", "\u0905\u0930\u0942\u0932\u0947 \u0916\u094b\u0932\u094d\u0928 \u0928\u0938\u0915\u0942\u0928\u094d \u092d\u0928\u0947\u0930 \u0916\u094b\u0932\u094d\u0928\u0941\u0939\u094b\u0938\u094d")},
            {Ui.t(a, "Phone screen lock", "\u092b\u094b\u0928\u0915\u094b \u0938\u094d\u0915\u094d\u0930\u093f\u0928 \u0932\u0915"), c[2] ? Ui.t(a, "Your phone has a screen lock", "\u092b\u094b\u0928\u092e\u093e \u0938\u094d\u0915\u094d\u0930\u093f\u0928 \u0932\u0915 \u091b") : Ui.t(a, "Set a PIN or fingerprint in phone Settings", "\u092b\u094b\u0928 Settings \u092e\u093e PIN \u0935\u093e fingerprint \u0930\u093e\u0916\u094d\u0928\u0941\u0939\u094b\u0938\u094d")},
            {Ui.t(a, "Android security update", "Android \u0938\u0941\u0930\u0915\u094d\u0937\u093e \u0905\u092a\u0921\u0947\u091f"), age < 0 ? Ui.t(a, "Unknown", "\u0925\u093e\u0939\u093e \u092d\u090f\u0928") : c[3] ? Ui.t(a, "Updated " + age + " days ago", age + " \u0926\u093f\u0928\u0905\u0918\u093f \u0905\u092a\u0921\u0947\u091f") : Ui.t(a, age + " days old. Check for a phone update", age + " \u0926\u093f\u0928 \u092a\u0941\u0930\u093e\u0928\u094b\u0964 \u092b\u094b\u0928 \u0905\u092a\u0921\u0947\u091f \u0939\u0947\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d")},
            {Ui.t(a, "Phone not rooted", "\u092b\u094b\u0928 root \u0917\u0930\u093f\u090f\u0915\u094b \u091b\u0948\u0928"), c[4] ? Ui.t(a, "No signs of rooting", "root \u0915\u093e \u0938\u0902\u0915\u0947\u0924 \u091b\u0948\u0928\u0928\u094d") : Ui.t(a, "Rooted phones let other apps read data", "root \u092b\u094b\u0928\u092e\u093e \u0905\u0930\u0942 \u090f\u092a\u0932\u0947 \u0921\u093e\u091f\u093e \u092a\u0922\u094d\u0928 \u0938\u0915\u094d\u091b\u0928\u094d")},
            {Ui.t(a, "Screen privacy", "\u0938\u094d\u0915\u094d\u0930\u093f\u0928 \u0917\u094b\u092a\u0928\u0940\u092f\u0924\u093e"), c[5] ? Ui.t(a, "Protected", "\u0938\u0941\u0930\u0915\u094d\u0937\u093f\u0924") : Ui.t(a, "Turn on Privacy screen or App lock", "Privacy screen \u0935\u093e App lock \u0916\u094b\u0932\u094d\u0928\u0941\u0939\u094b\u0938\u094d")},
            {Ui.t(a, "Automatic updates", "\u0938\u094d\u0935\u091a\u093e\u0932\u093f\u0924 \u0905\u092a\u0921\u0947\u091f"), c[6] ? Ui.t(a, "On: you get security fixes quickly", "\u0916\u0941\u0932\u093e: \u0938\u0941\u0930\u0915\u094d\u0937\u093e \u0938\u0941\u0927\u093e\u0930 \u091b\u093f\u091f\u094b \u0906\u0909\u0901\u091b") : Ui.t(a, "Turn on in Settings \u2192 Data", "Settings \u2192 Data \u092e\u093e \u0916\u094b\u0932\u094d\u0928\u0941\u0939\u094b\u0938\u094d")},
            {Ui.t(a, "USB debugging off", "USB debugging \u092c\u0928\u094d\u0926"), c[7] ? Ui.t(a, "Off: a computer can't control this phone", "\u092c\u0928\u094d\u0926: \u0915\u092e\u094d\u092a\u094d\u092f\u0941\u091f\u0930\u0932\u0947 \u092b\u094b\u0928 \u091a\u0932\u093e\u0909\u0928 \u0938\u0915\u094d\u0926\u0948\u0928") : Ui.t(a, "On. Turn off in Developer options unless you need it", "\u0916\u0941\u0932\u093e \u091b\u0964 \u0906\u0935\u0936\u094d\u092f\u0915 \u0928\u092d\u090f Developer options \u092e\u093e \u092c\u0928\u094d\u0926 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d")}};
        LinearLayout card = Ui.card(a);
        // Dividers go only between rows, never above the first one.
        for (int i = 0; i < 8; i++) {
            if (i > 0) card.addView(Ui.divider(a));
            // ot is true for a failing check; only failing rows get a click handler.
            boolean ot = !c[i];
            // Failing checks are actionable: a tap opens the page that fixes them.
            View.OnClickListener fix = !ot ? null
                    : (i == 1 || i == 5 || i == 6) ? v -> s.navigate("settings", null)
                    : (i == 2 || i == 3) ? v -> Ui.openSystemSettings(a, Settings.ACTION_SECURITY_SETTINGS)
                    : i == 0 ? v -> Ui.openAppPage(s.a)
                    : i == 7 ? v -> Ui.openSystemSettings(a, Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
                    : null;
            // Passing rows get the verified icon in green; failing rows get the flag icon in
            // orange.
            card.addView(Ui.listRow(a,
                    c[i] ? R.drawable.ic_verified : R.drawable.ic_flag,
                    c[i] ? 0xFF16A37A : 0xFFE8912B,
                    rows[i][0], rows[i][1], null, fix));
        }
        out.addView(card, Ui.mlp(a, 14));
        // The note is the same text whatever the results are.
        TextView note = Ui.text(a, Ui.t(a,
                "Nimbo also keeps your PIN as a one-way code, encrypts your notes with the phone's secure chip, checks every update is the real Nimbo app before installing, clears copied links after a minute, ignores taps when another app draws over Nimbo, and asks your keyboard not to learn what you type in notes and Nimbo Engine.",
                "Nimbo \u0932\u0947 PIN \u090f\u0915\u0924\u0930\u094d\u092b\u0940 \u0915\u094b\u0921\u092e\u093e \u0930\u093e\u0916\u094d\u091b, \u0928\u094b\u091f\u094d\u0938 \u092b\u094b\u0928\u0915\u094b \u0938\u0941\u0930\u0915\u094d\u0937\u093f\u0924 chip \u0932\u0947 encrypt \u0917\u0930\u094d\u091b, \u0939\u0930\u0947\u0915 \u0905\u092a\u0921\u0947\u091f \u0938\u093e\u0901\u091a\u094d\u091a\u0948 Nimbo \u0915\u0948 \u0939\u094b \u092d\u0928\u0940 \u091c\u093e\u0901\u091a\u0947\u0930 \u092e\u093e\u0924\u094d\u0930 \u0907\u0928\u094d\u0938\u094d\u091f\u0932 \u0917\u0930\u094d\u091b, \u0915\u092a\u0940 \u0917\u0930\u0947\u0915\u094b \u0932\u093f\u0902\u0915 \u090f\u0915 \u092e\u093f\u0928\u0947\u091f\u092a\u091b\u093f \u092e\u0947\u091f\u093e\u0909\u0901\u091b, \u0905\u0930\u094d\u0915\u094b \u090f\u092a\u0932\u0947 Nimbo \u092e\u093e\u0925\u093f \u0915\u0947\u0939\u0940 \u0926\u0947\u0916\u093e\u0909\u0901\u0926\u093e \u0925\u093f\u091a\u0947\u0915\u094b \u092e\u093e\u0928\u094d\u0926\u0948\u0928, \u0930 \u0928\u094b\u091f\u094d\u0938 \u0924\u0925\u093e Nimbo Engine \u092e\u093e \u0932\u0947\u0916\u0947\u0915\u094b keyboard \u0932\u093e\u0908 \u0938\u093f\u0915\u094d\u0928 \u0926\u093f\u0901\u0926\u0948\u0928\u0964"),
                12.5f, R.color.on_surface_muted, 400);
        note.setPadding(Ui.dp(a, 14), Ui.dp(a, 12), Ui.dp(a, 14), 0);
        out.addView(note);
    }
    public static void progress(Screen s, LinearLayout out) {
        MainActivity a = s.c;
        JSONObject me = s.a.me();
        // A missing profile counts as not a parent with no children; only the exact role "parent"
        // turns on child selection.
        boolean parent = me != null && "parent".equals(me.optString("role"));
        JSONArray kids = me != null ? me.optJSONArray("children") : null;
        s.subHeader(out, parent ? Ui.t(a, "Child's progress", "बच्चाको प्रगति") : Ui.t(a, "My progress", "मेरो प्रगति"),
                Ui.t(a, "Tap any chart to see the details",
                        "विवरण हेर्न चार्ट थिच्नुहोस्"));
        // The base endpoint; a child query parameter is appended below only for a parent with a
        // chosen child.
        String target = "https://learning-portal.example/api/app/progress";
        if (parent && kids != null && kids.length() > 0) {
            boolean has = false;
            // Checks that the remembered child id is still in the profile's children list.
            for (int i = 0; i < kids.length(); i++) if (kids.optJSONObject(i) != null && kids.optJSONObject(i).optInt("id") == progressChild) has = true;
            // If it is not, the first child's id is used (0 if that entry is not an object), and
            // the cache is dropped because it belonged to another child. Example: on first open
            // progressChild is 0 and children have ids 12 and 15, so 12 is chosen.
            if (!has) { progressChild = kids.optJSONObject(0) != null ? kids.optJSONObject(0).optInt("id") : 0; Pages.progressCache = null; }
            // Chips are shown only when there is more than one child to switch between.
            if (kids.length() > 1) {
                ViewGroup chips = Ui.row(a);
                for (int i = 0; i < kids.length(); i++) {
                    JSONObject k = kids.optJSONObject(i);
                    if (k == null) continue;
                    int kid = k.optInt("id");
                    // The label is the first whitespace-separated token of the name, and the chip
                    // for the current child is shown as selected.
                    View ch = Ui.chip(a, k.optString("name").split("\\s+")[0], kid == progressChild);
                    // Switching child clears the cache and re-navigates, so the page is rebuilt
                    // through the validation above with the new id.
                    ch.setOnClickListener(cv -> { progressChild = kid; Pages.progressCache = null; s.navigate("progress", null); });
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
                    lp.rightMargin = Ui.dp(a, 8);
                    chips.addView(ch, lp);
                }
                HorizontalScrollView scroll = new HorizontalScrollView(a);
                scroll.setHorizontalScrollBarEnabled(false);
                scroll.addView(chips);
                out.addView(scroll, Ui.mlp(a, 14));
            }
            // Only a positive id is sent; with id 0 the base endpoint is requested unchanged.
            if (progressChild > 0) target += "?child=" + progressChild;
        }
        // The host column is the only part replaced when data arrives, so the header and chips
        // stay in place.
        LinearLayout host = Ui.column(a);
        out.addView(host);
        // Cached data is drawn at once; otherwise an indeterminate spinner with 60 dp padding
        // above and below fills the host until the fetch returns.
        if (Pages.progressCache != null) fillProgress(s, host, Pages.progressCache);
        else {
            CircularProgressIndicator pi = new CircularProgressIndicator(a);
            pi.setIndeterminate(true);
            pi.setIndicatorColor(Ui.accent(a));
            LinearLayout ph = Ui.column(a);
            ph.setGravity(Gravity.CENTER);
            ph.setPadding(0, Ui.dp(a, 60), 0, Ui.dp(a, 60));
            ph.addView(pi);
            host.addView(ph);
        }
        // A stale cache is still drawn above while a refresh runs; a cache younger than 60 s skips
        // the network.
        if (Pages.progressCache == null || System.currentTimeMillis() - Pages.progressAt > 60000)
            Net.getJson(target, (ok, r, e) -> {
                // On failure the host is left alone, so the spinner or the older data stays
                // visible.
                if (!ok) return;
                // The timestamp is taken when the response arrives, which starts the next
                // 60-second window.
                Pages.progressCache = r; Pages.progressAt = System.currentTimeMillis();
                // Removing the old children first keeps the spinner or stale charts from stacking
                // with the new content.
                host.removeAllViews();
                fillProgress(s, host, r);
            });
    }
    /**
     * The eight check-up toggles, each cheap to read from plain Java. Order
     * matters: official signature, app lock, screen lock, patch recency, not rooted,
     * privacy protection, auto-update and USB debugging - securityCheck() turns
     * this exact order into rows, so never change one without the other.
     */
    public static boolean[] securityResults(MainActivity activity, Prefs prefs) {
        int patchAge = Ui.patchAgeDays();
        // The official build carries this signing-certificate SHA-256,
        // compared as a lowercase-hex string.
        String official = "329a57e38188f95536cecd1d6f652ae0b3827f39f2ddf7552fc083e895bffe24";
        // Stays false if anything in the lookup throws, such as a missing package entry or an
        // empty signer array, so an error counts as not official.
        boolean signed = false;
        try {
            PackageManager pm = activity.getPackageManager();
            Signature[] signers;
            // From API 28 the signing info comes from signingInfo; older releases use the
            // signatures field.
            if (Build.VERSION.SDK_INT >= 28) {
                PackageInfo pi = pm.getPackageInfo(activity.getPackageName(),
                        PackageManager.GET_SIGNING_CERTIFICATES);
                signers = pi.signingInfo.getApkContentsSigners();
            } else {
                PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
                signers = pi.signatures;
            }
            // Only the first signer's certificate bytes are hashed.
            byte[] d = MessageDigest.getInstance("SHA-256").digest(signers[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two lowercase hex digits, negative bytes included, giving 64
            // characters. Locale.US keeps the digits ASCII so the string comparison holds.
            for (byte b : d) hex.append(String.format(Locale.US, "%02x", b));
            signed = official.equals(hex.toString());
        } catch (Exception ignored) {}
        boolean pin = prefs.hasPin();
        KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing KeyguardManager counts as no screen lock.
        boolean screenLock = km != null && km.isDeviceSecure();
        // Passes only for a known patch age of 0 to 180 days; for example 200 days old fails, and
        // so does unknown.
        boolean freshPatch = patchAge >= 0 && patchAge <= 180;
        // Rooted if the build is signed with test keys or a known su binary exists.
        boolean rooted = Build.TAGS != null && Build.TAGS.contains("test-keys");
        if (!rooted) for (String p : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su",
                "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su",
                "/system/sd/xbin/su", "/data/adb/magisk"})
            if (new File(p).exists()) { rooted = true; break; }
        MainActivity a = activity;
        Prefs ap = prefs;
        SharedPreferences sp = (SharedPreferences) ap.sp;
        // A set PIN also passes this check, so check 5 passes whenever check 1 does.
        boolean screenshotsBlocked = sp.getBoolean("privacy_screen", false) || ap.hasPin();
        // Auto-update counts as on when the preference was never written.
        boolean autoUpdateOn = sp.getBoolean("auto_update", true);
        boolean usbDebugOff;
        try {
            ContentResolver cr = a.getContentResolver();
            // Only a value of exactly 1 counts as debugging on; a missing setting reads as 0,
            // which passes.
            usbDebugOff = Settings.Global.getInt(cr, Settings.Global.ADB_ENABLED, 0) != 1;
        } catch (Exception e) { usbDebugOff = true; }
        // The array order is the contract with securityCheck's rows and its fix mapping; rooted is
        // inverted so true always means passed.
        return new boolean[]{signed, pin, screenLock, freshPatch, !rooted, screenshotsBlocked, autoUpdateOn, usbDebugOff};
    }
}
