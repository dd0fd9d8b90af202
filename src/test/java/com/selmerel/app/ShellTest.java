package com.selmerel.app;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Start and shell jobs (JOBS.md section 1). */
public class ShellTest extends AppTest {
    @Test
    public void startShowsHomeTabWithNewsFromTheServer() {
        launch();
        String text = waitForText("SEE results: 42 students");
        assertTrue(text, text.contains("Ready to learn?"));
        assertTrue(text, text.contains("SEE results: 42 students with A+"));
    }

    @Test
    public void signInWithPassword() {
        signIn("asha@school.test", "student123");
        assertTrue(activity.me().optString("name"), activity.me().optString("name").contains("Asha"));
    }
}
