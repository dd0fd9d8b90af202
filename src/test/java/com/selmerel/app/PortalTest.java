/*
 * Drives the student, parent and teacher portal pages the way a user would, through the AppTest
 * helpers: sign in, tap through Home, Hub or Classes, wait for text, then check the page. Where a
 * tap should change something on the server, the test reads the server's stored data with row and
 * rows, so the change is checked where it lands and not only on screen. Some tests edit that data
 * or the feen.server property before acting, to add a second child or to make the school
 * unreachable. The nested Pictures provider records what the app inserts into the media store, so
 * saving the payment QR code can be checked.
 */
package com.selmerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Student and parent portal, reached from Home and the Hub as users do. */
public class PortalTest extends AppTest {

    /**
     * Searches the view tree depth first and returns the first view whose content description
     * equals desc, or null if none matches. A view with no description turns into the text "null"
     * through String.valueOf, so a desc of "null" would match it.
     */
    private View byDesc(View v, String desc) {
        if (desc.equals(String.valueOf(v.getContentDescription()))) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = byDesc(((ViewGroup) v).getChildAt(i), desc);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Builds the month label shown in the attendance bar, in US English, shifted by add months
     * from now. Calendar.add rolls the year over, so add -1 in January gives December of the year
     * before.
     */
    private static String month(int add) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, add);
        return new SimpleDateFormat("MMMM yyyy", Locale.US).format(c.getTime());
    }

    @Test
    public void alertsShowSenderAndMarkAllAsRead() {
        signIn("ram@school.test", "parent123");
        tapExact("Hub");
        tapHere("Alerts");
        String text = waitHere("Asha was late today");
        assertTrue(text, text.contains("Asha reached school at 10:20."));
        // The sender and the time are joined by two spaces, a middle dot and two spaces, so the
        // spacing must match exactly.
        assertTrue(text, text.contains("Office  ·  "));
        tapHere("Mark all as read");
        // Waits for the server row of alert 23 to have read set to true, giving the mark-all
        // request time to arrive before the assertion.
        waitFor(() -> Boolean.TRUE.equals(row("alerts", 23).get("read")), 5000);
        assertEquals(true, row("alerts", 23).get("read"));
        assertTrue(pageText().contains("Asha was late today"));
    }

    @Test
    public void studentReachesAlertsMessagesAttendanceAndFees() {
        signIn("asha@school.test", "student123");
        // The Home bell opens her alerts.
        tapIcon(com.thefeenclasses.app.R.drawable.ic_bell);
        String text = waitHere("Algebra unit test is open");
        // The late-arrival alert is in the parent's list in the test above, so it must not appear
        // in the student's list.
        assertFalse(text, text.contains("Asha was late today"));
        // The Hub's rows open her class room, attendance and fees.
        tapExact("Hub");
        tapHere("Discussion");
        text = waitHere("Class 10 A");
        assertTrue(text, text.contains("Yes, questions 1 to 10."));
        tapExact("Hub");
        tapHere("Attendance");
        text = waitHere("Overall attendance");
        assertTrue(text, text.contains("Overall attendance: 88%"));
        tapExact("Hub");
        tapHere("Pay fees");
        text = waitHere("Jestha tuition");
        assertTrue(text, text.contains("Rs 3500"));
    }

    @Test
    public void noticesShowPinnedAndClassNotices() {
        signIn("asha@school.test", "student123");
        tapExact("Home");
        tapHere("Extra class on Friday at 7 AM");
        String text = waitHere("From your teachers and school");
        assertTrue(text, text.contains("Sports week starts next Sunday."));
        assertTrue(text, text.contains("Pinned"));
        assertTrue(text, text.contains("Extra maths class"));
        // A notice meant for another class must not reach this student's list.
        assertFalse("Class 9 B notice leaked:\n" + text, text.contains("Science lab visit"));
    }

    @Test
    public void homeworkTickMarksDoneOnServerAndScreen() {
        signIn("asha@school.test", "student123");
        tapExact("Home");
        tapHere("What is due");
        String text = waitHere("Exercise 3.2");
        assertTrue(text, text.contains("To do  ·  1"));
        assertTrue(text, text.contains("Finished  ·  1"));
        // The empty tick box sits left of the title in the same row.
        View title = findHere("Exercise 3.2");
        ViewGroup line = (ViewGroup) title.getParent().getParent();
        TextView box = (TextView) line.getChildAt(0);
        assertEquals("", box.getText().toString());
        box.performClick();
        settle();
        assertEquals("✓", box.getText().toString());
        // Saving the tick adds an entry to done_by on homework 11. The string check relies on that
        // entry printing with student=1.
        waitFor(() -> row("homework", 11).get("done_by") != null && !((List<?>) row("homework", 11).get("done_by")).isEmpty(), 5000);
        assertTrue(String.valueOf(row("homework", 11).get("done_by")), String.valueOf(row("homework", 11).get("done_by")).contains("student=1"));
        // Coming back shows it under Finished.
        activity.onBackPressed();
        settle();
        tapHere("What is due");
        text = waitHere("Finished  ·  2");
        assertTrue(text, text.contains("To do  ·  0"));
        assertTrue(text, text.contains("All done. Well done!"));
    }

    @Test
    public void assignmentsListWithDuePill() {
        signIn("asha@school.test", "student123");
        tapExact("Home");
        // The dashboard's assignments chart opens the page through the report router.
        waitHere("Work finished each week");
        tapHere("Assignments");
        String text = waitHere("Graph project");
        assertTrue(text, text.contains("Assignments"));
        assertTrue(text, text.contains("To do  ·  1"));
        assertTrue(text, text.contains("Due "));
        // Exercise 3.2 is homework, so it must stay out of the assignments list.
        assertFalse(text, text.contains("Exercise 3.2"));
    }

    @Test
    public void attendanceMonthWithPaging() {
        signIn("ram@school.test", "parent123");
        tapExact("Hub");
        tapHere("Attendance");
        String text = waitHere(month(0));
        assertTrue(text, text.contains("Present"));
        assertTrue(text, text.contains("Overall attendance: 88%"));
        // In the bar that holds the month label, child 0 pages back one month and child 2 pages
        // forward one month.
        ViewGroup bar = (ViewGroup) find(month(0)).getParent();
        bar.getChildAt(0).performClick();
        text = waitHere(month(-1));
        assertTrue(text, text.contains(month(-1)));
        // Ui.attendMonth keeps the shown month as yyyy-MM, so paging back must also change it, for
        // example to the previous month's year and number.
        assertEquals(new SimpleDateFormat("yyyy-MM", Locale.US).format(monthDate(-1)), Ui.attendMonth);
        ((ViewGroup) find(month(-1)).getParent()).getChildAt(2).performClick();
        text = waitHere(month(0));
        assertTrue(text, text.contains(month(0)));
    }

    /**
     * Applies the same month shift as month, but returns a Date so the caller can format it
     * another way.
     */
    private static java.util.Date monthDate(int add) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, add);
        return c.getTime();
    }

    @Test
    public void resultsShowMarksheetMissedAndScores() {
        signIn("asha@school.test", "student123");
        tapExact("Hub");
        tapHere("Results and marksheet");
        String text = waitHere("First terminal exam");
        // Each string stands for one part of the results page: the grade point, a subject with its
        // marks, the missed exam, a chapter, and the test scores with one test's name.
        for (String s : new String[]{"3.60", "Mathematics", "86/100", "Missed", "Sets and functions", "Test scores", "Number systems test"})
            assertTrue(s + " missing:\n" + text, text.contains(s));
    }

    @Test
    public void testReviewShowsAnswersAndOpensPractice() {
        signIn("asha@school.test", "student123");
        tapExact("Hub");
        waitHere("Number systems test");
        tapHere("Number systems test");
        String text = waitHere("Test review");
        assertTrue(text, text.contains("Number systems test"));
        assertTrue(text, text.contains("Your answer: 30"));
        assertTrue(text, text.contains("Correct answer: 32"));
        assertTrue(text, text.contains("√2 cannot be written as a fraction."));
        // The practice page opens under a page name made of p:practice: and the test's id, which
        // is 53 here.
        tapHere("Practice this test again");
        text = waitHere("Check my answers");
        assertEquals("p:practice:53", activity.screens[activity.current].page);
    }

    @Test
    public void parentWithOneRoomGoesStraightInAndSends() {
        signIn("ram@school.test", "parent123");
        tapExact("Hub");
        tapHere("Message teachers");
        String text = waitHere("Latest from your teacher");
        assertTrue(text, text.contains("Good morning! Today we start quadratic equations."));
        assertTrue(text, text.contains("Sita Sharma"));
        // Counts the thread's stored messages before sending, so that a send can be checked as
        // exactly one new entry.
        int before = ((List<?>) row("threads", 41).get("messages")).size();
        List<View> fields = new java.util.ArrayList<>();
        all(here(), android.widget.EditText.class, fields);
        // The send button is the last child of the row that holds the first text field.
        ViewGroup composer = (ViewGroup) fields.get(0).getParent();
        View send = composer.getChildAt(composer.getChildCount() - 1);
        // An empty message is not sent.
        send.performClick();
        settle();
        assertEquals(before, ((List<?>) row("threads", 41).get("messages")).size());
        type(0, "Thank you for the update.");
        send.performClick();
        // Waits for the server to store the message, then checks both the count and the text of
        // what was stored.
        waitFor(() -> ((List<?>) row("threads", 41).get("messages")).size() > before, 5000);
        text = waitHere("Thank you for the update.");
        assertEquals(before + 1, ((List<?>) row("threads", 41).get("messages")).size());
        assertTrue(String.valueOf(row("threads", 41).get("messages")).contains("Thank you for the update."));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void progressChartsAndChildSwitch() {
        // Ram gets a second child linked (Maya) so the portal pages offer the child chips.
        for (Map<String, Object> u : rows("users"))
            if (((Number) u.get("id")).intValue() == 3) ((List<Object>) u.get("children")).add(6L);
        signIn("ram@school.test", "parent123");
        tapExact("Hub");
        tapHere("Progress charts");
        String text = waitHere("Fee payments");
        for (String s : new String[]{"Homework", "Test scores", "Attendance", "Next due", "Pay fees"})
            assertTrue(s + " missing:\n" + text, text.contains(s));
        // The first child's pending fee appears before any child is switched.
        assertTrue(text, text.contains("Chaitra tuition"));
        // A section tap opens the full page at that section in the browser.
        tapHere("Test scores");
        // Tapping a section starts an outside activity; its data is the progress page address with
        // the section name as the fragment.
        android.content.Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://school.example/progress/1#tests", web.getDataString());
        tapHere("Maya");
        text = waitHere("Jestha tuition");
        // The first child's fee must disappear once the second child's chip is chosen.
        waitFor(() -> !pageText().contains("Chaitra tuition"), 5000);
        text = pageText();
        assertFalse(text, text.contains("Chaitra tuition"));
        // Pages.progressChild holds the id of the chosen child, which is 6 for the child linked
        // above.
        assertEquals(6, Pages.progressChild);
        // The portal pages have the same chips: attendance for Maya.
        activity.onBackPressed();
        settle();
        tapHere("Attendance");
        waitHere("Overall attendance");
        tapHere("Maya");
        // The portal pages keep their own choice in Ui.child, separate from Pages.progressChild,
        // so switching there is checked separately.
        waitFor(() -> Ui.child == 6 && pageText().contains("Overall attendance"), 5000);
        assertEquals(6, Ui.child);
        assertTrue(pageText(), pageText().contains("Overall attendance: 100%"));
    }

    @Test
    public void teacherDocumentsListOpensOwnDocument() {
        signIn("sita@school.test", "teacher123");
        tapExact("Classes");
        tapHere("My documents");
        String text = waitHere("CV");
        assertTrue(text, text.contains("view-only"));
        assertTrue(text, text.contains("Citizenship"));
        tapHere("Citizenship");
        settle();
        // Opening one of the teacher's documents moves to a page whose name starts with doc:.
        assertTrue(activity.screens[activity.current].page, activity.screens[activity.current].page.startsWith("doc:"));
    }

    /** Stand-in for the phone's media store: keeps what the app inserts and writes. */
    public static class Pictures extends android.content.ContentProvider {
        /**
         * Holds the last values passed to insert. It is static so the test can read it after the
         * app's call, and each insert replaces it.
         */
        static android.content.ContentValues saved;
        @Override public boolean onCreate() { return true; }
        /**
         * Every insert returns the same content URI. The test registers an output stream for that
         * URI, so the bytes the app writes end up in png.
         */
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            saved = values;
            return android.net.Uri.parse("content://media/external/images/media/1");
        }
        /**
         * query returns null and delete and update report zero rows; only insert matters for
         * saving the QR code.
         */
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(android.net.Uri uri) { return "image/png"; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void feesAndPayQrWithSave() {
        // Registers Pictures under the "media" authority, so the app's media store insert reaches
        // it.
        org.robolectric.Robolectric.setupContentProvider(Pictures.class, "media");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        signIn("ram@school.test", "parent123");
        tapExact("Hub");
        tapHere("Pay fees");
        String text = waitHere("ABC Bank");
        for (String s : new String[]{"Jestha tuition", "Rs 3500", "Hill Bank", "0012-3456-789", "Selmer Secondary School", "School fee account"})
            assertTrue(s + " missing:\n" + text, text.contains(s));
        // The QR images load, then "Save QR to phone" writes the PNG into Pictures.
        waitFor(() -> findHere("Save QR to phone") != null && findHere("Save QR to phone").isEnabled(), 5000);
        assertTrue(findHere("Save QR to phone").isEnabled());
        shadowOf(activity.getContentResolver()).registerOutputStream(android.net.Uri.parse("content://media/external/images/media/1"), png);
        tapHere("Save QR to phone");
        waitFor(() -> "Saved in Photos › Pictures/ExampleApp".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("Saved in Photos › Pictures/ExampleApp", ShadowToast.getTextOfLatestToast());
        // The file name and folder come from the _display_name and relative_path keys, which are
        // MediaStore column names.
        assertEquals("NOVA-abc.png", Pictures.saved.getAsString("_display_name"));
        assertEquals("Pictures/ExampleApp", Pictures.saved.getAsString("relative_path"));
        assertTrue(png.size() > 8);
        // 0x89 is the first byte of the PNG file signature, so the written data starts as a PNG
        // file.
        assertEquals((byte) 0x89, png.toByteArray()[0]);
    }

    @Test
    public void avatarPickIsSavedOnServer() {
        signIn("asha@school.test", "student123");
        tapExact("Hub");
        tapHere("Choose how you look");
        // The avatar tiles are found by content description because they show no label text of
        // their own.
        waitFor(() -> byDesc(here(), "Owl") != null, 5000);
        String text = pageText();
        assertTrue(text, text.contains("Free"));
        assertTrue(text, text.contains("Premium for students"));
        View owl = byDesc(here(), "Owl");
        assertNotNull(text, owl);
        owl.performClick();
        // Picking the owl must store "owl" as the avatar in the server's row for user 1.
        waitFor(() -> "owl".equals(row("users", 1).get("avatar")), 5000);
        assertEquals("owl", row("users", 1).get("avatar"));
        waitFor(() -> "Avatar updated".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("Avatar updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void portalListOfflineShowsRetryThatLoads() {
        signIn("ram@school.test", "parent123");
        tapExact("Hub");
        // No connection to the school: the list says so and offers Try again.
        String origin = server.origin();
        // Points the app at a port where nothing listens, so the next load fails. origin is kept
        // so the retry can go back to the real server.
        System.setProperty("feen.server", "http://127.0.0.1:1");
        tapHere("Alerts");
        String text = waitHere("Try again");
        // Either message is accepted, because the wording depends on how the failure is reported.
        assertTrue(text, text.contains("Could not load right now. Please try again.") || text.contains("No internet connection."));
        System.setProperty("feen.server", origin);
        tapHere("Try again");
        text = waitHere("Asha was late today");
        assertTrue(text, text.contains("Asha was late today"));
    }

    @Test
    public void portalSectionWithoutAppApiOpensTheWebPage() {
        signIn("ram@school.test", "parent123");
        // A link to a room the server does not know: 404 without the API's ok → the web page.
        activity.openPage("p:thread:99");
        // webOpen and the web view's last loaded URL show that the fallback opened the messages
        // web page.
        waitFor(() -> activity.webOpen, 5000);
        assertTrue(activity.webOpen);
        assertEquals("https://lumen.example/messages", shadowOf(activity.web).getLastLoadedUrl());
    }
}
