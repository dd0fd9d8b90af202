/*
 * Exercises class tests, exams and self-tests for student, parent and teacher sign-ins, reading
 * and changing the server's rows through row and rows so that a test can alter a paper before
 * opening it and check what the app sent afterwards. Timed flows such as reading locks, question
 * locks and deadlines advance through run, which moves the main looper's clock and then settles.
 * Where the countdown reads the wall clock, Exam.active.deadline is moved directly instead. The
 * helpers find an attempt by test and student, return a dialog only while it is showing, tap the
 * n-th exact text match, and answer a self-test with option A until the score page appears.
 */
package com.selmerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tests, exams and self-tests, reached from the Hub and Home. */
public class ExamTest extends AppTest {

    /**
     * A linear scan of the attempts table. Ids are compared as longs through Number, since stored
     * values may be Integer or Long, and the method returns null when nothing matches.
     */
    private Map<String, Object> attempt(long test, long student) {
        for (Map<String, Object> r : rows("attempts"))
            if (((Number) r.get("test")).longValue() == test && ((Number) r.get("student")).longValue() == student) return r;
        return null;
    }

    private Dialog lastDialog() {
        // A dismissed dialog counts as no dialog, so a test can tell that a sheet really closed.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Lets the app's own clock run for ms (timers, tickers), then settles. */
    private void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    private String page() {
        // The current screen's page key, for example "p:take:51" while sitting test 51.
        return activity.screens[activity.current].page;
    }

    /** Taps the n-th (0-based) view of the current page whose whole text is exactly this. */
    private void tapNth(String text, int n) {
        List<View> views = new ArrayList<>();
        all(here(), TextView.class, views);
        int seen = 0;
        for (View v : views) {
            if (!((TextView) v).getText().toString().equals(text)) continue;
            // seen++ < n skips the first n exact matches, so n = 1 skips one and clicks the
            // second.
            if (seen++ < n) continue;
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            v.performClick();
            settle();
            return;
        }
        throw new AssertionError("No " + n + "-th \"" + text + "\" on:\n" + pageText());
    }

    /** Answers each self-test question with option A until the score shows; returns how many. */
    private int answerAll() {
        int n = 0;
        // The cap of 40 keeps a page that never finishes from looping forever.
        while (n < 40) {
            // Waits for either the next question's option A or the finish text, whichever appears
            // first.
            waitFor(() -> findHere("A.  ") != null || findHere("Self-test finished") != null, 5000);
            if (findHere("Self-test finished") != null) return n;
            tapHere("A.  ");
            n++;
            View next = findHere("Next question");
            if (next == null) next = findHere("See my score");
            assertNotNull(pageText(), next);
            // "See my score" marks the last question; after tapping it the helper waits for the
            // finish page and returns the count.
            boolean last = ((TextView) next).getText().toString().equals("See my score");
            tapHere(((TextView) next).getText().toString());
            if (last) { waitHere("Self-test finished"); return n; }
        }
        return n;
    }

    /** Signs in as Asha with the test guide already dismissed and opens a test's paper. */
    private void openPaper(String test) {
        signIn("asha@school.test", "student123");
        // With test_guide_ok already true, the "Before you start" sheet is skipped and Start test
        // goes straight to the paper.
        activity.getSharedPreferences("feen_prefs", 0).edit().putBoolean("test_guide_ok", true).apply();
        tapExact("Hub");
        waitHere(test);
        tapHere("Start test");
    }

    @Test
    public void testListShowsUpcomingStartAndResults() {
        signIn("asha@school.test", "student123");
        tapExact("Hub");
        String text = waitHere("Algebra unit test");
        for (String s : new String[]{"Upcoming", "Mathematics  ·  3 questions  ·  20 min", "Open now · until", "Start test",
                "Geometry quiz", "Results", "Number systems test"})
            assertTrue(s + " missing:\n" + text, text.contains(s));
        // Past tests sit under Results with their score.
        assertTrue(text, text.indexOf("Results") < text.indexOf("Number systems test"));
        // The past test's score is shown with its result.
        assertTrue(text, text.contains("25%"));
    }

    @Test
    public void parentSeesTestsWithoutStart() {
        signIn("ram@school.test", "parent123");
        tapExact("Hub");
        tapHere("Tests & results");
        String text = waitHere("Algebra unit test");
        assertTrue(text, text.contains("Geometry quiz"));
        // Parents see the tests but never get a Start button.
        assertFalse(text, text.contains("Start test"));
    }

    @Test
    public void homeUpcomingTestsWithDetails() {
        signIn("asha@school.test", "student123");
        tapExact("Home");
        String text = waitHere("Upcoming tests");
        assertTrue(text, text.contains("Starts with 3 minutes of reading, then the questions"));
        assertTrue(text, text.contains("Practice again"));
        assertTrue(text, text.contains("Triangles and circles"));
        assertTrue(text, text.contains("opens in "));
        // A test that has already closed is left out of Home's upcoming list.
        assertFalse("closed test listed:\n" + text, text.contains("Sets and functions"));
        tapHere("Linear and quadratic equations");
        // Tapping a test on Home opens a dialog with its timing details.
        Dialog d = lastDialog();
        assertNotNull(pageText(), d);
        String info = textOf(d.getWindow().getDecorView());
        assertTrue(info, info.contains("Algebra unit test"));
        assertTrue(info, info.contains("Time for questions: 20 minutes"));
        assertTrue(info, info.contains("Reading first: 3 minutes"));
        assertTrue(info, info.contains("Questions: 3"));
    }

    @Test
    public void testGuideStepsAndDialog() {
        signIn("asha@school.test", "student123");
        tapExact("Hub");
        tapHere("How to take a test");
        String text = waitHere("Simple steps in English and Nepali");
        assertTrue(text, text.contains("Pick your avatar first, then press Start test."));
        tapHere("How a test works");
        Dialog d = lastDialog();
        assertNotNull(d);
        String steps = textOf(d.getWindow().getDecorView());
        // The step number and its text are separate lines in the dialog.
        assertTrue(steps, steps.contains("8\nAfter 2 hours you can practise the same test again."));
        assertTrue(steps, steps.contains("When it opens, press Start test."));
    }

    @Test
    public void startWithoutAvatarOpensAvatarPicker() {
        signIn("bikash@school.test", "student123");
        tapExact("Hub");
        waitHere("Start test");
        tapExact("Start test");
        // Bikash has no avatar yet, so Start test shows a toast and moves to the avatar page
        // instead of the paper.
        assertEquals("First pick your avatar to finish your profile.", ShadowToast.getTextOfLatestToast());
        assertEquals("p:avatar", page());
    }

    @Test
    public void readTakeSubmitAndSeeResult() {
        // A reading lock long enough that a slow machine still sees it counting down.
        row("tests", 51).put("reading_lock_seconds", 60);
        signIn("asha@school.test", "student123");
        tapExact("Hub");
        waitHere("Start test");
        tapExact("Start test");
        Dialog sheet = lastDialog();
        assertNotNull(pageText(), sheet);
        assertTrue(textOf(sheet.getWindow().getDecorView()), textOf(sheet.getWindow().getDecorView()).contains("Before you start"));
        // Ticking "Don't show this again" before starting must store test_guide_ok as true.
        tapIn(sheet.getWindow().getDecorView(), "Don't show this again");
        tapIn(sheet.getWindow().getDecorView(), "Start the test");
        assertTrue(activity.getSharedPreferences("feen_prefs", 0).getBoolean("test_guide_ok", false));
        String text = waitHere("Step 1 of 2");
        // Test 51 is the paper whose reading lock was set to 60 s above.
        assertEquals("p:take:51", page());
        assertTrue(text, text.contains("Read all questions first."));
        assertTrue(text, text.contains("Asha Karki"));
        run(300); // the reading clock's first tick comes 200 ms after the page
        text = waitHere("Start opens in");
        assertTrue(text, text.contains("Reading time left"));
        assertTrue(text, text.contains("Start opens in"));
        // The server's lock ends; the app's own countdown runs out on its clock.
        row("tests", 51).put("reading_lock_seconds", 0);
        // Sixty-one one-second steps run past the 60 s countdown, each followed by a settle.
        for (int i = 0; i < 61; i++) run(1000);
        text = waitHere("You can start the questions now");
        tapExact("Start questions");
        text = waitHere("Question 1");
        assertTrue(text, text.contains("If 2x + 3 = 11, what is x?"));
        // Once the questions start, the server's attempt moves to the "questions" phase.
        assertEquals("questions", attempt(51, 1).get("phase"));
        // Question 1 has a 60 s solving lock; the countdown runs on the app's clock.
        run(61_000);
        // Option B answers question 511, the first text box answers 512, and the second holds the
        // written answer for 513.
        tapHere("B.  4");
        type(0, "3");
        type(1, "x = 7 or x = -7");
        run(21_000);
        tapExact("Submit test");
        Dialog confirm = lastDialog();
        assertTrue(textOf(confirm.getWindow().getDecorView()), textOf(confirm.getWindow().getDecorView()).contains("Submit the test?"));
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        text = waitHere("Test submitted");
        assertNotNull(attempt(51, 1).get("submitted_at"));
        assertTrue(text, text.contains("3 / 6"));
        // Answers are keyed by question id as a string, and the chosen option is stored as
        // lowercase "b".
        assertEquals("b", ((Map<?, ?>) attempt(51, 1).get("answers")).get("511"));
        assertEquals("3", ((Map<?, ?>) attempt(51, 1).get("answers")).get("512"));
        assertEquals("x = 7 or x = -7", ((Map<?, ?>) attempt(51, 1).get("answers")).get("513"));
        tapHere("See my result");
        text = waitHere("Test review");
        // The written answer is shown in the review as still awaiting marking.
        assertTrue(text, text.contains("Written answers are being marked"));
        assertTrue(text, text.contains("Your answer: x = 7 or x = -7"));
        assertEquals("p:result:51", page());
    }

    @Test
    public void practiseASubmittedTest() {
        signIn("asha@school.test", "student123");
        tapExact("Hub");
        waitHere("Number systems test");
        tapHere("Number systems test");
        waitHere("Test review");
        tapHere("Practice this test again");
        String text = waitHere("Which number is irrational?");
        // Practice is marked apart from the real mark, which stays as it was.
        assertTrue(text, text.contains("Your real mark does not change."));
        tapHere("B.  √2");
        type(0, "32");
        tapHere("Check my answers");
        text = waitHere("Practice score: ");
        assertTrue(text, text.contains("Correct"));
        assertTrue(text, text.contains("Practise again"));
        // The practice result is sent in the background, so this waits up to 5 s for its row to
        // arrive.
        waitFor(() -> rows("practice") != null && !rows("practice").isEmpty(), 5000);
        Map<String, Object> sent = rows("practice").get(0);
        assertEquals(53L, ((Number) sent.get("test")).longValue());
        // Both answers, √2 and 32, count as right, giving 2.
        assertEquals(2L, ((Number) sent.get("right")).longValue());
    }

    @Test
    public void chapterSelfTestWithScoreAndHistory() {
        signIn("asha@school.test", "student123");
        tapExact("Hub");
        tapHere("Practice any chapter");
        String text = waitHere("Your self-test history");
        assertTrue(text, text.contains("Last 75% · best 75% · 1 try"));
        // (?s) lets . match newlines; the date has the form yyyy-mm-dd.
        assertTrue(text, text.matches("(?s).*Cells\nScience · \\d{4}-\\d\\d-\\d\\d · 67%.*"));
        // Geometry is the second chapter under Mathematics.
        tapNth("Start ›", 1);
        text = waitHere("Question 1 / 5");
        // All five questions are answered before the score page appears.
        assertEquals(5, answerAll());
        text = pageText();
        assertTrue(text, text.contains("Geometry"));
        assertTrue(text, text.contains("Pick another chapter"));
        // The finished self-test reaches the server in the background; this waits for the
        // chapter-202 row with finished_at set.
        waitFor(() -> rows("self_tests").stream().anyMatch(x -> ((Number) x.get("chapter")).longValue() == 202 && x.get("finished_at") != null), 5000);
        assertTrue(rows("self_tests").stream().anyMatch(x -> ((Number) x.get("chapter")).longValue() == 202 && x.get("finished_at") != null));
        // Back on the list the new try is in the history, and the chapter is locked for a while.
        tapHere("Pick another chapter");
        text = waitHere("Geometry\nMathematics · ");
        assertTrue(text, text.contains("Geometry\nMathematics · "));
        // Answering A throughout scored 1 of 5, which is 20%, and the chapter now shows a
        // 30-minute lock.
        assertTrue(text, text.contains("Last 20% · best 20% · 1 try\n🔒 30 min"));
        tapHere("🔒 30 min");
        // Tapping the lock gives a toast with the time left instead of starting a new try.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("You can try this chapter again in "));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void startingALockedChapterShowsTheLockCard() {
        signIn("asha@school.test", "student123");
        tapExact("Hub");
        tapHere("Practice any chapter");
        waitHere("Your self-test history");
        // Meanwhile a try of Geometry was finished on another phone: the server answers 429.
        Map<String, Object> done = new java.util.HashMap<>();
        // A finished Geometry try by student 1, dated now, so the server sees a fresh attempt
        // inside the lock window.
        done.put("id", 9001L); done.put("student", 1L); done.put("chapter", 202L); done.put("questions", new ArrayList<>());
        done.put("score", 3L); done.put("total", 5L); done.put("started_at", java.time.Instant.now().toString());
        done.put("finished_at", java.time.Instant.now().toString());
        rows("self_tests").add(done);
        tapNth("Start ›", 1);
        String text = waitHere("You tried this chapter a moment ago.");
        assertTrue(text, text.contains("Opens in 30 min"));
        assertTrue(text, text.contains("Read the chapter notes meanwhile"));
    }

    @Test
    public void dailyFiveFromDashboard() {
        signIn("asha@school.test", "student123");
        tapExact("Home");
        tapHere("Five questions a day");
        String text = waitHere("Question 1 / 5");
        assertTrue(text, text.contains("Daily 5 · Geometry"));
        assertEquals(5, answerAll());
        // Finishing the daily five raises the streak in "feen_misc" to 1.
        assertEquals(1, activity.getSharedPreferences("feen_misc", 0).getInt("daily5_streak", 0));
    }

    @Test
    public void timeUpSubmitsByItself() {
        // A one-minute paper without reading time.
        Map<String, Object> t = row("tests", 51);
        // One minute with no reading entry, so the paper opens straight on Question 1.
        t.put("minutes", 1L);
        t.remove("reading");
        openPaper("Algebra unit test");
        String text = waitHere("Question 1");
        assertEquals("p:take:51", page());
        type(0, "3");
        run(3_000);
        // The running countdown shows the time remaining.
        assertTrue(pageText(), pageText().contains(" left"));
        // System back asks before leaving the paper; staying keeps it open.
        activity.onBackPressed();
        Dialog d = lastDialog();
        assertNotNull(pageText(), d);
        assertTrue(textOf(d.getWindow().getDecorView()), textOf(d.getWindow().getDecorView()).contains("Leave the test?"));
        tapIn(d.getWindow().getDecorView(), "Stay");
        assertEquals("p:take:51", page());
        // The countdown reads the wall clock: move the running paper's end to now.
        Exam.active.deadline = System.currentTimeMillis();
        // The next ticks see the deadline has passed and submit without any tap.
        run(2_000);
        text = waitHere("Test submitted");
        assertTrue(text, text.contains("Test submitted"));
        assertNotNull(attempt(51, 1).get("submitted_at"));
        // The answer typed before time ran out is saved with the automatic submit.
        assertEquals("3", ((Map<?, ?>) attempt(51, 1).get("answers")).get("512"));
    }

    @Test
    public void submittedTestReopensAsSeeMyResult() {
        signIn("asha@school.test", "student123");
        tapExact("Hub");
        // Number systems test was submitted; its paper answers 409 and offers the result.
        activity.openPage("p:take:53");
        String text = waitHere("You have already submitted this test.");
        tapHere("See my result");
        waitHere("Test review");
        assertEquals("p:result:53", page());
    }

    @Test
    public void teacherSeesAStudentsSelfTestHistory() {
        signIn("sita@school.test", "teacher123");
        tapExact("Learn");
        tapExact("Student progress");
        waitHere("Asha Karki");
        tapHere("Asha Karki");
        String text = waitHere("All chapter self-tests");
        assertTrue(text, text.matches("(?s).*Mathematics: Algebra\n\\d{4}-\\d\\d-\\d\\d · 75%.*"));
        tapHere("All chapter self-tests");
        text = waitHere("Self-test history");
        // The teacher's view uses a per-student page key, with student 1 for Asha.
        assertEquals("selftest:student:1", page());
        assertTrue(text, text.contains("Last 75% · best 75% · 1 try"));
        assertTrue(text, text.matches("(?s).*Cells\nScience · \\d{4}-\\d\\d-\\d\\d · 67%.*"));
        assertFalse("a teacher cannot start:\n" + text, text.contains("Start ›"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void testOnTheWebsiteEntersTestMode() {
        signIn("asha@school.test", "student123");
        // A test the app API does not know (404 without ok) opens on the website instead.
        activity.openPage("p:take:77");
        waitFor(() -> activity.webOpen, 5000);
        // The app falls back to the website's test page for id 77.
        assertEquals("https://school.example/student/tests/77", shadowOf(activity.web).getLastLoadedUrl());
        // The page finishes loading; its script reports a running test.
        shadowOf(activity.web).getWebViewClient().onPageFinished(activity.web, "https://school.example/student/tests/77");
        settle();
        // The callback handed to the last evaluateJavascript call, through which the page's script
        // reports back.
        android.webkit.ValueCallback<String> page = shadowOf(activity.web).getLastEvaluatedJavascriptCallback();
        assertNotNull(page);
        String ends = java.time.Instant.now().plusSeconds(600).toString();
        // evaluateJavascript returns a JSON-encoded string, so the object is quoted twice: once as
        // a JSON string value and once for Java. It carries the test, an end 600 s ahead, and a
        // title.
        page.onReceiveValue("\"{\\\"test\\\":\\\"high\\\",\\\"ends\\\":\\\"" + ends + "\\\",\\\"title\\\":\\\"Web quiz\\\"}\"");
        settle();
        assertTrue(activity.inTest);
        // While in test mode the bottom navigation is hidden.
        assertEquals(View.GONE, activity.nav.getVisibility());
        // 600 s left shows as 10:00, or as 9:5x if a second has already passed.
        assertTrue(activity.webTitle.getText().toString(), activity.webTitle.getText().toString().matches("Web quiz · (10:00|9:5\\d)"));
        // Leaving asks first.
        activity.goBack();
        Dialog d = lastDialog();
        assertNotNull(d);
        assertTrue(textOf(d.getWindow().getDecorView()), textOf(d.getWindow().getDecorView()).contains("Leave the test?"));
        tapIn(d.getWindow().getDecorView(), "Stay");
        // The page no longer reports a test: back to normal.
        page.onReceiveValue("\"{}\"");
        settle();
        assertFalse(activity.inTest);
        assertEquals(View.VISIBLE, activity.nav.getVisibility());
    }
}
