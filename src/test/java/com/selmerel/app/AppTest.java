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
        // Notes are encrypted with a key from the AndroidKeyStore provider, which Robolectric lacks.
        com.selmerel.stub.keystore.KeyStoreProvider.install();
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

    /** Starts the app, opens sign-in from Home as a user does, and signs in; waits for the account. */
    protected MainActivity signIn(String login, String password) {
        launch();
        tapExact("Sign in");
        type(0, login);
        type(1, password);
        tapExact("Sign in");
        if (!waitFor(() -> activity.me() != null, 8000)) throw new AssertionError("Not signed in:\n" + screenText());
        settle();
        return activity;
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
        java.util.List<View> views = new java.util.ArrayList<>();
        all(activity.getWindow().getDecorView(), TextView.class, views);
        View hit = null;
        for (View v : views) if (((TextView) v).getText().toString().equals(text)) hit = v;
        if (hit == null) throw new AssertionError("No view reads \"" + text + "\" on:\n" + screenText());
        while (!hit.isClickable() && hit.getParent() instanceof View) hit = (View) hit.getParent();
        hit.performClick();
        settle();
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

    /** Taps the view with this text (or its nearest clickable parent) and waits for the result. */
    protected void tap(String text) {
        View v = find(text);
        if (v == null) throw new AssertionError("No view shows \"" + text + "\" on:\n" + screenText());
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        settle();
    }
}
