/*
 * Robolectric tests of the study tools, reached through Home's "Study tools" rows and the You tab,
 * using helpers inherited from AppTest. Each test launches or signs in, opens a tool by its
 * subtitle, and presses keys or types into fields by index. It then checks the screen text,
 * dialogs and stored values in "feen_prefs", "feen_misc" and the encrypted notes file. Timers and
 * debounced saves are driven by advance(), which moves the main looper's clock forward.
 * Premium-only tools are unlocked by writing the "premium" flag straight into preferences.
 */
package com.selmerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Study tools. */
public class StudyTest extends AppTest {
    /**
     * Reads through the activity, so it is valid only after launch() or signIn() has created one.
     */
    private SharedPreferences prefs() {
        return activity.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Sets the flag directly, with no purchase flow; tools opened after this call see the unlocked
     * state.
     */
    private void premium() {
        prefs().edit().putBoolean("premium", true).commit();
    }

    /** Opens a Home "Study tools" row by the words under its title. */
    private void homeTool(String sub) {
        // Always starts from the Home tab, because the rows are found by the words under their
        // titles, which appear only there.
        tapExact("Home");
        tap(sub);
        settle();
    }

    private void keys(View root, String... keys) {
        for (String k : keys) tapIn(root, k);
    }

    private void advance(Duration d) {
        // idleFor moves the main looper's clock forward by d and runs each task that falls due, so
        // a 15-minute timer finishes at once; settle() then handles what those tasks posted.
        shadowOf(Looper.getMainLooper()).idleFor(d);
        settle();
    }

    @Test
    public void basicCalculatorKeepsPrecedenceAndRepeatsEquals() {
        launch();
        homeTool("Quick sums");
        View root = activity.getWindow().getDecorView();
        // Precedence is checked: 12 + 3 × 4 gives 12 + 12 = 24, not 15 × 4 = 60.
        keys(root, "1", "2", "+", "3", "×", "4", "=");
        assertTrue(screenText(), screenText().contains("24"));
        tapIn(root, "=");
        // Pressing = again repeats the last operation: 24 × 4 = 96.
        assertTrue("= repeats the last × 4:\n" + screenText(), screenText().contains("96"));
        // "5 + ×" keeps only the second operator, so the sum shown is 5 × 3 = 15; then "50 %"
        // gives 0.5.
        keys(root, "AC", "5", "+", "×", "3", "=");
        assertTrue("a second operator replaces the first:\n" + screenText(), screenText().contains("\n5 × 3 =\n15\n"));
        keys(root, "AC", "5", "0", "%");
        assertTrue(screenText(), screenText().contains("0.5"));
        // A sideways swipe on the result deletes the last digit typed.
        // While typing, the AC key reads ⌫ and takes back one character.
        for (int i = 0; i < 6 && !screenText().contains("AC\n"); i++) tapIn(root, "⌫");
        keys(root, "1", "2", "3");
        View result = null;
        java.util.List<View> views = new java.util.ArrayList<>();
        all(root, android.widget.TextView.class, views);
        for (View v : views) if ("123".equals(((android.widget.TextView) v).getText().toString())) result = v;
        assertNotNull(screenText(), result);
        long t = android.os.SystemClock.uptimeMillis();
        float far = Ui.dp(activity, 80);
        // A swipe from 80 dp to x = 0 within 80 ms on the result text counts as a sideways swipe,
        // so "123" becomes "12".
        result.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, far, 10, 0));
        result.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 80, android.view.MotionEvent.ACTION_UP, 0, 10, 0));
        settle();
        assertEquals("12", ((android.widget.TextView) result).getText().toString());
    }

    @Test
    public void scientificCalculatorWorksInDegreesAndKeepsTheAnswer() {
        launch();
        homeTool("Quick sums");
        tapExact("Scientific");
        View sci = dialog();
        assertNotNull("no scientific dialog", sci);
        // Angles are in degrees: sin(30) = 0.5.
        keys(sci, "sin", "3", "0", ")", "=");
        assertTrue(textOf(sci), textOf(sci).contains("0.5"));
        // 2² + 3! = 4 + 6 = 10.
        keys(sci, "AC", "2", "x²", "+", "3", "x!", "=");
        assertTrue(textOf(sci), textOf(sci).contains("10"));
        // Dividing by zero is refused: the sum stays for the user to edit, with no result.
        keys(sci, "AC", "1", "÷", "0", "=");
        // The expression stays as typed with a trailing newline and no "= " result line; ⌫ removes
        // the 0, and 1 ÷ 4 then gives 0.25.
        assertTrue(textOf(sci), textOf(sci).contains("1÷0\n"));
        assertFalse(textOf(sci), textOf(sci).contains("= "));
        keys(sci, "⌫", "4", "=");
        assertTrue(textOf(sci), textOf(sci).contains("0.25"));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        settle();
        // Dismissing the dialog stores the mode and the last answer in "feen_misc", which the next
        // opening reads.
        assertEquals("sci", activity.getSharedPreferences("feen_misc", 0).getString("calc_mode", ""));
        assertEquals("0.25", activity.getSharedPreferences("feen_misc", 0).getString("sci_ans", ""));
        // The calculator opens straight into the scientific mode, last used, with Ans kept.
        activity.onBackPressed();
        settle();
        homeTool("Quick sums");
        View again = dialog();
        assertNotNull("scientific mode not reopened", again);
        keys(again, "Ans", "×", "4", "=");
        // Ans is the stored 0.25, so Ans × 4 shows 1.
        assertTrue(textOf(again), textOf(again).contains("1\n"));
    }

    @Test
    public void gpaByMarksAndByLetters() {
        launch();
        homeTool("NEB grades to GPA");
        // The marks fields are every second field, starting at index 0; 95 in all six must give a
        // GPA of 4.0.
        for (int i = 0; i < 6; i++) type(i * 2, "95");
        settle();
        assertTrue(screenText(), screenText().contains("4.0"));
        // Clearing one subject and giving another 55 must pull the result below 4.0.
        type(0, "");
        type(2, "55");
        settle();
        String marks = screenText();
        assertFalse(marks, marks.contains("4.0\n"));
        tapExact("By letter grade");
        // Letter mode still has six input fields; tapping a grade opens a picker dialog, and the
        // choice shows on screen.
        assertEquals("no marks fields in letter mode", 6, countFields());
        tapExact("A+");
        View pick = dialog();
        assertNotNull("no letter picker", pick);
        tapIn(pick, "B");
        assertTrue(screenText(), screenText().contains("B"));
    }

    private int countFields() {
        java.util.List<View> f = new java.util.ArrayList<>();
        all(activity.getWindow().getDecorView(), EditText.class, f);
        return f.size();
    }

    @Test
    public void formulasShowBuiltInSheetsAndTheServerSheetForASignedInStudent() {
        launch();
        homeTool("Formula charts");
        // Without signing in only the built-in sheets show, including "Area of a circle".
        String built = screenText();
        assertTrue(built, built.contains("Area of a circle"));
        tapExact("Home");
        signInFromHub();
        homeTool("For your class");
        String text = waitForText("Mensuration");
        assertTrue(text, text.contains("Algebra"));
        // A signed-in student sees the server's sheet for their class, with chapters closed, so
        // their formulas are hidden.
        assertFalse(text, text.contains("Quadratic formula"));
        // Search keeps the matching chapters only, and opens them.
        type(0, "cylinder");
        // Search applies after a pause in typing, so the clock is moved on one second before
        // checking that only matching chapters show, opened.
        advance(Duration.ofSeconds(1));
        assertTrue(screenText(), screenText().contains("Volume of a cylinder"));
        assertFalse(screenText(), screenText().contains("Algebra"));
        type(0, "");
        advance(Duration.ofSeconds(1));
        // Chapters open and close by hand.
        tap("Algebra");
        assertTrue(screenText(), screenText().contains("Quadratic formula"));
        tap("Algebra");
        assertFalse(screenText(), screenText().contains("Quadratic formula"));
    }

    private void signInFromHub() {
        tapExact("Hub");
        tapExact("Sign in");
        type(0, "asha@school.test");
        type(1, "student123");
        tapExact("Sign in");
        // Waits up to 8000 ms for the server's sign-in reply before the next steps read the
        // signed-in screens.
        waitFor(() -> activity.me() != null, 8000);
        settle();
    }

    @Test
    public void focusTimerCountsASessionAndAutoBreakEnds() {
        launch();
        premium();
        homeTool("min today");
        tapExact("15 min");
        tapExact("Start focus");
        assertTrue(screenText(), screenText().contains("Pause"));
        // One second past the 15 minutes makes sure the end of the session has fired before the
        // dialog is read.
        advance(Duration.ofMinutes(15).plusSeconds(1));
        View done = dialog();
        assertNotNull("no done dialog", done);
        assertTrue(textOf(done), textOf(done).contains("15 focused minutes added"));
        tapIn(done, "OK");
        // Confirming records one session in "focus_count" and adds its 15 minutes to today's total
        // on the tool's page.
        assertEquals(1, prefs().getInt("focus_count", 0));
        assertTrue(screenText(), screenText().contains("15\nmin today"));
    }

    @Test
    public void autoBreakRunsFiveMinutesAfterAPremiumSession() {
        launch();
        premium();
        prefs().edit().putBoolean("auto_break", true).commit();
        homeTool("min today");
        tapExact("15 min");
        tapExact("Start focus");
        // With "auto_break" set, the end of a premium session starts a 5-minute break instead of
        // stopping.
        advance(Duration.ofMinutes(15).plusSeconds(1));
        assertTrue(textOf(dialog()), textOf(dialog()).contains("Your 5-minute break has started."));
        tapIn(dialog(), "OK");
        advance(Duration.ofMinutes(5).plusSeconds(1));
        View over = dialog();
        assertTrue(textOf(over), textOf(over).contains("Break over"));
        // Starting from the "Break over" dialog returns to the timer, ready for the next session.
        tapIn(over, "Start");
        assertTrue(screenText(), screenText().contains("Start focus"));
    }

    @Test
    public void studentsGetABreakPromptAfterTheirStudyTime() {
        signIn("asha@school.test", "student123");
        // As if the student had been studying for the whole break interval.
        Ui.runMs = activity.breakMinutes() * 60_000L;
        advance(Duration.ofMinutes(1).plusSeconds(1));
        View brk = dialog();
        assertNotNull("no break prompt", brk);
        assertTrue(textOf(brk), textOf(brk).contains("Time for a short break"));
    }

    @Test
    public void notesAreWrittenSearchedPinnedColouredDeletedAndStoredEncrypted() throws Exception {
        launch();
        homeTool("Private, on this phone");
        tapExact("+  New note");
        type(0, "Physics doubt");
        type(1, "Ask about Ohm's law");
        settle();
        // The save waits until typing has paused for 700 ms.
        assertTrue(screenText(), screenText().contains("Saving…"));
        advance(Duration.ofMillis(700));
        assertTrue(screenText(), screenText().contains("Saved"));
        activity.onBackPressed();
        settle();
        String list = waitForText("Physics doubt");
        assertTrue(list, list.contains("Physics doubt"));
        // The stored notes file must not contain the typed body in plain UTF-8, while Prefs.all()
        // reads back exactly one note.
        byte[] stored = Files.readAllBytes(new java.io.File(activity.getFilesDir(), "notes.bin").toPath());
        assertFalse(new String(stored, StandardCharsets.UTF_8).contains("Ohm"));
        assertEquals(1, new Prefs((Context) activity).all().length());

        // The list search filters by title: "chemistry" matches nothing and shows the empty
        // message, "phys" brings the note back.
        type(0, "chemistry");
        settle();
        assertTrue(screenText(), screenText().contains("No notes match your search."));
        type(0, "phys");
        settle();
        assertTrue(screenText(), screenText().contains("Physics doubt"));

        // Open it again: pin it and pick the second colour, then come back.
        tap("Physics doubt");
        // The editor header holds the "Saved" label; the button second from its end pins the note,
        // and the next view down in the page is the colour row.
        ViewGroup header = (ViewGroup) find("Saved").getParent();
        header.getChildAt(header.getChildCount() - 2).performClick();
        ViewGroup page = (ViewGroup) header.getParent();
        ViewGroup colours = (ViewGroup) page.getChildAt(page.indexOfChild(header) + 1);
        colours.getChildAt(1).performClick();
        // A title typed just before system back is saved before the list is drawn.
        type(0, "Physics doubt 2");
        activity.onBackPressed();
        settle();
        assertTrue(pageText(), pageText().contains("Physics doubt 2"));
        org.json.JSONObject note = new Prefs((Context) activity).all().optJSONObject(0);
        assertTrue(note.toString(), note.optBoolean("pinned"));
        // The stored note must be pinned and hold the second colour, NOTE_COLORS[1].
        assertEquals(Pages.NOTE_COLORS[1], note.optInt("color"));

        // Long-press deletes after asking.
        View row = find("Physics doubt");
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        settle();
        View ask = dialog();
        assertTrue(textOf(ask), textOf(ask).contains("Delete this note?"));
        tapIn(ask, "Delete");
        assertEquals(0, new Prefs((Context) activity).all().length());
    }

    @Test
    public void examCountdownSavesTheDateAndCountsTheDays() {
        launch();
        homeTool("Set your exam date");
        tapExact("Choose the date");
        android.app.DatePickerDialog pick = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.Calendar in10 = java.util.Calendar.getInstance();
        in10.add(java.util.Calendar.DAY_OF_MONTH, 10);
        // Picks a date ten days ahead through the dialog's own date fields and confirms with its
        // positive button.
        pick.updateDate(in10.get(java.util.Calendar.YEAR), in10.get(java.util.Calendar.MONTH), in10.get(java.util.Calendar.DAY_OF_MONTH));
        pick.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // With no name typed the exam is called "my exam"; the open page counts down at once.
        String text = screenText();
        assertTrue(text, text.contains("days to my exam"));
        // Either 10 or 11 days is accepted as the count shown.
        assertTrue(text, text.contains("10\n") || text.contains("11\n"));
        activity.onBackPressed();
        settle();
        assertTrue(screenText(), screenText().contains("my exam"));
    }

    @Test
    public void plannerIsPremiumAndAddsASortedStudyBlock() {
        launch();
        homeTool("Study planner");
        // Without premium the planner shows its unlock page instead of the tool.
        assertTrue(screenText(), screenText().contains("Unlock"));
        activity.onBackPressed();
        premium();
        homeTool("Study planner");
        tapExact("+  Add study block");
        View time = dialog();
        assertNotNull("no time picker", time);
        tapIn(time, "6:00 PM");
        tapIn(time, "OK");
        View what = dialog();
        assertTrue(textOf(what), textOf(what).contains("What will you study?"));
        java.util.List<View> f = new java.util.ArrayList<>();
        all(what, EditText.class, f);
        ((EditText) f.get(0)).setText("Chemistry revision");
        tapIn(what, "Add");
        String text = screenText();
        assertTrue(text, text.contains("Chemistry revision"));
        // A 6:00 PM block is stored in 24-hour form, so "18:00" must appear in the "planner" pref.
        assertTrue(prefs().getString("planner", ""), prefs().getString("planner", "").contains("18:00"));
        // A second block sorts before it; the × on a row removes that block.
        tapExact("+  Add study block");
        tapIn(dialog(), "7:00 AM");
        tapIn(dialog(), "OK");
        f.clear();
        all(dialog(), EditText.class, f);
        ((EditText) f.get(0)).setText("Maths practice");
        tapIn(dialog(), "Add");
        text = screenText();
        // The 7:00 AM block is listed above the 6:00 PM one, whatever the order they were added
        // in.
        assertTrue(text, text.indexOf("Maths practice") < text.indexOf("Chemistry revision"));
        ViewGroup row = (ViewGroup) find("Chemistry revision").getParent();
        // The last child of a block's row is its remove button; only that block disappears.
        row.getChildAt(row.getChildCount() - 1).performClick();
        settle();
        assertFalse(screenText(), screenText().contains("Chemistry revision"));
        assertTrue(screenText(), screenText().contains("Maths practice"));
    }

    @Test
    public void insightsArePremiumAndShowTheWeek() {
        launch();
        tapExact("You");
        tap("Your last 7 days of study");
        assertTrue(screenText(), screenText().contains("Unlock"));
        activity.onBackPressed();
        settle();
        premium();
        // Seeds the study log with 45 minutes under today's key from Prefs.day, so the insights
        // page has a week to total.
        prefs().edit().putString("study_log", "{\"" + Prefs.day(System.currentTimeMillis()) + "\":45}").commit();
        tapExact("You");
        tap("Your last 7 days of study");
        String text = screenText();
        assertTrue(text, text.contains("Your focused study, last 7 days"));
        assertTrue(text, text.contains("45 minutes this week"));
    }

    @Test
    public void routineComesFromTheServer() {
        signIn("sita@school.test", "teacher123");
        tapExact("Home");
        tapExact("Routine");
        waitForText("Class routine");
        tapExact("Sun");
        // A teacher's routine comes from the server; the Sunday tab must list Mathematics at
        // 10:00.
        String routine = waitHere("Mathematics");
        assertTrue(routine, routine.contains("Mathematics"));
        assertTrue(routine, routine.contains("10:00"));
    }

    @Test
    public void calendarMarksTheServersEventDays() {
        signIn("asha@school.test", "student123");
        tapExact("Home");
        tap("Exams and events");
        java.time.format.DateTimeFormatter title = java.time.format.DateTimeFormatter.ofPattern("MMMM yyyy", java.util.Locale.US);
        java.time.LocalDate today = java.time.LocalDate.now();
        // "S\nM\n" is the start of the weekday header; waiting for it means the month grid has
        // been drawn.
        String month = waitHere("S\nM\n");
        assertTrue(month, month.contains(today.format(title)));
        // The seed's exam is 12 days from today ("@d+12"), in this month or the next.
        java.time.LocalDate exam = today.plusDays(12);
        // The seeded exam is 12 days ahead, so when it falls in the next month the calendar is
        // moved forward one month first.
        if (exam.getMonthValue() != today.getMonthValue()) {
            tapExact("\u203a");
            waitFor(() -> pageText().contains(exam.format(title)) && pageText().contains("S\nM\n"), 5000);
        }
        // The exam's day carries a dot in the exam colour, a day without items none; the list
        // below names the item with its date, time and kind.
        assertEquals(0xffd25b3e, ((android.graphics.drawable.GradientDrawable) dot(exam.getDayOfMonth()).getBackground()).getColor().getDefaultColor());
        // A neighbouring day has no dot background: the day before, or day 2 when the exam falls
        // on the 1st.
        assertNull(dot(exam.getDayOfMonth() == 1 ? 2 : exam.getDayOfMonth() - 1).getBackground());
        String text = pageText();
        // The list line joins the title with the exam's ISO date, the time and the kind.
        assertTrue(text, text.contains("Second terminal exam\n" + exam + " · 10:00 · exam"));
        // Tapping this label moves the calendar forward one month, where there are no items, so
        // the empty message shows.
        tapExact("\u203a");
        waitFor(() -> pageText().contains(exam.plusMonths(1).format(title)) && pageText().contains("S\nM\n"), 5000);
        assertTrue(pageText(), pageText().contains("Nothing this month."));
    }

    /** The dot under a day number of the calendar grid. */
    private View dot(int day) {
        // Returns the second child of the first day-number text's parent, the dot view; an error
        // listing the page text is thrown when the day is missing.
        java.util.List<View> views = new java.util.ArrayList<>();
        all(here(), android.widget.TextView.class, views);
        for (View v : views)
            if (((android.widget.TextView) v).getText().toString().equals(String.valueOf(day))) return ((ViewGroup) v.getParent()).getChildAt(1);
        throw new AssertionError("no day " + day + " in:\n" + pageText());
    }

    @Test
    public void textSizePageSlidesAndSaves() {
        launch();
        // The home heading size is kept, so the end of the test can check that tabs already drawn
        // grew too.
        float home = ((android.widget.TextView) findHere("Ready to learn?")).getTextSize();
        tapExact("You");
        tap("PIN, theme, text size");
        tap("Text size");
        assertTrue(pageText(), pageText().contains("Slide to choose"));
        android.widget.TextView heading = (android.widget.TextView) findHere("Newton's laws of motion");
        float before = heading.getTextSize();
        // Drag the slider to its right end and let go.
        java.util.List<View> sliders = new java.util.ArrayList<>();
        all(here(), com.google.android.material.slider.Slider.class, sliders);
        View slider = sliders.get(0);
        long t = android.os.SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        // DOWN at the middle, MOVE to the right edge and UP there drags the slider to its largest
        // step.
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, y, 0));
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_MOVE, slider.getWidth(), y, 0));
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 80, android.view.MotionEvent.ACTION_UP, slider.getWidth(), y, 0));
        settle();
        assertTrue(heading.getTextSize() > before);
        assertTrue(pageText(), pageText().contains("Extra large"));
        // The largest step is saved as 130 in "text_zoom", labelled "Extra large" and confirmed by
        // a "Saved" toast.
        assertEquals(130, prefs().getInt("text_zoom", 100));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // It applies at once: to pages opened inside the app and to the tabs already drawn.
        assertEquals(130, activity.web.getSettings().getTextZoom());
        // Back in Settings the row names the new size.
        activity.onBackPressed();
        settle();
        assertTrue(pageText(), pageText().contains("Extra large"));
        tapExact("Home");
        assertTrue(((android.widget.TextView) findHere("Ready to learn?")).getTextSize() > home);
    }
}
