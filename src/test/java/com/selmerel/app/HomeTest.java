/*
 * Covers the Home, dashboard, Hub, Learn and You tabs for a guest and for each signed-in role,
 * driving the activity through AppTest's launch, signIn, tap and waitForText helpers. Most checks
 * read the screen as one text through assertShows. Navigation is checked through
 * activity.screens[0].page, toasts through ShadowToast and started intents through
 * shadowOf(activity). Some steps change state directly, such as feen_prefs settings or the
 * server's user rows, before the next screen is built.
 */
package com.selmerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home, dashboard and hub tab jobs. */
public class HomeTest extends AppTest {

    private SharedPreferences prefs() {
        // The same preferences file in which the tests below read the daily and weekly goals and
        // set the premium flag.
        return activity.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE);
    }

    private void assertShows(String... parts) {
        String text = screenText();
        // Fails on the first missing part and includes the whole screen text in the message.
        for (String p : parts) assertTrue("missing \"" + p + "\" in:\n" + text, text.contains(p));
    }

    @Test
    public void homeTabForAGuest() {
        launch();
        waitForText("SEE results");
        assertShows("Ready to learn?", "/60 min", "Start focus", "Sign in to your LUMA account", "Study tools",
                "Latest from LUMA", "Ask LUMA Engine", "12 Sample Street");
        // The progress card opens the focus timer.
        tap("Start focus");
        assertShows("Study in calm, focused blocks");
        activity.onBackPressed();
        settle();
        // The role panel's Sign in opens the sign-in page (login and password fields).
        tapExact("Sign in");
        // The sign-in page is recognised by exactly two EditText fields on screen.
        assertEquals(screenText(), 2, all(android.widget.EditText.class).size());
    }

    private List<View> all(Class<?> type) {
        List<View> out = new ArrayList<>();
        // Thin wrapper over AppTest's tree walk, starting at the decor view.
        all(activity.getWindow().getDecorView(), type, out);
        return out;
    }

    @Test
    public void signInFromTheGuestBellOrAvatarLeavesOnBack() {
        launch();
        // Both guest icons open the sign-in page over the root, and back must return to the root
        // page.
        tapIcon(com.thefeenclasses.app.R.drawable.ic_bell);
        assertEquals("signin", activity.screens[0].page);
        activity.onBackPressed();
        settle();
        assertEquals("root", activity.screens[0].page);
        tapIcon(com.thefeenclasses.app.R.drawable.ic_person);
        assertEquals("signin", activity.screens[0].page);
        activity.onBackPressed();
        settle();
        assertEquals("root", activity.screens[0].page);
    }

    @Test
    public void homeTilesOpenTheirPages() {
        launch();
        tap("Exam countdown");
        assertShows("Know exactly how many days are left");
        activity.onBackPressed();
        settle();
        tap("GPA calculator");
        assertShows("GPA");
        activity.onBackPressed();
        settle();
        // "See all" on the Latest row leads to the Learn tab's blog.
        tap("See all");
        assertShows("Open the full blog", "Science fair winners");
    }

    @Test
    public void dashboardShortcutsForStudentAndTeacher() {
        signIn("asha@school.test", "student123");
        waitForText("Shortcuts");
        tap("Study time");
        assertShows("Videos watched and notes read in the Virtual Class");
        activity.onBackPressed();
        settle();
        tap("My exams");
        assertShows("Upcoming");
    }

    @Test
    public void teacherDashboardShortcutOpensAttendance() {
        signIn("sita@school.test", "teacher123");
        waitForText("Take today's register");
        tap("Take today's register");
        assertShows("Attendance");
    }

    @Test
    public void parentDashboardTilesOpenTheChildsPages() {
        signIn("ram@school.test", "parent123");
        waitForText("Marksheets");
        tap("Marksheets");
        waitForText("Number systems test");
        assertShows("Number systems test");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void parentAddsAnotherChildWithTheCode() {
        signIn("ram@school.test", "parent123");
        tap("Add another child");
        // A code that links no child gives an error toast. waitFor polls up to 5 s because the
        // reply comes asynchronously.
        typeInDialog(0, "FEEN-C-NOBODY");
        tapInDialog("Add");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("did not work"), 5000);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("That code did not work"));
        tap("Add another child");
        // The lowercase code still links. Afterwards the parent's user row on the server lists two
        // children, and the Hub tab shows both.
        typeInDialog(0, "feen-c-bikash");
        tapInDialog("Add");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("now linked"), 5000);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Bikash Thapa is now linked"));
        Map<String, Object> ram = null;
        for (Object u : (List<Object>) server.data().get("users"))
            if ("ram@school.test".equals(((Map<String, Object>) u).get("email"))) ram = (Map<String, Object>) u;
        assertEquals(2, ((List<Object>) ram.get("children")).size());
        tapExact("Hub");
        waitForText("Bikash Thapa");
        assertShows("Asha Karki", "Bikash Thapa");
    }

    @Test
    public void dashboardKeepsItsShortcutsWhenTheServerIsDown() {
        signIn("asha@school.test", "student123");
        waitForText("Continue learning");
        // The next start, with no connection: the saved account still gets its dashboard.
        server.stop();
        controller.pause().stop().destroy();
        launch();
        assertShows("Shortcuts", "Chapter self-test", "Daily goal");
        assertFalse(screenText(), screenText().contains("Continue learning"));
    }

    @Test
    public void dashboardCardsAndItemsOpenTheLesson() {
        signIn("asha@school.test", "student123");
        waitForText("Continue learning");
        assertShows("Continue learning", "Solving linear equations", "Latest scores", "Number systems test");
        tap("Solving linear equations");
        waitForText("Solving linear equations");
        assertFalse(screenText(), screenText().contains("Shortcuts"));
    }

    @Test
    public void homeSectionsFromTheServer() {
        signIn("asha@school.test", "student123");
        waitForText("Chapter self-tests");
        assertShows("Today's classes", "From your teachers", "Extra class on Friday", "Muna Madan",
                "Chapter self-tests", "Sports week begins");
        // The lessons her teacher planned for her class, from today on.
        waitForText("Coming up in class");
        assertShows("Coming up in class", "Quadratic equations by factorising", "Mathematics");
    }

    @Test
    public void teacherWeekBoardAndStudentNeedingAWord() {
        signIn("sita@school.test", "teacher123");
        waitForText("Needs a word from you");
        assertShows("Post today's study tip", "This week at a glance", "Attendance, day by day",
                "Study time in the app", "Needs a word from you", "Bikash Thapa");
        // Her test requests and where each stands.
        waitForText("Your test requests");
        assertShows("Mathematics: Probability", "Class 10 A · NOVA team is preparing it · Being typed.");
        // One weekly-test row a batch.
        assertEquals(1, screenText().split("Class 9 B\n(No test|Next test)", -1).length - 1);
        // The filter leaves the matching student on screen and hides the needs-a-word section.
        tap("Absent twice or more");
        assertShows("Bikash Thapa");
        assertFalse(screenText(), screenText().contains("Needs a word from you"));
    }

    @Test
    public void hubTabForEachRole() {
        launch();
        tapExact("Hub");
        assertShows("Your classes, in your pocket", "New? Join with your LUMA code", "Teacher portal");
        // The guest activity is torn down and controller cleared before the parent signs in.
        controller.pause().stop().destroy();
        controller = null;

        signIn("ram@school.test", "parent123");
        tapExact("Hub");
        waitForText("Linked children");
        assertShows("Linked children", "Asha Karki", "Pay fees", "Message teachers");
    }

    @Test
    public void hubTabForAStudentListsTestsAndResults() {
        signIn("asha@school.test", "student123");
        tapExact("Hub");
        waitForText("Algebra unit test");
        assertShows("Results and marksheet", "Self-test", "Algebra unit test", "Sign out");
        // Ram has Asha among his children: he shows as her linked parent.
        assertShows("Linked parent", "Ram Karki");
    }

    @Test
    public void hubTabForATeacher() {
        signIn("sita@school.test", "teacher123");
        tapExact("Classes");
        waitForText("answers to check");
        assertShows("Teaching", "Request a test", "answers to check", "Teach from", "Week planner", "My documents");
    }

    @Test
    public void youTabAndShareTheApp() {
        signIn("asha@school.test", "student123");
        tapExact("You");
        assertShows("day streak", "min today", "My tools", "Security check-up", "Help and report a problem");
        tap("Share the LUMA app");
        // Share starts a chooser intent, caught as the next started activity.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    @Test
    public void profileHeaderAndVerifiedSeal() {
        signIn("asha@school.test", "student123");
        tapExact("You");
        assertShows("Asha Karki", "Student · 10");
        View seal = null;
        // The seal is the ImageView whose content description is the verified label; tapping it
        // shows a toast that mentions the role.
        for (View v : all(ImageView.class))
            if ("Verified by LUMA".contentEquals(String.valueOf(v.getContentDescription()))) seal = v;
        assertNotNull("no seal:\n" + screenText(), seal);
        seal.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("student"));
    }

    @Test
    public void learnTabIsTheVirtualClassForAStudent() {
        signIn("asha@school.test", "student123");
        tapExact("Learn");
        waitForText("Solving linear equations");
        assertShows("Virtual Class", "Solving linear equations");
    }

    @Test
    public void learnTabIsTheClassroomForATeacher() {
        signIn("sita@school.test", "teacher123");
        tapExact("Learn");
        assertShows("Classroom", "Week planner", "Who answers?");
        tap("Who answers?");
        assertFalse(screenText(), screenText().contains("Week planner"));
    }

    /** Picks the row of the list dialog shown last. */
    private void pick(String item) {
        // Reads the list of the last dialog shown, finds the row whose string value equals item,
        // and fails with the dialog text when there is none; it then clicks the row and settles.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int at = -1;
        for (int i = 0; i < list.getCount(); i++) if (item.equals(String.valueOf(list.getItemAtPosition(i)))) at = i;
        assertTrue(dialogText(), at >= 0);
        shadowOf(list).performItemClick(at);
        settle();
    }

    @Test
    public void dailyStudyGoalIsPickedFromTheDashboard() {
        signIn("asha@school.test", "student123");
        tap("Daily goal");
        // A 30 min daily goal makes the week's target 7 × 30 = 210 min, shown as 3 h 30 min.
        pick("30 min a day");
        assertEquals(30, prefs().getInt("daily_goal", 0));
        waitForText("This week: 0 min / 3 h 30 min");
        assertShows("This week: 0 min / 3 h 30 min");
        // The week card sets the weekly goal.
        tap("This week:");
        pick("10 h a week");
        // The 10 h weekly goal is stored in minutes, 600, under week_goal_min.
        assertEquals(600, prefs().getInt("week_goal_min", 0));
        waitForText("This week: 0 min / 10 h");
        assertShows("This week: 0 min / 10 h");
    }

    @Test
    public void studyTimeStatsPage() {
        signIn("asha@school.test", "student123");
        tap("Your week in charts");
        waitForText("By subject");
        assertShows("Study time", "This week, day by day", "Today and yesterday", "When you study", "By subject",
                "Mathematics", "By chapter", "Algebra");
    }

    @Test
    public void achievementsAreLockedWithoutPremiumAndShownWithIt() {
        signIn("asha@school.test", "student123");
        tapExact("You");
        tap("Achievements");
        assertShows("Unlock with your personal code");
        activity.onBackPressed();
        settle();
        // The premium flag is set in prefs, then Home and You are reopened so the tab is rebuilt
        // with achievements unlocked.
        prefs().edit().putBoolean("premium", true).apply();
        tapExact("Home");
        tapExact("You");
        tap("Achievements");
        assertShows("First step", "Week warrior", "10 hours", "0 / 10");
        // A badge tells what earns it.
        tap("Focused ten");
        assertTrue(dialogText(), dialogText().contains("10"));
    }
}
