package com.selmerel.app;

import org.junit.Test;

/** Temporary probe (studytests). */
public class StProbeTest extends AppTest {
    private void dump(String name) throws Exception {
        java.nio.file.Files.writeString(java.nio.file.Path.of("/tmp/st/" + name + ".txt"), screenText());
    }
    private void go(String row, String name) throws Exception {
        try { tapExact("Home"); tap(row); waitFor(() -> false, 800); dump(name); activity.onBackPressed(); settle(); }
        catch (Throwable t) { java.nio.file.Files.writeString(java.nio.file.Path.of("/tmp/st/" + name + ".err"), String.valueOf(t) + "\n" + android.util.Log.getStackTraceString(t)); }
    }

    @Test
    public void probe() throws Exception {
        launch();
        waitForText("SEE results");
        go("Quick sums", "calc");
        go("NEB grades", "gpa");
        go("Formula charts", "formulas");
        go("Focus timer", "focus");
        go("Private, on this phone", "notes");
        go("Exam countdown", "exam");
        go("Study planner", "planner");
        go("Study and class alerts", "reminders");
        try { tapExact("Engine"); waitFor(() -> false, 800); dump("engine"); } catch (Throwable t) { dump("engine-err"); }
        try { tapExact("You"); tap("PIN, theme, text size"); waitFor(() -> false, 800); dump("settings"); } catch (Throwable t) { dump("settings-err"); }
    }
}
