/*
 * Drives the teacher's Learn-tab tools through the real screens and then checks both the visible
 * text and the rows held by the test server. Most tests sign in and open a tile with teacherOpens,
 * tap and type by visible text, and wait for asynchronous saves with waitFor or waitForText before
 * asserting. Server tables are read and seeded through rows and the local row lookup. Tests that
 * seed tables or shared preferences do so before the screen opens, because the screen reads them
 * as it loads. The last test signs in as admin for the staff overview.
 */
package com.selmerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Teacher tools, signed in as the teacher (the staff overview as admin). */
public class TeacherTest extends AppTest {

    /**
     * Returns the first row of the table whose column equals the value, or null if none does, and
     * tests use that null to prove a deletion. Both sides go through String.valueOf, so an Integer
     * 55 matches a stored 55L (both give "55"). A missing column gives "null" and matches nothing
     * but a null value.
     */
    private Map<String, Object> row(String table, String key, Object value) {
        for (Map<String, Object> r : rows(table)) if (String.valueOf(value).equals(String.valueOf(r.get(key)))) return r;
        return null;
    }

    /** Signs in as the teacher and opens a tile of the Learn tab (the teacher's Classroom). */
    private void teacherOpens(String tile) {
        // The seeded teacher account. settle after the last tap lets the tile's screen finish
        // drawing before the test reads it.
        signIn("sita@school.test", "teacher123");
        tapExact("Learn");
        tapExact(tile);
        settle();
    }

    /**
     * Finds the view by its text and long-presses the nearest ancestor that accepts long clicks,
     * because the listener may sit on the row rather than on the text view. If no ancestor
     * accepts, the press goes to the root view. The screen text is the failure message when the
     * text isn't found.
     */
    private void longPress(String text) {
        View v = find(text);
        assertNotNull(screenText(), v);
        while (!v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performLongClick();
        settle();
    }

    @Test
    public void giveAssignmentWithDueDateAndTime() {
        teacherOpens("Homework");
        String text = waitForText("Give to the group");
        // Before anything is typed, the form already shows a default due date at 6:00 PM.
        assertTrue(text, text.contains("Due ") && text.contains("6:00 PM"));
        tapExact("Give to the group");
        // An empty task is refused with this message.
        assertTrue(screenText(), screenText().contains("Write the task."));
        type(0, "Exercise 4.1");
        type(1, "Questions 1 to 5 on page 70.");
        tapExact("Assignment");
        tapExact("Give to the group");
        text = waitForText("Exercise 4.1");
        assertTrue(text, text.contains("Exercise 4.1"));
        Map<String, Object> hw = row("homework", "title", "Exercise 4.1");
        assertNotNull(hw);
        assertEquals("assignment", hw.get("kind"));
        // Batch 1 is the group the teacher is signed in with.
        assertEquals(1L, ((Number) hw.get("batch")).longValue());
        // The due time is stored as local 18:00 with the +05:45 offset, which is the 6:00 PM shown
        // on the form.
        assertTrue(String.valueOf(hw.get("due_at")), String.valueOf(hw.get("due_at")).endsWith("T18:00:00+05:45"));
    }

    @Test
    public void weekPlannerSavesTogglesDoneAndDeletesNotes() {
        teacherOpens("Week planner");
        waitForText("Print worksheets");
        tapExact("Save");
        // Saving with no topic is refused with this message.
        assertTrue(screenText(), screenText().contains("Write what you'll teach."));
        type(0, "Fractions revision");
        tapExact("Save");
        String text = waitForText("Fractions revision");
        assertTrue(text, text.contains("Fractions revision"));
        assertNotNull(row("planner", "topic", "Fractions revision"));
        // ○ marks today's note taught, on the server.
        tapInRow("Print worksheets", "○");
        // The seeded note "Print worksheets" must exist here, or get("done") would throw. The
        // assert after each waitFor repeats its condition so that a miss fails with a clear
        // message.
        waitFor(() -> Boolean.TRUE.equals(row("teacher_notes", "title", "Print worksheets").get("done")), 5000);
        assertEquals(true, row("teacher_notes", "title", "Print worksheets").get("done"));
        // Long press asks, then deletes.
        longPress("Print worksheets");
        assertTrue(dialogText(), dialogText().contains("Delete this note?"));
        tapInDialog("Delete");
        // Deletion is proved by the row lookup returning null, and then by the text leaving the
        // screen.
        waitFor(() -> row("teacher_notes", "title", "Print worksheets") == null, 5000);
        assertEquals(null, row("teacher_notes", "title", "Print worksheets"));
        waitFor(() -> !screenText().contains("Print worksheets"), 5000);
        assertFalse(screenText(), screenText().contains("Print worksheets"));
    }

    @Test
    public void notesKeptOnThePhoneMergeIntoTheBoard() {
        // launch comes first so that activity exists and its preferences can be written.
        launch();
        // One locally kept note, dated today, written in the JSON list form the app keeps under
        // this key.
        activity.getSharedPreferences("feen_misc", Context.MODE_PRIVATE).edit().putString("t_notes_v1",
                "[{\"id\":\"l1\",\"date\":\"" + Ui.today() + "\",\"title\":\"Phone-only idea\",\"body\":\"Saved offline\",\"done\":false}]").apply();
        // Tears the activity down so teacherOpens starts fresh and reads the stored note while it
        // loads.
        controller.pause().stop().destroy();
        teacherOpens("Week planner");
        String text = waitForText("Phone-only idea");
        // The phone-only note and the server's seeded note appear on the same board.
        assertTrue(text, text.contains("Phone-only idea") && text.contains("Print worksheets"));
    }

    @Test
    public void noteIsKeptOnThePhoneWhenTheServerCannotStoreIt() {
        teacherOpens("Week planner");
        waitForText("Print worksheets");
        // Set only after the board has loaded, so the save is the only request that fails.
        System.setProperty("feen.server", "http://127.0.0.1:1");   // the school server can't be reached
        type(0, "Offline topic");
        tapExact("Save");
        // The failed save still lands in the local note list.
        waitFor(() -> activity.getSharedPreferences("feen_misc", Context.MODE_PRIVATE).getString("t_notes_v1", "").contains("Offline topic"), 5000);
        assertTrue(activity.getSharedPreferences("feen_misc", Context.MODE_PRIVATE).getString("t_notes_v1", ""),
                activity.getSharedPreferences("feen_misc", Context.MODE_PRIVATE).getString("t_notes_v1", "").contains("Offline topic"));
        // The screen reports the note as saved even though the server never stored it.
        assertTrue(screenText(), screenText().contains("Saved ✓"));
    }

    @Test
    public void postTodaysPlanAndDeleteAPlan() {
        teacherOpens("Today's plan");
        waitForText("Sunday: factorising");
        typeInto("Today: Chapter 5", "Today: chapter 4, bring the graph book.");
        tapExact("Post to the class");
        waitFor(() -> row("plans", "body", "Today: chapter 4, bring the graph book.") != null, 5000);
        assertNotNull(row("plans", "body", "Today: chapter 4, bring the graph book."));
        String text = waitForText("chapter 4, bring the graph book");
        tapExact("Delete");
        assertTrue(dialogText(), dialogText().contains("Delete this plan?"));
        tapInDialog("Delete");
        // The seeded plan plus the posted one make 2, so one fewer means the delete reached the
        // server.
        waitFor(() -> rows("plans").size() < 2, 5000);
        assertEquals(text, 1, rows("plans").size());
    }

    @Test
    public void takeAttendanceWithLeaveReasonAllPresentAndChange() {
        teacherOpens("Attendance");
        waitForText("Save attendance");
        tapExact("Save attendance");
        // Saving with nobody marked is refused and names how many students are left, here 2.
        assertTrue(screenText(), screenText().contains("2 students not marked yet."));
        tapExact("Mark everyone present");
        assertTrue(screenText(), screenText().contains("2 / 2"));
        // Leave asks a reason; an empty one keeps the dialog open.
        tap("Leave");
        assertTrue(dialogText(), dialogText().contains("Why is this student on leave?"));
        tapInDialog("Save");
        // An empty reason leaves the leave dialog showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        typeInDialog(0, "Fever");
        tapInDialog("Save");
        tapExact("Save attendance");
        waitFor(() -> row("attendance_sheets", "date", Ui.today()) != null, 5000);
        Map<String, Object> asha = null;
        for (Map<String, Object> a : rows("attendance"))
            if (Ui.today().equals(a.get("date")) && ((Number) a.get("student")).longValue() == 1) asha = a;
        assertNotNull(asha);
        assertEquals("leave", asha.get("status"));
        assertEquals("Fever", asha.get("reason"));
        // A second save is a change: it asks first and uses one of the day's edits.
        settle();
        tapExact("Save attendance");
        assertTrue(dialogText(), dialogText().contains("Change today's attendance?"));
        tapInDialog("Save change");
        // One change leaves 1 edit. The next test's lock message counts 2 changes when none are
        // left.
        waitFor(() -> ((Number) row("attendance_sheets", "date", Ui.today()).get("edits_left")).longValue() == 1, 5000);
        assertEquals(1L, ((Number) row("attendance_sheets", "date", Ui.today()).get("edits_left")).longValue());
    }

    @Test
    public void attendanceForAnotherDateAndTodaysLock() {
        // A sheet for today with no edits left, added before the screen opens so that it loads
        // locked. Map.of is immutable, so it is copied into a HashMap the server can change.
        rows("attendance_sheets").add(new java.util.HashMap<>(Map.of("batch", 1L, "date", Ui.today(), "edits_left", 0L, "by", 4L)));
        teacherOpens("Attendance");
        String text = waitForText("Locked.");
        assertTrue(text, text.contains("Locked. Today's attendance was already changed 2 times."));
        tap("(today)");
        // Tapping the "(today)" date label opens this date picker.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar y = Calendar.getInstance();
        y.add(Calendar.DAY_OF_MONTH, -1);
        // Calendar months count from 0, as DatePickerDialog.updateDate expects.
        picker.updateDate(y.get(Calendar.YEAR), y.get(Calendar.MONTH), y.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Yesterday already has a sheet in the seeded data.
        text = waitForText("Already taken for this day.");
        assertTrue(text, text.contains("Already taken for this day."));
        assertFalse(text, text.contains("(today)"));
    }

    @Test
    public void classroomTimerCountsDownWithTheScreenOn() {
        teacherOpens("Class timer");
        // The timer screen keeps the display awake through the window flag.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        tapExact("1 min");
        // Starting from 01:00, about 2.1 s later the clock reads 00:58, and "00:5" matches any of
        // 00:50 to 00:59.
        advance(2100);
        String text = screenText();
        assertTrue(text, text.contains("Running") && text.contains("00:5"));
        tapExact("Reset");
        advance(300);
        assertTrue(screenText(), screenText().contains("00:00") && screenText().contains("Pick a time below"));
    }

    @Test
    public void randomPickerPicksAPresentStudent() {
        // Bikash is absent today: the picker skips him.
        rows("attendance").add(new java.util.HashMap<>(Map.of("student", 2L, "date", Ui.today(), "status", "absent")));
        // Bikash is in class 9: the group spans two classes, so the picker offers a chip each.
        row("users", 2).put("class", "9");
        teacherOpens("Who answers?");
        // With one of the two students absent, only one counts toward the round.
        waitForText("0 of 1 have answered");
        // The chips read one per line: everyone, then each class in the group.
        assertTrue(screenText(), screenText().contains("Everyone\nClass 10\nClass 9"));
        tapExact("Pick a student");
        // Lets the pick finish before the count is checked.
        advance(5000);
        waitFor(() -> screenText().contains("1 of 1 have answered"), 3000);
        String text = screenText();
        assertTrue(text, text.contains("1 of 1 have answered") && text.contains("Asha Karki"));
        assertFalse(text, text.contains("Bikash Thapa"));
        tapExact("Start a new round");
        assertTrue(screenText(), screenText().contains("0 of 1 have answered"));
    }

    @Test
    public void myPayments() {
        signIn("sita@school.test", "teacher123");
        tapExact("My account");
        String text = waitForText("This year");
        // Either of two yearly totals is accepted.
        assertTrue(text, text.contains("Rs 66,500") || text.contains("Rs 34,500"));
        assertTrue(text, text.contains("With exam duty"));
    }

    @Test
    public void studentReportRemarkAndPrivateNote() {
        teacherOpens("Student progress");
        waitForText("Asha Karki");
        tap("Asha Karki");
        String text = waitForText("Write a remark");
        assertTrue(text, text.contains("Write a remark"));
        tapExact("Send to student and parents");
        // rows may give null before any remark exists, so that case counts as zero. An empty
        // remark is not sent.
        assertEquals(0, rows("remarks") == null ? 0 : rows("remarks").size());
        typeInto("Good effort in sets", "Good effort in sets this week");
        typeInto("Tip (optional)", "Draw a Venn diagram first");
        tapExact("Send to student and parents");
        waitFor(() -> rows("remarks") != null && !rows("remarks").isEmpty(), 5000);
        assertEquals("Good effort in sets this week", rows("remarks").get(0).get("text"));
        boolean parentAlerted = false;
        for (Map<String, Object> a : rows("alerts"))
            if (((Number) a.get("user")).longValue() == 3 && String.valueOf(a.get("body")).contains("Tip: Draw a Venn diagram first")) parentAlerted = true;
        assertTrue(parentAlerted);
        typeInto("Note or target", "Weak in factorisation, give 5 extra sums");
        tapExact("Save note");
        text = waitForText("Weak in factorisation");
        assertNotNull(row("student_notes", "text", "Weak in factorisation, give 5 extra sums"));
        // The notes list is drawn again from the server, each with its author.
        assertTrue(text, text.contains("Weak in factorisation, give 5 extra sums\nSita Sharma  ·  "));
    }

    @Test
    public void reviewATestApproveOrAskForChanges() {
        teacherOpens("Tests and marks");
        waitForText("Statistics test");
        tap("Statistics test");
        waitForText("Check the questions");
        tap("Check the questions");
        String text = waitForText("Yes, OK");
        assertTrue(text, text.contains("Mean, median and mode") && text.contains("12 ÷ 3 = 4."));
        // The right option is ticked and the review state is named in the app's words.
        assertTrue(text, text.contains("B.  4  ✓") && text.contains("Waiting for your check"));
        tapExact("Needs changes");
        // Asking for changes without a note leaves the review pending.
        assertEquals("pending", ((Map<?, ?>) row("tests", "id", 55).get("review")).get("status"));
        typeInto("What should change?", "Question 2 needs an even count.");
        tapExact("Needs changes");
        waitFor(() -> "changes_requested".equals(((Map<?, ?>) row("tests", "id", 55).get("review")).get("status")), 5000);
        assertEquals("Question 2 needs an even count.", ((Map<?, ?>) row("tests", "id", 55).get("review")).get("note"));
        // settle before approving lets the change request finish first.
        settle();
        tapExact("Yes, OK");
        waitFor(() -> "approved".equals(((Map<?, ?>) row("tests", "id", 55).get("review")).get("status")), 5000);
        assertEquals("approved", ((Map<?, ?>) row("tests", "id", 55).get("review")).get("status"));
    }

    @Test
    public void testSubmissionsAndMarkingWrittenAnswers() {
        teacherOpens("Tests and marks");
        String text = waitForText("Number systems test");
        // Both students have submitted this test.
        assertTrue(text, text.contains("2/2 submitted"));
        tap("Number systems test");
        text = waitForText("Class average");
        assertTrue(text, text.contains("To check"));
        tapExact("Check written answers");
        text = waitForText("Save marks");
        assertTrue(text, text.contains("0.333… = 1/3, a fraction"));
        // The mark field's hint starts with "0–" and the question's maximum.
        typeInto("0–", "5");
        typeInto("Comment (optional)", "Well explained");
        tapExact("Save marks");
        // A score of 5 is not saved, while 2 below is.
        assertTrue(rows("attempts").get(0).get("marks").toString(), ((Map<?, ?>) rows("attempts").get(0).get("marks")).isEmpty());
        typeInto("0–", "2");
        tapExact("Save marks");
        waitFor(() -> !((Map<?, ?>) rows("attempts").get(0).get("marks")).isEmpty(), 5000);
        // Marks are keyed by question id as a string.
        Map<?, ?> mark = (Map<?, ?>) ((Map<?, ?>) rows("attempts").get(0).get("marks")).get("533");
        assertEquals(2.0, ((Number) mark.get("score")).doubleValue(), 0.001);
        assertEquals("Well explained", mark.get("comment"));
    }

    @Test
    public void studyTipPostsToDiscussionAndSetsThe4pmReminder() {
        teacherOpens("Study tip");
        waitForText("Post to Discussion");
        tapExact("Post to Discussion");
        // An empty tip is refused.
        assertTrue(screenText(), screenText().contains("Write a short tip first."));
        tapExact("Remind me every day at 4 PM");
        assertTrue(screenText(), screenText().contains("Daily reminder is on (4 PM)"));
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        boolean at4pm = false;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // The alarm must be at 16:00 in the default time zone and still in the future.
            if (at.get(Calendar.HOUR_OF_DAY) == 16 && at.get(Calendar.MINUTE) == 0 && alarm.getTriggerAtMs() > System.currentTimeMillis()) at4pm = true;
        }
        assertTrue(at4pm);
        // Tapping a suggested tip fills it in.
        tap("Write three formulas from today from memory.");
        tapExact("Post to Discussion");
        waitFor(() -> rows("tips") != null && !rows("tips").isEmpty(), 5000);
        assertEquals("Write three formulas from today from memory.", rows("tips").get(0).get("text"));
        assertTrue(screenText(), screenText().contains("Posted ✓"));
    }

    @Test
    public void requestATest() {
        teacherOpens("Request a test");
        waitForText("Send request to the Nova team");
        tapExact("Send request to the Nova team");
        // A request with no chapter is refused.
        assertTrue(screenText(), screenText().contains("Write the chapter or topics."));
        typeInto("Chapter or topics", "Trigonometry, heights and distances");
        typeInto("How many questions", "20");
        typeInto("Full marks", "20");
        typeInto("Minutes (e.g. 30)", "30");
        // The type chosen at the start is the one sent.
        assertTrue(find("MCQ test").isSelected());
        tapExact("Send request to the Nova team");
        // One request is seeded, so the new one is the second, at index 1.
        waitFor(() -> rows("test_requests").size() == 2, 5000);
        Map<String, Object> q = rows("test_requests").get(1);
        assertEquals("Trigonometry, heights and distances", q.get("chapter"));
        assertEquals("mcq", q.get("type"));
        assertEquals(30L, ((Number) q.get("minutes")).longValue());
        // The new request then shows in the teacher's test list with its pending state.
        tapExact("Learn");
        tapExact("Tests and marks");
        String text = waitForText("Trigonometry");
        assertTrue(text, text.contains("Waiting for admin approval"));
    }

    @Test
    public void groupChipsSwitchTheClassGroup() {
        teacherOpens("Attendance");
        waitForText("Asha Karki");
        // Tapping the other group's chip swaps the student list.
        tapExact("Class 9 B · Science");
        String text = waitForText("Maya Rai");
        assertTrue(text, text.contains("Maya Rai"));
        assertFalse(text, text.contains("Asha Karki"));
    }

    @Test
    public void adminStaffOverviewAndCreateTest() {
        signIn("admin@school.test", "admin12345");
        tapExact("Teachers");
        String text = waitForText("Sita Sharma");
        assertTrue(text, text.contains("Sita Sharma"));
        // No attendance has been taken today, so both groups count 0 of 2.
        assertTrue(text, text.contains("Attendance today: 0/2 (Class 10 A, Class 9 B)") && text.contains("No study tip today"));
        tapExact("Classes");
        // The admin's Create test leads to the same request form the teacher uses.
        tapExact("Create test");
        text = waitForText("Send request to the Nova team");
        assertTrue(text, text.contains("Request a test"));
    }
}
