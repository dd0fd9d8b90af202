/*
 * Reacts to taps on three forms, chosen by variant: sign-in, homework posting and lesson planning.
 * Each branch reads and checks its text fields, builds a JSON body, disables or busies the button,
 * and posts the body with a callback that later restores the same button and fields. Choices such
 * as kind, class and day are read from one-element arrays that can change after construction, such
 * as those ChipClickListener writes, so the value used is whatever is picked at the moment of the
 * tap.
 */
/*
 * Runs one of many click actions on MainActivity, chosen by an integer kind fixed when the
 * listener is built, so a single class serves many buttons. Most kinds pass the work to
 * MainActivity methods or to its web, prefs and webSave fields. Others build a popup menu, dialog
 * or toast right here. Every visible string goes through Ui.t, which is given an English and a
 * Nepali text. Any kind outside 0 to 16 toggles the screen orientation.
 */
/*
 * Click handler for a post or item that carries two strings. Id 0 toggles a saved entry in Prefs
 * and toasts the new state. Id 1 shares both strings through a system chooser. Id 2 either sends
 * the user to avatar setup or starts a test. Only the constructor's parameter order fixes classId,
 * so callers pick the action by the overload they call.
 */
/*
 * Runs one fixed, parameterless action for each kind when a button is tapped. The actions toggle
 * the GPA input mode, reset the Ui.checked* form, page the shared month calendar, go back, switch
 * tabs, push pages, or hand a dial or view intent to screen.openIntent. Several kinds share the
 * same action. Kinds that change shared state end with screen.refresh so the page redraws from it.
 * The listener holds nothing besides the kind and the screen.
 */
package com.selmerel.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.thefeenclasses.app.R;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Which constructor family built this listener: 0 the forms (variant), 1 the MainActivity
     * actions (kind), 2 the post or test item actions (classId), 3 the Screen actions (kind).
     */
    private int shape;
    /**
     * 0 is sign-in, 1 is homework and any other value is the planner; the sign-in constructor
     * fixes 0 and the general one takes it from the caller, and field roles change with it.
     */
    public int variant;
    public EditText input;
    public Screen screen;
    public MainActivity activity;
    public Object details;
    public Object selection;
    public Object extra;
    public MaterialButton button;
    public Object callback;

    public ActionClickListener(EditText input, Screen screen, MainActivity activity, Object details, String[] selection, Object extra, MaterialButton button, Object callback, int variant) {
        this.variant = variant;
        this.input = input;
        this.screen = screen;
        this.activity = activity;
        this.details = details;
        this.selection = selection;
        this.extra = extra;
        this.button = button;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // The pieces merged into this class keep their own numbering; shape says whose it is.
        switch (this.shape) {
            case 1: onActivityAction(view); return;
            case 2: onItemClick(view); return;
            case 3: onScreenAction(view); return;
        }
        switch (this.variant) {
            case 0: {
                String login = this.input.getText().toString().trim();
                EditText[] passwords = (EditText[]) this.details;
                String password = passwords[0].getText().toString();
                MarkText error = (MarkText) this.selection;
                // 8 is View.GONE: an earlier message is hidden before checking, so only the
                // current problem shows.
                error.setVisibility(View.GONE);
                MainActivity activity = this.activity;
                // Login is trimmed but the password is not, so password spaces are sent as typed;
                // each empty check passes its own field to showError.
                if (login.isEmpty()) {
                    Ui.showError(error, Ui.t(activity, "Enter your email or username.", "इमेल वा युजरनेम लेख्नुहोस्।"), this.input);
                    return;
                }
                if (password.isEmpty()) {
                    Ui.showError(error, Ui.t(activity, "Enter your password.", "पासवर्ड लेख्नुहोस्।"), passwords[0]);
                    return;
                }
                // Stored before the request is sent, so it is set even if sign-in fails.
                Ui.lastLogin = login;
                MaterialButton button = this.button;
                String label = (String) this.callback;
                Ui.busy(button, true, label);
                JSONObject body = new JSONObject();
                try {
                    body.put("login", login).put("password", password).put("remember", 1);
                } catch (Exception ignored) {
                }
                // The host kept in extra becomes the callback's activity, used for the fallback,
                // while activity becomes its extra, used to word errors.
                Ui.post("https://school.example/api/app/login", body, new ResultCallback(
                        button, label, passwords, this.screen, (MainActivity) this.extra, error, activity));
                break;
            }
            case 1: {
                EditText body = (EditText) this.details;
                // kind and calendar are read at tap time, so the latest chip choice and the picked
                // date apply.
                String[] kind = (String[]) this.selection;
                Calendar calendar = (Calendar) this.extra;
                MaterialButton button2 = this.button;
                TeacherHomeworkReload refresh = (TeacherHomeworkReload) this.callback;
                EditText title = this.input;
                String titleStr = title.getText().toString().trim();
                if (titleStr.isEmpty()) {
                    this.screen.a.snack(Ui.t(this.activity, "Write the task.", "काम लेख्नुहोस्।"));
                    return;
                }
                try {
                    // Calendar fields 1, 2, 5, 11 and 12 are year, zero-based month, day, hour and
                    // minute; month index 0 prints as 01, while seconds and the +05:45 offset are
                    // fixed text.
                    JSONObject payload = new JSONObject()
                            .put("batch", Ui.group)
                            .put("title", titleStr)
                            .put("body", body.getText().toString().trim())
                            .put("kind", kind[0])
                            .put("due_at", String.format(Locale.US,
                                    "%04d-%02d-%02dT%02d:%02d:00+05:45",
                                    calendar.get(1), calendar.get(2) + 1,
                                    calendar.get(5), calendar.get(11),
                                    calendar.get(12)));
                    // The button is disabled only after the payload is built, so a JSON failure
                    // leaves it usable and sends nothing.
                    button2.setEnabled(false);
                    Net.postJson("https://school.example/api/app/teacher/homework", payload,
                            new BlogReplies(button2, title, body, this.screen, this.activity, refresh));
                } catch (Exception ignored) {
                }
                break;
            }
            default: {
                int[] day = (int[]) this.details;
                String[] classes = (String[]) this.selection;
                EditText editText = (EditText) this.extra;
                MaterialButton button3 = this.button;
                EditText title2 = this.input;
                String titleStr2 = title2.getText().toString().trim();
                if (titleStr2.isEmpty()) {
                    this.screen.a.snack(Ui.t(this.activity, "Write what you'll teach.", "के पढाउने, लेख्नुहोस्।"));
                    return;
                }
                try {
                    // With a class chosen, for example 7, the title becomes the localized Class
                    // prefix, then 7: and the topic; an empty choice leaves the title unchanged.
                    JSONObject payload2 = new JSONObject().put("date", Ui.day(day[0])).put("title", classes[0].isEmpty() ? titleStr2 : Ui.t(this.activity, "Class ", "कक्षा ") + classes[0] + ": " + titleStr2).put("body", editText.getText().toString().trim()).put("done", false);
                    if (!classes[0].isEmpty()) {
                        // A class string that is not a number throws here, and the outer catch
                        // drops the whole save.
                        payload2.put("class", Integer.parseInt(classes[0]));
                    }
                    // Ui.group above 0 decides both whether batch is included and which request is
                    // made.
                    if (Ui.group > 0) {
                        payload2.put("batch", Ui.group);
                    }
                    button3.setEnabled(false);
                    int group = Ui.group;
                    Runnable[] refresh = (Runnable[]) this.callback;
                    try {
                        // With a group, the planner is tried first and payload2 travels in the
                        // callback as the note to post if the planner fails; without a group, the
                        // note is posted directly.
                        if (group > 0) {
                            JSONObject payload3 = new JSONObject()
                                    .put("date", Ui.day(day[0]))
                                    .put("batch_id", Ui.group)
                                    .put("topic", titleStr2);
                            String noteText = editText.getText().toString().trim();
                            if (!noteText.isEmpty()) {
                                payload3.put("note", noteText);
                            }
                            if (!classes[0].isEmpty()) {
                                // The planner gets the class as fixed English text such as Class
                                // 7, while the note carries it as an integer.
                                payload3.put("class", "Class " + classes[0]);
                            }
                            Net.postJson("https://school.example/api/app/teacher/planner",
                                    payload3, new ResultCallback(
                                            button3, title2, editText, this.screen, this.activity, refresh, payload2, 3));
                        } else {
                            Runnable runnable = refresh[0];
                            MainActivity c = this.screen.c;
                            Net.postJson("https://school.example/api/app/teacher/notes",
                                    payload2, new ResultCallback(
                                            button3, payload2, c,
                                            title2, editText, this.screen, runnable));
                        }
                    } catch (Exception ignored) {
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Sign-in constructor; host is kept in extra and later handed to the callback as its activity.
     */
    public ActionClickListener(EditText login, EditText[] passwords, MarkText error, MainActivity activity, MaterialButton button, String label, Screen screen, MainActivity host) {
        this.variant = 0;
        this.input = login;
        this.details = passwords;
        this.selection = error;
        this.activity = activity;
        this.button = button;
        this.callback = label;
        this.screen = screen;
        this.extra = host;
    }

    // Click handler for one button; kind selects the action.
    /**
     * Never changes after construction. Values 0 to 16 have their own branch and any other value
     * falls to the orientation toggle.
     */
    public int kind;

    public ActionClickListener(int kind, MainActivity activity) {
        this.shape = 1;
        this.kind = kind;
        this.activity = activity;
    }

    private void onActivityAction(View v) {
        final MainActivity a = activity;
        switch (kind) {
            case 0:
                a.openJoin("");
                break;
            case 1:
                a.openSignIn();
                break;
            case 2: {
                Ui.tap(v);
                a.closeWebPage(true);
                break;
            }
            case 3: {
                Ui.tap(v);
                a.sharePage();
                break;
            }
            // Clicks webSave so that the listener attached to that button does the saving.
            case 4:
                a.webSave.performClick();
                break;
            case 5: {
                Ui.tap(v);
                String u = a.web.getUrl();
                // Only https pages can be saved. A null URL or any other scheme, for example an
                // http page, leaves prefs, the icon and the snackbar untouched.
                if (u == null || !u.startsWith("https://")) {
                    break;
                }
                // The flag returned by toggleSaved picks the snackbar message below: true gives
                // the saved text and false the removed text.
                boolean now = a.prefs.toggleSaved(u, MainActivity.cleanTitle(a.web.getTitle()));
                a.updateSaveIcon();
                Ui.pop(a.webSave);
                a.snack(now ? Ui.t(a, "Saved to Learn → Saved", "Learn → Saved मा सेभ भयो") : Ui.t(a, "Removed from saved", "सेभबाट हटाइयो"));
                break;
            }
            case 6: {
                // Item ids 1 to 5 are matched in the click listener below, and the order argument
                // lists them by id.
                PopupMenu m = new PopupMenu(a, v);
                m.getMenu().add(0, 1, 0, Ui.t(a, "Refresh", "रिफ्रेस"));
                m.getMenu().add(0, 2, 1, Ui.t(a, "Copy link", "लिंक कपी"));
                m.getMenu().add(0, 3, 2, Ui.t(a, "Ask NOVA Engine", "NOVA Engine लाई सोध्नुहोस्"));
                String cu = a.web.getUrl();
                // Save and Share are added only for https pages that isPrivate rejects and while
                // inTest is false. Otherwise the menu holds just Refresh, Copy link and Ask.
                if (cu != null && cu.startsWith("https://") && !MainActivity.isPrivate(cu) && !a.inTest) {
                    // The label follows the current saved state. Choosing it clicks webSave, which
                    // is the same path as the toolbar save button.
                    m.getMenu().add(0, 4, 3, a.prefs.isSaved(cu) ? Ui.t(a, "Remove from saved", "सेभबाट हटाउनुहोस्") : Ui.t(a, "Save for later", "पछि पढ्न सेभ"));
                    m.getMenu().add(0, 5, 4, Ui.t(a, "Share", "सेयर"));
                }
                m.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case 1:
                            a.web.reload();
                            return true;
                        case 2:
                            ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setPrimaryClip(ClipData.newPlainText("link", a.web.getUrl()));
                            a.snack(Ui.t(a, "Link copied", "लिंक कपी भयो"));
                            return true;
                        case 3:
                            String u = a.web.getUrl();
                            // With no https address, the home URL is used, so the engine always
                            // receives an address built by a.url with the tag feen.
                            if (u == null || !u.startsWith("https://")) {
                                u = a.home;
                            }
                            a.openEngine(a.url(u, "feen"));
                            return true;
                        case 4:
                            a.webSave.performClick();
                            return true;
                        case 5:
                            a.sharePage();
                            return true;
                    }
                    // Unknown ids return false, so the menu click is not consumed.
                    return false;
                });
                m.show();
                break;
            }
            case 7:
                a.web.reload();
                break;
            case 8: {
                // Clears the WebView cache including disk files, then deletes each entry in the
                // img folder under the app cache dir. listFiles returns null when that folder is
                // missing, which the check covers, and failed deletes are ignored.
                a.web.clearCache(true);
                File[] fs = new File(a.getCacheDir(), "img").listFiles();
                if (fs != null) {
                    for (File f : fs) f.delete();
                }
                android.widget.Toast.makeText(a, Ui.t(a, "Cache cleared", "क्यास मेटियो"), android.widget.Toast.LENGTH_SHORT).show();
                break;
            }
            case 9: {
                // Shows a fixed bilingual privacy text whose OK button only closes the dialog.
                new MaterialAlertDialogBuilder(a).setTitle(Ui.t(a, "Your privacy", "तपाईंको गोपनीयता")).setMessage(Ui.t(a,
                        "• The app talks only to novaschool.example and novalearn.example, always over HTTPS.\n" +
                        "• No contacts, camera, location or microphone access. Voice typing uses your phone's keyboard service only when you tap the mic.\n" +
                        "• Screenshots and screen recording are blocked on sign-in, portal, test and result screens.\n" +
                        "• Notes are encrypted and never leave this phone. NOVA Engine chats are never saved.\n" +
                        "• Your PIN is stored only as a secure hash.\n" +
                        "• Name and email can only be changed by the NOVA office.",
                        "• एपले HTTPS मार्फत novaschool.example र novalearn.example सँग मात्र कुरा गर्छ।\n" +
                        "• सम्पर्क, क्यामेरा, लोकेसन वा माइक माग्दैन। माइक थिच्दा मात्र फोनको भ्वाइस टाइपिङ चल्छ।\n" +
                        "• लगइन, पोर्टल, टेस्ट र नतिजाका स्क्रिनमा स्क्रिनसट बन्द।\n" +
                        "• नोट्स इन्क्रिप्ट भएर यही फोनमा मात्र रहन्छन्। NOVA Engine च्याट कहिल्यै सेभ हुँदैन।\n" +
                        "• PIN सुरक्षित ह्यासको रूपमा मात्र।\n" +
                        "• नाम र इमेल NOVA अफिसले मात्र बदल्छ।"))
                        .setPositiveButton("OK", null).show();
                break;
            }
            case 10:
                a.confirmSignOut();
                break;
            case 11:
                // startActivity throws ActivityNotFoundException when nothing handles the security
                // settings screen, and the general settings page opens instead.
                try {
                    a.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                } catch (Exception ignored) {
                    a.startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
                break;
            case 12:
                Updater.check(a);
                break;
            case 13:
                // Uses the same fallback to general settings when developer options cannot be
                // opened.
                try {
                    a.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                } catch (Exception ignored) {
                    a.startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
                break;
            case 14: {
                // Each row holds an English step at index 0 and its Nepali text at index 1. The
                // number shown for a step is its row index plus one, so there are eight steps
                // numbered 1 to 8.
                final String[][] S = {
                        {"Where is my test? On the Dashboard and in My Exams, under Upcoming tests. The card shows the day, time and a countdown.", "मेरो टेस्ट कहाँ छ? Dashboard र My Exams मा, आउँदा टेस्ट भित्र। कार्डमा दिन, समय र बाँकी समय देखिन्छ।"},
                        {"Before the time the test is locked. Tap the card to see what will be asked.", "समय नआएसम्म टेस्ट लक हुन्छ। के सोधिन्छ हेर्न कार्डमा थिच्नुहोस्।"},
                        {"Your phone reminds you 1 hour and 2 minutes before. Keep notifications on.", "फोनले १ घण्टा र २ मिनेटअघि सम्झाउँछ। नोटिफिकेसन खुला राख्नुहोस्।"},
                        {"When it opens, press Start test. First comes the reading. Read it carefully; the questions come from it.", "खुलेपछि Start test थिच्नुहोस्। पहिले पढ्ने भाग आउँछ। ध्यान दिएर पढ्नुहोस्; प्रश्न त्यहीँबाट आउँछन्।"},
                        {"Then the questions open and the timer starts. Tap an answer, or type the number. Solve on paper first.", "त्यसपछि प्रश्न खुल्छन् र समय सुरु हुन्छ। उत्तर थिच्नुहोस् वा संख्या लेख्नुहोस्। पहिले कपीमा हल गर्नुहोस्।"},
                        {"Answers save by themselves. Do not leave the app during the test.", "उत्तर आफैं सेभ हुन्छ। टेस्टको बेला एपबाट बाहिर नजानुहोस्।"},
                        {"Press Submit when you finish. When time ends it submits by itself. Your score and review show at once.", "सकेपछि Submit थिच्नुहोस्। समय सकिए आफैं बुझाइन्छ। अंक र समीक्षा तुरुन्तै देखिन्छ।"},
                        {"After 2 hours you can practise the same test again. Your real mark does not change.", "२ घण्टापछि उही टेस्ट फेरि अभ्यास गर्न मिल्छ। वास्तविक अंक बदलिँदैन।"},
                };
                LinearLayout col = Ui.column(a);
                int pad = Ui.dp(a, 22);
                col.setPadding(pad, Ui.dp(a, 8), pad, 0);
                // Builds one row per step: a 26 dp numbered badge with white centred text,
                // followed by the step text at 14.5 sp with 1.2 line spacing.
                for (int i = 0; i < S.length; i++) {
                    ViewGroup row = Ui.row(a);
                    MarkText n = Ui.textC(a, String.valueOf(i + 1), 13, Color.WHITE, 800);
                    n.setGravity(Gravity.CENTER);
                    n.setBackground(Ui.rounded(0xFFE8912B, Ui.dp(a, 13)));
                    row.addView(n, new LinearLayout.LayoutParams(Ui.dp(a, 26), Ui.dp(a, 26)));
                    TextView t = Ui.text(a, Ui.t(a, S[i][0], S[i][1]), 14.5f, R.color.on_surface, 400);
                    t.setLineSpacing(0, 1.2f);
                    row.addView(t, new TestLayoutParams(0, a));
                    col.addView(row, Ui.mlp(a, 12));
                }
                // The column sits inside a ScrollView so every step stays reachable on short
                // screens or in landscape.
                ScrollView wrap = new ScrollView(a);
                wrap.addView(col);
                new MaterialAlertDialogBuilder(a)
                        .setTitle(Ui.t(a, "How a test works", "टेस्ट कसरी दिने"))
                        .setView(wrap)
                        .setPositiveButton(Ui.t(a, "Got it", "बुझेँ"), null)
                        .show();
                break;
            }
            case 15: {
                // Only shows a short notice and opens nothing.
                Toast.makeText(a, Ui.t(a, "This lesson opens soon.", "यो पाठ छिट्टै खुल्छ।"), Toast.LENGTH_SHORT).show();
                break;
            }
            case 16:
                a.openPage("terms");
                break;
            default: {
                // Switches between portrait and sensor landscape based on the current
                // configuration. Any orientation that is not landscape, including undefined,
                // requests landscape. For example, in portrait a tap requests sensor landscape,
                // and the next tap requests portrait.
                a.setRequestedOrientation(a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            }
        }
    }

    // selects which click action this instance performs
    public int classId;
    public String first;
    public Screen host;
    public String second;

    public ActionClickListener(String str, String str2, Screen screen, MainActivity mainActivity) {
        this.shape = 2;
        this.classId = 1;
        this.first = str;
        this.second = str2;
        this.host = screen;
        this.activity = mainActivity;
    }

    private void onItemClick(View view) {
        switch (this.classId) {
            case 0:
                Ui.tap(view);
                Screen screen = this.host;
                Prefs prefs = screen.prefs;
                String str = this.first;
                // first is the saved key and second its label; an empty label is replaced by the
                // key itself. Each toggle is guarded by a fresh isSaved check, so it only moves in
                // the intended direction.
                if (prefs.isSaved(str)) {
                    Prefs prefs2 = screen.prefs;
                    if (prefs2.isSaved(str)) {
                        prefs2.toggleSaved(str, null);
                    }
                } else {
                    String str2 = this.second;
                    if (str2.isEmpty()) {
                        str2 = str;
                    }
                    Prefs prefs3 = screen.prefs;
                    if (!prefs3.isSaved(str)) {
                        prefs3.toggleSaved(str, str2);
                    }
                }
                // The state is read back after the toggle, so the toast reports what Prefs now
                // holds.
                Prefs prefs4 = screen.prefs;
                String str3 = "Saved to Learn › Saved";
                String str4 = "Learn › Saved मा सेभ भयो";
                if (!prefs4.isSaved(str)) {
                    str3 = "Removed from saved";
                    str4 = "सेभबाट हटाइयो";
                }
                Toast.makeText(this.activity, Ui.t(this.activity, str3, str4), Toast.LENGTH_SHORT).show();
                return;
            case 1:
                // The shared text is first, a newline, then second. An empty first drops the
                // newline, so ("", "body") sends just body.
                Intent chooser = Intent.createChooser(new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.TEXT", (this.first.isEmpty() ? "" : this.first.concat("\n")) + this.second), Ui.t(this.activity, "Share post", "पोस्ट सेयर"));
                this.host.openIntent(chooser);
                return;
            default:
                Screen screen2 = this.host;
                // A profile without an avatar is shown a message and pushed to p:avatar, and the
                // test is not started.
                if (Ui.needsAvatar(screen2.a.me())) {
                    MainActivity mainActivity = this.activity;
                    UiShortcuts.m(mainActivity, "First pick your avatar to finish your profile.", "पहिले प्रोफाइल पूरा गर्न अवतार छान्नुहोस्।", mainActivity, 1);
                    screen2.push("p:avatar");
                    return;
                }
                Ui.beforeTest(screen2, new NetJobs(this.first, this.second, screen2, 9));
                return;
        }
    }

    public ActionClickListener(Screen screen, String str, String str2, MainActivity mainActivity) {
        this.shape = 2;
        this.classId = 0;
        this.host = screen;
        this.first = str;
        this.second = str2;
        this.activity = mainActivity;
    }

    public ActionClickListener(Screen screen, MainActivity mainActivity, String str, String str2) {
        this.shape = 2;
        this.classId = 2;
        this.host = screen;
        this.activity = mainActivity;
        this.first = str;
        this.second = str2;
    }

    public ActionClickListener(int i, Screen screen) {
        this.shape = 3;
        this.kind = i;
        this.screen = screen;
    }

    private void onScreenAction(View view) {
        // Kind 0 and the default branch work as a pair. Kind 0 sets Ui.byMarks to true and every
        // unlisted kind sets it to false. That flag decides whether the GPA calculation reads
        // typed marks or chosen letter grades.
        switch (this.kind) {
            case 0:
                Ui.tap(view);
                Ui.byMarks = true;
                this.screen.refresh();
                return;
            case 1:
                this.screen.call();
                return;
            case 2:
                this.screen.whatsapp("Hello Nova, I'd like to ask about admission.");
                return;
            case 3:
                Extras.sheet(this.screen.a, false);
                return;
            case 4:
                Extras.sheet(this.screen.a, true);
                return;
            case 5:
                // Clears every Ui.checked* field in one step before redrawing. The strings become
                // empty and the needs list becomes an empty array rather than null.
                Ui.checkedVerify = false;
                Ui.checkedCode = "";
                Ui.checkedRole = "";
                Ui.checkedDescribe = "";
                Ui.checkedNeeds = new String[0];
                this.screen.refresh();
                return;
            case 6:
                this.screen.a.goBack();
                return;
            case 7:
                this.screen.call();
                return;
            case 8:
                this.screen.a.goBack();
                return;
            case 9:
                this.screen.a.goBack();
                return;
            case 10:
                this.screen.refresh();
                return;
            case 11:
                this.screen.a.goBack();
                return;
            case 12:
                Ui.tap(view);
                Ui.open(this.screen.a);
                return;
            case 13:
                this.screen.refresh();
                return;
            case 14:
                // Field 2 of Calendar is MONTH, so this moves the shared Extras.month back one
                // month. Calendar carries the year as well, so January steps to December of the
                // year before.
                Extras.month.add(2, -1);
                this.screen.refresh();
                return;
            case 15:
                // Switches the activity to tab index 2 with a null first argument.
                this.screen.a.switchTab(null, 2);
                return;
            case 16: {
                // A DIAL intent only opens the dialer with the number filled in, so no call
                // permission is needed. The intent goes through screen.openIntent rather than
                // being started here.
                Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:+15550100000"));
                this.screen.openIntent(intent);
                return;
            }
            case 17: {
                Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse("https://wa.me/15550100000"));
                this.screen.openIntent(intent2);
                return;
            }
            case 18:
                this.screen.push("admission");
                return;
            case 19: {
                Intent intent3 = new Intent("android.intent.action.DIAL", Uri.parse("tel:+15550100000"));
                this.screen.openIntent(intent3);
                return;
            }
            case 20:
                // Forward counterpart of kind 14: adds one month to the shared calendar and
                // redraws.
                Extras.month.add(2, 1);
                this.screen.refresh();
                return;
            case 21:
                this.screen.refresh();
                return;
            case 22: {
                Intent intent4 = new Intent("android.intent.action.VIEW", Uri.parse("https://maps.app.goo.gl/ExamplePlace000"));
                this.screen.openIntent(intent4);
                return;
            }
            case 23: {
                Intent intent5 = new Intent("android.intent.action.DIAL", Uri.parse("tel:+15550100000"));
                this.screen.openIntent(intent5);
                return;
            }
            case 24: {
                Intent intent6 = new Intent("android.intent.action.VIEW", Uri.parse("https://wa.me/15550100000"));
                this.screen.openIntent(intent6);
                return;
            }
            case 25:
                this.screen.push("admission");
                return;
            case 26:
                this.screen.refresh();
                return;
            case 27:
                this.screen.push("gamehistory");
                return;
            case 28:
                this.screen.a.goBack();
                return;
            default:
                Ui.tap(view);
                Ui.byMarks = false;
                this.screen.refresh();
                return;
        }
    }
}
