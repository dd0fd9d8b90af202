/*
 * Handles the replies to many different network requests with one `Net.Result` type, where
 * `classId` picks which branch of `done` runs. Each constructor stores its views, screen and
 * helper objects in the untyped fields `view`, `extra1`, `extra2` and `extra3`. Each branch casts
 * those fields back to the types it expects, so the constructor and the `classId` must match or
 * `done` throws `ClassCastException`. Five constructors fix `classId` (0, 1, 3, 6, 8), and two
 * take it from the caller. The usual flow is to remove a loading view, then on success render or
 * save the response, and on failure show a two-language message, check the session or offer a
 * retry.
 */
package com.selmerel.app;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.thefeenclasses.app.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ExamCallback implements Net.Result {
    /**
     * Selects the branch in `done`: 0 is exam submit, 1 is subject sheets cache, 2 is gallery, 3
     * is chat send, 4 is Daily 5, 5 is save text, 6 is send alert, 7 is attendance and 8 is
     * teacher board; any other value falls to the default virtual class branch.
     */
    public final int classId;
    /**
     * `extra1`, `extra2` and `extra3` have no fixed meaning; each branch of `done` reads them as
     * the types its constructor stored, and `extra2` is a `Screen` in every branch except 3.
     */
    public final Object extra2;
    public final Object extra3;
    public final View view;
    public final Object extra1;
    public final MainActivity activity;

    /**
     * Used for branch 0: the paper list, its loading view, the screen and the exam `Run` whose
     * `done` flag is reset on failure.
     */
    public ExamCallback(LinearLayout linearLayout, LinearLayout view, Screen screen, Exam.Run mainActivity, MainActivity run) {
        this.classId = 0;
        this.view = linearLayout;
        this.extra1 = view;
        this.extra2 = screen;
        this.extra3 = mainActivity;
        this.activity = run;

    }

    /**
     * `classId` comes from the caller; the third argument goes to `extra3` and the fourth (the
     * `Screen`) to `extra2`, which is the layout branches 2, 4, 5, 7 and default read.
     */
    public ExamCallback(View signOut, Object adapter, Object position, Screen lesson, MainActivity media, int localCount) {
        this.classId = localCount;
        this.view = signOut;
        this.extra1 = adapter;
        this.extra3 = position;
        this.extra2 = lesson;
        this.activity = media;

    }

    /**
     * Same purpose as the previous constructor with the `Screen` as third argument; the trailing
     * `Object` becomes `extra3` and the int chooses the branch.
     */
    public ExamCallback(View listener, View contentText, Screen signOut, MainActivity screen, Object clickTimeMillis, int siblingCount) {
        this.classId = siblingCount;
        this.view = listener;
        this.extra1 = contentText;
        this.extra2 = signOut;
        this.activity = screen;
        this.extra3 = clickTimeMillis;

    }

    /**
     * Fixed to branch 8; the `Runnable` array in `extra3` is passed on unchanged to
     * `Blog.teacherNotes`.
     */
    public ExamCallback(LinearLayout onClick, LinearLayout listener, MainActivity contentText, Screen signOut, Runnable[] screen) {
        this.classId = 8;
        this.view = onClick;
        this.extra1 = listener;
        this.activity = contentText;
        this.extra2 = signOut;
        this.extra3 = screen;

    }

    /**
     * Fixed to branch 3: `extra1` is the send icon, `extra2` the input box, `extra3` the sent text
     * used for a local bubble, and `view` the bubble list.
     */
    public ExamCallback(EditText createdAt, ImageView senderName, LinearLayout subjectTitle, MainActivity subjectPriority, String sessionModel) {
        this.classId = 3;
        this.extra1 = senderName;
        this.extra2 = createdAt;
        this.extra3 = sessionModel;
        this.view = subjectTitle;
        this.activity = subjectPriority;

    }

    /**
     * Fixed to branch 6: `view` is the send button, and both `EditText`s (`extra1`, `extra3`) are
     * cleared on success.
     */
    public ExamCallback(EditText onClick, EditText context, MainActivity time, Screen bodyEn, MaterialButton bodyNe) {
        this.classId = 6;
        this.view = bodyNe;
        this.extra2 = bodyEn;
        this.activity = time;
        this.extra1 = onClick;
        this.extra3 = context;

    }

    /**
     * Fixed to branch 1: `extra1` is the cached JSON string to compare against and `extra3` the
     * preferences key the new payload is stored under.
     */
    public ExamCallback(String serverSource, MainActivity updatedAt, String adapter, LinearLayout error, Screen type) {
        this.classId = 1;
        this.extra1 = serverSource;
        this.activity = updatedAt;
        this.extra3 = adapter;
        this.view = error;
        this.extra2 = type;

    }

    @Override
    public final void done(int code, JSONObject response) {
        switch (this.classId) {
            case 0: {
                LinearLayout _paperList = (LinearLayout) this.view;
                LinearLayout _loading = (LinearLayout) this.extra1;
                Screen screen = (Screen) this.extra2;
                Exam.Run run = (Exam.Run) this.extra3;
                MainActivity activity = this.activity;

                // The loading view is removed before the outcome is known, so it disappears on
                // success and failure alike.
                _paperList.removeView(_loading);
                // Any 2xx or a 409 counts as submitted.
                if ((code >= 200 && code < 300) || code == 409) {
                    // `Exam.submitted` gets the same list and response for a 409 as for a 2xx.
                    Exam.submitted(screen, _paperList, response);
                } else {
                    // Every failing code clears the `Run`'s `done` flag before any message is
                    // shown.
                    run.done = false;
                    // Session codes 401 and 419 go to `checkSession` alone, with no toast.
                    if (code == 401 || code == 419) {
                        screen.a.checkSession(code);
                    } else {
                        // `optString` gives "" for a missing key, so no message or an empty one
                        // falls back to the built-in two-language text.
                        String msg = (response != null && !response.optString("message").isEmpty())
                                ? response.optString("message")
                                : Ui.t(activity,
                                "Could not submit. Check the internet and press Submit again. Your answers are kept.",
                                "बुझाउन सकिएन। इन्टरनेट जाँचेर फेरि बुझाउनुहोस्। उत्तर सुरक्षित छन्।");
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            case 1: {
                String _key = (String) this.extra1;
                MainActivity mainActivity = this.activity;
                String _today = (String) this.extra3;
                Screen screen = (Screen) this.extra2;
                LinearLayout linearLayout = (LinearLayout) this.view;

                // Only an exact 200 with a body is used; any other result leaves the current
                // sheets and the cache as they are.
                if (code == 200 && response != null) {
                    JSONArray localClearModal = response.optJSONArray("subjects");
                    // A missing or empty `subjects` array is ignored, so an empty payload never
                    // replaces the cache.
                    if (localClearModal != null && localClearModal.length() > 0) {
                        // The whole response is compared as a string with the cached text; if the
                        // two match, nothing is written or redrawn.
                        String localSubjectsObject = response.toString();
                        // Re-render only when the payload differs from the cached one.
                        if (!localSubjectsObject.equals(_key)) {
                            // `apply` saves in the background; the redraw below does not wait for
                            // it.
                            SharedPreferences localSharedPreferences = mainActivity.getSharedPreferences("feen_misc", MainActivity.MODE_PRIVATE);
                            localSharedPreferences.edit().putString(_today, localSubjectsObject).apply();
                            // Old views are cleared first so `Formulas.sheets` draws into an empty
                            // layout instead of adding duplicates.
                            linearLayout.removeAllViews();
                            Formulas.sheets(screen, linearLayout, response);
                        }
                    }
                }
                break;
            }
            case 2: {
                LinearLayout linearLayout2 = (LinearLayout) this.view;
                LinearLayout linearLayout3 = (LinearLayout) this.extra1;
                MainActivity mainActivity = this.activity;
                Screen screen = (Screen) this.extra2;

                // The loading view is removed up front, as in branch 0.
                linearLayout2.removeView(linearLayout3);
                if (code == 200 && response != null) {
                    Gallery.Got got = (Gallery.Got) this.extra3;
                    // `extra3` is cast to `Gallery.Got` only on success, and `contentReady` is
                    // called after it has taken the response.
                    got.got(response);
                    screen.contentReady();
                } else {
                    String msg;
                    // 404: the gallery is not set up yet.
                    if (code == 404) {
                        linearLayout2.addView(Ui.empty(R.drawable.ic_grid, mainActivity, Ui.t(mainActivity,
                                "Gallery is being set up. Important chapters as pictures will appear here soon.",
                                "ग्यालेरी तयार हुँदैछ। मुख्य च्याप्टर चित्रमा छिट्टै यहाँ देखिन्छन्।")), Ui.mlp(mainActivity, 14));
                    } else {
                        // 401 and 419 trigger the session check but still go on to show the error
                        // view below.
                        if (code == 401 || code == 419) {
                            screen.a.checkSession(code);
                        }
                        // For staff with a class picked in the static `Ui.pickedClass`, a 403
                        // clears that shared pick and reloads instead of showing a message.
                        if (code == 403 && Ui.pickedClass != null && Ui.staff(screen)) {
                            // Staff with a picked class: drop the pick and reload.
                            Ui.pickedClass = null;
                            screen.refresh();
                        } else {
                            msg = code == 403 ? Ui.t(mainActivity,
                                    "This gallery is not open for your account yet. Please tell the Lakeview office.",
                                    "यो ग्यालेरी तपाईंको खातामा अझै खुलेको छैन। Lakeview अफिसलाई भन्नुहोस्।") : Ui.t(mainActivity,
                                    "Could not load right now. Please try again.",
                                    "अहिले लोड भएन। फेरि प्रयास गर्नुहोस्।");
                            linearLayout2.addView(Ui.empty(R.drawable.ic_wifi_off, mainActivity, msg), Ui.mlp(mainActivity, 12));
                            // A 403 gets the message only; other failures also get a button whose
                            // click calls `screen.refresh()`.
                            if (code != 403) {
                                View _sendBtn = Ui.button(mainActivity, Ui.t(mainActivity,
                                        "Try again", "फेरि प्रयास"), true);
                                _sendBtn.setOnClickListener(v3 -> screen.refresh());
                                linearLayout2.addView(_sendBtn, Ui.mlp(mainActivity, 12));
                            }
                        }
                    }
                }
                break;
            }
            case 3: {
                ImageView imageview = (ImageView) this.extra1;
                EditText editText = (EditText) this.extra2;
                String str = (String) this.extra3;
                LinearLayout linearLayout = (LinearLayout) this.view;
                MainActivity mainActivity = this.activity;

                // The send icon is enabled again before the result is checked, so it is usable
                // after both failure and success.
                imageview.setEnabled(true);
                // Both 200 and 201 count as sent.
                if (code != 200 && code != 201) {
                    // With no response or an empty message the toast uses the fallback text; `err`
                    // is never null here.
                    String err = response != null ? Ui.str(response, "message") : "";
                    Toast.makeText(mainActivity, err.isEmpty()
                            ? Ui.t(mainActivity, "Could not send. Check your internet.",
                            "पठाउन सकिएन। इन्टरनेट जाँच्नुहोस्।") : err, Toast.LENGTH_SHORT).show();
                    // Returning early keeps the typed text in the box.
                    return;
                }

                // The input is cleared only after a successful send.
                editText.setText("");
                // The server's `message` object, when present, is used as the bubble as it is.
                JSONObject localJSONObject = response != null && response.optJSONObject("message") != null
                        ? response.optJSONObject("message") : null;
                if (localJSONObject == null) {
                    // Fall back to a local echo so the bubble still shows.
                    localJSONObject = new JSONObject();
                    // `put` declares `JSONException`; it is caught and ignored, so the bubble
                    // still gets whatever keys were set.
                    try {
                        localJSONObject.put("body", str);
                        localJSONObject.put("mine", true);
                        localJSONObject.put("created_at", "");
                    } catch (Exception e) {
                    }
                }
                // The bubble is appended at the end of the list.
                LinearLayout linearLayoutX = Ui.bubble(mainActivity, localJSONObject);
                linearLayout.addView(linearLayoutX);
                break;
            }
            case 4: {
                LinearLayout linearLayout2 = (LinearLayout) this.view;
                LinearLayout linearLayout3 = (LinearLayout) this.extra1;
                Screen screen = (Screen) this.extra2;
                MainActivity mainActivity = this.activity;

                // The loading view is dropped first, whatever the result.
                linearLayout2.removeView(linearLayout3);
                ArrayList<String> arrayList = new ArrayList<>();
                // A non-200 or null response gives a null array, so the loop is skipped and the
                // list stays empty.
                JSONArray localSubjectsObject = code == 200 && response != null
                        ? response.optJSONArray("subjects") : null;
                for (int j = 0; localSubjectsObject != null && j < localSubjectsObject.length(); j++) {
                    // Each subject's `chapters` array is scanned, and matching chapter ids are
                    // collected across all subjects.
                    JSONArray localChaptersObject = localSubjectsObject.optJSONObject(j).optJSONArray("chapters");
                    for (int k = 0; localChaptersObject != null && k < localChaptersObject.length(); k++) {
                        // For example, `count` 7, `chapter_test` false and a `next_at` that
                        // `Ui.at` turns into a time at or before now adds that chapter's `id`.
                        JSONObject exam = localChaptersObject.optJSONObject(k);
                        // Chapters with at least 5 questions, no chapter test, and due now.
                        if (exam.optInt("count") >= 5
                                && !exam.optBoolean("chapter_test")
                                && Ui.at(exam.optString("next_at")) <= System.currentTimeMillis()) {
                            arrayList.add(exam.optString("id"));
                        }
                    }
                }
                // An empty list means nothing was picked, from either an empty 200 or a failed
                // load.
                if (arrayList.isEmpty()) {
                    // A 200 with nothing due means questions are still being added.
                    String msg2 = code == 200 ? Ui.t(mainActivity,
                            "Questions for your class are being added. Check again soon.",
                            "तपाईंको कक्षाका प्रश्न थपिँदैछन्। छिट्टै फेरि हेर्नुहोस्।")
                            : Ui.t(mainActivity,
                            "Could not load right now. Please try again.",
                            "अहिले लोड भएन। फेरि प्रयास गर्नुहोस्।");
                    // The section header is drawn only in the empty case, above the message.
                    screen.subHeader(linearLayout2, Ui.t(mainActivity, "Daily 5", "दैनिक ५"), null);
                    linearLayout2.addView(Ui.empty(R.drawable.ic_quiz, mainActivity, msg2));
                } else {
                    // Picked by day of year, so the choice stays the same all day.
                    int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                    // `extra3` is the outer container that holds this section.
                    LinearLayout linearLayout4 = (LinearLayout) this.extra3;
                    // The Daily 5 section is taken out so that `Ui.run` fills the outer container
                    // with a 5-question run of the chosen chapter.
                    linearLayout4.removeView(linearLayout2);
                    Ui.run(screen, linearLayout4, arrayList.get(day % arrayList.size()), 5, true);
                }
                break;
            }
            case 5: {
                MaterialButton materialButton = (MaterialButton) this.view;
                EditText editText = (EditText) this.extra1;
                Screen screen = (Screen) this.extra2;
                Runnable done = (Runnable) this.extra3;
                MainActivity mainActivity = this.activity;

                // The save button is enabled again on every result.
                materialButton.setEnabled(true);
                // Any 2xx counts as saved.
                if (code >= 200 && code < 300) {
                    editText.setText("");
                    screen.a.snack(Ui.t(mainActivity, "Saved ✓", "सेभ भयो ✓"));
                    // The caller's `done` runs only after a successful save, once the field is
                    // cleared and the snack is shown.
                    done.run();
                } else {
                    screen.a.snack(Ui.t(mainActivity,
                            "Could not save now. Please try again later.",
                            "अहिले सेभ भएन। पछि फेरि प्रयास गर्नुहोस्।"));
                }
                break;
            }
            case 6: {
                EditText editText = (EditText) this.extra1;
                EditText editText2 = (EditText) this.extra3;
                MainActivity mainActivity = this.activity;
                Screen screen = (Screen) this.extra2;
                MaterialButton materialButton = (MaterialButton) this.view;

                // The button is enabled again before the result is checked.
                materialButton.setEnabled(true);
                // Both fields are cleared only on a 2xx, after the snack.
                if (code >= 200 && code < 300) {
                    screen.a.snack(Ui.t(mainActivity,
                            "Sent. The student and parents get an alert.",
                            "पठाइयो। विद्यार्थी र अभिभावकलाई सूचना जान्छ।"));
                    editText.setText("");
                    editText2.setText("");
                } else {
                    // Unlike the other branches, every failing code is passed to `checkSession`,
                    // not only 401 and 419.
                    screen.a.checkSession(code);
                    // The server's message is preferred; an empty or missing one falls back to the
                    // built-in text.
                    String msg3 = response != null && !response.optString("message").isEmpty()
                            ? response.optString("message") : Ui.t(mainActivity,
                            "Could not send. Please try again.",
                            "पठाउन सकिएन। फेरि प्रयास गर्नुहोस्।");
                    screen.a.snack(msg3);
                }
                break;
            }
            case 7: {
                MaterialButton materialButton3 = (MaterialButton) this.view;
                MainActivity mainActivity = this.activity;
                Screen screen = (Screen) this.extra2;
                SharedPreferences e = (SharedPreferences) this.extra1;
                String str2 = (String) this.extra3;

                // The button is enabled again on success and on failure.
                materialButton3.setEnabled(true);
                // Only an exact 200 counts; other 2xx codes take the failure path.
                if (code == 200) {
                    // Count it locally too.
                    e.edit().putInt(str2, e.getInt(str2, 0) + 1).apply();
                    // `Ui.toast` gets the response and a fallback text, the same pattern as the
                    // failure path.
                    screen.a.snack(Ui.toast(response, Ui.t(mainActivity,
                            "Attendance saved.", "हाजिरी सेभ भयो।")));
                    // Reload the account data and this screen.
                    screen.a.refreshMe(() -> {
                    });
                    screen.refresh();
                } else {
                    screen.a.snack(Ui.toast(response, Ui.t(mainActivity,
                            "Could not save. Please try again.",
                            "सेभ भएन। फेरि प्रयास गर्नुहोस्।")));
                }
                break;
            }
            case 8: {
                LinearLayout linearLayout3 = (LinearLayout) this.view;
                LinearLayout linearLayout4 = (LinearLayout) this.extra1;
                Runnable[] openBoard = (Runnable[]) this.extra3;
                MainActivity mainActivity = this.activity;
                Screen screen = (Screen) this.extra2;

                // Items are reshaped into note-style objects marked `_p` true, so they can be
                // shown alongside the teacher's own notes.
                JSONArray localNotesObject = new JSONArray();
                // On failure the array stays empty but the notes request below is still made.
                JSONArray localItemsObject = code == 200 && response != null
                        ? response.optJSONArray("items") : null;
                for (int l = 0; localItemsObject != null && l < localItemsObject.length(); l++) {
                    JSONObject portal = localItemsObject.optJSONObject(l);
                    // Non-object entries are skipped.
                    if (portal == null) {
                        continue;
                    }
                    try {
                        // The literal text "null" counts as empty; for example, batch "A" with
                        // subject "Math" gives "A · Math".
                        String body = (portal.optString("batch").equals("null") ? "" : portal.optString("batch")) + (portal.optString("subject_name").equals("null") || portal.optString("subject_name").isEmpty() ? "" : " · " + portal.optString("subject_name"));
                        String note = portal.optString("note");
                        // A non-empty note is added on a new line, or becomes the whole body when
                        // there is no batch or subject.
                        if (!note.isEmpty() && !note.equals("null")) {
                            body = body.isEmpty() ? note : body + "\n" + note;
                        }
                        // The title is "class: topic" when `class` is set, otherwise the topic
                        // alone.
                        localNotesObject.put(new JSONObject()
                                .put("id", portal.opt("id"))
                                .put("date", portal.optString("date"))
                                .put("title", (portal.optString("class").equals("null") || portal.optString("class").isEmpty() ? "" : portal.optString("class") + ": ") + portal.optString("topic"))
                                .put("body", body)
                                .put("done", portal.optBoolean("done"))
                                .put("_p", true));
                    } catch (Exception ignored) {
                    }
                }
                // The teacher's own notes are loaded next and shown together with these.
                Net.getJson("https://school.example/api/app/teacher/notes", (code2, resp) ->
                        Blog.teacherNotes(linearLayout3, linearLayout4, mainActivity, localNotesObject, screen,
                                openBoard, code2, resp));
                break;
            }
            default: {
                LinearLayout linearLayout2 = (LinearLayout) this.view;
                LinearLayout linearLayout3 = (LinearLayout) this.extra1;
                MainActivity mainActivity = this.activity;
                Screen screen = (Screen) this.extra2;

                // The loading view is removed before branching, as in branch 2.
                linearLayout2.removeView(linearLayout3);
                if (code == 200 && response != null) {
                    // `extra3` is cast to `VirtualClass.Got` only on success, before
                    // `contentReady` is called.
                    VirtualClass.Got got = (VirtualClass.Got) this.extra3;
                    got.got(response);
                    screen.contentReady();
                } else {
                    // 404 without an "ok" field: the virtual class is not set up yet.
                    if (code == 404 && (response == null || !response.has("ok"))) {
                        linearLayout2.addView(Ui.empty(R.drawable.ic_school, mainActivity, Ui.t(mainActivity,
                                "Virtual class is being set up. Your teachers' videos, pictures and notes will appear here by subject soon.",
                                "भर्चुअल कक्षा तयार हुँदैछ। शिक्षकका भिडियो, चित्र र नोट्स छिट्टै विषयअनुसार यहाँ देखिन्छन्।")), Ui.mlp(mainActivity, 14));
                    } else {
                        // The session check does not stop the error view from being shown.
                        if (code == 401 || code == 419) {
                            screen.a.checkSession(code);
                        }
                        String msg = code == 403 ? Ui.t(mainActivity,
                                "Virtual class is for Lakeview students.",
                                "भर्चुअल कक्षा Lakeview विद्यार्थीका लागि हो।") : Ui.t(mainActivity,
                                "Could not load right now. Please try again.",
                                "अहिले लोड भएन। फेरि प्रयास गर्नुहोस्।");
                        linearLayout2.addView(Ui.empty(R.drawable.ic_wifi_off, mainActivity, msg), Ui.mlp(mainActivity, 12));
                        // As in branch 2, a 403 shows no retry button.
                        if (code != 403) {
                            View retryButton = Ui.button(mainActivity, Ui.t(mainActivity,
                                    "Try again", "फेरि प्रयास"), true);
                            retryButton.setOnClickListener(v -> screen.refresh());
                            linearLayout2.addView(retryButton, Ui.mlp(mainActivity, 12));
                        }
                    }
                }
                break;
            }
        }
    }
}
