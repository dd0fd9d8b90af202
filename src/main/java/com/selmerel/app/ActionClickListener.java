/*
 * Reacts to taps on three forms, chosen by variant: sign-in, homework posting and lesson planning.
 * Each branch reads and checks its text fields, builds a JSON body, disables or busies the button,
 * and posts the body with a callback that later restores the same button and fields. Choices such
 * as kind, class and day are read from one-element arrays that can change after construction, such
 * as those ChipClickListener writes, so the value used is whatever is picked at the moment of the
 * tap.
 */
package com.selmerel.app;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.button.MaterialButton;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * 0 is sign-in, 1 is homework and any other value is the planner; the sign-in constructor
     * fixes 0 and the general one takes it from the caller, and field roles change with it.
     */
    public final int variant;
    public final EditText input;
    public final Screen screen;
    public final MainActivity activity;
    public final Object details;
    public final Object selection;
    public final Object extra;
    public final MaterialButton button;
    public final Object callback;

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
        switch (this.variant) {
            case 0: {
                String login = this.input.getText().toString().trim();
                EditText[] passwords = (EditText[]) this.details;
                String password = passwords[0].getText().toString();
                MarkText error = (MarkText) this.selection;
                // 8 is View.GONE: an earlier message is hidden before checking, so only the
                // current problem shows.
                error.setVisibility(8);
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
                Net$$ExternalSyntheticLambda2 refresh = (Net$$ExternalSyntheticLambda2) this.callback;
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
                            new Blog$$ExternalSyntheticLambda3(button2, title, body, this.screen, this.activity, refresh));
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
}
