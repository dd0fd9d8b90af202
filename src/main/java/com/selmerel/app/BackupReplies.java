/*
 * A Net.Result callback whose behaviour depends on classId, fixed in the constructor. f$0 and
 * f$1 are the two captured objects, and each case casts them to its own types. Case 0 records an
 * upload outcome. Case 1 refreshes the stored account (me) and reacts to sign-in, sign-out and
 * role changes. Case 2 caches discoveries and shows the first title. Case 3 starts a match. Case 4
 * builds a subject picker for a Games.Shell. The default case checks for an app update and offers
 * it.
 */
package com.selmerel.app;

import android.view.Gravity;
import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;


import com.thefeenclasses.app.R;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackupReplies implements Net.Result {
    /**
     * The constructor takes the case number as its middle argument. Callers must pass f$0 and f$1
     * of the types that case casts them to, or a ClassCastException follows.
     */
    public final int classId;
    public final Object f$0;
    public final Object f$1;

    public BackupReplies(Object obj, int i, Object obj2) {
        this.classId = i;
        this.f$0 = obj;
        this.f$1 = obj2;
    }

    @Override // com.selmerel.app.Net.Result
    public final void done(int i, JSONObject jSONObject) {
        switch (this.classId) {
            case 0:
                SharedPreferences sharedPreferences = (SharedPreferences) this.f$0;
                // Case 0: Ui.busy is cleared before the status is checked, so it is reset after
                // failure as well as success.
                Ui.busy = false;
                if (i < 200 || i >= 300) {
                    // Any status outside 200–299 sets up_next to now plus 10800000 ms, which is
                    // three hours.
                    sharedPreferences.edit().putLong("up_next", System.currentTimeMillis() + 10800000L).apply();
                    return;
                } else {
                    // On success the time and f$1 are written in one edit, so up_hash always pairs
                    // with the up_at beside it.
                    sharedPreferences.edit().putLong("up_at", System.currentTimeMillis()).putString("up_hash", (String) this.f$1).apply();
                    return;
                }
            case 1:
                MainActivity mainActivity = (MainActivity) this.f$0;
                // The stored me value is read before anything changes. Later steps compare it with
                // the new value to detect a sign-in, a sign-out or a profile change.
                String me = mainActivity.prefs.me();
                if (i == 200 && jSONObject != null && jSONObject.optBoolean("logged_in")) {
                    mainActivity.prefs.setMe(jSONObject.toString());
                    // premium is overwritten only when the reply carries premium_unlocked;
                    // otherwise the old flag stays.
                    if (jSONObject.has("premium_unlocked")) {
                        Prefs prefs = mainActivity.prefs;
                        boolean optBoolean = jSONObject.optBoolean("premium_unlocked");
                        ((SharedPreferences) prefs.sp).edit().putBoolean("premium", optBoolean).apply();
                    }
                } else if (i == 401 || (jSONObject != null && !jSONObject.optBoolean("logged_in", true))) {
                    // A 401, or an explicit logged_in false, clears me. optBoolean defaults to
                    // true, so a non-401 body without logged_in changes nothing. isEmpty records
                    // whether a session existed before it is cleared.
                    boolean isEmpty = mainActivity.prefs.me().isEmpty();
                    mainActivity.prefs.setMe("");
                    String optString = jSONObject != null ? jSONObject.optString("signed_out_reason", jSONObject.optString("reason")) : "";
                    // The other-device notice appears only when a session existed.
                    // signed_out_reason wins over reason. A reason of "other_device" implies
                    // jSONObject is non-null, so the next line never dereferences null.
                    if (!isEmpty && "other_device".equals(optString)) {
                        String optString2 = jSONObject.optString("message");
                        Ui.clear(mainActivity);
                        // org.json gives "" for a missing key and "null" for a JSON null, so both
                        // fall back to the built-in bilingual text.
                        if (optString2 == null || optString2.isEmpty() || "null".equals(optString2)) {
                            optString2 = Ui.t(mainActivity, "Your LUMIO account was signed in on another phone or computer, so it was signed out here. One account works on one device at a time.", "तपाईंको LUMIO खाता अर्को फोन वा कम्प्युटरमा लगइन भयो, त्यसैले यहाँबाट साइन आउट भयो। एउटा खाता एक पटकमा एउटै डिभाइसमा चल्छ।");
                        }
                        // The message is not shown directly but posted to mainActivity.ui through
                        // a MainOpenOrAlertRunnable.
                        mainActivity.ui.post(new MainOpenOrAlertRunnable(1, mainActivity, optString2));
                    }
                }
                // This block runs only when the signed-in state flips. Ui.arm runs, and on a new
                // sign-in the notification prompt is asked once, because asked_alerts is written
                // before askNotifications is called.
                if (me.isEmpty() != mainActivity.prefs.me().isEmpty()) {
                    try {
                        Ui.arm(mainActivity);
                        SharedPreferences sharedPreferences2 = mainActivity.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE);
                        if (!mainActivity.prefs.me().isEmpty() && !sharedPreferences2.getBoolean("asked_alerts", false)) {
                            sharedPreferences2.edit().putBoolean("asked_alerts", true).apply();
                            mainActivity.askNotifications(new PermissionCallback(11, mainActivity));
                        }
                    } catch (Exception e) {
                    }
                }
                // Any change to the stored me JSON relabels the tabs. All tabs are refreshed only
                // when MainActivity.role gives different values for the old and new me.
                if (!me.equals(mainActivity.prefs.me())) {
                    String role = MainActivity.role(me);
                    if (!role.equals(MainActivity.role(mainActivity.prefs.me()))) {
                        mainActivity.labelTabs();
                        mainActivity.refreshAllTabs();
                    } else {
                        mainActivity.labelTabs();
                    }
                }
                ((MainActivity.Changed) this.f$1).changed(!me.equals(mainActivity.prefs.me()));
                return;
            case 2:
                // Case 2: on a 200 reply the whole body is cached as discoveries_json in
                // feen_misc. The title of the first items entry goes into the MarkText in f$1, and
                // an empty or missing list leaves the text unchanged.
                if (i == 200 && jSONObject != null) {
                    MainActivity mainActivity2 = (MainActivity) this.f$0;
                    mainActivity2.getSharedPreferences("feen_misc", Context.MODE_PRIVATE).edit().putString("discoveries_json", jSONObject.toString()).apply();
                    JSONArray optJSONArray = jSONObject.optJSONArray("items");
                    if (optJSONArray != null && optJSONArray.length() > 0) {
                        ((MarkText) this.f$1).setText(optJSONArray.optJSONObject(0).optString("title"));
                        return;
                    }
                    return;
                }
                return;
            case 3:
                Games.Shell shell = (Games.Shell) this.f$0;
                JSONObject jSONObject2;
                // Case 3: when there is a body, its match object is played if the key exists,
                // otherwise the body itself. With no body at all, the JSONObject in f$1 is played
                // instead.
                if (jSONObject != null) {
                    jSONObject2 = jSONObject.has("match") ? jSONObject.optJSONObject("match") : jSONObject;
                } else {
                    jSONObject2 = (JSONObject) this.f$1;
                }
                Ui.play(shell, jSONObject2);
                return;
            case 4:
                Games.Shell shell2 = (Games.Shell) this.f$0;
                // Case 4: a shell that is already over ignores the reply. A non-200 status or a
                // missing body goes to Ui.failed together with a GamesRestartRunnable
                // for the shell.
                if (!shell2.over) {
                    if (i != 200 || jSONObject == null) {
                        Ui.failed(shell2, i, new GamesRestartRunnable(shell2, 18));
                        return;
                    }
                    JSONArray optJSONArray2 = jSONObject.optJSONArray("subjects");
                    MainActivity mainActivity3 = (MainActivity) this.f$1;
                    LinearLayout column = Ui.column(mainActivity3);
                    column.addView(Games.bigText(mainActivity3, "🎯", 50.0f), Ui.mlp(mainActivity3, 12));
                    MarkText text = Ui.text(mainActivity3, Ui.t(mainActivity3, "Pick a subject. Questions come from your own class tests that are already finished. Your score is saved as a practice test.", "विषय छान्नुहोस्। प्रश्न तपाईंकै सकिएका कक्षा टेस्टबाट आउँछ। स्कोर अभ्यास टेस्टमा सेभ हुन्छ।"), 14.5f, R.color.on_surface_muted, 400);
                    text.setGravity(Gravity.CENTER);
                    ViewGroup viewGroup = UiShortcuts.m(mainActivity3, 6, column, text, mainActivity3);
                    // i2 counts only rows actually added, since non-object entries are skipped.
                    // Dividers therefore go only between rows, and a count of zero after the loop
                    // means nothing was listed.
                    int i2 = 0;
                    if (optJSONArray2 != null) {
                        for (int i3 = 0; i3 < optJSONArray2.length(); i3++) {
                            JSONObject optJSONObject = optJSONArray2.optJSONObject(i3);
                            if (optJSONObject != null) {
                                int optInt = optJSONObject.optInt("questions");
                                String optString3 = optJSONObject.optString("subject", optJSONObject.optString("name"));
                                // Example: subjects with 5 and 2 questions give two rows and one
                                // divider. Only the first row opens a game, using its batch_id,
                                // and the second is dimmed.
                                long optLong = optJSONObject.optLong("batch_id");
                                if (i2 > 0) {
                                    viewGroup.addView(Ui.divider(mainActivity3));
                                }
                                StringBuilder sb = UiShortcuts.m(optInt);
                                sb.append(Ui.t(mainActivity3, " questions", " प्रश्न"));
                                // The " · grade" suffix is added only when grade is non-empty.
                                sb.append(optJSONObject.optString("grade").isEmpty() ? "" : " · " + optJSONObject.optString("grade"));
                                // subjects with fewer than three questions are shown dimmed and cannot be played
                                View listRow = Ui.listRow(mainActivity3, R.drawable.ic_quiz, -15758196, optString3, sb.toString(), null, optInt >= 3 ? new DeadlineClickListener(shell2, optLong, 1) : null);
                                if (optInt < 3) {
                                    listRow.setAlpha(0.5f);
                                }
                                viewGroup.addView(listRow);
                                i2++;
                            }
                        }
                    }
                    // When no subject was listed, the shell shows an empty-state message instead
                    // of the column.
                    if (i2 == 0) {
                        shell2.setBody(Ui.message(shell2, "📚", Ui.t(mainActivity3, "No questions yet", "अहिले प्रश्न छैनन्"), Ui.t(mainActivity3, "Once your class tests are finished, their questions appear here as games.", "कक्षा टेस्ट सकिएपछि त्यसका प्रश्न यहाँ खेलका रूपमा आउँछन्।"), null, null));
                        return;
                    }
                    column.addView(viewGroup, Ui.mlp(mainActivity3, 16));
                    ScrollView scrollView = new ScrollView(mainActivity3);
                    scrollView.addView(column);
                    shell2.setBody(scrollView);
                    return;
                }
                return;
            default:
                // Default case: update_checked is stamped on every 200 reply that has a body,
                // before deciding whether an update exists.
                if (i == 200 && jSONObject != null) {
                    Prefs prefs2 = (Prefs) this.f$0;
                    long currentTimeMillis = System.currentTimeMillis();
                    ((SharedPreferences) prefs2.sp).edit().putLong("update_checked", currentTimeMillis).apply();
                    int optInt2 = jSONObject.optInt("version_code", 0);
                    // Nothing happens unless version_code exceeds 60 and apk_url passes
                    // Net.ownHost and contains ".apk".
                    if (optInt2 > 60) {
                        String optString4 = jSONObject.optString("apk_url");
                        if (Net.ownHost(optString4) && optString4.contains(".apk")) {
                            int optInt3 = jSONObject.optInt("min_version_code", 0);
                            Activity activity = (Activity) this.f$1;
                            // The snooze time update_snooze_until in feen_prefs is ignored when
                            // min_version_code also exceeds 60. Otherwise the offer waits until
                            // that time has passed.
                            if (optInt3 > 60 || System.currentTimeMillis() >= activity.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE).getLong("update_snooze_until", 0L)) {
                                boolean alive = Updater.alive(activity);
                                // The offer goes to f$1 if Updater.alive accepts it, otherwise to
                                // Updater.front. It is skipped while Updater.showing is set or
                                // while the target is a MainActivity with inTest set. With no
                                // activity alive, only an update already downloaded is told.
                                Activity activity2 = alive ? activity : (Activity) Updater.front.get();
                                if (!Updater.alive(activity2) || !Updater.showing && (!(activity2 instanceof MainActivity) || !((MainActivity) activity2).inTest)) {
                                    try {
                                        // The file is looked up in the updates folder under f$1's
                                        // external files directory and named by code, so
                                        // version_code 63 gives feen-63.apk. Only a file larger
                                        // than 100000 bytes leads to offerReadyNow; otherwise
                                        // Updater.offer is used.
                                        File file = new File(new File(activity.getExternalFilesDir(null), "updates"), "feen-" + optInt2 + ".apk");
                                        if (file.exists() && file.length() > 100000) {
                                            // with no activity alive above, a newer one may be in front now
                                            if (!Updater.alive(activity2)) {
                                                activity2 = (Activity) Updater.front.get();
                                                if (!Updater.alive(activity2)) {
                                                    // No activity is shown: the "update ready"
                                                    // notification offers the install instead.
                                                    activity.sendBroadcast(new Intent(activity, ReminderReceiver.class).setAction("feen.update.reminder")
                                                            .putExtra("v", jSONObject.optString("version_name")));
                                                    return;
                                                }
                                            }
                                            Updater.offerReadyNow(activity2, jSONObject, file);
                                        } else if (Updater.alive(activity2)) {
                                            Updater.offer(activity2, jSONObject);
                                        }
                                        return;
                                    } catch (Exception e2) {
                                        return;
                                    }
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
