/*
 * Holds one exam attempt's answers, reading locks, deadline and save flags, shared by the
 * listeners, the text watcher and ExamTicker; h posts ticks to the main thread.
 */
package com.selmerel.app;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public final class Exam$Run {
    public String id;
    public JSONArray qs;
    public final HashMap chosen = new HashMap();
    public final HashMap written = new HashMap();
    public final HashMap numeric = new HashMap();
    public final ArrayList locks = new ArrayList();
    public long deadline;       // epoch ms; 0 means no time limit
    public boolean dirty, done, saving;
    public MarkText clock;
    public final Handler h = new Handler(Looper.getMainLooper());
}
