package com.selmerel.app;

import android.view.View;
import org.junit.Test;

/** Temporary probe (portaltests). */
public class PzProbeTest extends AppTest {
    @Test
    public void probe() throws Exception {
        signIn("ram@school.test", "parent123");
        tapExact("Hub");
        tapExact("Alerts");
        waitForText("Asha was late today");
        System.out.println("PZ page=" + activity.screens[activity.current].page + " current=" + activity.current);
        View v = find("Mark all as read");
        View p = v;
        while (!p.isClickable() && p.getParent() instanceof View) p = (View) p.getParent();
        System.out.println("PZ view=" + v + " clickable=" + p + " hasL=" + p.hasOnClickListeners() + " dlg=" + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        p.performClick();
        waitFor(() -> false, 2000);
        System.out.println("PZ alerts=" + server.data().get("alerts"));
        System.out.println("PZ screen=" + screenText());
    }
}
