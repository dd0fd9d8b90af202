/*
 * Robolectric tests that drive the app's settings, security, reminder and premium screens through
 * the inherited AppTest helpers, tapping by visible text and then checking the "feen_prefs" shared
 * preferences, window flags, dialogs, toasts, alarms and started intents. Each test first calls
 * launch() or signIn() and then navigates as a user would. The private helpers find a row's
 * switch, pick an item in the latest single-choice dialog and press PIN pad keys by their content
 * descriptions. After a theme, accent or language change, recreated() must run before further
 * taps, because the activity field is re-read from the controller.
 */
package com.selmerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, security and premium jobs. */
public class SettingsTest extends AppTest {

    /**
     * Reads the same preference file the app writes, so each assertion checks what was actually
     * stored and not what the screen shows.
     */
    private SharedPreferences prefs() {
        return activity.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE);
    }

    private void assertShows(String... parts) {
        String text = screenText();
        // The failure message carries the whole screen text, so a missing label shows what was on
        // screen instead.
        for (String p : parts) assertTrue("missing \"" + p + "\" in:\n" + text, text.contains(p));
    }

    /** You tab → Settings row, as a user opens the settings page. */
    private void openSettings() {
        tapExact("You");
        tap("PIN, theme, text size");
        waitForText("Appearance");
    }

    /** The switch on the settings row whose title reads this. */
    private CompoundButton switchOf(String title) {
        // Climbs from the title view one ancestor at a time and counts the CompoundButtons beneath
        // each one. Exactly one means that ancestor is the row, so its switch is returned. More
        // than one means the climb has reached a container holding several rows, so it stops and
        // fails. None means it keeps climbing.
        View row = find(title);
        assertNotNull("no row " + title + " in:\n" + screenText(), row);
        while (row.getParent() instanceof ViewGroup) {
            row = (View) row.getParent();
            List<View> sws = new ArrayList<>();
            all(row, CompoundButton.class, sws);
            if (sws.size() == 1) return (CompoundButton) sws.get(0);
            if (sws.size() > 1) break;
        }
        throw new AssertionError("no switch for " + title);
    }

    /** Picks an item of the single-choice dialog shown last. */
    private void choose(String item) {
        // Matches the item by the string form of each adapter entry and clicks it at that index.
        // The index is passed as both position and id, then the UI is settled so the click's
        // effects are visible.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView list = d.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getChildAt(i), i, i);
                settle();
                return;
            }
        throw new AssertionError("no item " + item);
    }

    /** The activity after a recreate (theme, language). */
    private void recreated() {
        settle();
        // The old activity reference is stale after a recreate, so it is replaced with the
        // controller's current instance before settling again.
        activity = controller.get();
        settle();
    }

    /** Taps the PIN pad's digits. */
    private void pin(String digits) {
        keys(digits);
        // The condition is never met, so this waits out its whole 1000 limit, giving the pad time
        // to check the entered code before later(500) runs.
        waitFor(() -> false, 1000);
        later(500);
    }

    /** Taps the PIN pad's digits and lets no time pass. */
    private void keys(String digits) {
        for (char d : digits.toCharArray()) {
            List<View> cells = new ArrayList<>();
            // Every view under the lock box is collected for each digit, because keys are found by
            // content description rather than by id. If several match, the last one found is used.
            all(activity.lockBox, View.class, cells);
            View hit = null;
            for (View v : cells) if (String.valueOf(d).contentEquals(String.valueOf(v.getContentDescription()))) hit = v;
            assertNotNull("no key " + d + " in:\n" + textOf(activity.lockBox), hit);
            hit.performClick();
        }
    }

    @Test
    public void settingsPageShowsItsSections() {
        launch();
        openSettings();
        assertShows("Settings", "Security", "Security check-up", "App lock", "Privacy screen", "Auto sign-out",
                "Study", "Study reminder", "Daily study goal", "Appearance", "Theme", "Colour theme", "App language",
                "Text size", "Reduce motion", "Data", "Data saver", "Clear cache", "Privacy", "Sign out and clear data");
        // The trust row explains what the app keeps.
        tap("How FEEN protects you");
        assertTrue(dialogText(), dialogText().contains("Your privacy"));
    }

    @Test
    public void themeAndDarkPages() {
        launch();
        openSettings();
        tapExact("Theme");
        choose("Dark");
        recreated();
        // Dark is stored as 2 under "theme". The default of 0 means this passes only if the choice
        // was written.
        assertEquals(2, prefs().getInt("theme", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The screen is made again in the new theme, back on Settings; back to the phone's own theme.
        assertTrue(pageText(), pageText().contains("Appearance"));
        tapExact("Theme");
        choose("Same as phone");
        recreated();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void languageSwitchesToNepali() {
        launch();
        openSettings();
        tapExact("App language");
        choose("नेपाली");
        recreated();
        // The empty default makes the check fail unless the chosen language code was stored.
        assertEquals("ne", prefs().getString("lang", ""));
        // The screen is made again in Nepali, back on Settings.
        assertShows("हब", "तपाईं");
        assertTrue(pageText(), pageText().contains("एपको भाषा"));
    }

    @Test
    public void switchesStoreTheirSettings() {
        launch();
        openSettings();
        // Each toggle is followed by settle() so the preference write has happened before it is
        // read.
        switchOf("Data saver").performClick();
        settle();
        assertTrue(prefs().getBoolean("data_saver", false));
        switchOf("Reduce motion").performClick();
        settle();
        assertTrue(prefs().getBoolean("reduce_motion", false));
        switchOf("Privacy screen").performClick();
        settle();
        assertTrue(prefs().getBoolean("privacy_screen", false));
        // Turning on the privacy screen must also set FLAG_SECURE on the live window, not only the
        // preference.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // Switched back off here, so the window check at the end of the test expects FLAG_SECURE
        // cleared again.
        switchOf("Privacy screen").performClick();
        settle();
        switchOf("Auto sign-out").performClick();
        switchOf("Vibration feedback").performClick();
        switchOf("Motivation on Home").performClick();
        settle();
        // These three default to true in the app, so one tap turns them off. The default passed is
        // true, so a missing write fails the check.
        assertFalse(prefs().getBoolean("auto_signout", true));
        assertFalse(prefs().getBoolean("haptics", true));
        assertFalse(prefs().getBoolean("show_quote", true));
        tapExact("Daily study goal");
        choose("90 minutes");
        // The default of 60 differs from the chosen 90, so a stored value is proven.
        assertEquals(90, prefs().getInt("daily_goal", 60));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void clearCacheSaysSo() {
        launch();
        openSettings();
        tap("Clear cache");
        // The confirmation may be a toast or on-screen text, so both are joined and searched.
        String text = screenText() + ShadowToast.getTextOfLatestToast();
        assertTrue(text, text.contains("Cache cleared"));
    }

    @Test
    public void signOutAndClearData() {
        signIn("asha@school.test", "student123");
        openSettings();
        tap("Sign out and clear data");
        // Sign-out completes asynchronously, so the test polls for up to 5000 until no account is
        // held.
        waitFor(() -> activity.me() == null, 5000);
        assertNull(activity.me());
    }

    @Test
    public void pinLockSetUnlockDelayAndRemove() {
        launch();
        openSettings();
        switchOf("App lock").performClick();
        settle();
        assertTrue(textOf(activity.lockBox), activity.lockBox.getVisibility() == View.VISIBLE);
        // A Delete tapped while the fourth digit waits for its check is ignored.
        keys("1234");
        // keys() lets no time pass, so this Delete lands while the first entry of 1234 is still
        // pending.
        tapIn(activity.lockBox, "Delete");
        later(500);
        // Setting a PIN takes two entries: the keys above and this one. The hash is stored only
        // once both match.
        pin("1234");
        waitFor(() -> prefs().contains("pin_hash"), 3000);
        assertTrue(prefs().contains("pin_hash"));
        // Lock again at once.
        waitForText("Lock again");
        tap("Lock again");
        choose("Immediately");
        // Immediately is stored as a delay of 0. The default of 60 ensures the write is what is
        // checked.
        assertEquals(0, prefs().getInt("lock_delay", 60));
        // Pausing and stopping, then starting and resuming, simulates leaving the app and coming
        // back, which with a zero delay shows the lock.
        controller.pause().stop();
        controller.start().resume();
        settle();
        assertTrue(textOf(activity.lockBox), textOf(activity.lockBox).contains("Enter Passcode"));
        pin("9999");
        assertTrue(textOf(activity.lockBox), textOf(activity.lockBox).contains("Wrong passcode"));
        pin("1234");
        later(600);
        assertFalse(activity.lockBox.getVisibility() == View.VISIBLE);
        // Turning the switch off asks for the PIN first.
        switchOf("App lock").performClick();
        settle();
        pin("1234");
        later(600);
        // Turning the lock off after the correct PIN removes the stored hash.
        assertFalse(prefs().contains("pin_hash"));
    }

    @Test
    public void fiveWrongPinsLockThePad() {
        launch();
        openSettings();
        switchOf("App lock").performClick();
        settle();
        // The same code entered twice sets the PIN, as in the test above.
        pin("2468");
        pin("2468");
        waitForText("Lock again");
        // Turning the lock off asks for the PIN; five wrong ones lock the pad for 30 s.
        switchOf("App lock").performClick();
        settle();
        for (int i = 0; i < 5; i++) pin("1111");
        assertTrue(textOf(activity.lockBox), textOf(activity.lockBox).contains("Too many tries"));
        // The pad locks for 30 s. Checking only 20 s ahead leaves room for the time the test
        // itself took, and the PIN stays stored.
        assertTrue(prefs().getLong("pin_locked_until", 0) > System.currentTimeMillis() + 20_000);
        assertTrue(prefs().contains("pin_hash"));
    }

    @Test
    public void studyReminderAsksForNotificationsAndSetsTheAlarm() {
        // Granting the notification permission up front lets the switch go straight to the time
        // picker instead of a permission request.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        launch();
        openSettings();
        switchOf("Study reminder").performClick();
        settle();
        // Allowed: the time picker opens at 6:00 PM; Set keeps that time.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(prefs().getBoolean("reminder_on", false));
        android.app.AlarmManager am = (android.app.AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The shadow alarm manager records scheduled alarms, so a non-empty list proves the
        // reminder was set.
        assertFalse(shadowOf(am).getScheduledAlarms().isEmpty());
        assertShows("Every day at 6:00 PM");
    }

    @Test
    public void securityCheckUpAndItsFixes() {
        launch();
        tapExact("You");
        tap("Security check-up");
        waitForText("Checked on this phone");
        // "/8" matches the part of the score text that shows the number of checks.
        assertShows("Security check-up", "/8", "App lock (PIN)", "Phone screen lock", "USB debugging off");
        // A failing device check opens the phone's security settings.
        tap("Phone screen lock");
        // getNextStartedActivity takes the recorded intent, so each fix check reads only the
        // intent its own tap started.
        Intent fix = shadowOf(activity).getNextStartedActivity();
        assertNotNull(fix);
        assertEquals(android.provider.Settings.ACTION_SECURITY_SETTINGS, fix.getAction());
        // A failing PIN check leads to settings.
        tap("Turn on so others can't open");
        assertShows("Appearance");
    }

    @Test
    public void twoStepGuideForAnAdmin() {
        signIn("admin@school.test", "admin12345");
        tapExact("Classes");
        tap("Extra safety with an authenticator app");
        assertShows("Install an authenticator app", "Open Account & security", "Scan the QR code", "Save your 8 backup codes");
        tapExact("Get Google Authenticator");
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertNotNull(play);
        // The store link is recognised by the authenticator app's package id in the intent data.
        assertTrue(play.getDataString(), play.getDataString().contains("com.google.android.apps.authenticator2"));
        // The last step opens the website's Account & security page in the app.
        tap("Extra safety with an authenticator app");
        // This first tap leads to a setup page that has a button with the same label. The second
        // tap loads the website page in the app's web view.
        tapExact("Open Account & security");
        assertShows("Set up two-step sign-in");
        tapExact("Open Account & security");
        assertTrue(activity.webOpen);
        assertTrue(shadowOf(activity.web).getLastLoadedUrl(), shadowOf(activity.web).getLastLoadedUrl().endsWith("/account/security"));
    }

    @Test
    public void premiumPageRefusesTheCode() {
        signIn("asha@school.test", "student123");
        tapExact("You");
        tap("Unlock with LUMA code");
        assertShows("Premium", "Study planner", "Progress insights", "Colour themes", "Parent link", "Unlock");
        // A join code is not a premium code.
        type(0, "FEEN-S-10A");
        // A join code is refused on the spot, while the premium-style code below needs the
        // server's answer, hence the wait for "not valid".
        tapExact("Unlock");
        assertShows("This is a join code for a new account.");
        type(0, "FEEN-U-1234-5678");
        tapExact("Unlock");
        waitForText("not valid");
        assertShows("This code is not valid or has already been used.");
        assertFalse(prefs().getBoolean("premium", false));
    }

    @Test
    public void premiumCodeAcceptedUnlocksAndRefreshesTheAccount() throws Exception {
        // The stand-in refuses every code (Premium is a purchase): the test answers this unlock as
        // the school does for a paid code.
        java.lang.reflect.Field f = com.selmerel.stub.SchoolServer.class.getDeclaredField("http");
        f.setAccessible(true);
        ((com.sun.net.httpserver.HttpServer) f.get(server)).createContext("/api/app/unlock", ex -> {
            byte[] ok = "{\"ok\":true,\"premium_unlocked\":true}".getBytes(java.nio.charset.StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, ok.length);
            ex.getResponseBody().write(ok);
            ex.close();
        });
        signIn("asha@school.test", "student123");
        tapExact("You");
        tap("Unlock with LUMA code");
        // Meanwhile the office renamed the account, so the account read after the unlock differs.
        row("users", 1).put("name", "Asmita Karki");
        type(0, "FEEN-U-1234-5678");
        tapExact("Unlock");
        waitFor(() -> "Lumen Premium unlocked".equals(ShadowToast.getTextOfLatestToast()), 3000);
        assertEquals("Lumen Premium unlocked", ShadowToast.getTextOfLatestToast());
        // The account is read again and, as it changed, every tab is redrawn from it.
        settle();
        tapExact("Home");
        // The new first name can appear on Home only if the account was fetched again and the tabs
        // were redrawn.
        assertTrue(pageText(), pageText().contains("Asmita"));
    }

    @Test
    public void colourThemeWithoutPremiumOpensThePremiumPage() {
        launch();
        openSettings();
        tapExact("Colour theme");
        assertShows("Enter your NOVA code");
        // Signed out, a premium code asks to sign in first.
        type(0, "FEEN-U-1234-5678");
        tapExact("Unlock");
        assertShows("Sign in to NOVA");
        // A join code typed there leads to the join form with that code.
        activity.onBackPressed();
        settle();
        type(0, "FEEN-S-10A");
        tapExact("Unlock");
        assertShows("Your NOVA code", "FEEN-S-10A");
        tapExact("Continue");
        waitForText("Create your account");
        assertShows("Create your account", "FEEN-S-10A");
    }

    @Test
    public void premiumViewsAndColourThemes() {
        launch();
        // Premium is set directly in preferences, so the colour theme list opens instead of the
        // premium page.
        prefs().edit().putBoolean("premium", true).apply();
        openSettings();
        tapExact("Colour theme");
        choose(Prefs.ACCENT_NAMES[3]);
        recreated();
        // Picking the name at index 3 must store accent index 3.
        assertEquals(3, prefs().getInt("accent", 0));
        // With premium the page shows the colour swatches and the shortcuts.
        tapExact("You");
        tap("Premium is active");
        assertShows("Premium active", "Open Study planner", "Open Progress insights");
        tap("Open Study planner");
        assertShows("Study planner");
    }

    @Test
    public void termsPrivacyAndAbout() {
        launch();
        tapExact("You");
        tap("Terms of use");
        waitForText("Keep it private");
        assertShows("Terms and Conditions of Use", "Keep it private");
        // Each page is left with back so the next row is tapped on the You tab.
        activity.onBackPressed();
        settle();
        tap("Privacy policy");
        assertShows("Privacy policy");
        activity.onBackPressed();
        settle();
        tap("About LUMA");
        assertShows("About");
    }
}
