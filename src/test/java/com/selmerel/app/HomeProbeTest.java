package com.selmerel.app;

import org.junit.Test;

/** Temporary probe (hometests): prints what each role sees. */
public class HomeProbeTest extends AppTest {
    private void dump(String name) throws Exception {
        java.nio.file.Files.writeString(java.nio.file.Path.of("/tmp/ht/" + name + ".txt"), screenText());
    }

    @Test
    public void probe() throws Exception {
        launch();
        waitForText("SEE results");
        dump("guest-home");
        tapExact("Learn"); dump("guest-learn");
        tapExact("Hub"); dump("guest-hub");
        tapExact("You"); dump("guest-you");
    }

    @Test
    public void probeStudent() throws Exception {
        signIn("asha@school.test", "student123");
        tapExact("Home"); settle(); waitFor(() -> false, 1500); dump("student-home");
        tapExact("Learn"); waitFor(() -> false, 1000); dump("student-learn");
        tapExact("Hub"); waitFor(() -> false, 1000); dump("student-hub");
        tapExact("You"); dump("student-you");
    }

    @Test
    public void probeTime() throws Exception {
        signIn("asha@school.test", "student123");
        tap("Your week in charts"); waitFor(() -> false, 2000); dump("student-time");
        activity.onBackPressed(); settle();
        tapExact("You"); tap("Help and report"); dump("help");
        activity.onBackPressed(); settle();
        tapExact("Learn"); waitFor(() -> false, 1000); tap("Solving linear"); waitFor(() -> false, 1500); dump("vc-item");
    }

    @Test
    public void probeTeacher() throws Exception {
        signIn("sita@school.test", "teacher123");
        tapExact("Home"); waitFor(() -> false, 1500); dump("teacher-home");
        tapExact("Learn"); waitFor(() -> false, 1000); dump("teacher-learn");
        tapExact("Classes"); waitFor(() -> false, 1000); dump("teacher-hub");
    }

    @Test
    public void probeParent() throws Exception {
        signIn("ram@school.test", "parent123");
        tapExact("Home"); waitFor(() -> false, 1500); dump("parent-home");
        tapExact("Hub"); waitFor(() -> false, 1000); dump("parent-hub");
        tapExact("Learn"); waitFor(() -> false, 1000); dump("parent-learn");
    }
}
