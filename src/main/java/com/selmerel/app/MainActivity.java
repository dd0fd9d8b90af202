/*
 * The launcher activity: keeps the splash up until the first screen is ready, hosts the five
 * bottom tabs (Home, Learn, Engine, Hub, You) as Screen subclasses, the in-app web page, the
 * offline banner, the PIN lock and the study-break prompt, and routes pages, tabs and links.
 */
package com.selmerel.app;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.snackbar.Snackbar;
import com.thefeenclasses.app.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Most state lives in public fields, and many helper objects (MainJobs, MainCallbacks, the web
 * clients, PinScreen) are built with this activity as an argument, so changing a field's meaning
 * affects code beyond the methods here.
 */
public class MainActivity extends AppCompatActivity {

    // ==== shell ====

    /** A yes/no change report (true = something changed). */
    public interface Changed { void changed(boolean on); }

    /** Result of a permission request (true = granted). */
    public interface Granted { void granted(boolean ok); }

    /** Reply of an account call: ok, the HTTP status and the body. */
    public interface Reply { void done(boolean ok, int code, JSONObject body); }

    /** Voice typing result (request code, recognised text). */
    public interface Voice { void heard(int requestCode, String text); }

    /** Holds the activity for the "back online" job (GamesMiscTask case 13). */
    public static final class ConnectivityWatcher {
        /**
         * The activity reference that GamesMiscTask receives through the watcher when the offline
         * banner is tapped.
         */
        public final MainActivity activity;

        public ConnectivityWatcher(MainActivity activity) { this.activity = activity; }
    }

    /** Every *.example host the code uses stands for the app's one server. */
    public static final String[] OWN_HOSTS = {
            "academy.example", "www.academy.example", "academy-api.example", "academy-downloads.example",
            "acme-tutorials.example", "app-host.example", "app.example", "classes.example",
            "coaching.example", "learning-portal.example", "learning.example", "lessonsite.example",
            "lumen.example", "lumo.example", "northbrook-academy.example", "northwind-academy.example",
            "nova.example", "novastudy.example", "portal.example", "school.example", "www.school.example",
            "site.example", "tutorhub.example", "tutoring.example"};
    static final String API = "https://academy.example/api/app/";

    // Account, settings and shared helpers
    public Prefs prefs;
    /**
     * Main-thread handler for all delayed jobs; onDestroy removes everything posted on it,
     * including the startup jobs and the test timer ticks.
     */
    public Handler ui;
    /**
     * Created on first use by engine() and then reused.
     */
    public Engine engineCache;
    /**
     * Set before a voice request; onActivityResult clears it before calling it, so each request
     * gets at most one answer.
     */
    public Voice voiceCb;
    /**
     * The WebView's pending file chooser; answered and cleared on every result with request code
     * 41, including a cancel.
     */
    public ValueCallback<Uri[]> fileCallback;
    /**
     * Answer for the notification permission request (code 43); replaced if askNotifications is
     * called again before the answer arrives.
     */
    public Granted pendingGrant;
    public final ConnectivityWatcher watcher = new ConnectivityWatcher(this);
    /**
     * Registered in onCreate and unregistered in onDestroy; stays null when creating it throws.
     */
    public NetworkCallback netCallback;

    // Tabs
    public Screen[] screens;
    /**
     * Index into screens (0 to 4) of the tab on show; also the bottom-bar item id of that tab.
     */
    public int current;
    /**
     * Tab that goBack returns to from another tab; goBack resets it to 0 after using it.
     */
    public int returnTab;
    public boolean contentReady;
    /**
     * Kept as a plain View and cast to BottomNavigationView where the menu or selection is needed.
     */
    public View nav;
    public View navDivider;
    /**
     * Holds the five tab boxes; hidden while the in-app web page covers the stage.
     */
    public FrameLayout tabHost;
    public LinearLayout root;
    public SwipeRefreshLayout swipe;
    /**
     * Red offline banner at the top of the window; tapping it calls retryNow.
     */
    public MarkText offline;

    // Web page
    public WebView web;
    /**
     * Column with the web toolbar, the loader line and the WebView; shown over tabHost while a web
     * page is open.
     */
    public View webPage;
    public View webPageTitle;
    public TextView webTitle;
    /**
     * Bookmark button; updateSaveIcon hides it or swaps its icon depending on the page.
     */
    public ImageView webSave;
    public View loader;
    /**
     * True from openWebDirect until closeWebPage; decides whether back, reload, retry and tab taps
     * act on the web page or on the native screen.
     */
    public boolean webOpen;
    public boolean isFullscreen;
    public boolean clearHistoryNext;
    public boolean leaveOk;
    /**
     * Address used by url() when it is given null.
     */
    public String home = "https://academy.example/";
    /**
     * Reloaded instead of the current address when the WebView shows something that is not https,
     * as in reloadOrRetry and retryFailed.
     */
    public String lastUrl;
    /**
     * Posted to show the loader line; loaderOff removes it so a late post cannot show the line
     * after loading ended.
     */
    public final Runnable showLoader = new MainJobs(0, this);

    // Keyboard, tests, lock and breaks
    public boolean keyboardUp;
    /**
     * A web test is running; hides the nav, blocks screenshots and drives the title countdown.
     */
    public boolean inTest;
    /**
     * A native test page is open; goBack asks before leaving it while the web page is closed.
     */
    public boolean nativeTest;
    /**
     * Test end as epoch milliseconds; 0 means no known end, so tickTimer shows only the title.
     */
    public long testEnds;
    public String testTitle = "";
    /**
     * True while the PIN pad is up; lock() returns early when set, so PIN screens never stack, and
     * onStart does not re-lock.
     */
    public boolean unlocking;
    public FrameLayout lockBox;
    /**
     * Wall-clock time of the last onStop, 0 otherwise; onStart compares it with lock_delay.
     */
    public long stoppedAt;
    /**
     * Set while one of the app's own dialogs holds focus so onWindowFocusChanged does not show the
     * privacy cover.
     */
    public boolean blurGuard;
    /**
     * Full-window plain cover over the content, above root and below the lock box.
     */
    public View privacyCover;
    public Dialog breakDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen must be installed before super.onCreate, as the androidx splash
        // library requires.
        SplashScreen splash = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        // The condition is polled while frames are drawn; the splash stays up as long as the
        // callback says so.
        splash.setKeepOnScreenCondition(new MainCallbacks(0, this));
        // Prefs must exist before buildLayout, since buildWebPage reads text_zoom from it.
        prefs = new Prefs(this);
        // The handler must exist before buildLayout, since buildWebPage posts its WebView error
        // dialog on it.
        ui = new Handler(Looper.getMainLooper());
        // Weak reference, so the updater's handle does not keep a destroyed activity alive.
        Updater.front = new WeakReference<>(this);
        buildLayout();
        // Always enabled, so every back press goes through goBack.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() { goBack(); }
        });
        // Needs the nav built by buildLayout and reads the stored profile for the Hub title.
        labelTabs();
        // A recreate (theme, language) comes back to the tab and page that were shown.
        showTab(savedInstanceState == null ? 0 : savedInstanceState.getInt("tab"), false);
        // A restored "root" is the tab's start page, which showTab already built, so only deeper
        // pages are pushed.
        String page = savedInstanceState == null ? null : savedInstanceState.getString("page");
        if (page != null && !"root".equals(page)) screens[current].push(page);
        // The splash goes once the first screen has been laid out (or after 1.5 s at the latest).
        root.post(new MainJobs(3, this));
        ui.postDelayed(new MainJobs(3, this), 1500);
        // A notification that launched the activity is handled here; later ones arrive through
        // onNewIntent.
        handleOpen(getIntent());
        ui.postDelayed(new MainJobs(4, this), 700);   // crash log
        ui.postDelayed(new MainJobs(1, this), 300);   // me
        // prefs.sp is held untyped and cast to SharedPreferences wherever settings are read.
        SharedPreferences sp = (SharedPreferences) prefs.sp;
        // 6 * 3600_000L is 21,600,000 ms, six hours; with no stored update_checked the value is 0,
        // so the first launch with auto_update on schedules a check.
        if (sp.getBoolean("auto_update", true)
                && System.currentTimeMillis() - sp.getLong("update_checked", 0) > 6 * 3600_000L) {
            ui.postDelayed(new MainJobs(2, this), 4000);
        }
        ui.postDelayed(new MainJobs(6, this), 2500);  // guides
        ui.postDelayed(new MainJobs(18, this), 3000); // backup restore
        ui.postDelayed(new MainJobs(15, this), 5000); // alerts
        ui.postDelayed(new MainJobs(17, this), 60_000L); // break check
        // Idle handler added on this thread's queue; it runs when the main thread has nothing else
        // pending.
        Looper.myQueue().addIdleHandler(new IdleHandler(this));
        // Failures while registering are ignored: the app then relies on the startup check below
        // and the banner tap.
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            netCallback = new NetworkCallback(this, cm);
            cm.registerDefaultNetworkCallback(netCallback);
        } catch (Exception ignored) {}
        // Onboarding is started over this activity while the onboarded_v2 flag is not set.
        if (!sp.getBoolean("onboarded_v2", false)) {
            startActivity(new Intent(this, OnboardingActivity.class));
        }
        // Shows the banner at once when no network with internet capability is active at start.
        if (!onLine()) showOffline(true);
        // A cold start with a PIN set opens the lock straight away.
        if (prefs.hasPin()) lock();
    }

    /** Builds the whole window in code: banner, pull-to-refresh stage, web page, nav, lock box. */
    private void buildLayout() {
        // Children are drawn in add order: root first, then privacyCover, then lockBox, so the
        // lock sits above the cover and the cover above all content.
        FrameLayout frame = new FrameLayout(this);
        root = Ui.column(this);
        root.setBackgroundColor(ContextCompat.getColor(this, R.color.surface));
        // -1 is MATCH_PARENT and -2 WRAP_CONTENT in all layout params here.
        frame.addView(root, new FrameLayout.LayoutParams(-1, -1));

        offline = Ui.textC(this, "", 13.5f, 0xFFFFFFFF, 700);
        offline.setGravity(Gravity.CENTER);
        offline.setPadding(Ui.dp(this, 12), Ui.dp(this, 8), Ui.dp(this, 12), Ui.dp(this, 8));
        offline.setBackgroundColor(ContextCompat.getColor(this, R.color.danger));
        offline.setVisibility(View.GONE);
        // Tapping the banner checks the network now instead of waiting for the network callback.
        offline.setOnClickListener(v -> retryNow());
        root.addView(offline, new LinearLayout.LayoutParams(-1, -2));

        // Stage overlaps tabHost and the web page; the web page is added later, so it draws on top
        // when visible.
        FrameLayout stage = new FrameLayout(this);
        tabHost = new FrameLayout(this);
        stage.addView(tabHost, new FrameLayout.LayoutParams(-1, -1));
        // Array order matches the bottom-bar item ids 0 to 4; HubScreen is used twice, with 0 for
        // the Hub tab and 1 for the You tab.
        screens = new Screen[]{new HomeScreen(this), new LearnScreen(this), new EngineScreen(this),
                new HubScreen(0, this), new HubScreen(1, this)};
        for (Screen s : screens) {
            // Every box starts hidden; showTab makes exactly one visible.
            s.box.setVisibility(View.GONE);
            tabHost.addView(s.box, new FrameLayout.LayoutParams(-1, -1));
        }
        stage.addView(buildWebPage(), new FrameLayout.LayoutParams(-1, -1));
        // Pull-to-refresh wraps the whole stage, so one gesture serves both the tabs and the web
        // page.
        swipe = new SwipeRefreshLayout(this);
        swipe.addView(stage, new ViewGroup.LayoutParams(-1, -1));
        // One callback object serves refresh, the scroll-up check and both bar listeners.
        MainCallbacks cb = new MainCallbacks(0, this);
        swipe.setOnRefreshListener(cb);
        swipe.setOnChildScrollUpCallback(cb);
        // Zero height with weight 1 gives the stage all height left between the banner and the
        // nav.
        root.addView(swipe, new LinearLayout.LayoutParams(-1, 0, 1f));

        navDivider = Ui.divider(this);
        // Divider at least 1 px high even where 1 dp rounds to 0.
        root.addView(navDivider, new LinearLayout.LayoutParams(-1, Math.max(1, Ui.dp(this, 1))));
        BottomNavigationView bar = new BottomNavigationView(this);
        // Item ids equal the screen indices; switchTab uses getItemId directly as an index into
        // screens.
        Menu m = bar.getMenu();
        m.add(0, 0, 0, "Home").setIcon(R.drawable.ic_grid);
        m.add(0, 1, 1, "Learn").setIcon(R.drawable.ic_book);
        m.add(0, 2, 2, "Engine").setIcon(R.drawable.ic_spark);
        m.add(0, 3, 3, "Hub").setIcon(R.drawable.ic_groups);
        m.add(0, 4, 4, "You").setIcon(R.drawable.ic_person);
        bar.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
        bar.setOnItemSelectedListener(cb);
        bar.setOnItemReselectedListener(cb);
        bar.addOnLayoutChangeListener(new MainLayoutChangeListener(0, this));
        nav = bar;
        root.addView(nav, new LinearLayout.LayoutParams(-1, -2));
        // Watches root's layout to notice the soft keyboard.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new MainKeyboardLayoutListener(this, root));

        privacyCover = new View(this);
        privacyCover.setBackgroundColor(ContextCompat.getColor(this, R.color.surface));
        privacyCover.setVisibility(View.GONE);
        frame.addView(privacyCover, new FrameLayout.LayoutParams(-1, -1));
        lockBox = new FrameLayout(this);
        lockBox.setVisibility(View.GONE);
        // Clickable so touches on the lock area do not reach the content underneath.
        lockBox.setClickable(true);
        frame.addView(lockBox, new FrameLayout.LayoutParams(-1, -1));
        setContentView(frame);
    }

    /** The in-app web page: toolbar (close, title, save, share, menu), loader line and WebView. */
    private View buildWebPage() {
        LinearLayout page = Ui.column(this);
        page.setBackgroundColor(ContextCompat.getColor(this, R.color.surface));
        // Hidden until openWebDirect shows it.
        page.setVisibility(View.GONE);
        LinearLayout bar = Ui.row(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(Ui.dp(this, 6), Ui.dp(this, 4), Ui.dp(this, 6), Ui.dp(this, 4));
        bar.addView(toolIcon(R.drawable.ic_close, new ActionClickListener(2, this)));
        webTitle = Ui.text(this, "", 16, R.color.on_surface, 700);
        webTitle.setSingleLine(true);
        webTitle.setPadding(Ui.dp(this, 8), 0, Ui.dp(this, 8), 0);
        // Tapping the title opens a small menu with item ids 1, 2 and 3, handled by
        // MainWebMenuClick.
        webTitle.setOnClickListener(v -> {
            PopupMenu m = new PopupMenu(this, v);
            m.getMenu().add(0, 1, 0, Ui.t(this, "Refresh", "रिफ्रेस"));
            m.getMenu().add(0, 2, 1, Ui.t(this, "Copy link", "लिंक कपी"));
            m.getMenu().add(0, 3, 2, Ui.t(this, "NOVA Engine", "NOVA Engine"));
            m.setOnMenuItemClickListener(new MainWebMenuClick(this));
            m.show();
        });
        bar.addView(webTitle, new LinearLayout.LayoutParams(0, -2, 1f));
        // Kept in a field so updateSaveIcon can swap its icon or hide it.
        webSave = toolIcon(R.drawable.ic_bookmark_border, new ActionClickListener(5, this));
        bar.addView(webSave);
        bar.addView(toolIcon(R.drawable.ic_share, new ActionClickListener(3, this)));
        // A text glyph used as the overflow button, centred in a 40 by 44 dp box.
        MarkText more = Ui.text(this, "\u22ee", 22, R.color.on_surface, 800);
        more.setGravity(Gravity.CENTER);
        more.setOnClickListener(new ActionClickListener(6, this));
        bar.addView(more, new LinearLayout.LayoutParams(Ui.dp(this, 40), Ui.dp(this, 44)));
        webPageTitle = bar;
        page.addView(bar, new LinearLayout.LayoutParams(-1, -2));
        // Thin accent-coloured progress line under the toolbar, 3 dp high, hidden until showLoader
        // runs.
        loader = new View(this);
        loader.setBackgroundColor(Ui.accent(this));
        loader.setVisibility(View.GONE);
        page.addView(loader, new LinearLayout.LayoutParams(-1, Ui.dp(this, 3)));
        // Creating a WebView can throw when the system WebView is missing or broken; Throwable is
        // caught so the rest of the app still opens.
        try {
            web = new WebView(this);
            web.setVisibility(View.GONE);   // shown while a web page is open (pull-to-refresh asks)
            WebSettings ws = web.getSettings();
            ws.setJavaScriptEnabled(true);
            ws.setDomStorageEnabled(true);
            // Text zoom is a percentage; 100 is normal size.
            ws.setTextZoom(((SharedPreferences) prefs.sp).getInt("text_zoom", 100));
            web.setWebViewClient(new WebViewClientImpl(this));
            web.setWebChromeClient(new WebChromeClientImpl(this));
            web.setDownloadListener(new MainWebDownloadListener(this));
            web.setOnLongClickListener(new MainWebLongClick(this));
            // Cookies, including third-party ones for this WebView, are accepted so site sessions
            // persist across pages.
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().setAcceptThirdPartyCookies(web, true);
            page.addView(web, new LinearLayout.LayoutParams(-1, 0, 1f));
            // Called after web is set, since applyDarkPages returns when web is null.
            applyDarkPages();
        } catch (Throwable e) {
            // No usable system WebView: offer its update, or help.
            web = null;
            // Posted so the dialog is shown after onCreate has set the content view.
            ui.post(() -> new MaterialAlertDialogBuilder(this)
                    .setTitle(Ui.t(this, "Web pages can't open", "वेब पेज खुलेन"))
                    .setMessage(Ui.t(this, "Please update Android System WebView.", "कृपया Android System WebView अपडेट गर्नुहोस्।"))
                    .setPositiveButton(Ui.t(this, "Update", "अपडेट"), new MainDialogClick(1, this))
                    .setNegativeButton(Ui.t(this, "Help", "मद्दत"), new MainDialogClick(0, this))
                    .show());
        }
        // Stored even when the WebView failed, so closeWebPage and openWebDirect can still read
        // webPage.
        webPage = page;
        return page;
    }

    /**
     * Square 44 dp toolbar button with 10 dp padding, tinted with the on_surface colour.
     */
    private ImageView toolIcon(int icon, View.OnClickListener click) {
        ImageView v = new ImageView(this);
        v.setImageResource(icon);
        v.setColorFilter(ContextCompat.getColor(this, R.color.on_surface));
        int p = Ui.dp(this, 10);
        v.setPadding(p, p, p, p);
        v.setLayoutParams(new LinearLayout.LayoutParams(Ui.dp(this, 44), Ui.dp(this, 44)));
        v.setOnClickListener(click);
        return v;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when the running activity receives a new intent, such as a notification tap while
        // the app is open.
        super.onNewIntent(intent);
        handleOpen(intent);
    }

    /** Notifications open the app with extra "open": update, hub, or a page for the Home tab. */
    private void handleOpen(Intent intent) {
        // A null intent or missing or empty "open" does nothing.
        String open = intent == null ? null : intent.getStringExtra("open");
        if (open == null || open.isEmpty()) return;
        // Removed so the same intent, read again by onCreate after a recreate, does not repeat the
        // action.
        intent.removeExtra("open");
        // Update opens after 800 ms.
        if ("update".equals(open)) { ui.postDelayed(new MainJobs(11, this), 800); return; }
        // "hub" shows tab 3 at its start page.
        if ("hub".equals(open)) { showTab(3, true); return; }
        // Any other value is a page for the Home tab; it is posted so the tab is shown before the
        // page opens.
        showTab(0, false);
        ui.post(new MainOpenOrAlertRunnable(0, this, open));
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putInt("tab", current);
        // Saved with the tab so onCreate can push the same page again after a recreate.
        out.putString("page", screens[current].page);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Updater.front = new WeakReference<>(this);
        // Re-lock after the chosen delay (lock_delay seconds, 0 = at once) in the background.
        if (stoppedAt > 0 && prefs.hasPin() && !unlocking) {
            int delay = ((SharedPreferences) prefs.sp).getInt("lock_delay", 60);
            if (System.currentTimeMillis() - stoppedAt >= delay * 1000L) lock();
        }
        // Cleared so a later onStart without an onStop between cannot compare against an old time.
        stoppedAt = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webOpen && web != null) {
            // The script reads three data attributes from the page body and returns them as one
            // JSON string; a page without a body returns "{}". MainTestStateCallback gets the
            // result.
            web.evaluateJavascript("(function(){var b=document.body;if(!b)return '{}';return JSON.stringify({"
                    + "test:b.getAttribute('data-feen-test')?'1':'',ends:b.getAttribute('data-feen-test-ends-at')||'',"
                    + "title:b.getAttribute('data-feen-test-title')||''});})()", new MainTestStateCallback(this));
        }
        // Screenshot blocking is re-evaluated each time the activity comes to the front.
        updateSecure();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Recorded for the re-lock check in onStart.
        stoppedAt = System.currentTimeMillis();
        Backup.upload(this); // notes and study data to the account, when changed
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Errors while unregistering are ignored, as when registration never succeeded.
            if (netCallback != null) ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(netCallback);
        } catch (Exception ignored) {}
        // A null token removes every pending job and message on the handler.
        if (ui != null) ui.removeCallbacksAndMessages(null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Covers the app when it leaves the front (recents), unless a dialog of ours took focus.
        boolean cover = !hasFocus && !blurGuard
                && ((SharedPreferences) prefs.sp).getBoolean("privacy_screen", false);
        if (privacyCover != null) privacyCover.setVisibility(cover ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 41 is the web file chooser, 42 voice typing.
        if (requestCode == 41) {
            // parseResult turns the activity result into the chooser's Uri array; the callback is
            // answered even on cancel.
            if (fileCallback != null) fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            fileCallback = null;
        } else if (requestCode == 42) {
            // Taken and cleared first, so the callback runs at most once even if it starts another
            // voice request.
            Voice cb = voiceCb;
            voiceCb = null;
            if (cb == null || resultCode != RESULT_OK || data == null) return;
            ArrayList<String> heard = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first recognised alternative is delivered.
            if (heard != null && !heard.isEmpty()) cb.heard(requestCode, heard.get(0));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        // 43 is the request code used by askNotifications.
        if (requestCode == 43) {
            Granted g = pendingGrant;
            pendingGrant = null;
            // An empty result array, as for an interrupted request, counts as denied.
            if (g != null) g.granted(results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    // --- Tabs --------------------------------------------------------------------------------

    /** Shows tab i (0 Home, 1 Learn, 2 Engine, 3 Hub, 4 You); toRoot brings it back to its start page. */
    public void showTab(int i, boolean toRoot) {
        // Out-of-range indices fall back to Home, e.g. 7 shows tab 0.
        if (i < 0 || i >= screens.length) i = 0;
        // Any open web page is dropped without animation before the tab changes.
        if (webOpen) closeWebPage(false);
        current = i;
        for (int k = 0; k < screens.length; k++) screens[k].box.setVisibility(k == i ? View.VISIBLE : View.GONE);
        Screen s = screens[i];
        // A box with no children has never been built, so it is built at "root"; toRoot only
        // applies to tabs already built.
        if (s.box.getChildCount() == 0) s.show("root", false);
        else if (toRoot) s.toRoot();
        BottomNavigationView bar = (BottomNavigationView) nav;
        // current is already i, so when setSelectedItemId triggers the bar's listener, switchTab
        // sees the same tab with no web page open and does not call showTab again.
        if (bar.getSelectedItemId() != i) bar.setSelectedItemId(i);
        // onShown and Ui.enter run on every show, including a repeat show of the same tab.
        s.onShown();
        Ui.enter(this, s.page, s);
        updateSecure();
    }

    /**
     * From the bottom bar the first argument is the MenuItem (mode 1 = selected, 2 = reselected);
     * from code it is an optional sub-page key (or null) and the second argument is the tab.
     */
    public void switchTab(Object target, int n) {
        // A bar reselect (mode 2) closes an open web page with animation, otherwise sends that tab
        // back to its start page.
        if (target instanceof MenuItem) {
            int id = ((MenuItem) target).getItemId();
            if (n == 2) {
                if (webOpen) closeWebPage(true);
                else screens[id].toRoot();
                return;
            }
            // Selecting the current tab while a web page is open still calls showTab, which closes
            // the web page.
            if (id != current || webOpen) showTab(id, false);
            return;
        }
        // With a sub-page the tab is not reset to its start first; e.g.
        // openPage("tab:learn:notes") gives switchTab("notes", 1), which sets Learn's segment to
        // "notes", returns it to root and refreshes it.
        String sub = (String) target;
        showTab(n, sub == null);
        if (sub == null) return;
        Screen s = screens[n];
        if (s instanceof LearnScreen) {
            ((LearnScreen) s).segment = sub;
            s.toRoot();
            s.refresh();
        } else {
            s.push(sub);
        }
    }

    /**
     * "engine" shows tab 2, returned to its start when fresh is true; "apply" opens the admission
     * page; anything else goes to openPage.
     */
    public void selectDestination(String dest, boolean fresh) {
        if ("engine".equals(dest)) { showTab(2, fresh); return; }
        if ("apply".equals(dest)) { openPage("admission"); return; }
        openPage(dest);
    }

    /** The view that pull-to-refresh asks about: the scroll column of the shown page. */
    public View nat() {
        // Falls back to the tab box when the screen has no current page view.
        Screen s = screens[current];
        return s.current != null ? s.current : s.box;
    }

    public void labelTabs() {
        Menu m = ((BottomNavigationView) nav).getMenu();
        // Signed out, role is empty and tab 3 is titled Hub.
        JSONObject me = me();
        String role = me != null ? me.optString("role") : "";
        m.findItem(0).setTitle(Ui.t(this, "Home", "गृह"));
        m.findItem(1).setTitle(Ui.t(this, "Learn", "सिक्नुहोस्"));
        m.findItem(2).setTitle(Ui.t(this, "Engine", "इन्जिन"));
        // Teachers and admins see tab 3 titled Classes instead of Hub.
        m.findItem(3).setTitle("teacher".equals(role) || "admin".equals(role)
                ? Ui.t(this, "Classes", "कक्षा") : Ui.t(this, "Hub", "हब"));
        m.findItem(4).setTitle(Ui.t(this, "You", "तपाईं"));
    }

    public void refreshAllTabs() {
        // The recent-reply cache is cleared first, so the refreshes below do not reuse cached
        // replies.
        Net.RECENT.clear();
        // Only tabs that were built (box has children) are refreshed.
        for (Screen s : screens) if (s.box.getChildCount() > 0) s.refresh();
        if (swipe != null) swipe.setRefreshing(false);
        updateSecure();
    }

    /**
     * Used after one screen changed data that the other built tabs show.
     */
    public void refreshOthers(Screen except) {
        for (Screen s : screens) if (s != except && s.box.getChildCount() > 0) s.refresh();
    }

    // --- Pages and links ---------------------------------------------------------------------

    public void openPage(String p) {
        if (p == null) return;
        // "page:notes" and "notes" open the same page.
        if (p.startsWith("page:")) p = p.substring(5);
        if (p.startsWith("tab:")) {
            // Only the second and third parts are read: "tab:hub" gives switchTab(null, 3);
            // "tab:learn:notes" gives switchTab("notes", 1); an unknown name such as "tab:foo"
            // goes to Home.
            String[] t = p.split(":");
            int tab = "hub".equals(t[1]) ? 3 : "learn".equals(t[1]) ? 1 : "you".equals(t[1]) ? 4 : "engine".equals(t[1]) ? 2 : 0;
            switchTab(t.length > 2 ? t[2] : null, tab);
            return;
        }
        // A native page opens behind the web page, so the web page is closed first.
        if (webOpen) closeWebPage(false);
        Screen s = screens[current];
        // Opening the page already shown refreshes it instead of pushing a second copy.
        if (p.equals(s.page)) { s.refresh(); return; }
        s.push(p);
    }

    public void goPage(String p) { openPage(p); }

    public void openNativePage(String p) { openPage(p); }

    /**
     * show("vc_post", "9") opens "vc:item:9"; show("post", "9") opens "post:9".
     */
    public void show(String p, String id) { openPage("vc_post".equals(p) ? "vc:item:" + id : p + ":" + id); }

    public void openSignIn() {
        // Does nothing when the sign-in page is already shown and no web page covers it.
        if ("signin".equals(screens[current].page) && !webOpen) return;
        openPage("signin");
    }

    public void openJoin(String code) {
        // The code is left in Ui.pendingCode for the join page; a null or empty code leaves any
        // earlier value in place.
        if (code != null && !code.isEmpty()) Ui.pendingCode = code;
        openPage("join");
    }

    /** "Where we are": the campus on the map. */
    public void openContact() { openExternally(Uri.parse("https://maps.example/campus")); }

    /**
     * Always outside the app, without the own-host routing of openWeb.
     */
    public void openUrl(String url) { openExternally(Uri.parse(url)); }

    /** A link from server text: page:, tab:, url: or a plain address. */
    public void openFeenLink(String link) {
        // "url:" and "http" links go through openWeb's routing; anything else goes to openPage,
        // which also handles "page:" and "tab:".
        if (link == null) return;
        if (link.startsWith("url:")) openWeb(link.substring(4));
        else if (link.startsWith("http")) openWeb(link);
        else openPage(link);
    }

    public void openEngine(String question) {
        // The Engine tab is shown before the question is passed, so the screen is visible when it
        // answers.
        showTab(2, false);
        if (question != null && !question.isEmpty() && screens[2] instanceof EngineScreen) {
            ((EngineScreen) screens[2]).ask(question);
        }
    }

    public void openGame(String key) { openPage("game:" + key); }

    /** Adds where a link came from to a site address (e.g. "feen" for the Engine). */
    public String url(String u, String source) {
        if (u == null) u = home;
        return u + (u.contains("?") ? "&" : "?") + "utm_source=" + source;
    }

    public void goBack() {
        // While the PIN pad is up, back does nothing.
        if (lockBox != null && lockBox.getVisibility() == View.VISIBLE) return;
        // A web test or an in-app paper is left only after asking.
        if (webOpen ? inTest : nativeTest) {
            // The dialog takes focus; guardBlur keeps the privacy cover down until the dialog is
            // dismissed.
            guardBlur(true);
            new MaterialAlertDialogBuilder(this)
                    .setTitle(Ui.t(this, "Leave the test?", "टेस्ट छोड्ने?"))
                    .setMessage(Ui.t(this, "Your answers are saved, but the timer keeps running.",
                            "उत्तरहरू सेभ छन्, तर समय चलिरहन्छ।"))
                    .setPositiveButton(Ui.t(this, "Stay", "बस्नुहोस्"), null)
                    .setNegativeButton(Ui.t(this, "Leave", "छोड्नुहोस्"), webOpen ? new MainDialogClick(2, this)
                            : (d, w) -> { nativeTest(false); goBack(); })
                    .setOnDismissListener(d -> guardBlur(false))
                    .show();
            // The native Leave clears nativeTest and calls goBack again, which then passes this
            // check and goes back normally.
            return;
        }
        if (webOpen) {
            // Web history is walked back before the page itself closes.
            if (web != null && web.canGoBack()) web.goBack();
            else closeWebPage(true);
            return;
        }
        // The screen pops its own sub-pages first and reports whether it did.
        if (screens[current].onBack()) return;
        if (current != 0) {
            // Example: returnTab 1 while on tab 3 goes back to 1; returnTab equal to the current
            // tab goes to Home.
            int back = returnTab != current ? returnTab : 0;
            returnTab = 0;
            showTab(back, false);
            return;
        }
        // On Home with nothing left to pop, the task is sent to the background instead of the
        // activity finishing.
        moveTaskToBack(true);
    }

    // --- Web page ----------------------------------------------------------------------------

    public static boolean isOwn(Uri u) {
        if (u == null || u.getHost() == null) return false;
        if (!"https".equals(u.getScheme())) return false;
        String h = u.getHost().toLowerCase(Locale.ROOT);
        for (String o : OWN_HOSTS) if (o.equals(h)) return true;
        return false;
    }

    /** Sign-in, join and password pages, which the app shows natively. */
    public static boolean isAuthPath(String path) {
        if (path == null) return false;
        // Trailing slashes are removed first, so "/login/" matches "/login"; reset-password
        // matches by prefix so longer paths under it count too.
        String p = path.replaceAll("/+$", "");
        return p.equals("/login") || p.equals("/register") || p.equals("/join")
                || p.equals("/forgot-password") || p.startsWith("/reset-password") || p.equals("/two-factor-challenge");
    }

    /** Auth pages that openNativeAuth has a native page for. */
    public static boolean hasNativeAuth(String path) {
        // Same set of paths that openNativeAuth handles; reset-password and two-factor pages are
        // excluded, so they stay on the web. path must not be null here.
        String p = path.replaceAll("/+$", "");
        return p.equals("/login") || p.equals("/register") || p.equals("/join") || p.equals("/forgot-password");
    }

    /** Portal pages with personal data: no copying, sharing or saving. */
    public static boolean isPrivate(String url) {
        // Only addresses on listed hosts are private; paths match by prefix, e.g. "/exam/5" counts
        // under "/exam".
        if (url == null) return false;
        Uri u = Uri.parse(url);
        if (!isOwn(u)) return false;
        String p = u.getPath() == null ? "" : u.getPath();
        return p.startsWith("/student") || p.startsWith("/parent") || p.startsWith("/teacher")
                || p.startsWith("/admin") || p.startsWith("/portal") || p.startsWith("/account")
                || p.startsWith("/tests") || p.startsWith("/exam") || p.startsWith("/dashboard");
    }

    /** Page title without the site name after " | " or " - ". */
    public static String cleanTitle(String t) {
        if (t == null) return "";
        t = t.trim();
        if (t.startsWith("http") || t.equals("about:blank")) return "";
        // The later of the two separators wins: "A - B | Site" gives "A - B"; i > 0 keeps a title
        // that starts with a separator whole.
        int i = Math.max(t.lastIndexOf(" | "), t.lastIndexOf(" - "));
        if (i > 0) t = t.substring(0, i).trim();
        return t;
    }

    public static String role(String meJson) {
        // Null, empty or unparsable JSON gives an empty role.
        if (meJson == null || meJson.isEmpty()) return "";
        try {
            return new JSONObject(meJson).optString("role");
        } catch (Exception e) {
            return "";
        }
    }

    /** Own pages open natively where the app has them, otherwise in the in-app page; others outside. */
    public void openWeb(String url) {
        if (url == null) return;
        Uri u = Uri.parse(url);
        // Addresses on other hosts, and non-https ones, leave the app.
        if (!isOwn(u)) { openExternally(u); return; }
        // A missing path is treated as "/".
        String path = u.getPath() == null ? "/" : u.getPath();
        // Auth pages without a native page, such as two-factor, fall through to the in-app web
        // page.
        if (isAuthPath(path) && openNativeAuth(u)) return;
        // Blog and admission pages open natively when openNative accepts them; otherwise the web
        // page loads them.
        if ((Blog.isPost(u) || Blog.isList(u) || "/admission".equals(path)) && openNative(u)) return;
        openWebDirect(url);
    }

    /** Opens the address in the in-app page without native routing. */
    public void openWebDirect(String url) {
        // Without a WebView the address opens outside the app.
        if (web == null) { openExternally(Uri.parse(url)); return; }
        // Each call resets leaveOk and sets clearHistoryNext for the new load.
        webOpen = true;
        leaveOk = false;
        clearHistoryNext = true;
        webTitle.setText(Ui.t(this, "Loading…", "लोड हुँदैछ…"));
        // Undoes the slide-out offset left by an animated close.
        webPage.setTranslationX(0f);
        webPage.setVisibility(View.VISIBLE);
        tabHost.setVisibility(View.GONE);
        web.setVisibility(View.VISIBLE);
        // The page starts dimmed at 40 % opacity while it loads.
        web.setAlpha(0.4f);
        web.loadUrl(url);
        updateSaveIcon();
        // Blocking is re-evaluated because the new address may be private.
        updateSecure();
    }

    public boolean openNativeAuth(Uri u) {
        String p = u.getPath() == null ? "" : u.getPath().replaceAll("/+$", "");
        // /join and /register both open the native join page, passing any "code" query parameter.
        if (p.equals("/join") || p.equals("/register")) {
            closeWebPage(false);
            openJoin(u.getQueryParameter("code"));
            return true;
        }
        if (p.equals("/forgot-password")) {
            closeWebPage(false);
            openPage("forgot");
            return true;
        }
        if (p.equals("/login")) {
            closeWebPage(false);
            openSignIn();
            return true;
        }
        return false;
    }

    /** Blog posts, the blog list and the admission page have native pages. */
    public boolean openNative(Uri u) {
        String page = null;
        if (Blog.isPost(u)) page = "post:" + u;
        else if (Blog.isList(u)) page = "blog";
        else if ("/admission".equals(u.getPath())) page = "admission";
        if (page == null) return false;
        if (webOpen) closeWebPage(false);
        openPage(page);
        return true;
    }

    public void openExternally(Uri u) {
        // Any failure to start, such as no app for the address, shows a short toast.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, u));
        } catch (Exception e) {
            Toast.makeText(this, R.string.no_app, Toast.LENGTH_SHORT).show();
        }
    }

    public void safeStart(Intent i) {
        try {
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(this, R.string.no_app, Toast.LENGTH_SHORT).show();
        }
    }

    public void closeWebPage(boolean animate) {
        // Returns only when the page is both marked closed and hidden; a page still sliding out
        // after an earlier close passes through again.
        if (!webOpen && webPage.getVisibility() != View.VISIBLE) return;
        webOpen = false;
        // Closing the web page ends any web test and restores the nav unless something else hides
        // it.
        clearTestState();
        loaderOff();
        tabHost.setVisibility(View.VISIBLE);
        if (web != null) web.setVisibility(View.GONE);
        // The page slides right by its own width over 220 ms; the same end job runs at once when
        // there is no animation.
        if (animate && Ui.motion(this)) {
            webPage.animate().translationX(webPage.getWidth()).setDuration(220)
                    .withEndAction(new MainJobs(8, this)).start();
        } else {
            new MainJobs(8, this).run();
        }
        // The tab underneath is told it is visible again.
        screens[current].onShown();
        updateSecure();
    }

    public void reloadOrRetry() {
        if (webOpen && web != null) {
            String u = web.getUrl();
            // If the WebView shows something that is not https, such as an error page, and an
            // earlier address is known, that address is loaded again; otherwise the page reloads.
            if ((u == null || !u.startsWith("https://")) && lastUrl != null) web.loadUrl(lastUrl);
            else web.reload();
            return;
        }
        screens[current].refresh();
        // With no web page, the native screen refreshes and the pull-to-refresh spinner is
        // stopped.
        swipe.setRefreshing(false);
    }

    public void loaderOff() {
        // A pending show is cancelled first so the loader cannot appear after this call.
        if (ui != null) ui.removeCallbacks(showLoader);
        if (loader != null && loader.getVisibility() == View.VISIBLE) {
            loader.animate().cancel();
            // A visible loader fades out over 160 ms before its end job runs.
            loader.animate().alpha(0f).setDuration(160).withEndAction(new MainJobs(9, this)).start();
        }
    }

    public void sharePage() {
        if (web == null) return;
        String u = web.getUrl();
        // Non-https pages and private portal pages cannot be shared; a snackbar says so.
        if (u == null || !u.startsWith("https://") || isPrivate(u)) {
            snack(Ui.t(this, "This page can't be shared", "यो पेज सेयर गर्न मिल्दैन"));
            return;
        }
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        // Subject is the page title without the site name.
        i.putExtra(Intent.EXTRA_SUBJECT, cleanTitle(web.getTitle()));
        i.putExtra(Intent.EXTRA_TEXT, u);
        safeStart(Intent.createChooser(i, Ui.t(this, "Share", "सेयर")));
    }

    public void updateSaveIcon() {
        if (webSave == null || web == null) return;
        String u = web.getUrl();
        // The save button shows only on public https pages outside a test; a filled icon means the
        // address is already saved.
        boolean can = u != null && u.startsWith("https://") && !isPrivate(u) && !inTest;
        webSave.setVisibility(can ? View.VISIBLE : View.GONE);
        webSave.setImageResource(can && prefs.isSaved(u) ? R.drawable.ic_bookmark : R.drawable.ic_bookmark_border);
    }

    public void applyDarkPages() {
        // Algorithmic darkening needs API 33 or later; dark_pages defaults to true.
        if (web == null || Build.VERSION.SDK_INT < 33) return;
        boolean dark = ((SharedPreferences) prefs.sp).getBoolean("dark_pages", true);
        // Any error from this WebView setting is ignored.
        try { web.getSettings().setAlgorithmicDarkeningAllowed(dark); } catch (Throwable ignored) {}
    }

    public void clearCache() {
        if (web != null) web.clearCache(true);
        Net.RECENT.clear();
        // listFiles gives null when the img folder does not exist, so nothing is deleted then.
        File[] files = new File(getCacheDir(), "img").listFiles();
        if (files != null) for (File f : files) f.delete();
    }

    // --- Test mode ----------------------------------------------------------------------------

    /** A web test began: ends is an ISO time (or milliseconds), title its name. */
    public void enterTest(String ends, String title) {
        long at = 0;
        try {
            // Digits only are read as epoch milliseconds; anything else as an ISO-8601 instant; an
            // empty value or one that fails to parse leaves 0, meaning no countdown.
            at = ends == null || ends.isEmpty() ? 0 : ends.matches("\\d+") ? Long.parseLong(ends) : Instant.parse(ends).toEpochMilli();
        } catch (Exception ignored) {}
        setTestState(at, title);
    }

    public void exitTest() { clearTestState(); }

    public void setTestState(long endsMs, String title) {
        // Remembers whether a test was already running so repeated calls update the end and title
        // without starting a second timer chain.
        boolean was = inTest;
        inTest = true;
        testEnds = endsMs;
        testTitle = title == null ? "" : title;
        // The nav and its divider are hidden for the whole test.
        nav.setVisibility(View.GONE);
        navDivider.setVisibility(View.GONE);
        updateSaveIcon();
        updateSecure();
        if (!was) tickTimer();
    }

    public void clearTestState() {
        if (!inTest) return;
        inTest = false;
        // Removes the pending tick posted with the TICK token.
        ui.removeCallbacksAndMessages(TICK);
        // The nav comes back only if the keyboard is down and no native test is open.
        if (!keyboardUp && !nativeTest) {
            nav.setVisibility(View.VISIBLE);
            navDivider.setVisibility(View.VISIBLE);
        }
        updateSaveIcon();
        updateSecure();
    }

    /**
     * Token for timer posts, so only those are removed, not other jobs on the handler.
     */
    private static final Object TICK = new Object();

    /** Writes the time left into the page title once a second while a web test runs. */
    public void tickTimer() {
        if (!inTest) return;
        String t = testTitle.isEmpty() ? Ui.t(this, "Test", "टेस्ट") : testTitle;
        if (testEnds > 0) {
            // Example: 125,400 ms left gives 125 s, shown as "2:05"; a passed end shows "0:00".
            long left = Math.max(0, testEnds - System.currentTimeMillis()) / 1000;
            t = t + " · " + String.format(Locale.ROOT, "%d:%02d", left / 60, left % 60);
        }
        webTitle.setText(t);
        // Posted against the uptime clock with the TICK token so clearTestState can cancel it.
        ui.postAtTime(new MainJobs(7, this), TICK, android.os.SystemClock.uptimeMillis() + 1000);
    }

    /** A native test page is open (true) or closed (false). */
    public void nativeTest(boolean on) {
        nativeTest = on;
        // The nav shows only with no test of either kind and the keyboard down.
        boolean show = !on && !inTest && !keyboardUp;
        nav.setVisibility(show ? View.VISIBLE : View.GONE);
        navDivider.setVisibility(show ? View.VISIBLE : View.GONE);
        updateSecure();
    }

    // --- Privacy, lock, theme -----------------------------------------------------------------

    /** Blocks screenshots on tests, results, private pages, the lock and when the user asks. */
    public void updateSecure() {
        // Guards calls made before onCreate has built prefs and the screens.
        if (prefs == null || screens == null) return;
        // A screen with no page yet counts as an empty page key.
        String page = screens[current].page == null ? "" : screens[current].page;
        boolean secure = ((SharedPreferences) prefs.sp).getBoolean("privacy_screen", false)
                || inTest || nativeTest || unlocking
                || (webOpen && web != null && isPrivate(web.getUrl()))
                || page.startsWith("p:result") || page.startsWith("p:test") || page.startsWith("p:practice")
                || page.startsWith("p:exam") || page.equals("p:results");
        // FLAG_SECURE keeps the window out of screenshots and the recents preview.
        if (secure) getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    public void applyPrivacyScreen() { updateSecure(); }

    /** While our own dialog is up, losing focus must not cover the app. */
    public void guardBlur(boolean on) { blurGuard = on; }

    public void applyTheme() {
        int t = ((SharedPreferences) prefs.sp).getInt("theme", 0);
        // 1 is light, 2 dark, any other value follows the system.
        AppCompatDelegate.setDefaultNightMode(t == 1 ? AppCompatDelegate.MODE_NIGHT_NO
                : t == 2 ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        applyDarkPages();
        // Recreating rebuilds the window; onSaveInstanceState keeps the tab and page.
        recreate();
    }

    public void applyUiScale() {
        // Web text zoom is applied first, then the built tabs are refreshed.
        if (web != null) web.getSettings().setTextZoom(((SharedPreferences) prefs.sp).getInt("text_zoom", 100));
        refreshAllTabs();
    }

    /** Shows the PIN pad over everything until the right PIN is typed. */
    public void lock() {
        if (unlocking) return;
        // Set before updateSecure so the PIN pad itself is blocked from screenshots.
        unlocking = true;
        updateSecure();
        new PinScreen(this, lockBox, PinScreen.UNLOCK, new MainCallbacks(0, this)).show();
    }

    /** Starts setting a PIN; false when one is already set. */
    public boolean startLockSetup() {
        if (prefs.hasPin()) return false;
        // The tabs are refreshed when setup ends, whether a PIN was set or not.
        new PinScreen(this, lockBox, PinScreen.CREATE, ok -> {
            if (ok) snack(Ui.t(this, "PIN lock is on", "PIN लक सक्रिय भयो"));
            refreshAllTabs();
        }).show();
        return true;
    }

    /** Asks for the PIN before turning the lock off; onOff runs only after the right PIN. */
    public void confirmTurnOffPin(Runnable onOff) {
        // onOff must not be null; it runs only when PinScreen reports success.
        new PinScreen(this, lockBox, PinScreen.CHANGE, ok -> { if (ok) onOff.run(); }).show();
    }

    public int breakMinutes() {
        // Minutes between study-break prompts: default 45, never below 10, so a stored 5 gives 10.
        return Math.max(10, ((SharedPreferences) prefs.sp).getInt("break_min", 45));
    }

    // --- Account ------------------------------------------------------------------------------

    /** The signed-in profile, or null when signed out. */
    public JSONObject me() {
        // Parsed again on each call; an empty or unparsable stored profile gives null.
        String s = prefs.me();
        if (s == null || s.isEmpty()) return null;
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            return null;
        }
    }

    /** Reloads the account (me); the callback hears whether it changed. */
    public void refreshMe(Changed cb) {
        // BackupReplies handles the reply and reports through the Changed callback.
        Net.getJson(API + "me", new BackupReplies(this, 1, cb));
    }

    public void refreshMe(Runnable done) {
        // Runs done whether the profile changed or not.
        refreshMe(changed -> done.run());
    }

    public void refreshMe(Reply cb) {
        // BackupReplies handles the reply first; the callback then reads me(), so ok is true only
        // for status 200 with a profile stored.
        Net.getJson(API + "me", (code, body) -> new BackupReplies(this, 1,
                (Changed) changed -> cb.done(code == 200 && me() != null, code, body)).done(code, body));
    }

    /** 401 or 419 from the server: check the session; when signed out, go to sign-in. */
    public void checkSession(int code) {
        // Other status codes are ignored.
        if (code != 401 && code != 419) return;
        refreshMe(new MainCallbacks(10, this));
    }

    public void confirmSignOut() {
        // Only the positive button signs out, through MainDialogClick.
        new MaterialAlertDialogBuilder(this)
                .setTitle(Ui.t(this, "Sign out?", "साइन आउट गर्ने?"))
                .setMessage(Ui.t(this, "You can sign in again any time.", "तपाईं जुनसुकै बेला फेरि लगइन गर्न सक्नुहुन्छ।"))
                .setPositiveButton(Ui.t(this, "Sign out", "साइन आउट"), new MainDialogClick(3, this))
                .setNegativeButton(Ui.t(this, "Cancel", "रद्द"), null)
                .show();
    }

    /** Forgets the session here: profile, cookies, cached replies; tabs back to their start. */
    public void clearSignIn() {
        // The profile is cleared before labelTabs, so tab 3 goes back to the Hub title.
        prefs.setMe("");
        Net.RECENT.clear();
        try {
            // Cookie removal is asynchronous; flush writes the cleared store to disk.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } catch (Exception ignored) {}
        Ui.checkedCode = "";
        labelTabs();
        // Built tabs are sent back to their start pages, refreshed, and the app ends on tab 3.
        for (Screen s : screens) if (s.box.getChildCount() > 0) s.toRoot();
        refreshAllTabs();
        showTab(3, true);
    }

    public void confirmDeleteAccount() {
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        input.setHint("DELETE");
        FrameLayout box = new FrameLayout(this);
        box.setPadding(Ui.dp(this, 22), Ui.dp(this, 8), Ui.dp(this, 22), 0);
        box.addView(input);
        // The positive button gets a null listener here and its real one after show, since
        // getButton returns the button only after the dialog is shown; this way a wrong entry does
        // not close the dialog.
        AlertDialog d = new MaterialAlertDialogBuilder(this)
                .setTitle(Ui.t(this, "Delete your account?", "खाता मेटाउने?"))
                .setMessage(Ui.t(this, "This removes your account and data. Type DELETE to confirm.",
                        "यसले तपाईंको खाता र डेटा हटाउँछ। पुष्टि गर्न DELETE लेख्नुहोस्।"))
                .setView(box)
                .setPositiveButton(Ui.t(this, "Delete", "मेटाउनुहोस्"), null)
                .setNegativeButton(Ui.t(this, "Cancel", "रद्द"), null)
                .create();
        d.show();
        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new DocsSharedClicks(this, input, d, 6));
    }

    /** Runs after sign-in: restores this user's backup once (MainJobs default case). */
    public void restoreAccountData() {
        // Runs the same job that onCreate schedules 3 s after start.
        new MainJobs(18, this).run();
    }

    public void askNotifications(Granted g) {
        // Below API 33, or when already granted, the answer is given at once as granted.
        if (Build.VERSION.SDK_INT >= 33
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // Replaces any earlier pending answer; onRequestPermissionsResult delivers it.
            pendingGrant = g;
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 43);
            return;
        }
        if (g != null) g.granted(true);
    }

    public void askNotifications(Runnable r) {
        // Runs r whether the permission was granted or not.
        askNotifications(ok -> r.run());
    }

    public Engine engine() {
        // Created once and kept for the activity's lifetime.
        if (engineCache == null) engineCache = new Engine(this);
        return engineCache;
    }

    // --- Feedback, offline --------------------------------------------------------------------

    public void snack(String msg) {
        // Shown above the nav when the nav is visible, otherwise at the bottom of the stage.
        Snackbar s = Snackbar.make(swipe, msg, Snackbar.LENGTH_LONG);
        if (nav.getVisibility() == View.VISIBLE) s.setAnchorView(nav);
        s.show();
    }

    public boolean onLine() {
        // Any error reading the network state counts as online, so the banner is not shown on
        // errors.
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            Network n = cm.getActiveNetwork();
            NetworkCapabilities c = n == null ? null : cm.getNetworkCapabilities(n);
            // Online means the active network has the internet capability.
            return c != null && c.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } catch (Exception e) {
            return true;
        }
    }

    public void showOffline(boolean on) {
        // The text is set again on each call, so it follows the current language.
        offline.setText(Ui.t(this, "You're offline · Tap to retry", "इन्टरनेट छैन · फेरि प्रयास गर्न थिच्नुहोस्"));
        offline.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    public void setOffline(boolean on) {
        showOffline(on);
        // Going back online also retries what failed while offline.
        if (!on) retryFailed();
    }

    /** Back online: reload what failed (the web page's offline page, the shown native page). */
    public void retryFailed() {
        if (webOpen && web != null) {
            // The web page reloads only when it shows something that is not https, such as an
            // error page; a normal page is left alone.
            String u = web.getUrl();
            if ((u == null || !u.startsWith("https://")) && lastUrl != null) web.loadUrl(lastUrl);
            return;
        }
        // A native screen is refreshed only if it was built.
        if (screens[current].box.getChildCount() > 0) screens[current].refresh();
    }

    /** The offline banner's tap. */
    public void retryNow() {
        // Online now: the back-online job runs through the watcher; otherwise a snackbar asks to
        // check the connection.
        if (onLine()) ui.post(new GamesMiscTask(13, watcher));
        else snack(Ui.t(this, "Still offline. Check your internet.", "अझै इन्टरनेट छैन। जडान जाँच्नुहोस्।"));
    }

    // Jobs posted by MainJobs (10: nav width changed, 17: break check).
    public static void fitNavLabels(MainActivity m) {
        BottomNavigationView bar = (BottomNavigationView) m.nav;
        // Bars narrower than 300 dp show the label only on the selected item; wider bars label
        // every item.
        bar.setLabelVisibilityMode(bar.getWidth() < Ui.dp(m, 300)
                ? NavigationBarView.LABEL_VISIBILITY_SELECTED : NavigationBarView.LABEL_VISIBILITY_LABELED);
    }

    public static void checkBreak(MainActivity m) {
        // Runs the break check job at once on the calling thread.
        new BreakCheckRunnable(2, m).run();
    }
}
