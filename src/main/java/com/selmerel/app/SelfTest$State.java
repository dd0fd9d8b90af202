/*
 * Mutable state of one self-test run, shared between the question screens and the finish handler.
 */
package com.selmerel.app;

import org.json.JSONArray;

public final class SelfTest$State {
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
