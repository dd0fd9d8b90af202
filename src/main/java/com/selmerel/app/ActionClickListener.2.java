/*
 * Runs one of many click actions on MainActivity, chosen by an integer kind fixed when the
 * listener is built, so a single class serves many buttons. Most kinds pass the work to
 * MainActivity methods or to its web, prefs and webSave fields. Others build a popup menu, dialog
 * or toast right here. Every visible string goes through Ui.t, which is given an English and a
 * Nepali text. Any kind outside 0 to 16 toggles the screen orientation.
 */
package com.selmerel.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.thefeenclasses.app.R;

import java.io.File;

/** Click handler for one button; kind selects the action. */
public final class ActionClickListener implements android.view.View.OnClickListener {
    /**
     * Never changes after construction. Values 0 to 16 have their own branch and any other value
     * falls to the orientation toggle.
     */
    private final int kind;
    private final MainActivity activity;

    public ActionClickListener(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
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
                    row.addView(t, new Tests.RowParams(0, a));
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
}
