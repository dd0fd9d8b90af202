/*
 * Reads the test request form when its button is pressed, builds one JSON object from the fields
 * and posts it through Net.postJson, handing the reply to ExamPostResult with kind 2. All views,
 * the type holder, the chosen date and the screen come in once through the constructor and are
 * only read at click time, so the request carries whatever the form holds when the button is
 * tapped.
 */
package com.selmerel.app;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.button.MaterialButton;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/** Sends a teacher's test request built from the form fields. */
public final class TestRequestClick implements View.OnClickListener {
    public final EditText subjectField;
    public final EditText chapterField;
    /**
     * Only element 0 is read, and only inside onClick, so a value stored there after construction
     * is the one sent.
     */
    public final String[] types;
    public final EditText questionsField;
    public final EditText marksField;
    public final EditText minutesField;
    public final Calendar calendar;
    public final EditText notesField;
    public final MaterialButton submitButton;
    public final MainActivity activity;
    public final Screen screen;

    public TestRequestClick(EditText subjectField, EditText chapterField, Screen screen, MainActivity activity,
            String[] types, EditText questionsField, EditText marksField, EditText minutesField, Calendar calendar,
            EditText notesField, MaterialButton submitButton) {
        this.subjectField = subjectField;
        this.chapterField = chapterField;
        this.screen = screen;
        this.activity = activity;
        this.types = types;
        this.questionsField = questionsField;
        this.marksField = marksField;
        this.minutesField = minutesField;
        this.calendar = calendar;
        this.notesField = notesField;
        this.submitButton = submitButton;
    }

    @Override
    public void onClick(View view) {
        EditText subjectField = this.subjectField;
        EditText chapterField = this.chapterField;
        String[] types = this.types;
        EditText questionsField = this.questionsField;
        EditText marksField = this.marksField;
        EditText minutesField = this.minutesField;
        Calendar calendar = this.calendar;
        EditText notesField = this.notesField;
        MaterialButton submitButton = this.submitButton;
        try {
            String subject = subjectField.getText().toString().trim();
            String chapter = chapterField.getText().toString().trim();
            // A blank chapter stops the request with a snackbar in both language variants; the
            // subject is not checked and may be sent empty.
            if (chapter.isEmpty()) {
                screen.a.snack(Ui.t(activity, "Write the chapter or topics.",
                        "पाठ वा शीर्षक लेख्नुहोस्।"));
                return;
            }
            // The chapter text fills both "chapter" and "topics". preferred_at is formatted by
            // hand: Calendar.MONTH is zero-based, hence the +1, seconds are always 00 and the
            // offset is fixed text rather than the calendar's zone, so month field 2, day 7, 9:05
            // gives -03-07T09:05:00 after the year.
            JSONObject item = new JSONObject()
                    .put("batch", Ui.group)
                    .put("subject", subject)
                    .put("chapter", chapter)
                    .put("topics", chapter)
                    .put("type", types[0])
                    .put("questions", Ui.num(questionsField, 20, 1, 100))
                    .put("marks", Ui.num(marksField, 20, 1, 200))
                    .put("minutes", Ui.num(minutesField, 30, 5, 300))
                    .put("preferred_at", String.format(Locale.US, "%04d-%02d-%02dT%02d:%02d:00+05:45",
                            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                            calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE)))
                    .put("notes", notesField.getText().toString().trim());
            // Disabled just before posting so a second tap cannot send a duplicate while this
            // request is in flight; anything that throws earlier leaves the button enabled.
            submitButton.setEnabled(false);
            Net.postJson("https://school.example/api/app/teacher/test-requests", item,
                    new ExamPostResult(submitButton, screen, activity, 2));
        } catch (Exception ignored) {
        }
    }
}
