/*
 * Handles the result of a network call (an HTTP status code plus an optional JSON body) for eight
 * different screens from one Net.Result class. Each constructor stores its captured views and
 * state in the f$ slots and sets classId, and done switches on that id, so each case must cast
 * the slots to the same types its constructor stored. The eight flows cover opening a post,
 * sending an enquiry, signing in with a code, saving an entry, unlocking premium, loading a portal
 * section, refreshing the explore feed against a cached copy, and building a day-grouped notes
 * list. In every case, a code of -1 gets its own no-connection message.
 */
package com.selmerel.app;

import android.view.Gravity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.thefeenclasses.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final /* synthetic */ class BlogReplies implements Net.Result {
    /**
     * Picks the branch in done; the constructors set 0 to 7, and any value not matched by cases 0
     * to 6 runs the default branch, which is the notes flow set up by the id-7 constructor.
     */
    public final /* synthetic */ int classId;
    /**
     * The only slot typed as View; it holds a button or a container, depending on the constructor.
     */
    public final /* synthetic */ View f$0;
    /**
     * f$1 to f$4 are untyped; each constructor puts a different kind of object in each slot, so
     * read the constructor before changing a cast in done.
     */
    public final /* synthetic */ Object f$1;
    public final /* synthetic */ Object f$2;
    public final /* synthetic */ Object f$3;
    public final /* synthetic */ Object f$4;
    /**
     * Always a MainActivity; done reads it once, before the switch, and every branch can use it.
     */
    public final /* synthetic */ MainActivity f$5;

    /**
     * Enquiry flow (id 1): the button goes in f$3 and its label in f$2, so that done can restore
     * the button's text after the request.
     */
    public /* synthetic */ BlogReplies(MaterialButton sendButton, String sendLabel, LinearLayout form, LinearLayout resultPanel, MainActivity mainActivity, MarkText errorText) {
        this.classId = 1;
        this.f$3 = sendButton;
        this.f$2 = sendLabel;
        this.f$0 = form;
        this.f$1 = resultPanel;
        this.f$5 = mainActivity;
        this.f$4 = errorText;
    }

    /**
     * Code sign-in flow (id 2): the code input is kept in f$3 so that a rejected code can flag
     * that field.
     */
    public /* synthetic */ BlogReplies(MaterialButton button, String label, Screen screen, MarkText errorText, MainActivity mainActivity, EditText codeInput) {
        this.classId = 2;
        this.f$0 = button;
        this.f$2 = label;
        this.f$4 = screen;
        this.f$1 = errorText;
        this.f$5 = mainActivity;
        this.f$3 = codeInput;
    }

    /**
     * Save flow (id 3): f$1 and f$2 are the inputs cleared on success, and f$3 is the reload
     * action run afterwards.
     */
    public /* synthetic */ BlogReplies(MaterialButton saveButton, EditText firstInput, EditText secondInput, Screen screen, MainActivity mainActivity, Runnable reload) {
        this.classId = 3;
        this.f$0 = saveButton;
        this.f$1 = firstInput;
        this.f$2 = secondInput;
        this.f$4 = screen;
        this.f$5 = mainActivity;
        this.f$3 = reload;
    }

    /**
     * Post flow (id 0): the title is a one-element array so that done can write the loaded title
     * back to whoever holds the same array.
     */
    public /* synthetic */ BlogReplies(LinearLayout body, LinearLayout loading, String url, String[] title, Screen screen, MainActivity mainActivity) {
        this.classId = 0;
        this.f$0 = body;
        this.f$1 = loading;
        this.f$2 = url;
        this.f$3 = title;
        this.f$4 = screen;
        this.f$5 = mainActivity;
    }

    /**
     * Unlock flow (id 4): both activity arguments are kept. mainActivity (f$5) is used for texts
     * and the Toast, while host (f$2) receives the refresh and open-web calls.
     */
    public /* synthetic */ BlogReplies(EditText codeInput, MainActivity mainActivity, MainActivity host, MarkText errorText, Prefs prefs, MaterialButton unlockButton) {
        this.classId = 4;
        this.f$0 = unlockButton;
        this.f$5 = mainActivity;
        this.f$1 = prefs;
        this.f$2 = host;
        this.f$3 = errorText;
        this.f$4 = codeInput;
    }

    /**
     * Portal section flow (id 5): f$3 is the Portal.Got that receives a successful response, and
     * f$2 is the section key used for the 404 web fallback.
     */
    public /* synthetic */ BlogReplies(LinearLayout list, LinearLayout loading, Portal.Got got, String section, Screen screen, MainActivity mainActivity) {
        this.classId = 5;
        this.f$0 = list;
        this.f$1 = loading;
        this.f$3 = got;
        this.f$2 = section;
        this.f$4 = screen;
        this.f$5 = mainActivity;
    }

    /**
     * Explore flow (id 6): cachedJson is the JSON shown before the request; done compares the
     * fresh response against it.
     */
    public /* synthetic */ BlogReplies(LinearLayout content, LinearLayout loading, String cachedJson, MainActivity mainActivity, SharedPreferences sharedPreferences, Screen screen) {
        this.classId = 6;
        this.f$0 = content;
        this.f$1 = loading;
        this.f$2 = cachedJson;
        this.f$5 = mainActivity;
        this.f$3 = sharedPreferences;
        this.f$4 = screen;
    }

    /**
     * Notes flow (id 7): the reload holder is an array that done reads at callback time, so its
     * element can be assigned after this object is built.
     */
    public /* synthetic */ BlogReplies(LinearLayout list, LinearLayout loading, MainActivity mainActivity, JSONArray notes, Screen screen, Runnable[] reload) {
        this.classId = 7;
        this.f$0 = list;
        this.f$1 = loading;
        this.f$5 = mainActivity;
        this.f$2 = notes;
        this.f$4 = screen;
        this.f$3 = reload;
    }

    @Override // com.selmerel.app.Net.Result
    public final void done(int code, JSONObject response) {
        int classId = this.classId;
        MainActivity mainActivity = this.f$5;
        switch (classId) {
            case 0:
                LinearLayout postBody = (LinearLayout) this.f$0;
                // Removes the loading placeholder first, so that success, error and fallback all
                // start from a body without it.
                postBody.removeView((LinearLayout) this.f$1);
                String postUrl = (String) this.f$2;
                Screen postScreen = (Screen) this.f$4;
                // Success needs status 200, a non-null body and a non-empty body_html; any other
                // result takes the error path below.
                if (code != 200 || response == null || response.optString("body_html").length() <= 0) {
                    // A 404 whose body lacks an "ok" key leaves this screen and opens the post URL
                    // in the web view. For example, 404 with {"error":"x"} redirects, while 404
                    // with {"ok":false} shows the message and a retry button.
                    if (code != 404 || (response != null && response.has("ok"))) {
                        postBody.addView(Blog.message(mainActivity, code == -1 ? Ui.t(mainActivity, "No internet connection. Connect and try again.", "इन्टरनेट छैन। जोडेर फेरि प्रयास गर्नुहोस्।") : Ui.t(mainActivity, "This post could not open right now. Please try again.", "यो पोस्ट अहिले खुलेन। फेरि प्रयास गर्नुहोस्।")), Ui.mlp(mainActivity, 20));
                        // The retry button is added below the message, so the error view ends with
                        // a way to repeat the request.
                        View retryButton = Ui.button(mainActivity, Ui.t(mainActivity, "Try again", "फेरि प्रयास"), true);
                        retryButton.setOnClickListener(new ActionClickListener(10, postScreen));
                        postBody.addView(retryButton, Ui.mlp(mainActivity, 12));
                        return;
                    }
                    // goBack runs before openWebDirect, so the web page replaces this screen
                    // instead of sitting on top of it.
                    postScreen.a.goBack();
                    postScreen.a.openWebDirect(postUrl);
                    return;
                }
                // Stores the successful response in Blog.CACHE under the post URL before filling
                // the body.
                Blog.CACHE.put(postUrl, response);
                String title = response.optString("title");
                ((String[]) this.f$3)[0] = title;
                Blog.fill(postScreen, postBody, response, postUrl);
                return;
            case 1:
                MaterialButton sendButton = (MaterialButton) this.f$3;
                // The button is re-enabled and relabeled before the result is checked, so every
                // outcome leaves it usable.
                sendButton.setEnabled(true);
                sendButton.setText((String) this.f$2);
                // Success accepts 200 or 201, but only when the body also has success set to true;
                // a 200 with success false is shown as an error.
                if ((code == 200 || code == 201) && response != null && response.optBoolean("success")) {
                    ((LinearLayout) this.f$0).setVisibility(View.GONE);
                    // The form is hidden (visibility 8 is GONE), and the result panel is cleared
                    // and rebuilt so a repeat submit does not stack content.
                    LinearLayout resultPanel = (LinearLayout) this.f$1;
                    resultPanel.removeAllViews();
                    resultPanel.addView(Ui.badge(mainActivity, R.drawable.ic_verified, -15293574, -1, 56));
                    TextView heading = Ui.text(mainActivity, Ui.t(mainActivity, "Enquiry sent", "सोधपुछ पठाइयो"), 22.0f, R.color.on_surface, 800);
                    // Gravity 17 is CENTER, matching the centered heading and details.
                    heading.setGravity(Gravity.CENTER);
                    resultPanel.addView(heading, Ui.mlp(mainActivity, 14));
                    // The reference code is appended as is; optString gives an empty string if
                    // referenceCode is missing.
                    TextView details = Ui.text(mainActivity, Ui.t(mainActivity, "Thank you. The Lumen office will call you soon. Your reference: ", "धन्यवाद। Lumen अफिसले छिट्टै फोन गर्छ। तपाईंको रेफरेन्स: ") + response.optString("referenceCode"), 14.5f, R.color.on_surface_muted, 400);
                    details.setGravity(Gravity.CENTER);
                    resultPanel.addView(details, Ui.mlp(mainActivity, 6));
                    // Visibility 0 is VISIBLE; the panel is shown only after it has been filled.
                    resultPanel.setVisibility(View.VISIBLE);
                    return;
                }
                // Order of precedence: a 429 or -1 replaces any server error text; otherwise the
                // server's "error" is used, and the generic text only when that is empty.
                String sendError = response != null ? response.optString("error") : "";
                if (code == 429) {
                    sendError = Ui.t(mainActivity, "Too many enquiries from this phone. Please call the Lumen office instead.", "यो फोनबाट धेरै सोधपुछ भयो। कृपया Lumen अफिसमा फोन गर्नुहोस्।");
                } else if (code == -1) {
                    sendError = Ui.t(mainActivity, "No internet connection. Connect and try again.", "इन्टरनेट छैन। जोडेर फेरि प्रयास गर्नुहोस्।");
                } else if (sendError.isEmpty()) {
                    sendError = Ui.t(mainActivity, "Could not send right now. Please try again, or call the Lumen office.", "अहिले पठाउन सकिएन। फेरि प्रयास गर्नुहोस् वा Lumen अफिसमा फोन गर्नुहोस्।");
                }
                Ui.show((MarkText) this.f$4, sendError, null);
                return;
            case 2:
                // Clears the busy state and puts the label back before the result is inspected.
                Ui.busy((MaterialButton) this.f$0, false, (String) this.f$2);
                // Sign-in needs status 200 with ok true; the whole response goes to Ui.signedIn.
                if (code == 200 && response != null && response.optBoolean("ok")) {
                    Ui.signedIn((Screen) this.f$4, response);
                    return;
                }
                MarkText codeError = (MarkText) this.f$1;
                // For 422 and 401, the server's own message is preferred, and the code input is
                // passed so the error points at it; all other codes use Ui.common and mark no
                // field.
                if (code == 422 || code == 401) {
                    String serverMessage = Ui.serverMessage(response);
                    Ui.showError(codeError, serverMessage.isEmpty() ? Ui.t(mainActivity, "That code didn't work. Codes change every 30 seconds, so try the newest one.", "कोड मिलेन। कोड हरेक ३० सेकेन्डमा फेरिन्छ, नयाँ कोड हाल्नुहोस्।") : serverMessage, (EditText) this.f$3);
                    return;
                } else {
                    Ui.showError(codeError, Ui.common(mainActivity, code, response), null);
                    return;
                }
            case 3:
                MaterialButton saveButton = (MaterialButton) this.f$0;
                // Re-enabled first, so failures don't leave the button stuck disabled.
                saveButton.setEnabled(true);
                Screen saveScreen = (Screen) this.f$4;
                // Only the status decides the outcome here; the response body is never read.
                if (code != 200 && code != 201) {
                    saveScreen.a.snack(Ui.t(mainActivity, "Could not save. Please try again.", "सेभ भएन। फेरि प्रयास गर्नुहोस्।"));
                    return;
                }
                ((EditText) this.f$1).setText("");
                ((EditText) this.f$2).setText("");
                // The inputs are cleared before the reload runs, so the refreshed screen starts
                // from empty fields.
                saveScreen.a.snack(Ui.t(mainActivity, "Given ✓ Students get a notification.", "दिइयो ✓ विद्यार्थीलाई सूचना जान्छ।"));
                ((Runnable) this.f$3).run();
                return;
            case 4:
                MaterialButton unlockButton = (MaterialButton) this.f$0;
                // The label is reset to the fixed Unlock text on every outcome.
                unlockButton.setEnabled(true);
                unlockButton.setText(Ui.t(mainActivity, "Unlock", "अनलक गर्नुहोस्"));
                MainActivity host = (MainActivity) this.f$2;
                // premium_unlocked decides, falling back to ok only when that key is missing. For
                // example, {"ok":true} unlocks, but {"premium_unlocked":false,"ok":true} does not.
                if (code == 200 && response != null && response.optBoolean("premium_unlocked", response.optBoolean("ok"))) {
                    // Sets "premium" to true in the SharedPreferences held by prefs before the
                    // refresh calls, so code that reads the flag during the refresh sees the new
                    // value.
                    Prefs prefs = (Prefs) this.f$1;
                    ((SharedPreferences) prefs.sp).edit().putBoolean("premium", true).apply();
                    Toast.makeText(mainActivity, Ui.t(mainActivity, "Lumen Premium unlocked", "Lumen Premium अनलक भयो"), Toast.LENGTH_LONG).show();
                    // Refreshes the account data and then every tab, so premium content appears
                    // without a restart.
                    host.refreshMe(new PermissionCallback(14, host));
                    host.refreshAllTabs();
                    return;
                }
                MarkText unlockErrorText = (MarkText) this.f$3;
                // Maps the status to a message: 422 bad code, 403 wrong account type, 429 rate
                // limit, 401/419 session. Everything else, including -1, gets the final
                // check-your-internet text.
                String unlockError = code == 422 ? Ui.t(mainActivity, "This code is wrong, already used, or belongs to another student.", "कोड गलत, प्रयोग भइसकेको वा अर्को विद्यार्थीको हो।") : code == 403 ? Ui.t(mainActivity, "Premium codes are for student accounts. Parents get premium through their child.", "प्रिमियम कोड विद्यार्थी खाताका लागि हो। अभिभावकले बच्चामार्फत पाउनुहुन्छ।") : code == 429 ? Ui.t(mainActivity, "Too many tries. Please wait 15 minutes.", "धेरै प्रयास भयो। १५ मिनेट पर्खनुहोस्।") : (code == 401 || code == 419) ? Ui.t(mainActivity, "Please sign in again, then try the code.", "फेरि लगइन गरेर कोड हाल्नुहोस्।") : Ui.t(mainActivity, "Could not check the code. Check your internet and try again.", "कोड जाँच्न सकिएन। इन्टरनेट जाँचेर फेरि प्रयास गर्नुहोस्।");
                // Only for 422 does a non-empty server "message" replace the local text.
                if (response != null && response.optString("message").length() > 0 && code == 422) {
                    unlockError = response.optString("message");
                }
                unlockErrorText.setText(unlockError);
                unlockErrorText.setVisibility(View.VISIBLE);
                // Shakes the code input to draw attention to the error shown above it.
                Ui.shake((EditText) this.f$4);
                // For 401/419, the web login page also opens after the error has been shown.
                if (code == 401 || code == 419) {
                    host.openWeb("https://lumen.example/login");
                    return;
                }
                return;
            case 5:
                LinearLayout sectionList = (LinearLayout) this.f$0;
                // Removes the loading view in every outcome before anything is added.
                sectionList.removeView((LinearLayout) this.f$1);
                String section = (String) this.f$2;
                Screen sectionScreen = (Screen) this.f$4;
                // On 200, items is read first and then data, and the response plus that array
                // (possibly null) goes to Portal.Got; the callback draws nothing itself.
                if (code == 200 && response != null) {
                    JSONArray items = response.optJSONArray("items");
                    if (items == null) {
                        items = response.optJSONArray("data");
                    }
                    ((Portal.Got) this.f$3).got(response, items);
                    return;
                }
                // A 404 without an "ok" key sends the user to a web page for the section. With a
                // null section, control falls through to the error view below.
                if (code == 404 && (response == null || !response.has("ok"))) {
                    if (section != null) {
                        sectionScreen.a.goBack();
                        MainActivity portal = sectionScreen.a;
                        JSONObject me = portal.me();
                        // isParent is false when me() returns null, so unknown accounts get the
                        // student pages.
                        boolean isParent = me != null && "parent".equals(me.optString("role"));
                        // Student pages fall back to the parent portal for parent accounts
                        String webUrl = "https://lumen.example/parent";
                        // Student-only sections keep the parent page when isParent is true. For
                        // example, "tests" for a parent opens the parent page, and any unknown key
                        // opens the account security page.
                        switch (section) {
                            case "alerts":
                                webUrl = "https://lumen.example/alerts";
                                break;
                            case "assign":
                                if (!isParent) {
                                    webUrl = "https://lumen.example/student/homework?kind=assignment";
                                }
                                break;
                            case "attend":
                                if (!isParent) {
                                    webUrl = "https://lumen.example/student/attendance";
                                }
                                break;
                            case "homework":
                                if (!isParent) {
                                    webUrl = "https://lumen.example/student/homework?kind=homework";
                                }
                                break;
                            case "messages":
                                webUrl = "https://lumen.example/messages";
                                break;
                            case "tests":
                                if (!isParent) {
                                    webUrl = "https://lumen.example/student/tests";
                                }
                                break;
                            case "results":
                                if (!isParent) {
                                    webUrl = "https://lumen.example/student/marksheet";
                                }
                                break;
                            case "notices":
                                if (!isParent) {
                                    webUrl = "https://lumen.example/student/notices";
                                }
                                break;
                            default:
                                webUrl = "https://lumen.example/account/security";
                                break;
                        }
                        // goBack has already run, so the web page replaces the section screen.
                        portal.openWebDirect(webUrl);
                        return;
                    }
                }
                // 401/419 also go to checkSession, but the error view and retry button are still
                // drawn afterwards.
                if (code == 401 || code == 419) {
                    sectionScreen.a.checkSession(code);
                }
                sectionList.addView(Ui.empty(R.drawable.ic_wifi_off, mainActivity, code == -1 ? Ui.t(mainActivity, "No internet connection. Connect and try again.", "इन्टरनेट छैन। जोडेर फेरि प्रयास गर्नुहोस्।") : code == 403 ? Ui.t(mainActivity, "This isn't available for your account.", "यो तपाईंको खाताका लागि उपलब्ध छैन।") : Ui.t(mainActivity, "Could not load right now. Please try again.", "अहिले लोड भएन। फेरि प्रयास गर्नुहोस्।")), Ui.mlp(mainActivity, 12));
                View reloadButton = Ui.button(mainActivity, Ui.t(mainActivity, "Try again", "फेरि प्रयास"), true);
                // The retry button is added below the empty-state message, so any failure can be
                // retried from here.
                reloadButton.setOnClickListener(new PayQrClick(23, sectionScreen));
                sectionList.addView(reloadButton, Ui.mlp(mainActivity, 12));
                return;
            case 6:
                LinearLayout explore = (LinearLayout) this.f$0;
                // Removes the loading view; content drawn earlier from the cache stays.
                explore.removeView((LinearLayout) this.f$1);
                String cachedJson = (String) this.f$2;
                // On success, the response serialized as a string is compared with the cached
                // string. Only a difference saves it under discoveries_json and redraws, so an
                // identical response causes no flicker.
                if (code == 200 && response != null) {
                    String freshJson = response.toString();
                    if (!freshJson.equals(cachedJson)) {
                        ((SharedPreferences) this.f$3).edit().putString("discoveries_json", freshJson).apply();
                        explore.removeAllViews();
                        Ui.drawExplore((Screen) this.f$4, explore, response);
                        return;
                    }
                    return;
                }
                // On failure, the empty state appears only when there was no cached copy;
                // otherwise the cached content already on screen stays.
                if (cachedJson.isEmpty()) {
                    explore.addView(Ui.empty(R.drawable.ic_spark, mainActivity, Ui.t(mainActivity, "Could not load right now. Please try again.", "अहिले लोड भएन। फेरि प्रयास गर्नुहोस्।")));
                    return;
                }
                return;
            default:
                LinearLayout notesList = (LinearLayout) this.f$0;
                notesList.removeView((LinearLayout) this.f$1);
                // Uses the server items on success and Ui.localNotes otherwise; a missing items
                // array becomes an empty array.
                JSONArray fetched = (code == 200 && response != null) ? response.optJSONArray("items") : Ui.localNotes(mainActivity);
                if (fetched == null) {
                    fetched = new JSONArray();
                }
                // Fetched notes are added to the notes array captured at construction; this
                // callback never clears it, so each call adds to what is already there.
                for (int index = 0; index < fetched.length(); index++) {
                    ((JSONArray) this.f$2).put(fetched.optJSONObject(index));
                }
                // Read now rather than at construction, so the value set in the holder later is
                // the one passed to the row handlers.
                Runnable runnable = ((Runnable[]) this.f$3)[0];
                Screen notesScreen = (Screen) this.f$4;
                MainActivity notesHost = notesScreen.c;
                JSONArray merged = new JSONArray();
                for (int index = 0; index < ((JSONArray) this.f$2).length(); index++) {
                    merged.put(((JSONArray) this.f$2).optJSONObject(index));
                }
                // Local notes are added only on success, because on failure the fetched list
                // already came from Ui.localNotes and adding it again would show each local note
                // twice.
                if (code == 200 && response != null) {
                    JSONArray localNotes = Ui.localNotes(notesHost);
                    for (int index = 0; index < localNotes.length(); index++) {
                        merged.put(localNotes.optJSONObject(index));
                    }
                }
                ArrayList<JSONObject> notes = new ArrayList<>();
                // Skips entries that are not JSON objects, which optJSONObject returns as null.
                for (int index = 0; index < merged.length(); index++) {
                    if (merged.optJSONObject(index) != null) {
                        notes.add(merged.optJSONObject(index));
                    }
                }
                // The grouping below starts a new day section whenever the date changes, so it
                // relies on this sort keeping notes with the same date next to each other.
                notes.sort(new SortComparator(6));
                if (notes.isEmpty()) {
                    notesList.addView(Ui.empty(R.drawable.ic_notes, notesHost, Ui.t(notesHost, "No notes yet. Plan today's class above.", "अहिले नोट छैन। माथि आजको कक्षाको योजना लेख्नुहोस्।")));
                } else {
                    // The date checks compare note dates with these strings as text, both for
                    // equality and with compareTo for hiding past notes.
                    String today = Ui.day(0);
                    String tomorrow = Ui.day(1);
                    String lastDate = null;
                    ViewGroup dayGroup = null;
                    for (JSONObject note : notes) {
                        String date = note.optString("date");
                        // Finished notes from past days are hidden
                        if (date.compareTo(today) >= 0 || !note.optBoolean("done")) {
                            // A new day group is created only when this date differs from the last
                            // kept note's date.
                            if (!date.equals(lastDate)) {
                                // Today and tomorrow get word labels; any other date is shown as
                                // its raw string.
                                String label = date.equals(today) ? Ui.t(notesHost, "Today", "आज") : date.equals(tomorrow) ? Ui.t(notesHost, "Tomorrow", "भोलि") : date;
                                dayGroup = UiShortcuts.m(notesHost, 14, notesList, Ui.sectionLabel(notesHost, label), notesHost);
                                notesList.addView(dayGroup, Ui.mlp(notesHost, 6));
                                lastDate = date;
                            }
                            // Adds a divider only between rows, never above the first row of a
                            // group.
                            if (dayGroup.getChildCount() > 0) {
                                dayGroup.addView(Ui.divider(notesHost));
                            }
                            boolean done = note.optBoolean("done");
                            String noteId = note.optString("id");
                            // Done notes show a check and undone notes a circle, each with its own
                            // color.
                            MarkText toggle = Ui.textC(notesHost, done ? "✓" : "○", 20.0f, done ? -15293574 : -7695450, 800);
                            toggle.setPadding(Ui.dp(notesHost, 10.0f), 0, Ui.dp(notesHost, 4.0f), 0);
                            // Tapping the toggle passes the note, its id, its current done state
                            // and the reload runnable, so the list can be rebuilt afterwards.
                            toggle.setOnClickListener(new TapToggleClick(notesScreen, note, noteId, done, runnable));
                            View listRow = Ui.listRow(notesHost, R.drawable.ic_notes, done ? -7695450 : -7447594, note.optString("title"), note.optString("body"), toggle, null);
                            // Long-press gets the same note data plus the host, for the delete
                            // action named in the hint text.
                            listRow.setOnLongClickListener(new NoteLongClick(notesScreen, notesHost, note, noteId, done, runnable));
                            dayGroup.addView(listRow);
                        }
                    }
                    // The hint is added after all groups, and only when the list is not empty.
                    notesList.addView(Ui.text(notesHost, Ui.t(notesHost, "Tap ○ when taught. Long-press a note to delete it.", "पढाइसकेपछि ○ थिच्नुहोस्। मेटाउन नोटमा थिचिराख्नुहोस्।"), 12.0f, R.color.on_surface_muted, 400), Ui.mlp(notesHost, 10));
                }
                return;
        }
    }
}
