/*
 * Handles the reply to a network request by branching on variant, where each constructor fills the
 * same eight untyped fields with different objects that done casts back. Variant 0 finishes a
 * sign-in and 1 a password change. Variant 2 redraws a classmate-invite lobby and reschedules its
 * poll. Variant 3 handles a planner save and, on failure, chains a second request whose callback
 * is variant 4. Variant 4 finishes a note save, keeping the note on the device if the server
 * refused it. Because field roles differ by variant, a constructor and its branch in done must
 * change together.
 */
package com.selmerel.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.thefeenclasses.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResultCallback implements Net.Result {
    /**
     * Selects the branch of done; the typed constructors fix it at 4, 0 and 1, so variants 2 and 3
     * can only come from the general constructor.
     */
    public final int variant;
    public final Object button;
    public final Object input;
    public final Object view;
    public final Object extra;
    public final MainActivity activity;
    public final Object screen;
    public final Object target;

    /**
     * Builds a variant 4 callback: the note payload goes in input, the two text fields to clear go
     * in view and extra, and done runs the Runnable in target after saving.
     */
    public ResultCallback(MaterialButton button, JSONObject payload, MainActivity activity, EditText title, EditText body, Screen screen, Runnable done) {
        this.variant = 4;
        this.button = button;
        this.input = payload;
        this.activity = activity;
        this.view = title;
        this.extra = body;
        this.screen = screen;
        this.target = done;
    }

    public ResultCallback(Object button, Object input, View view, Object screen, MainActivity activity, Object extra, Object target, int variant) {
        this.variant = variant;
        this.button = button;
        this.input = input;
        this.view = view;
        this.screen = screen;
        this.activity = activity;
        this.extra = extra;
        this.target = target;
    }

    /**
     * Builds a sign-in callback; label is the text restored when the busy state ends, error
     * receives messages, activity gets the fallback and host words the errors.
     */
    public ResultCallback(MaterialButton button, String label, EditText[] passwords, Screen screen, MainActivity activity, MarkText error, MainActivity host) {
        this.variant = 0;
        this.button = button;
        this.input = label;
        this.view = passwords;
        this.screen = screen;
        this.activity = activity;
        this.target = error;
        this.extra = host;
    }

    /**
     * Builds a password-change callback; the three text fields are cleared together only on
     * success.
     */
    public ResultCallback(EditText current, EditText fresh, EditText confirm, MainActivity activity, MarkText error, Screen screen, MaterialButton button) {
        this.variant = 1;
        this.button = button;
        this.input = current;
        this.view = fresh;
        this.extra = confirm;
        this.activity = activity;
        this.screen = screen;
        this.target = error;
    }

    @Override
    public final void done(int i, JSONObject json) {
        switch (variant) {
            case 0: {
                // The busy state ends first, so every outcome, including errors, leaves the button
                // usable again.
                Ui.busy((MaterialButton) this.button, false, (String) this.input);
                EditText[] passwords = (EditText[]) this.view;
                Screen screen = (Screen) this.screen;
                // Success needs both status 200 and a true ok flag; a 200 without ok falls through
                // to the two-factor and error checks.
                if (i == 200 && json != null && json.optBoolean("ok")) {
                    passwords[0].setText("");
                    Ui.signedIn(screen, json);
                } else if (json != null && json.optBoolean("two_factor")) {
                    passwords[0].setText("");
                    screen.push("signin2fa");
                } else if (Ui.notAvailable(i)) {
                    // Checked before the generic error, so statuses that Ui.notAvailable accepts
                    // hand off to the fallback instead of showing a message.
                    Ui.fallback(this.activity);
                } else {
                    MarkText error = (MarkText) this.target;
                    MainActivity host = (MainActivity) this.extra;
                    // 401 and 422 are treated as bad credentials: the server's message is shown
                    // when present, otherwise a fixed hint, with the password field passed along;
                    // other codes get Ui.common's wording.
                    if (i != 422 && i != 401) {
                        Ui.showError(error, Ui.common(host, i, json), null);
                    } else {
                        String message = Ui.serverMessage(json);
                        Ui.showError(error,
                                message.isEmpty()
                                        ? Ui.t(host, "Email or password is wrong. Please check and try again.", "इमेल वा पासवर्ड मिलेन। जाँचेर फेरि प्रयास गर्नुहोस्।")
                                        : message,
                                passwords[0]);
                    }
                }
                return;
            }
            case 1: {
                ((MaterialButton) this.button).setEnabled(true);
                MainActivity activity = this.activity;
                Screen screen = (Screen) this.screen;
                String message = "";
                // Here ok defaults to true, so a 200 body without the key still counts as success,
                // unlike the sign-in branch.
                if (i == 200 && json != null && json.optBoolean("ok", true)) {
                    ((EditText) this.input).setText("");
                    ((EditText) this.view).setText("");
                    ((EditText) this.extra).setText("");
                    Toast.makeText(activity, Ui.t(activity, "Password changed", "पासवर्ड बदलियो"), Toast.LENGTH_LONG).show();
                    screen.a.goBack();
                } else if (i == 404 && (json == null || !json.has("ok"))) {
                    // The server has no password endpoint; open the web page instead
                    screen.a.goBack();
                    screen.a.openWebDirect("https://school.example/account/security");
                } else {
                    if (json != null) {
                        message = Ui.str(json, "message");
                    }
                    // A first entry under errors overrides message: for
                    // {"message":"Invalid","errors":{"password":["Too short"]}} the shown text is
                    // Too short; each keys() call gives a fresh iterator, so next() returns the
                    // first key.
                    JSONObject errors = json != null ? json.optJSONObject("errors") : null;
                    if (errors != null && errors.keys().hasNext()) {
                        JSONArray firstErrors = errors.optJSONArray(errors.keys().next());
                        if (firstErrors != null && firstErrors.length() > 0) {
                            message = firstErrors.optString(0);
                        }
                    }
                    MarkText error = (MarkText) this.target;
                    error.setText(message.isEmpty() ? Ui.t(activity, "Could not change the password. Please try again.", "पासवर्ड बदल्न सकिएन। फेरि प्रयास गर्नुहोस्।") : message);
                    error.setVisibility(View.VISIBLE);
                }
                return;
            }
            case 2: {
                // Shared one-element flag; once it is false, late replies do nothing and no
                // further poll is posted, which ends the loop.
                boolean[] active = (boolean[]) this.button;
                if (active[0]) {
                    Games.Shell shell = (Games.Shell) this.input;
                    // Redraws only while the game is not over and both the root and the scroll
                    // view are still attached; otherwise the reply is dropped and nothing is
                    // rescheduled.
                    if (!shell.over && shell.root.isAttachedToWindow() && ((ScrollView) this.view).getParent() != null) {
                        // A null body is treated as a failed request: the flag is cleared before
                        // the failure is reported, so the loop stops.
                        if (json == null) {
                            active[0] = false;
                            Ui.failed(shell, i, new GamesRestartRunnable(shell, 11));
                            return;
                        }
                        ViewGroup in = (LinearLayout) this.screen;
                        in.removeAllViews();
                        JSONArray invites = json.optJSONArray("invites");
                        MainActivity activity = this.activity;
                        if (invites != null) {
                            for (int index = 0; index < invites.length(); index++) {
                                JSONObject invite = invites.optJSONObject(index);
                                if (invite != null) {
                                    long matchId = invite.optLong("match_id");
                                    Object from = invite.opt("from");
                                    // from may be an object with a name or any other value shown
                                    // through String.valueOf, so a missing key displays the text
                                    // null.
                                    String name = from instanceof JSONObject ? ((JSONObject) from).optString("name") : String.valueOf(from);
                                    ViewGroup card = Ui.card(activity);
                                    card.addView(Ui.listRow(activity, R.drawable.ic_games, -2075014,
                                            Ui.t(activity, name + " invited you", name + " ले निम्तो दिनुभयो"),
                                            Ui.t(activity, "Tap to accept and play", "स्वीकार गरेर खेल्न थिच्नुहोस्"),
                                            null,
                                            new StudyGamesDuelClick(active, matchId, shell, activity)));
                                    in.addView(card, Ui.mlp(activity, 6));
                                }
                            }
                        }
                        ViewGroup list = (LinearLayout) this.extra;
                        list.removeAllViews();
                        JSONArray online = json.optJSONArray("online");
                        // An absent or empty online array shows one placeholder row with no click
                        // action.
                        if (online == null || online.length() == 0) {
                            list.addView(Ui.listRow(activity, R.drawable.ic_groups, ContextCompat.getColor(activity, R.color.navy),
                                    Ui.t(activity, "No classmates online", "कुनै साथी अनलाइन छैन"),
                                    Ui.t(activity, "Ask a friend to open Games → Play a Classmate", "साथीलाई Games → Play a Classmate खोल्न भन्नुहोस्"),
                                    null, null));
                        } else {
                            for (int index = 0; index < online.length(); index++) {
                                JSONObject person = online.optJSONObject(index);
                                if (person == null) {
                                    continue;
                                }
                                // A divider goes before every row except index 0; skipped null
                                // entries still count toward the index.
                                if (index > 0) {
                                    list.addView(Ui.divider(activity));
                                }
                                long id = person.optLong("id");
                                String name = person.optString("name");
                                list.addView(Ui.listRow(activity, R.drawable.ic_person, -15293574,
                                        "🟢 " + name, person.optString("grade"), null,
                                        new StudyGamesDuelClick(active, shell, id, name)));
                            }
                        }
                        // Poll again after the server's interval, kept between 10 and 30 seconds
                        int seconds = Math.max(10, Math.min(30, json.optInt("poll_seconds", 20)));
                        // Reschedules the Runnable held in target[0]; for example, poll_seconds 5
                        // becomes 10 s, 45 becomes 30 s, and a missing value gives 20 s.
                        shell.h.postDelayed(((Runnable[]) this.target)[0], seconds * 1000L);
                    }
                }
                return;
            }
            case 3: {
                MaterialButton materialButton = (MaterialButton) this.button;
                EditText title = (EditText) this.input;
                EditText body = (EditText) this.view;
                Runnable[] refresh = (Runnable[]) this.extra;
                Screen screen = (Screen) this.screen;
                // Any 2xx status counts as planned; the fields are cleared and the refresh
                // Runnable in extra[0] runs.
                if (i >= 200 && i < 300) {
                    materialButton.setEnabled(true);
                    title.setText("");
                    body.setText("");
                    screen.a.snack(Ui.t(this.activity, "Planned ✓", "योजना सेभ ✓"));
                    refresh[0].run();
                    return;
                }
                // The planner failed, so save the entry as a note instead
                Runnable runnable = refresh[0];
                MainActivity c = screen.c;
                JSONObject note = (JSONObject) this.target;
                // The button stays disabled through this second request; its variant 4 callback
                // re-enables it, clears the same fields and runs the same refresh Runnable.
                Net.postJson("https://school.example/api/app/teacher/notes", note,
                        new ResultCallback(materialButton, note, c, title, body, screen, runnable));
                return;
            }
            default: {
                JSONObject note = (JSONObject) this.input;
                ((MaterialButton) this.button).setEnabled(true);
                Context context = this.activity;
                // Only 200 and 201 count as stored; any other status keeps a local copy, yet the
                // clearing, confirmation and refresh below run in every case.
                if (i != 200 && i != 201) {
                    // Keep the note on the device when the server did not take it
                    try {
                        // The local id is the letter l plus the current epoch milliseconds,
                        // written into the payload object itself before it is appended.
                        note.put("id", "l" + System.currentTimeMillis());
                        JSONArray localNotes = Ui.localNotes(context);
                        localNotes.put(note);
                        // The whole list is rewritten as one JSON string under t_notes_v1 in the
                        // private feen_misc preferences; any exception is swallowed and the note
                        // is then not kept.
                        context.getSharedPreferences("feen_misc", Context.MODE_PRIVATE).edit().putString("t_notes_v1", localNotes.toString()).apply();
                    } catch (Exception ignored) {
                    }
                }
                ((EditText) this.view).setText("");
                ((EditText) this.extra).setText("");
                ((Screen) this.screen).a.snack(Ui.t(context, "Saved ✓", "सेभ भयो ✓"));
                ((Runnable) this.target).run();
                return;
            }
        }
    }
}
