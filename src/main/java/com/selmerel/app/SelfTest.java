/*
 * Chapter self-tests and the Daily 5. The running test's state lives in State, shared between
 * the question screens (Ui.question) and the finish handler.
 */
package com.selmerel.app;

import org.json.JSONArray;

public abstract class SelfTest {

    /*
     * Mutable state of one self-test run, shared between the question screens and the finish handler.
     */
    public static final class State {
        public int at;
        public long started;

        public String title;
        public boolean daily;
        public String id;
        public boolean chapterTest;
        public JSONArray qs;
        public int lock;

        public int[] chosen;
    }
}
