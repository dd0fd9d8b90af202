/*
 * Builds the settings page into a caller's LinearLayout as a run of section labels, each followed
 * by a card of rows split by dividers: security, study, appearance, data and privacy. Every row
 * starts from a value read either through a Prefs getter or straight from the SharedPreferences
 * behind Prefs, with a default given at the read site. Changes go back through Prefs setters. They
 * then take effect through a MainActivity hook such as applyTheme, applyPrivacyScreen or
 * applyUiScale, or by opening a new Settings screen. A separate helper draws the round dot
 * backgrounds used elsewhere.
 */
package com.selmerel.app;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.thefeenclasses.app.R;
import java.util.Locale;

/**
 * Holds only static builders and is never instantiated; each method works on whatever Screen or
 * activity it is handed.
 */
public abstract class Pages {

  // ---- PIN & settings ---------------------------------------------------

  /** Settings: admins and teachers get extra rows. */
  public static void settings(Screen screen, LinearLayout layout) {
    // Both handles come from the same Screen; a is used for actions and snackbars, c for building
    // views and choosing label text.
    final MainActivity a = screen.a;
    final MainActivity c = screen.c;
    final Prefs prefs = screen.prefs;
    // Raw reads use the second argument of getInt or getBoolean as the value when the key is
    // absent, so a row's default lives here, not in Prefs.
    final SharedPreferences sp = (SharedPreferences) prefs.sp;
    screen.subHeader(layout, Ui.t(c, "Settings", "\u0938\u0947\u091f\u093f\u0919"),
      Ui.t(c, "Make FEEN yours",
        "FEEN \u0932\u093e\u0908 \u0906\u092b\u094d\u0928\u094b \u092c\u0928\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d"));

    // ---- Security -------------------------------------------------------
    layout.addView(Ui.sectionLabel(c, Ui.t(c, "Security", "\u0938\u0941\u0930\u0915\u094d\u0937\u093e")));
    // Each section is a card filled row by row and added to the layout only once complete; the
    // security card goes in after its last optional row.
    final LinearLayout sec = Ui.card(c);

    // The check-up shows how many of the 8 checks pass.
    final boolean[] st = securityResults(c, prefs);
    // Counts the passing entries among the first eight results; securityResults must return at
    // least eight or this loop throws.
    int passed = 0; for (int i = 0; i < 8; i++) if (st[i]) passed++;
    // The row turns green only when every check passes; for example 6 of 8 shows "6/8" in orange.
    final int[] score = new int[]{passed, 8};
    sec.addView(Ui.listRow(c, R.drawable.ic_verified,
      score[0] == score[1] ? 0xFF16A37A : 0xFFE8912B,
      Ui.t(c, "Security check-up", "\u0938\u0941\u0930\u0915\u094d\u0937\u093e \u091c\u093e\u0901\u091a"),
      score[0] + "/" + score[1] + Ui.t(c, " checks passed", " \u091c\u093e\u0901\u091a \u092a\u093e\u0938"),
      null, v -> screen.go(new SecurityReview())));
    sec.addView(Ui.divider(c));

    // 1. App lock: asks for the 4-digit PIN.
    sec.addView(Ui.listRow(c, R.drawable.ic_lock, 0xFF2E7D5B,
      Ui.t(c, "App lock", "\u090f\u092a \u0932\u0915"),
      Ui.t(c, "Ask for your 4-digit PIN", "\u096a \u0905\u0902\u0915\u0915\u094b PIN \u0938\u094b\u0927\u094d\u0928\u0947"),
      sw(screen, prefs.hasPin(), (button, on) -> {
        // Turning on only sticks if lock setup starts; a new Settings screen is then opened so the
        // PIN-only rows below can appear.
        if (on) {
          if (a.startLockSetup()) {
            screen.go(new Settings());
          } else {
            // Setup did not start, so the switch is flipped back rather than showing a lock that
            // has no PIN.
            button.setChecked(false);
          }
        } else a.confirmTurnOffPin(() -> {
          // Turning off only clears the PIN flag from inside the confirmation callback, after the
          // user agrees.
          prefs.setHasPin(false);
          Ui.snack(a, Ui.t(a, "App lock off", "एप लक बन्द भयो"));
          screen.go(new Settings());
        });
      }), null));
    // The divider goes inside the check along with the rows, so a phone without a PIN gets no
    // stray divider.
    if (prefs.hasPin()) {
      sec.addView(Ui.divider(c));
      // 2. Change the PIN.
      sec.addView(Ui.listRow(c, R.drawable.ic_key, 0xFF2E7D5B,
        Ui.t(c, "Change PIN", "PIN \u092c\u0926\u0932\u094d\u0928\u0941\u0939\u094b\u0938\u094d"), null, null,
        v -> PinUi.changePin(a, () -> screen.go(new Settings()))));
      sec.addView(Ui.divider(c));
      // 3. How long FEEN stays usable after it leaves the screen, in seconds.
      final String[] delays = new String[]{
        Ui.t(c, "Immediately", "\u0924\u0941\u0930\u0941\u0928\u094d\u0924\u0948"),
        Ui.t(c, "After 1 minute", "\u0967 \u092e\u093f\u0928\u0947\u091f\u092a\u091b\u093f"),
        Ui.t(c, "After 5 minutes", "\u096b \u092e\u093f\u0928\u0947\u091f\u092a\u091b\u093f")};
      // Runs parallel to delays: the label at index i means delaySec[i] seconds.
      final int[] delaySec = new int[]{0, 60, 300};
      // Maps the stored seconds to a label index: 0 gives 0, 300 gives 2, and anything else (the
      // unset default of 60, or an odd value such as 120) gives 1, "After 1 minute".
      int cur = sp.getInt("lock_delay", 60) == 0 ? 0
        : sp.getInt("lock_delay", 60) == 300 ? 2 : 1;
      sec.addView(Ui.listRow(c, R.drawable.ic_timer, 0xFF2E7D5B,
        Ui.t(c, "Lock again", "\u092b\u0947\u0930\u093f \u0932\u0915"), null, Ui.valueText(c, delays[cur]),
        v -> Ui.pick(screen, Ui.t(c, "Lock again", "\u092b\u0947\u0930\u093f \u0932\u0915"), delays, cur, i -> {
          // The picker hands back an index, which is stored as seconds; picking index 2 saves 300.
          prefs.setLockDelay(delaySec[i]); screen.go(new Settings());
        })));
    }

    // 4. Wipe FEEN after 10 wrong PINs. Only offered once there IS a PIN to fail against.
    if (prefs.hasPin()) {
      sec.addView(Ui.divider(c));
      sec.addView(Ui.listRow(c, R.drawable.ic_delete, 0xFFD25B3E,
        Ui.t(c, "Erase after 10 wrong PINs",
          "\u0967\u0966 \u092a\u091f\u0915 \u0917\u0932\u0924 PIN \u092d\u090f \u092e\u0947\u091f\u093e\u0909\u0928\u0947"),
        Ui.t(c, "Protects your notes if the phone is lost",
          "\u092b\u094b\u0928 \u0939\u0930\u093e\u092f\u094b \u092d\u0928\u0947 \u0928\u094b\u091f\u094d\u0938 \u0938\u0941\u0930\u0915\u094d\u0937\u093f\u0924"),
        sw(screen, sp.getBoolean("wipe_fails", false),
          (button, on) -> prefs.setWipeOnFailedAttempts(on)), null));
    }

    // 5. Privacy screen: hides FEEN in recent apps and blocks screenshots. Off by default.
    sec.addView(Ui.divider(c));
    sec.addView(Ui.listRow(c, R.drawable.ic_shield, 0xFF26436B,
      Ui.t(c, "Privacy screen", "\u0917\u094b\u092a\u0928\u0940\u092f \u0938\u094d\u0915\u094d\u0930\u093f\u0928"),
      Ui.t(c, "Hide FEEN in recent apps, block all screenshots",
        "Recent apps \u092e\u093e \u0932\u0941\u0915\u093e\u0909\u0928\u0947, \u0938\u092c\u0948 screenshot \u0930\u094b\u0915\u094d\u0928\u0947"),
      sw(screen, sp.getBoolean("privacy_screen", false), (button, on) -> {
        // The new value is saved before applyPrivacyScreen runs. That method takes no argument, so
        // the saved state is all it has to go by.
        prefs.setPrivacyScreen(on);
        a.applyPrivacyScreen();
      }), null));
    sec.addView(Ui.divider(c));

    // 6. Auto sign-out after 30 days without opening FEEN. On by default.
    sec.addView(Ui.listRow(c, R.drawable.ic_timer, 0xFF26436B,
      Ui.t(c, "Auto sign-out", "\u0906\u092b\u0948\u0901 \u0938\u093e\u0907\u0928 \u0906\u0909\u091f"),
      Ui.t(c, "If FEEN isn't opened for 30 days", "\u0969\u0966 \u0926\u093f\u0928 \u0928\u0916\u094b\u0932\u0947\u092e\u093e"),
      sw(screen, sp.getBoolean("auto_signout", true), (button, on) -> prefs.setAutoSignOut(on)), null));

    // A missing account becomes an empty role and so matches nothing; optString also yields an
    // empty string when the role key is absent.
    if ("admin".equals(a.me() == null ? "" : a.me().optString("role"))) {
      sec.addView(Ui.divider(c));
      sec.addView(Ui.listRow(c, R.drawable.ic_shield, 0xFF3D7BD9,
        Ui.t(c, "Two-step sign-in", "\u0926\u0941\u0908 \u091a\u0930\u0923\u0915\u094b \u0932\u0917\u0907\u0928"),
        Ui.t(c, "Google or Microsoft Authenticator", "Google \u0935\u093e Microsoft Authenticator"),
        null, v -> screen.go(new TwoStepSetup())));
    }
    sec.addView(Ui.divider(c));
    sec.addView(Ui.listRow(c, R.drawable.ic_person, 0xFF3D7BD9,
      Ui.t(c, "Account & security", "\u0916\u093e\u0924\u093e \u0930 \u0938\u0941\u0930\u0915\u094d\u0937\u093e"),
      Ui.t(c, "Change your password",
        "\u092a\u093e\u0938\u0935\u0930\u094d\u0921 \u092c\u0926\u0932\u094d\u0928\u0941\u0939\u094b\u0938\u094d"),
      null, v -> screen.go(new AccountSecurity())));
    // Same role test as above, this time for teachers only.
    if ("teacher".equals(a.me() == null ? "" : a.me().optString("role"))) {
      sec.addView(Ui.divider(c));
      sec.addView(Ui.listRow(c, R.drawable.ic_verified, 0xFF16A37A,
        Ui.t(c, "My documents", "\u092e\u0947\u0930\u093e \u0915\u093e\u0917\u091c\u093e\u0924"),
        Ui.t(c, "CV, NID and citizenship \u00b7 view only",
          "CV, NID \u0930 \u0928\u093e\u0917\u0930\u093f\u0915\u0924\u093e \u00b7 \u0939\u0947\u0930\u094d\u0928 \u092e\u093e\u0924\u094d\u0930"),
        null, v -> screen.go(new TeacherDocs())));
    }
    layout.addView(sec);

    // Name and email can't be changed from the app once verified.
    TextView forgot = Ui.text(c, Ui.t(c, "Your name and email are locked after verification. To change them, ask the FEEN office.",
      "\u092a\u094d\u0930\u092e\u093e\u0923\u093f\u0924 \u092d\u090f\u092a\u091b\u093f \u0928\u093e\u092e \u0930 \u0907\u092e\u0947\u0932 \u092c\u0926\u0932\u094d\u0928 \u092e\u093f\u0932\u094d\u0926\u0948\u0928\u0964 FEEN \u0905\u092b\u093f\u0938\u0932\u093e\u0908 \u092d\u0928\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964"),
      12.0F, R.color.on_surface_muted, 400);
    // Matches the row insets on the sides and leaves the bottom open, since the next section label
    // follows.
    forgot.setPadding(Ui.dp(c, 14.0F), Ui.dp(c, 8.0F), Ui.dp(c, 14.0F), 0);
    layout.addView(forgot);

    // ---- Study ----------------------------------------------------------
    layout.addView(Ui.sectionLabel(c, Ui.t(c, "Study", "\u092a\u0922\u093e\u0907")));
    final LinearLayout study = Ui.card(c);

    // Study reminder: a daily nudge at the chosen time (12-hour clock).
    final int rh = sp.getInt("reminder_h", 18), rm = sp.getInt("reminder_m", 0);
    // Converts 24-hour to 12-hour: 18 gives (29 % 12) + 1 = 6 PM, 0 gives 12 AM, and 12 gives 12
    // PM. Locale.US keeps the digits ASCII whatever the app language.
    final String rtime = String.format(Locale.US, "%d:%02d %s",
      (rh + 11) % 12 + 1, rm, rh < 12 ? "AM" : "PM");
    study.addView(Ui.listRow(c, R.drawable.ic_bell, 0xFFE8912B,
      Ui.t(c, "Study reminder", "\u092a\u0922\u094d\u0928\u0947 \u0930\u093f\u092e\u093e\u0907\u0928\u094d\u0921\u0930"),
      sp.getBoolean("reminder_on", false)
        ? Ui.t(c, "Every day at ", "\u0939\u0930\u0947\u0915 \u0926\u093f\u0928 ") + rtime
        : Ui.t(c, "A gentle daily nudge",
          "\u0939\u0930\u0947\u0915 \u0926\u093f\u0928 \u0939\u0932\u094d\u0915\u093e \u0938\u092e\u094d\u091d\u0928\u093e"),
      sw(screen, sp.getBoolean("reminder_on", false), (button, on) -> {
        if (on) {
          // Only stays on if the reminder is allowed to ring.
          a.reminders.enable(rh, rm, allowed -> {
            if (!allowed) button.setChecked(false);
            screen.go(new Settings());
          });
        } else {
          // Turning off needs no permission answer, so the screen reopens at once.
          a.reminders.disable();
          screen.go(new Settings());
        }
      }), null));
    study.addView(Ui.divider(c));

    // Daily goal in minutes; 60 unless a listed value matches.
    final String[] goalVals = new String[]{"30", "60", "90", "120", "180"};
    // Starts at index 1, the "60" entry, so a stored goal not in the list, such as 45, shows as 60
    // minutes.
    int gci = 1;
    // Scans every entry without stopping; a stored goal of 90 leaves gci at 2.
    for (int i = 0; i < goalVals.length; i++) if (Integer.parseInt(goalVals[i]) == prefs.dailyGoal()) gci = i;
    // Copied into a final local so the picker lambda can capture it.
    final int selected = gci;
    final String[] goalLabels = new String[goalVals.length];
    for (int i = 0; i < goalVals.length; i++) goalLabels[i] = goalVals[i] + Ui.t(c, " minutes", " \u092e\u093f\u0928\u0947\u091f");
    study.addView(Ui.listRow(c, R.drawable.ic_flag, 0xFFE8912B,
      Ui.t(c, "Daily study goal", "\u0926\u0948\u0928\u093f\u0915 \u0932\u0915\u094d\u0937\u094d\u092f"), null,
      Ui.valueText(c, goalLabels[selected]), v ->
        Ui.pick(screen, Ui.t(c, "Daily study goal", "\u0926\u0948\u0928\u093f\u0915 \u0932\u0915\u094d\u0937\u094d\u092f"), goalLabels, selected, i -> {
          // Parses the chosen label's number back to minutes, so the label text and goalVals must
          // stay in step.
          prefs.setDailyGoal(Integer.parseInt(goalVals[i]));
          screen.go(new Settings());
        })));
    study.addView(Ui.divider(c));

    // Daily motivation on Home. On by default.
    study.addView(Ui.listRow(c, R.drawable.ic_quote, 0xFFE8912B,
      Ui.t(c, "Motivation on Home", "Home \u092e\u093e \u092a\u094d\u0930\u0947\u0930\u0923\u093e"),
      Ui.t(c, "A new study tip every day",
        "\u0939\u0930\u0947\u0915 \u0926\u093f\u0928 \u0928\u092f\u093e\u0901 \u0938\u0941\u091d\u093e\u0935"),
      sw(screen, sp.getBoolean("show_quote", true),
        (button, on) -> { prefs.setShowQuote(on); screen.go(new Settings()); }), null));
    layout.addView(study);

    // ---- Appearance ------------------------------------------------------
    layout.addView(Ui.sectionLabel(c, Ui.t(c, "Appearance", "\u0926\u0947\u0916\u093e\u0935\u091f")));
    final LinearLayout look = Ui.card(c);

    final String[] theme = new String[]{
      Ui.t(c, "Same as phone", "\u092b\u094b\u0928 \u0905\u0928\u0941\u0938\u093e\u0930"),
      Ui.t(c, "Light", "\u0909\u091c\u094d\u092f\u093e\u0932\u094b"),
      Ui.t(c, "Dark", "\u0905\u0901\u0927\u094d\u092f\u093e\u0930\u094b")};
    // Indexes the labels straight by the stored "theme" int, so only 0 to 2 can be stored. The
    // picker takes its current choice from prefs.theme() instead.
    look.addView(Ui.listRow(c, R.drawable.ic_moon, 0xFF5B6B84,
      Ui.t(c, "Theme", "\u0925\u093f\u092e"), null, Ui.valueText(c, theme[sp.getInt("theme", 0)]),
      v -> Ui.pick(screen, Ui.t(c, "Theme", "\u0925\u093f\u092e"), theme, prefs.theme(), i -> {
        // Saves, then applies the theme to the activity, then reopens Settings so the page is
        // drawn in it.
        prefs.setTheme(i); a.applyTheme();
        screen.go(new Settings());
      })));

    look.addView(Ui.divider(c));
    // Non-premium users see the "Premium" subtitle. The value shown is the accent name at
    // prefs.accent(), and choosing is left to PremiumUi.
    look.addView(Ui.listRow(c, R.drawable.ic_palette, Ui.accent(c),
      Ui.t(c, "Colour theme", "\u0930\u0919"),
      prefs.premium() ? null : Ui.t(c, "Premium", "\u092a\u094d\u0930\u093f\u092e\u093f\u092f\u092e"),
      Ui.valueText(c, Prefs.ACCENT_NAMES[prefs.accent()]),
      v -> PremiumUi.pickAccent(screen)));
    look.addView(Ui.divider(c));

    // Dark pages: darkens website pages in the dark theme. On by default.
    look.addView(Ui.listRow(c, R.drawable.ic_moon, 0xFF5B6B84,
      Ui.t(c, "Dark pages", "\u0905\u0901\u0927\u094d\u092f\u093e\u0930\u094b \u092a\u0947\u091c"),
      Ui.t(c, "Darken website pages in dark theme",
        "\u0905\u0901\u0927\u094d\u092f\u093e\u0930\u094b \u0925\u093f\u092e\u092e\u093e \u092a\u0947\u091c \u092a\u0928\u093f \u0905\u0901\u0927\u094d\u092f\u093e\u0930\u094b"),
      sw(screen, sp.getBoolean("dark_pages", true), (button, on) -> {
        // Re-applies the theme so pages pick up the change, without reopening Settings.
        prefs.setDarkPages(on); a.applyTheme();
      }), null));
    look.addView(Ui.divider(c));

    final String[] langs = new String[]{"English", "\u0928\u0947\u092a\u093e\u0932\u0940"};
    // Any language other than "ne" shows as English.
    int lk = "ne".equals(prefs.lang()) ? 1 : 0;
    look.addView(Ui.listRow(c, R.drawable.ic_globe, 0xFF3D7BD9,
      Ui.t(c, "App language", "\u090f\u092a\u0915\u094b \u092d\u093e\u0937\u093e"), null, Ui.valueText(c, langs[lk]),
      v -> Ui.pick(screen, Ui.t(c, "App language", "\u090f\u092a\u0915\u094b \u092d\u093e\u0937\u093e"), langs, lk, i -> {
        // Writes the language code for the picked index, re-applies, then reopens Settings so
        // every label is rebuilt in the new language.
        prefs.setLang(i == 1 ? "ne" : "en"); a.applyTheme();
        screen.go(new Settings());
      })));
    look.addView(Ui.divider(c));

    // Text size: four steps, shown by name rather than as a percentage.
    final String[] sizes = new String[]{
      Ui.t(c, "Small", "\u0938\u093e\u0928\u094b"),
      Ui.t(c, "Default", "\u0938\u093e\u092e\u093e\u0928\u094d\u092f"),
      Ui.t(c, "Large", "\u0920\u0942\u0932\u094b"),
      Ui.t(c, "Extra large", "\u0927\u0947\u0930\u0948 \u0920\u0942\u0932\u094b")};
    final String sizeTitle = Ui.t(c, "Text size", "\u0905\u0915\u094d\u0937\u0930\u0915\u094b \u0938\u093e\u0907\u091c");
    // Text size is stored as a percentage with 100 as the default.
    final int zoom = sp.getInt("text_zoom", 100);
    // Bands the percentage into a name: up to 90 is Small, up to 100 Default, up to 115 Large, and
    // above that Extra large. For example, 95 shows Default and 130 shows Extra large.
    final String cur = zoom <= 90 ? sizes[0]
      : zoom <= 100 ? sizes[1]
      : zoom <= 115 ? sizes[2] : sizes[3];
    look.addView(Ui.listRow(c, R.drawable.ic_text, 0xFF3D7BD9,
      sizeTitle, null, Ui.valueText(c, cur),
      v -> Ui.pick(screen, sizeTitle, sizes, -1, i -> {
        // Each step lands inside its own band above (85 up to 90, 100 up to 100, 115 up to 115,
        // 130 above 115), so a picked size shows back under the same name.
        final int[] step = new int[]{85, 100, 115, 130};
        // screen.prefs and screen.a are the same objects as prefs and a above; the UI scale is
        // applied before Settings reopens.
        screen.prefs.setSize(step[i]); screen.a.applyUiScale();
        screen.go(new Settings());
      })));
    look.addView(Ui.divider(c));

    // A flag only: saved on toggle with no hook and no reopen.
    look.addView(Ui.listRow(c, R.drawable.ic_spark, 0xFF8E5BD6,
      Ui.t(c, "Reduce motion", "\u0915\u092e \u090f\u0928\u093f\u092e\u0947\u0938\u0928"),
      Ui.t(c, "Fewer animations, calmer screens",
        "\u0915\u092e \u090f\u0928\u093f\u092e\u0947\u0938\u0928, \u0936\u093e\u0928\u094d\u0924 \u0938\u094d\u0915\u094d\u0930\u093f\u0928"),
      sw(screen, sp.getBoolean("reduce_motion", false), (button, on) -> prefs.setReduceMotion(on)), null));
    look.addView(Ui.divider(c));
    // Same plain flag handling as Reduce motion.
    look.addView(Ui.listRow(c, R.drawable.ic_vibration, 0xFF8E5BD6,
      Ui.t(c, "Vibration feedback", "\u092d\u093e\u0907\u092c\u094d\u0930\u0947\u0938\u0928"),
      Ui.t(c, "A soft tap feel on buttons",
        "\u092c\u091f\u0928\u092e\u093e \u0939\u0932\u094d\u0915\u093e \u092d\u093e\u0907\u092c\u094d\u0930\u0947\u0938\u0928"),
      sw(screen, sp.getBoolean("haptics", true), (button, on) -> prefs.setHaptics(on)), null));
    layout.addView(look);

    // ---- Data ------------------------------------------------------------
    layout.addView(Ui.sectionLabel(c, Ui.t(c, "Data", "\u0921\u093e\u091f\u093e")));
    final LinearLayout data = Ui.card(c);
    // Data saver: no pictures on mobile data.
    data.addView(Ui.listRow(c, R.drawable.ic_speed, 0xFF16A37A,
      Ui.t(c, "Data saver", "\u0921\u093e\u091f\u093e \u092c\u091a\u0924"),
      Ui.t(c, "Don't load pictures on mobile data",
        "\u092b\u094b\u091f\u094b \u0932\u094b\u0921 \u0928\u0917\u0930\u094d\u0928\u0947, \u0921\u093e\u091f\u093e \u092c\u091a\u093e\u0909\u0928\u0947"),
      sw(screen, prefs.dataSaver(), (button, on) -> prefs.setDataSaver(on)), null));
    data.addView(Ui.divider(c));
    // Automatic update checks. On by default.
    data.addView(Ui.listRow(c, R.drawable.ic_update, 0xFF16A37A,
      Ui.t(c, "Check for updates automatically",
        "\u0905\u092a\u0921\u0947\u091f \u0906\u092b\u0948\u0902 \u091c\u093e\u0901\u091a\u094d\u0928\u0947"),
      Ui.t(c, "Tells you when a new version is ready",
        "\u0928\u092f\u093e\u0901 \u0938\u0902\u0938\u094d\u0915\u0930\u0923 \u0906\u090f\u092e\u093e \u092c\u0924\u093e\u0909\u0901\u091b"),
      sw(screen, sp.getBoolean("auto_update", true), (button, on) -> prefs.setAutoUpdate(on)), null));
    data.addView(Ui.divider(c));
    data.addView(Ui.listRow(c, R.drawable.ic_delete, 0xFF16A37A,
      Ui.t(c, "Clear cache", "\u0915\u094d\u092f\u093e\u0938 \u092e\u0947\u091f\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d"),
      Ui.t(c, "Frees space. You stay signed in.",
        "\u0920\u093e\u0909\u0901 \u0916\u093e\u0932\u0940 \u0939\u0941\u0928\u094d\u091b, \u0932\u0917\u0907\u0928 \u0930\u0939\u0928\u094d\u091b\u0964"),
      null, v -> { a.clearCache();
        Ui.snack(a, Ui.t(a, "Cache cleared", "क्यास मेटियो")); }));
    layout.addView(data);

    // ---- Privacy & Trust -------------------------------------------------
    layout.addView(Ui.sectionLabel(c, Ui.t(c, "Privacy", "\u0917\u094b\u092a\u0928\u0940\u092f\u0924\u093e")));
    final LinearLayout trust = Ui.card(c);

    // Hands the activity to Trust.open rather than navigating through the screen.
    trust.addView(Ui.listRow(c, R.drawable.ic_shield, 0xFF26436B,
      Ui.t(c, "How FEEN protects you",
        "FEEN \u0932\u0947 \u0915\u0938\u0930\u0940 \u0938\u0941\u0930\u0915\u094d\u0937\u093e \u0917\u0930\u094d\u091b"), null,
      null, v -> Trust.open(c)));
    trust.addView(Ui.divider(c));

    // Colours the row with the danger colour; the row itself calls Lifecycle.signOutAndClear
    // directly, without a confirmation in this code.
    trust.addView(Ui.listRow(c, R.drawable.ic_logout, ContextCompat.getColor(c, R.color.danger),
      Ui.t(c, "Sign out and clear data",
        "\u0938\u093e\u0907\u0928 \u0906\u0909\u091f \u0930 \u0921\u093e\u091f\u093e \u092e\u0947\u091f\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d"),
      Ui.t(c, "Removes sign-in and cached pages from this phone",
        "\u092f\u094b \u092b\u094b\u0928\u092c\u093e\u091f \u0932\u0917\u0907\u0928 \u0930 \u0915\u094d\u092f\u093e\u0938 \u0939\u091f\u093e\u0909\u0901\u091b"),
      null, v -> Lifecycle.signOutAndClear(a)));
    layout.addView(trust);
  }

  /** A round dot: filled with the given colour (the raised surface when 0), with a thicker ring when current. */
  public static void styleDot(MainActivity a, View v, int fill, boolean current) {
    // Builds a new drawable each call, so dots never share state.
    GradientDrawable sh = new GradientDrawable();
    sh.setShape(GradientDrawable.OVAL);
    // A fill of 0 stands for "no colour given" and falls back to the raised surface, which means
    // fully transparent black cannot be asked for.
    sh.setColor(fill != 0 ? fill
      : ContextCompat.getColor(a, R.color.surface_raised));
    // The current dot gets a 3dp ring in the on-surface colour; the others get a 1dp ring in the
    // divider colour.
    sh.setStroke(Ui.dp(a, current ? 3.0F : 1.0F), ContextCompat.getColor(a, current ? R.color.on_surface : R.color.divider));
    // Replaces any background the view already had.
    v.setBackground(sh);
  }

}
