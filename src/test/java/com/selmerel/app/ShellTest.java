/*
 * Robolectric tests that start MainActivity and drive the app shell the way a user would, using
 * helpers inherited from AppTest: launching, tapping by text, settling, waiting for text and
 * reading dialogs. They check what the shell does in response: tab switching, the page stack and
 * system back, onboarding and the guides, the offline banner, pull-to-refresh, in-app web pages,
 * downloads and crash reporting. Tests share the app's "feen_prefs" store, the test server's data
 * and the queue of intents the activity has started. Tests that change process-wide state restore
 * it in finally blocks so later tests start clean: the uncaught-exception handler, the night mode,
 * the default locale and the language pref.
 */
package com.selmerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Start and shell jobs. */
public class ShellTest extends AppTest {
    /**
     * Reads the store through the Application, not an activity, so tests can seed or read it
     * before launch() creates one, as the theme, what's-new and crash tests do.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("feen_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Builds the intent a home-screen launcher would send, with an explicit component under the
     * app's own application id rather than this test package, so the activity starts as on a real
     * cold start.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.thefeenclasses.app", MainActivity.class.getName());
    }

    /** The activity the app started last (the host keeps them newest first; older ones are dropped). */
    private Intent lastStarted() {
        // The first queued intent is the newest; the empty loop then drains the older ones, so the
        // next check sees only intents started after this call instead of a stale one from an
        // earlier tap.
        Intent last = shadowOf(activity).getNextStartedActivity();
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        return last;
    }

    /**
     * A minimal main-frame GET with a user gesture and no headers, so the WebViewClient's routing
     * decision can depend only on the URL under test.
     */
    private static WebResourceRequest request(String url) {
        Uri u = Uri.parse(url);
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return u; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /** Saves a page, then opens it as a user does: Learn › Saved › the row. */
    private WebView openSavedPage(String url, String title) {
        // toggleSaved would remove a page that is already saved, so it is called only when needed;
        // this lets a test open the same page twice and still find its row under Saved.
        if (!activity.prefs.isSaved(url)) activity.prefs.toggleSaved(url, title);
        tapExact("Learn");
        tapExact("Saved");
        tap(title);
        // Confirms the row opened the in-app web layer rather than starting another app; the
        // activity's web view is returned so callers can reach its shadow and client.
        assertTrue(activity.webOpen);
        assertEquals(View.VISIBLE, activity.webPage.getVisibility());
        return activity.web;
    }

    @Test
    public void startShowsHomeTabWithNewsFromTheServer() {
        launch();
        // Waits until the news item from the server has been drawn, then reads the whole screen
        // once so the greeting, the headline and the missing offline banner are all checked
        // against the same text.
        String text = waitForText("SEE results: 42 students");
        assertTrue(text, text.contains("Ready to learn?"));
        assertTrue(text, text.contains("SEE results: 42 students with A+"));
        assertFalse(text, text.contains("You're offline"));
    }

    @Test
    public void signInWithPassword() {
        signIn("asha@school.test", "student123");
        assertTrue(activity.me().optString("name"), activity.me().optString("name").contains("Asha"));
    }

    @Test
    public void appStartInstallsCrashHandlerAndAppliesSavedTheme() {
        // The Application's onCreate has already run for this test, so the handler is in place,
        // and with no "theme" pref the app follows the system.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        // Calling onCreate again installs a fresh handler; the original is kept so the finally
        // block can put it back together with the default night mode.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // commit() writes synchronously, so the onCreate that follows reads the new value:
            // theme 2 must map to MODE_NIGHT_YES and theme 1 to MODE_NIGHT_NO.
            prefs().edit().putInt("theme", 2).commit();
            ((FeenApp) RuntimeEnvironment.getApplication()).onCreate();
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
            prefs().edit().putInt("theme", 1).commit();
            ((FeenApp) RuntimeEnvironment.getApplication()).onCreate();
            assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    @Test
    public void splashStaysUntilTheFirstScreenIsLaidOut() {
        // Only create() runs, so no layout has happened yet; MainCallbacks(0, …) is the splash
        // screen's keep-on-screen condition and must hold at this point.
        controller = Robolectric.buildActivity(MainActivity.class, launcher()).create();
        activity = controller.get();
        MainCallbacks keep = new MainCallbacks(0, activity);
        assertTrue("splash kept while the first screen is not laid out", keep.shouldKeepOnScreen());
        // Starting, resuming and showing the activity lets the first screen lay out; after
        // settle() the condition has to release the splash.
        controller.start().resume().visible();
        settle();
        assertFalse(keep.shouldKeepOnScreen());
        assertTrue(screenText().contains("Ready to learn?"));
    }

    @Test
    public void onboardingOnFirstRunSavesAndCloses() {
        launch();
        // With no "onboarded_v2" flag the first launch starts OnboardingActivity; the test builds
        // that activity from the very intent MainActivity sent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("onboarding started on first run", started);
        assertEquals(OnboardingActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<OnboardingActivity> ob = Robolectric.buildActivity(OnboardingActivity.class, started).setup();
        View root = ob.get().getWindow().getDecorView();
        String text = textOf(root);
        assertTrue(text, text.contains("English") && text.contains("Skip") && text.contains("Next"));
        List<View> buttons = new java.util.ArrayList<>();
        all(root, Button.class, buttons);
        // The last Button in the view tree is taken as Next. After two advances it must read "Get
        // started", and the third press finishes the activity and stores the flag.
        Button next = (Button) buttons.get(buttons.size() - 1);
        next.performClick();
        next.performClick();
        assertEquals("Get started", next.getText().toString());
        next.performClick();
        assertTrue(ob.get().isFinishing());
        assertTrue(prefs().getBoolean("onboarded_v2", false));
        ob.pause().stop().destroy();

        // The language chips restyle the pages in the chosen language.
        java.util.Locale was = java.util.Locale.getDefault();
        try {
            ob = Robolectric.buildActivity(OnboardingActivity.class, started).setup();
            tapIn(ob.get().getWindow().getDecorView(), "नेपाली");
            assertEquals("ne", new Prefs(ob.get()).lang());
            // Recreating the activity makes its pages rebuild with the chosen language, so the
            // Nepali strings must now show.
            ob.recreate();
            String ne = textOf(ob.get().getWindow().getDecorView());
            assertTrue(ne, ne.contains("छोड्नुहोस्"));
            ob.pause().stop().destroy();
        } finally {
            java.util.Locale.setDefault(was);
            prefs().edit().remove("lang").commit();
        }

        // The next start goes straight to Home.
        controller.pause().stop().destroy();
        launch();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void appGuideShowsAfterStartAndFromYou() {
        launch();
        // The app guide appears only after a delay following start, so time is moved on before
        // reading the dialog.
        later(2600);
        String text = dialogText();
        assertTrue(text, text.contains("Welcome to FEEN"));
        assertTrue(text, text.contains("App guide  1 / 3"));
        tapInDialog("Next");
        assertTrue(dialogText(), dialogText().contains("Your tools"));
        tapInDialog("Back");
        assertTrue(dialogText(), dialogText().contains("Welcome to FEEN"));
        tapInDialog("Next");
        tapInDialog("Next");
        assertTrue(dialogText(), dialogText().contains("Stay safe"));
        tapInDialog("Finish");
        assertEquals("", dialogText());
        // Finishing the guide stores 60 in "guide_guest". The what's-new and crash tests pre-seed
        // that same value so the guide stays hidden.
        assertEquals(60, prefs().getInt("guide_guest", 0));

        // You › App guide shows it again.
        tapExact("You");
        tap("App guide");
        assertTrue(dialogText(), dialogText().contains("Welcome to FEEN"));
    }

    @Test
    public void signingInMidSessionShowsTheRolesGuide() {
        launch();
        later(2600);
        // The guest guide is skipped first, so the dialog read after sign-in can only be the one
        // for the parent's role.
        tapInDialog("Skip");
        tapExact("Sign in");
        type(0, "ram@school.test");
        type(1, "parent123");
        tapExact("Sign in");
        waitFor(() -> activity.me() != null, 8000);
        later(2600);
        assertTrue(dialogText(), dialogText().contains("Follow your child's tests"));
    }

    @Test
    public void whatsNewShowsOnceAfterAnUpdate() {
        // A stored "whats_new" of 50 is older than the 60 the app records, so What's new shows
        // once and the value is bumped to 60; "guide_guest" 60 keeps the app guide from covering
        // it.
        prefs().edit().putInt("whats_new", 50).putInt("guide_guest", 60).commit();
        launch();
        later(2600);
        assertTrue(dialogText(), dialogText().contains("What's new"));
        assertEquals(60, prefs().getInt("whats_new", 0));
    }

    @Test
    public void bottomTabsSwitchAndReselectGoesToTheTabStart() {
        launch();
        tapExact("Learn");
        assertTrue(screenText().contains("All programmes"));
        tapExact("Engine");
        assertTrue(screenText().contains("Try asking"));
        tapExact("Hub");
        assertTrue(screenText().contains("My LUMA"));
        tapExact("You");
        assertTrue(screenText().contains("My tools"));
        tap("Settings");
        assertFalse(screenText().contains("My tools"));
        // Tapping the tab that is already selected pops its stack back to the tab's first screen,
        // so "My tools" from You's start screen shows again.
        tapExact("You");   // reselect: back to the tab's start
        assertTrue(screenText().contains("My tools"));
        tapExact("Home");
        assertTrue(screenText().contains("Ready to learn?"));
        // The idle passes built every tab's first screen in the background.
        for (Screen s : activity.screens) assertTrue(s.box.getChildCount() > 0);
        // A running test hides the bar.
        activity.nativeTest(true);
        assertEquals(View.GONE, activity.nav.getVisibility());
        activity.nativeTest(false);
        assertEquals(View.VISIBLE, activity.nav.getVisibility());
    }

    @Test
    public void pageStackAndSystemBack() {
        launch();
        tapExact("You");
        tap("Settings");
        // Index 4 is the You tab's Screen; its page name must be "settings" after the tap, which
        // sets up the three back presses that follow.
        assertEquals("settings", activity.screens[4].page);
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle();
        assertTrue(screenText().contains("My tools"));
        activity.getOnBackPressedDispatcher().onBackPressed();   // a tab's start: back to Home
        settle();
        assertEquals(0, activity.current);
        assertTrue(screenText().contains("Ready to learn?"));
        // At Home's start screen, back moves the app to the background; the activity must not
        // finish.
        activity.getOnBackPressedDispatcher().onBackPressed();   // Home's start: the app goes to the background
        assertFalse(activity.isFinishing());

        // Back leaves a web page; during a web test it asks first.
        openSavedPage("https://academy.example/courses/science", "Science course");
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle();
        assertFalse(activity.webOpen);
        openSavedPage("https://academy.example/tests/12", "Algebra test");
        // An empty first argument with a title is what the page's script reports when a test
        // starts; it hides the bottom bar and turns back into a confirm step.
        activity.enterTest("", "Algebra test");   // what the page's script reports for a running test
        assertEquals(View.GONE, activity.nav.getVisibility());
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle();
        assertTrue(dialogText(), dialogText().contains("Leave the test?"));
        // The confirm dialog alone must not close the web layer; only choosing Leave closes it and
        // brings the bar back.
        assertTrue(activity.webOpen);
        tapInDialog("Leave");
        assertFalse(activity.webOpen);
        assertEquals(View.VISIBLE, activity.nav.getVisibility());
    }

    @Test
    public void buttonsRouteToPagesAndApps() {
        launch();
        tapExact("Admission");
        assertFalse(screenText().contains("Ready to learn?"));
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle();
        // Each tap is followed by lastStarted(), so each assertion sees only the intent that tap
        // produced: Call must dial, and the chat button must open a wa.me link.
        tapExact("Call");
        Intent dial = lastStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        tapExact("WhatsApp");
        Intent wa = lastStarted();
        assertTrue(String.valueOf(wa.getData()), String.valueOf(wa.getData()).startsWith("https://wa.me/"));
        tapExact("See all");
        String posts = screenText();
        assertTrue(posts, posts.contains("Five study tips before exams"));
        assertFalse(posts, posts.contains("Ready to learn?"));
    }

    @Test
    public void pullToRefreshReloadsFromTheServer() throws Exception {
        signIn("asha@school.test", "student123");
        tapExact("Home");
        waitForText("Extra class on Friday");
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> notices = (List<Map<String, Object>>) server.data().get("notices");
        // The test server's data is changed in place, so only a real reload can bring the new body
        // onto the screen.
        for (Map<String, Object> n : notices) if ("Extra maths class".equals(n.get("title"))) n.put("body", "Sports day results are out");
        // The refresh listener is read from SwipeRefreshLayout's private field by reflection, and
        // calling it acts like a finished pull gesture.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener swipe = (SwipeRefreshLayout.OnRefreshListener) f.get(activity.swipe);
        // canChildScrollUp returning false at the top means the swipe layout, not the page, takes
        // the downward pull.
        assertFalse("at the top, the pull is the page's", new MainCallbacks(0, activity)
                .canChildScrollUp(activity.swipe, null));
        swipe.onRefresh();
        String text = waitForText("Sports day results are out");
        assertTrue(text, text.contains("Sports day results are out"));
        // After the reload has drawn the new text, the spinner must have been switched off.
        assertFalse(activity.swipe.isRefreshing());
    }

    @Test
    public void signInAndOutRefreshTheTabs() {
        signIn("asha@school.test", "student123");
        tapExact("Home");
        assertTrue(screenText().contains("Asha"));
        tapExact("Hub");
        tapExact("Sign out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.me() == null, 5000);
        settle();
        tapExact("Home");
        String text = screenText();
        assertTrue(text, text.contains("Sign in to your LUMA account"));
        assertFalse(text, text.contains("Asha"));
    }

    @Test
    public void offlineBannerAndRetryWhenBack() {
        launch();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager.NetworkCallback cb = null;
        // Picks the app's own NetworkCallback out of all those registered with the connectivity
        // service; the callbacks are then invoked by hand after connect() changes the network
        // state.
        for (ConnectivityManager.NetworkCallback c : shadowOf(cm).getNetworkCallbacks()) if (c instanceof NetworkCallback) cb = c;
        connect(false);
        cb.onLost(cm.getActiveNetwork());
        settle();
        assertTrue(screenText().contains("You're offline · Tap to retry"));
        // Tapping the banner while still offline retries and reports "Still offline" instead of
        // hiding the banner.
        tap("You're offline");
        assertTrue(screenText().contains("Still offline"));
        connect(true);
        cb.onAvailable(cm.getActiveNetwork());
        settle();
        assertFalse(screenText().contains("You're offline"));
        // Once onAvailable runs the banner goes away and the news is fetched again, so the home
        // data reappears.
        assertTrue(waitForText("SEE results").contains("SEE results"));
    }

    @Test
    public void windowsDrawEdgeToEdge() {
        launch();
        // Zero means fully transparent bars, which is what drawing edge to edge needs.
        assertEquals(0, activity.getWindow().getStatusBarColor());
        assertEquals(0, activity.getWindow().getNavigationBarColor());
        // The window's content frame paints the bar strips and is padded for the system bars.
        boolean bars = false;
        // Walks up from the content frame through each parent and ORs together whether any
        // background is an Edge.Bars, the drawable that paints the bar strips.
        for (View v = activity.findViewById(android.R.id.content); v != null;
             v = v.getParent() instanceof View ? (View) v.getParent() : null) bars |= v.getBackground() instanceof Edge.Bars;
        assertTrue(bars);
    }

    @Test
    public void inAppWebPageAndLinkRouting() {
        launch();
        WebView web = openSavedPage("https://academy.example/courses/science", "Science course");
        assertEquals("https://academy.example/courses/science", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning false keeps same-site links inside the web view; another host returns true and
        // is handed to an app through an intent carrying the same URL.
        assertFalse("own pages stay", client.shouldOverrideUrlLoading(web, request("https://academy.example/courses/maths")));
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://maps.example/place")));
        assertEquals("https://maps.example/place", String.valueOf(lastStarted().getData()));
        // A failed page shows the offline page.
        client.onReceivedError(web, request("https://academy.example/courses/maths"), null);
        assertEquals("You're offline", activity.webTitle.getText().toString());
        // The sign-in path opens the native sign-in page.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://academy.example/login")));
        settle();
        assertFalse(activity.webOpen);
        assertEquals("signin", activity.screens[activity.current].page);
        // "/" goes Home.
        openSavedPage("https://academy.example/courses/science", "Science course");
        // The client obtained before reopening the page is still used here, and the site root must
        // close the web layer and select tab 0.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://academy.example/")));
        settle();
        assertFalse(activity.webOpen);
        assertEquals(0, activity.current);
    }

    @Test
    public void webToolbarAndMenu() {
        launch();
        String url = "https://academy.example/courses/science";
        openSavedPage(url, "Science course");
        ViewGroup bar = (ViewGroup) activity.webPageTitle;
        // The toolbar's buttons are reached by index: 0 closes, 2 toggles saved, 3 shares and 4
        // opens the menu. Share wraps its intent in a chooser, so the URL is read from the inner
        // EXTRA_INTENT.
        bar.getChildAt(3).performClick();   // share
        Intent chooser = lastStarted();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));
        // openSavedPage saved the page, so this toggle removes it, and the confirmation text
        // appears on screen.
        bar.getChildAt(2).performClick();   // save: it was saved, so it is removed
        settle();
        assertFalse(activity.prefs.isSaved(url));
        assertTrue(screenText().contains("Removed from saved"));

        bar.getChildAt(4).performClick();   // the ⋮ menu
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem copy = null;
        StringBuilder items = new StringBuilder();
        // Collects every item title, joined by '|', for the failure message, and keeps the "Copy
        // link" item so its click can be sent through the menu's listener.
        for (int i = 0; i < menu.getMenu().size(); i++) {
            items.append(menu.getMenu().getItem(i).getTitle()).append('|');
            if ("Copy link".contentEquals(menu.getMenu().getItem(i).getTitle())) copy = menu.getMenu().getItem(i);
        }
        assertTrue(items.toString(), items.toString().contains("Save for later") && items.toString().contains("Ask NOVA Engine"));
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(copy);
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Closing returns to the screen the page was opened from, the Saved list.
        bar.getChildAt(0).performClick();   // close
        settle();
        assertFalse(activity.webOpen);
        assertTrue(screenText().contains("Saved"));
    }

    @Test
    public void webDownloadsGoToDownloadManagerWithTheSession() {
        launch();
        WebView web = openSavedPage("https://academy.example/courses/science", "Science course");
        // The session cookie is set for the site's own host, so a download from that host has to
        // carry it in its Cookie request header.
        CookieManager.getInstance().setCookie("https://academy.example/", "feen_session=abc123");
        shadowOf(web).getDownloadListener().onDownloadStart("https://academy.example/files/notes.pdf", "UA",
                "attachment; filename=notes.pdf", "application/pdf", 100);
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // Takes whichever of the first two request slots holds the single enqueued request.
        DownloadManager.Request req = shadowOf(dm).getRequest(0) != null ? shadowOf(dm).getRequest(0) : shadowOf(dm).getRequest(1);
        assertEquals("https://academy.example/files/notes.pdf", String.valueOf(shadowOf(req).getUri()));
        assertTrue(String.valueOf(shadowOf(req).getRequestHeaders()), String.valueOf(shadowOf(req).getRequestHeaders()).contains("feen_session=abc123"));
        assertEquals(activity.getString(com.thefeenclasses.app.R.string.download_started), ShadowToast.getTextOfLatestToast());
        // A long press is taken only on images (the WebView's own press goes to the page).
        shadowOf(web).setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(
                WebView.HitTestResult.IMAGE_TYPE, "https://academy.example/media/blog/see-1.png"));
        // A long press on an image returns true, so the app handles it; on a link it returns false
        // and the WebView's own handling goes on.
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        shadowOf(web).setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(
                WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://academy.example/blog"));
        assertFalse(shadowOf(web).getOnLongClickListener().onLongClick(web));
        // Files of other sites open outside.
        shadowOf(web).getDownloadListener().onDownloadStart("https://files.example/a.zip", "UA", "", "application/zip", 1);
        assertEquals("https://files.example/a.zip", String.valueOf(lastStarted().getData()));
    }

    @Test
    public void sharedWidgetsPressFeedback() {
        launch();
        View tile = find("Exam countdown");
        while (!tile.isClickable()) tile = (View) tile.getParent();
        long now = android.os.SystemClock.uptimeMillis();
        tile.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        later(200);
        // 200 ms after ACTION_DOWN the tile must be scaled below 1; 300 ms after ACTION_UP it must
        // be back at 1 within 0.001.
        assertTrue("pressed tiles shrink", tile.getScaleX() < 1f);
        tile.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        later(300);
        assertEquals(1f, tile.getScaleX(), 0.001f);
    }

    @Test
    public void crashIsLoggedAndOfferedOnTheNextStart() throws Exception {
        FeenApp app = (FeenApp) RuntimeEnvironment.getApplication();
        prefs().edit().putInt("guide_guest", 60).commit();   // no app guide over the crash dialog
        // Calls the handler directly instead of throwing; it must write the exception message into
        // last_crash.txt in the app's files directory.
        new CrashHandler(app, null).uncaughtException(Thread.currentThread(), new IllegalStateException("boom in a test"));
        File log = new File(app.getFilesDir(), "last_crash.txt");
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("boom in a test"));

        launch();
        later(800);
        assertTrue(dialogText(), dialogText().contains("closed last time"));
        // Showing the dialog deletes the log, so the crash is offered only once.
        assertFalse("shown once", log.exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent send = shadowOf(activity).getNextStartedActivity();
        while (send != null && !String.valueOf(send.getData()).startsWith("https://wa.me/")) send = shadowOf(activity).getNextStartedActivity();
        assertNotNull(send);
        assertTrue(Uri.decode(String.valueOf(send.getData())), Uri.decode(String.valueOf(send.getData())).contains("boom in a test"));
    }
}
