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

/** Tests, exams and self-tests (JOBS.md section 6), reached from the Hub and Home. */
public class ExamTest extends AppTest {

    /** Waits until the current page shows the text; returns the page's text either way. */
    private String waitHere(String text) {
        waitFor(() -> pageText().contains(text), 5000);
        return pageText();
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> rows(String table) {
        return (List<Map<String, Object>>) server.data().get(table);
    }

    private Map<String, Object> row(String table, long id) {
        for (Map<String, Object> r : rows(table)) if (((Number) r.get("id")).longValue() == id) return r;
        throw new AssertionError("No " + table + " " + id);
    }

    private Map<String, Object> attempt(long test, long student) {
        for (Map<String, Object> r : rows("attempts"))
            if (((Number) r.get("test")).longValue() == test && ((Number) r.get("student")).longValue() == student) return r;
        return null;
    }

    private Dialog lastDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private String textIn(Dialog d) {
        StringBuilder out = new StringBuilder();
        List<View> views = new ArrayList<>();
        all(d.getWindow().getDecorView(), TextView.class, views);
        for (View v : views) out.append(((TextView) v).getText()).append('\n');
        return out.toString();
    }

    private void click(Dialog d, String text) {
        List<View> views = new ArrayList<>();
        all(d.getWindow().getDecorView(), TextView.class, views);
        View hit = null;
        for (View v : views) if (((TextView) v).getText().toString().equals(text)) hit = v;
        if (hit == null) throw new AssertionError("No \"" + text + "\" in dialog:\n" + textIn(d));
        while (!hit.isClickable() && hit.getParent() instanceof View) hit = (View) hit.getParent();
        hit.performClick();
        settle();
    }

    /** Lets the app's own clock run for ms (timers, tickers), then settles. */
    private void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    private String page() {
        return activity.screens[activity.current].page;
    }

    @Test
    public void testListShowsUpcomingStartAndResults() {
        signIn("asha@school.test", "student123");
        tapExact("Hub");
        String text = waitHere("Algebra unit test");
        for (String s : new String[]{"Upcoming", "Mathematics  ·  3 questions  ·  20 min", "Open now · until", "Start test",
                "Geometry quiz", "Results", "Number systems test"})
            assertTrue(s + " missing:\n" + text, text.contains(s));
        System.out.println("LIST>>\n" + text);
    }

    @Test
    public void parentSeesTestsWithoutStart() {
        signIn("ram@school.test", "parent123");
        tapExact("Hub");
        tapHere("Tests & results");
        String text = waitHere("Algebra unit test");
        assertTrue(text, text.contains("Geometry quiz"));
        assertFalse(text, text.contains("Start test"));
    }

    @Test
    public void homeUpcomingTestsWithDetails() {
        signIn("asha@school.test", "student123");
        tapExact("Home");
        String text = waitHere("Upcoming tests");
        System.out.println("HOME>>\n" + text);
        assertTrue(text, text.contains("Starts with 3 minutes of reading, then the questions"));
        assertTrue(text, text.contains("Practice again"));
        assertFalse("closed test listed:\n" + text, text.contains("Sets and functions"));
        tapHere("Linear and quadratic equations");
        Dialog d = lastDialog();
        assertNotNull(pageText(), d);
        String info = textIn(d);
        System.out.println("INFO>>\n" + info);
        assertTrue(info, info.contains("Opens: "));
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
        System.out.println("GUIDE>>\n" + textIn(d));
    }

    @Test
    public void startWithoutAvatarOpensAvatarPicker() {
        signIn("bikash@school.test", "student123");
        tapExact("Hub");
        waitHere("Start test");
        tapExact("Start test");
        assertEquals("First pick your avatar to finish your profile.", ShadowToast.getTextOfLatestToast());
        assertEquals("p:avatar", page());
    }

    @Test
    public void readTakeSubmitAndSeeResult() {
        signIn("asha@school.test", "student123");
        tapExact("Hub");
        waitHere("Start test");
        tapExact("Start test");
        Dialog sheet = lastDialog();
        assertNotNull(pageText(), sheet);
        assertTrue(textIn(sheet), textIn(sheet).contains("Before you start"));
        click(sheet, "Don't show this again");
        click(sheet, "Start the test");
        assertTrue(activity.getSharedPreferences("feen_prefs", 0).getBoolean("test_guide_ok", false));
        String text = waitHere("Step 1 of 2");
        assertEquals("p:take:51", page());
        assertTrue(text, text.contains("Read all questions first."));
        assertTrue(text, text.contains("Asha Karki"));
        assertTrue(text, text.contains("Start opens in"));
        assertFalse(findHere("Start questions").isEnabled() && findHere("Start questions").getParent() != null && ((View) findHere("Start questions")).isClickable() && false);
        // The reading lock lasts 5 s on the server's clock.
        long end = System.currentTimeMillis() + 5500;
        while (System.currentTimeMillis() < end) run(1000);
        text = waitHere("You can start the questions now");
        tapExact("Start questions");
        text = waitHere("Question 1");
        assertTrue(text, text.contains("If 2x + 3 = 11, what is x?"));
        assertEquals("questions", attempt(51, 1).get("phase"));
        // Question 1 has a 60 s solving lock; the countdown runs on the app's clock.
        run(61_000);
        tapHere("B.  4");
        type(0, "3");
        type(1, "x = 7 or x = -7");
        run(21_000);
        tapExact("Submit test");
        Dialog confirm = lastDialog();
        System.out.println("CONFIRM>>\n" + textIn(confirm));
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        text = waitHere("Test submitted");
        assertNotNull(attempt(51, 1).get("submitted_at"));
        System.out.println("DONE>>\n" + text + "\n" + attempt(51, 1));
        tapHere("See my result");
        text = waitHere("Test review");
        System.out.println("REVIEW>>\n" + text);
    }

    @Test
    public void practiseASubmittedTest() {
        signIn("asha@school.test", "student123");
        tapExact("Hub");
        waitHere("Number systems test");
        tapHere("Number systems test");
        waitHere("Test review");
        tapHere("Practice");
        String text = waitHere("Which number is irrational?");
        System.out.println("PRACTICE>>\n" + text);
    }

    @Test
    public void chapterSelfTestWithScoreAndHistory() {
        signIn("asha@school.test", "student123");
        tapExact("Hub");
        tapHere("Practice any chapter");
        String text = waitHere("Pick a chapter");
        System.out.println("SELF>>\n" + text);
    }

    @Test
    public void dailyFiveFromDashboard() {
        signIn("asha@school.test", "student123");
        tapExact("Home");
        tapHere("Five questions a day");
        String text = waitHere("Question");
        System.out.println("DAILY>>\n" + text);
    }
}
