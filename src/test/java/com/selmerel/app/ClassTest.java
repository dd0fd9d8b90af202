package com.selmerel.app;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Virtual class, gallery, library and documents (JOBS.md section 12). */
public class ClassTest extends AppTest {
    @Test
    public void probeStudent() {
        signIn("asha@school.test", "student123");
        tapExact("Learn");
        settle(); settle();
        System.out.println("PAGE learn>>>\n" + screenText());
        for (String t : new String[]{"Classes", "You"}) {
            try { tapExact(t); settle(); System.out.println("PAGE " + t + ">>>\n" + screenText()); } catch (Throwable e) { System.out.println("PAGE " + t + " FAIL " + e); }
        }
    }

    @Test
    public void probeTeacherDocs() {
        signIn("sita@school.test", "teacher123");
        tapExact("Classes");
        tapExact("My documents");
        settle(); settle();
        System.out.println("PAGE docs>>>\n" + screenText());
        try { tapExact("CV"); waitForText("M.Sc."); System.out.println("PAGE cv>>>\n" + screenText()); } catch (Throwable e) { System.out.println("PAGE cv FAIL " + e); }
    }
}
