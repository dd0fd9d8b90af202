/*
 * Loads the "Upcoming tests" cards on the Home dashboard: GET student/tests with query, drawn by
 * TestsResult kind 0 into list (at most 3 cards). When that reply fails, TestsResult reads these
 * fields again to fetch the short upcoming list instead.
 */
package com.selmerel.app;

import android.widget.LinearLayout;

public final class DashboardReload implements Runnable {
    public final String query;
    public final LinearLayout list;
    public final MainActivity activity;
    public final HomeScreen screen;

    public DashboardReload(String query, LinearLayout list, MainActivity activity, HomeScreen screen) {
        this.query = query;
        this.list = list;
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public final void run() {
        Net.getJson("https://school.example/api/app/student/tests" + query,
                new TestsResult(this, list, activity, false, screen, 3));
    }
}
