/*
 * The places the classic Home page leads to (HomeScreen.navigate). Each target runs the Home click
 * handler that opens it (HomeScreenClick / HomeScreenClickListener ids), or the sign-in, the You
 * tab or the admission page directly. Homework is the teacher's page for staff.
 */
package com.selmerel.app;

import org.json.JSONObject;

public enum Route {
    MESSAGES, AUTH, MORE, Q_FOCUS, TESTS, HOMEWORK, ATT_EXAMS, ASSIGNMENTS, PLANNER, APPLY, NOTES,
    Q_COUNTDOWN, Q_CALCULATOR, Q_GPA, FORMULAS, GAMES, REMINDERS, POSTS, ENGINE;

    public void open(HomeScreen h) {
        JSONObject me = h.a.me();
        boolean staff = me != null && ("teacher".equals(me.optString("role")) || "admin".equals(me.optString("role")));
        switch (this) {
            case AUTH: h.a.openSignIn(); return;
            case MORE: h.a.showTab(4, true); return;
            case APPLY: h.a.openPage("admission"); return;
            // Signed out, the bell opens sign-in itself: a messages page under it would send each
            // back to sign-in again.
            case MESSAGES: if (me == null) h.a.openSignIn(); else new HomeScreenClick(h, 16).onClick(null); return;
            case Q_FOCUS: new HomeScreenClick(h, 19).onClick(null); return;
            case NOTES: new HomeScreenClick(h, 20).onClick(null); return;
            case Q_COUNTDOWN: new HomeScreenClick(h, 21).onClick(null); return;
            case PLANNER: new HomeScreenClick(h, 22).onClick(null); return;
            case Q_CALCULATOR: new HomeScreenClick(h, 23).onClick(null); return;
            case Q_GPA: new HomeScreenClick(h, 27).onClick(null); return;
            case TESTS: new HomeScreenClickListener(h, 1).onClick(null); return;
            case HOMEWORK: new HomeScreenClickListener(h, staff ? 2 : 5).onClick(null); return;
            case ATT_EXAMS: new HomeScreenClickListener(h, 4).onClick(null); return;
            case FORMULAS: new HomeScreenClickListener(h, 6).onClick(null); return;
            case ASSIGNMENTS: new HomeScreenClickListener(h, 7).onClick(null); return;
            case GAMES: new HomeScreenClickListener(h, 9).onClick(null); return;
            case REMINDERS: new HomeScreenClickListener(h, 10).onClick(null); return;
            case POSTS: new HomeScreenClickListener(h, 11).onClick(null); return;
            default: new HomeScreenClickListener(h, 12).onClick(null);
        }
    }
}
