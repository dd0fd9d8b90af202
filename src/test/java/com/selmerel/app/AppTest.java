package com.selmerel.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmerel.stub.SchoolServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the program the way its users do: the stand-in school server on 127.0.0.1 (feen.server
 * points the app at it), then MainActivity from the launcher intent. Helpers wait for replies,
 * read the text on screen and tap views by their text.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected SchoolServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() {
        server = SchoolServer.start(0);
        System.setProperty("feen.server", server.origin());
        // Each test is a fresh start of the app's process: drop what a previous test left in
        // the process-wide caches.
        Feed.fetchedAt = 0;
        Feed.loading = false;
        Feed.waiting.clear();
        Net.RECENT.clear();
        Ui.child = 0;
        Ui.clear(null); // sign-in and join state (Ui.lastLogin, Ui.checkedCode...)
        Extras.termsCache = null;
        Extras.routineDay = -1;
        Extras.month.setTimeInMillis(System.currentTimeMillis());
        Ui.who = null;
        Ui.attendMonth = "";
        Pages.progressCache = null;
        Pages.progressAt = 0;
        Pages.progressChild = 0;
        Exam.active = null;
        Blog.CACHE.clear();
        Ui.group = 0;
        Ui.preset = 0;
        Ui.attDate = "";
        Ui.query = "";
        Ui.subjectFilter = "";
        Classroom.stopwatch = false;
        Classroom.startedAt = Classroom.endAt = Classroom.pausedLeft = 0;
        Classroom.asked.clear();
        Classroom.askedFor = -1;
        VirtualClass.pickedClass = null;
        // Notes are encrypted with a key from the AndroidKeyStore provider, which Robolectric lacks.
        com.selmerel.stub.keystore.KeyStoreProvider.install();
        // Study tools keep their state in statics (the running timers, the notes search, GPA mode).
        if (Pages.focusTimer != null) Pages.focusTimer.cancel();
        if (Pages.breakTimer != null) Pages.breakTimer.cancel();
        Pages.focusTimer = Pages.breakTimer = null;
        Pages.focusLeftMs = -1;
        Pages.notesQuery = "";
        Ui.byMarks = true;
        Ui.busy = false;
        Updater.showing = Updater.downloading = false;
        EngineScreen.history.clear();
        Formulas.band = -1;
        Formulas.subject = Formulas.sSubject = 0;
        Formulas.query = "";
        Formulas.pickedClass = null;
        Formulas.openCh = null;
        Formulas.touched = false;
        // Robolectric's default network is a cellular one without the INTERNET capability (an
        // offline phone to the app's check): give the host a validated Wi-Fi network, as a
        // connected phone has.
        connect(true);
    }

    /** Sets the host online (a validated Wi-Fi network with internet) or offline (no active network). */
    protected static void connect(boolean online) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        if (!online) {
            shadowOf(cm).setActiveNetworkInfo(null);
            return;
        }
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @After
    public void stopServer() {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
        System.clearProperty("feen.server");
    }

    /** Launches MainActivity as the launcher does and waits until its first screen is drawn. */
    protected MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.thefeenclasses.app", MainActivity.class.getName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** Runs the main looper until the worker threads have answered (or 3 s pass). */
    protected void settle() {
        waitFor(() -> false, 600);
    }

    /** Runs the main looper until the condition holds; false when it never did within ms. */
    protected boolean waitFor(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            try { Thread.sleep(20); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** Waits until the text shows on screen; returns the screen's text either way. */
    protected String waitForText(String text) {
        waitFor(() -> screenText().contains(text), 5000);
        return screenText();
    }

    /** Lets ms of the app's clock pass, running what the app posted with a delay, then settles. */
    protected void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        settle();
    }

    protected String screenText() {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * A returning user: the role guides, which pop up on an idle screen after start and after
     * sign-in, were seen (ShellTest shows them).
     */
    protected static void guidesSeen() {
        android.content.SharedPreferences.Editor seen = org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("feen_prefs", 0).edit();
        for (String role : new String[]{"guest", "student", "parent", "teacher", "admin"}) seen.putInt(Ui.guideKey(role), 60);
        seen.commit();
    }

    /** Starts the app as a returning user, opens sign-in from Home as a user does, and signs in; waits for the account. */
    protected MainActivity signIn(String login, String password) {
        guidesSeen();
        launch();
        tapExact("Sign in");
        type(0, login);
        type(1, password);
        tapExact("Sign in");
        // The admin account also asks for its two-step code (123456 in the stand-in's seed).
        waitFor(() -> activity.me() != null || screenText().contains("Two-step sign-in"), 8000);
        if (activity.me() == null && screenText().contains("Two-step sign-in")) {
            type(0, "123456");
            tapExact("Verify");
        }
        if (!waitFor(() -> activity.me() != null, 8000)) throw new AssertionError("Not signed in:\n" + screenText());
        settle();
        return activity;
    }

    /** The text of the dialog shown last (empty when none is showing). */
    protected String dialogText() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing() || d.getWindow() == null) return "";
        StringBuilder out = new StringBuilder();
        collect(d.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** Moves the main looper's clock on by ms, running the delayed work due (timers, animations). */
    protected void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Taps the view reading exactly `button` inside the row (nearest parent) that shows `rowText`. */
    protected void tapInRow(String rowText, String button) {
        View v = find(rowText);
        if (v == null) throw new AssertionError("No view shows \"" + rowText + "\" on:\n" + screenText());
        while (v.getParent() instanceof ViewGroup) {
            v = (View) v.getParent();
            java.util.List<View> views = new java.util.ArrayList<>();
            all(v, TextView.class, views);
            for (View b : views) if (((TextView) b).getText().toString().equals(button)) {
                while (!b.isClickable() && b.getParent() instanceof View) b = (View) b.getParent();
                b.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("No \"" + button + "\" near \"" + rowText + "\" on:\n" + screenText());
    }

    /** Types into the visible text field whose hint contains this text. */
    protected void typeInto(String hint, String text) {
        java.util.List<View> fields = new java.util.ArrayList<>();
        all(activity.getWindow().getDecorView(), android.widget.EditText.class, fields);
        for (View f : fields) {
            CharSequence h = ((android.widget.EditText) f).getHint();
            if (h != null && h.toString().contains(hint)) { ((android.widget.EditText) f).setText(text); return; }
        }
        throw new AssertionError("No field with hint \"" + hint + "\" on:\n" + screenText());
    }

    /** Types into the n-th text field of the dialog shown last. */
    protected void typeInDialog(int n, String text) {
        java.util.List<View> fields = new java.util.ArrayList<>();
        all(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.EditText.class, fields);
        if (fields.size() <= n) throw new AssertionError("No dialog field " + n + " in:\n" + dialogText());
        ((android.widget.EditText) fields.get(n)).setText(text);
    }

    /** Taps the view of the last dialog whose whole text is exactly this (a dialog button, a list row). */
    protected void tapInDialog(String text) {
        tapIn(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Types into the n-th visible text field of the screen. */
    protected void type(int n, String text) {
        java.util.List<View> fields = new java.util.ArrayList<>();
        all(activity.getWindow().getDecorView(), android.widget.EditText.class, fields);
        if (fields.size() <= n) throw new AssertionError("No text field " + n + " on:\n" + screenText());
        ((android.widget.EditText) fields.get(n)).setText(text);
    }

    /** Every visible view of the type, in screen order. */
    protected static void all(View v, Class<?> type, java.util.List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), type, out);
    }

    /** Taps the last visible view whose whole text is exactly this (buttons sit below titles). */
    protected void tapExact(String text) {
        tapIn(activity.getWindow().getDecorView(), text);
    }

    /** The visible view showing exactly this text (or containing it), or null. */
    protected View find(String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** The window of the dialog shown last, or null when none is showing. */
    protected static View dialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
    }

    /** The visible text under a view (e.g. a dialog's window), one line a text view. */
    protected static String textOf(View root) {
        StringBuilder out = new StringBuilder();
        if (root != null) collect(root, out);
        return out.toString();
    }

    /** Taps the last visible view under root whose whole text is exactly this, and waits. */
    protected void tapIn(View root, String text) {
        java.util.List<View> views = new java.util.ArrayList<>();
        all(root, TextView.class, views);
        View hit = null;
        for (View v : views) if (((TextView) v).getText().toString().equals(text)) hit = v;
        if (hit == null) throw new AssertionError("No view reads \"" + text + "\" in:\n" + textOf(root));
        while (!hit.isClickable() && hit.getParent() instanceof View) hit = (View) hit.getParent();
        hit.performClick();
        settle();
    }

    /** Taps the view with this text (or its nearest clickable parent) and waits for the result. */
    protected void tap(String text) {
        View v = find(text);
        if (v == null) throw new AssertionError("No view shows \"" + text + "\" on:\n" + screenText());
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    /** The page on top of the current tab (other tabs' pages stay in the window, behind it). */
    protected View here() {
        return activity.screens[activity.current].box;
    }

    /** The first view of the current page containing this text, or null. */
    protected View findHere(String text) {
        return find(here(), text);
    }

    /** Waits until the current page shows the text; returns the page's text either way. */
    protected String waitHere(String text) {
        waitFor(() -> pageText().contains(text), 5000);
        return pageText();
    }

    /** A table of the stand-in server's live data. */
    @SuppressWarnings("unchecked")
    protected java.util.List<java.util.Map<String, Object>> rows(String table) {
        return (java.util.List<java.util.Map<String, Object>>) server.data().get(table);
    }

    /** The row of the server's table with this id. */
    protected java.util.Map<String, Object> row(String table, long id) {
        for (java.util.Map<String, Object> r : rows(table)) if (((Number) r.get("id")).longValue() == id) return r;
        throw new AssertionError("No " + table + " " + id);
    }

    protected String pageText() {
        return textOf(here());
    }

    /** Taps the first icon button of the current page drawn from this drawable (the Home bell). */
    protected void tapIcon(int drawable) {
        java.util.List<View> icons = new java.util.ArrayList<>();
        all(here(), android.widget.ImageView.class, icons);
        for (View v : icons)
            if (v.isClickable() && shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId() == drawable) {
                v.performClick();
                settle();
                return;
            }
        throw new AssertionError("No icon " + drawable + " on the page:\n" + pageText());
    }

    /** Taps the first view of the current page containing this text (or its clickable parent). */
    protected void tapHere(String text) {
        View v = find(here(), text);
        if (v == null) throw new AssertionError("No view shows \"" + text + "\" on the page:\n" + pageText());
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        settle();
    }
}
