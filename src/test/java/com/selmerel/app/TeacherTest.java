package com.selmerel.app;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Teacher tools (JOBS.md section 7), signed in as the teacher. */
public class TeacherTest extends AppTest {
    @Test
    public void probe() {
        signIn("sita@school.test", "teacher123");
        String[] learn = {"Week planner", "Today's plan", "Attendance", "Study tip", "Homework", "Class timer", "Who answers?", "Request a test", "Tests and marks", "Student progress", "Gallery", "Library"};
        for (String t : learn) {
            try {
                tapExact("Learn");
                tapExact(t);
                settle(); settle();
                System.out.println("PAGE " + t + ">>>\n" + screenText());
            } catch (Throwable e) { System.out.println("PAGE " + t + " FAIL " + e); }
        }
        for (String t : new String[]{"My account", "Virtual class"}) {
            try {
                tapExact("Home");
                tapExact(t);
                settle(); settle();
                System.out.println("PAGE " + t + ">>>\n" + screenText());
            } catch (Throwable e) { System.out.println("PAGE " + t + " FAIL " + e); }
        }
        tapExact("Classes");
        System.out.println("PAGE Classes>>>\n" + screenText());
    }
}
