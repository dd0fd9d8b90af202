/*
 * Deferred jobs for MainActivity, chosen by classId and usually posted to a Handler or view. They
 * show or hide the page loader, release the splash, reset the web page, check for updates, show
 * crash reports and guides, and restore a user backup. Several cases read the activity's flags
 * (webOpen, inTest, isFinishing) at run time, because the state may have changed since the job was
 * posted.
 */
package com.selmerel.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.FileInputStream;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class MainJobs implements Runnable {
    public final int classId;
    public final MainActivity f$0;

    public MainJobs(int classId, MainActivity mainActivity) {
        this.classId = classId;
        this.f$0 = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int classId = this.classId;
        MainActivity mainActivity = this.f$0;
        switch (classId) {
            case 0:
                View loader = mainActivity.loader;
                // The loader fades in only if it exists and a web page is still open when this
                // runs. Cancelling first stops a running fade-out from overriding the new fade-in.
                if (loader != null && mainActivity.webOpen) {
                    loader.animate().cancel();
                    mainActivity.loader.setAlpha(0.0f);
                    mainActivity.loader.setVisibility(View.VISIBLE);
                    mainActivity.loader.animate().alpha(1.0f).setDuration(160L).start();
                    return;
                }
                return;
            case 1: {
                // The result goes to the Changed callback with classId 7, which refreshes tabs
                // only if the user turned out to be signed out.
                mainActivity.refreshMe(new MainCallbacks(7, mainActivity));
                return;
            }
            case 2: {
                WeakReference front = Updater.front;
                Prefs prefs = new Prefs(mainActivity);
                // Fetches the published version info; the callback receives prefs, so the result
                // can be compared with stored values.
                Net.getJson("https://academy-downloads.example/downloads/app-version.json", new BackupReplies(prefs, 5, mainActivity));
                return;
            }
            case 3:
                // This releases the splash screen held by shouldKeepOnScreen.
                mainActivity.contentReady = true;
                return;
            case 4: {
                String crash;
                try {
                    FileInputStream stream = mainActivity.openFileInput("last_crash.txt");
                    try {
                        // Only one read of at most 8192 bytes is made, so a longer report is cut
                        // off and a short read may return less. Zero or -1 bytes give no report.
                        byte[] buffer = new byte[8192];
                        int read = stream.read(buffer);
                        crash = read > 0 ? new String(buffer, 0, read, "UTF-8") : null;
                    } catch (Throwable error) {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                        }
                        throw error;
                    }
                    stream.close();
                } catch (Exception e) {
                    // A missing or unreadable file simply means there is no report to show.
                    crash = null;
                }
                if (crash != null && !mainActivity.isFinishing()) {
                    // The file is deleted before the dialog is built, so each crash is offered
                    // once even if the dialog fails.
                    mainActivity.deleteFile("last_crash.txt");
                    try {
                        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(mainActivity);
                        materialAlertDialogBuilder.setTitle(Ui.t(mainActivity, "Sorry, Lumora closed last time", "माफ गर्नुहोस्, Lumora पछिल्लो पटक बन्द भयो"));
                        materialAlertDialogBuilder.setMessage(Ui.t(mainActivity, "Send the error details to Lumora so we can fix it quickly? No personal data is included.", "छिटो सुधार्न त्रुटिको विवरण Lumora लाई पठाउने? यसमा व्यक्तिगत जानकारी हुँदैन।"));
                        materialAlertDialogBuilder.setPositiveButton(Ui.t(mainActivity, "Send on WhatsApp", "WhatsApp मा पठाउनुहोस्"), new LibraryDialogClick(mainActivity, 2, crash));
                        materialAlertDialogBuilder.setNegativeButton(Ui.t(mainActivity, "Not now", "अहिले होइन"), null);
                        materialAlertDialogBuilder.show();
                    } catch (Exception e) {
                    }
                }
                return;
            }
            case 5: {
                WeakReference front = Updater.front;
                Prefs prefs = new Prefs(mainActivity);
                Net.getJson("https://academy-downloads.example/downloads/app-version.json", new BackupReplies(prefs, 5, mainActivity));
                return;
            }
            case 6: {
                // Guides appear only on a plain native screen: not finishing, not in a test, no
                // web page, lock box not visible (0 is VISIBLE) and no update dialog showing.
                if (!mainActivity.isFinishing() && !mainActivity.inTest && !mainActivity.webOpen && mainActivity.lockBox.getVisibility() != 0 && !Updater.showing) {
                    try {
                        // When the app guide is shown, the what's-new dialog is skipped so two
                        // dialogs never stack.
                        if (Ui.maybeAppGuide(mainActivity)) {
                            return;
                        }
                    } catch (Exception e) {
                    }
                    try {
                        Ui.maybeWhatsNew(mainActivity);
                    } catch (Exception e) {
                    }
                }
                return;
            }
            case 7: {
                mainActivity.tickTimer();
                return;
            }
            case 8:
                // Hides the page, undoes any swipe offset, then loads a blank page and clears
                // history. The blank page commits later, and onPageFinished clears the history
                // again then, so the next page does not start with old back entries.
                mainActivity.webPage.setVisibility(View.GONE);
                mainActivity.webPage.setTranslationX(0.0f);
                mainActivity.web.stopLoading();
                mainActivity.web.loadUrl("about:blank");
                mainActivity.web.clearHistory();
                return;
            case 9:
                mainActivity.loader.setVisibility(View.GONE);
                return;
            case 10:
                MainActivity.fitNavLabels(mainActivity);
                return;
            case 11: {
                Updater.check(mainActivity);
                return;
            }
            case 12:
                // Clears the page-side dialog flag in the web view's JavaScript context.
                mainActivity.web.evaluateJavascript("window.__feenAppDialog=false;", null);
                return;
            case 13: {
                WeakReference front = Updater.front;
                Prefs prefs = new Prefs(mainActivity);
                Net.getJson("https://academy-downloads.example/downloads/app-version.json", new BackupReplies(prefs, 5, mainActivity));
                return;
            }
            case 14: {
                try {
                    if (mainActivity.isFinishing() || mainActivity.inTest || Ui.maybeAppGuide(mainActivity)) {
                        return;
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            case 15: {
                // Runs with the application context and a null second argument, so it does not
                // depend on this activity's window.
                Ui.check(mainActivity.getApplicationContext(), (android.content.BroadcastReceiver.PendingResult) null);
                return;
            }
            case 16: {
                try {
                    if (mainActivity.isFinishing() || mainActivity.inTest || Ui.maybeAppGuide(mainActivity)) {
                        return;
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            case 17:
                MainActivity.checkBreak(mainActivity);
                return;
            default: {
                JSONObject me = mainActivity.me();
                if (me != null && !Ui.busy) {
                    // The key falls back from id to email to name. For example, a profile with no
                    // id but an email uses the email as the key.
                    String userKey = me.optString("id", me.optString("email", me.optString("name")));
                    SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("feen_backup", Context.MODE_PRIVATE);
                    // Restore is skipped for an empty key or when this user's backup was already
                    // restored, as recorded under restored_for.
                    if (userKey.isEmpty() || userKey.equals(sharedPreferences.getString("restored_for", ""))) {
                        return;
                    }
                    // The busy flag is set before the request so a second run cannot start another
                    // restore while this one is pending.
                    Ui.busy = true;
                    Net.getJson("https://academy.example/api/app/backup", new ResponseRouter(sharedPreferences, userKey, mainActivity, 2));
                    return;
                }
                return;
            }
        }
    }
}
