/*
 * Static state shared by the classroom timer and the student picker, read and written directly by
 * the click and reply handlers.
 */
package com.selmerel.app;

import android.widget.LinearLayout;

import java.util.ArrayList;

import org.json.JSONObject;

/** Shared state of the classroom tools: the timer and the student picker's current round. */
public abstract class Classroom {

    public static boolean stopwatch;
    public static long startedAt;
    public static long endAt;
    public static long pausedLeft;
    /**
     * Names already picked in the current round; the picker clears it when it loads a different
     * group.
     */
    public static final ArrayList<String> asked = new ArrayList<>();
    public static int askedFor = -1;                 // group the asked list belongs to

    /** Page vc:time: the week's study time and its charts (ClassroomCallbacks.got). */
    public static void fillStudyTime(MainActivity a, LinearLayout body, JSONObject data) {
        new ClassroomCallbacks(a, body).got(data);
    }
}
