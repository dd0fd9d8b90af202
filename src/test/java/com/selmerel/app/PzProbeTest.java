package com.selmerel.app;

import org.junit.Test;

/** Temporary probe (portaltests). */
public class PzProbeTest extends AppTest {
    private void dump(String name) throws Exception {
        java.nio.file.Files.writeString(java.nio.file.Path.of("/tmp/pz/" + name + ".txt"), screenText());
    }

    @Test
    public void probe() throws Exception {
        signIn("asha@school.test", "student123");
        tapExact("Hub"); waitFor(() -> false, 1000); dump("s-hub");
        tapExact("Home"); waitFor(() -> false, 1000); dump("s-home");
        signIn("ram@school.test", "parent123");
        tapExact("Hub"); waitFor(() -> false, 1000); dump("p-hub");
        tapExact("Home"); waitFor(() -> false, 1000); dump("p-home");
    }
}
