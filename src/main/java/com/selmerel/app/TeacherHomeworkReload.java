/*
 * Reload job handed to the teacher's "give homework" form (kind 5): fetches the work given to the
 * current group (Ui.group) and lists it in the box, below the form, through SectionsResult kind 2.
 */
package com.selmerel.app;

import android.widget.LinearLayout;

public final class TeacherHomeworkReload implements Runnable {
    public final Object f$0;
    public final int kind;
    public final Object f$1;

    public TeacherHomeworkReload(Object f0, int kind, Object f1) {
        this.f$0 = f0;
        this.kind = kind;
        this.f$1 = f1;
    }

    @Override
    public final void run() {
        LinearLayout list = (LinearLayout) f$0;
        MainActivity a = (MainActivity) f$1;
        list.removeAllViews();
        list.addView(Ui.spinner(a));
        Net.getJson("https://school.example/api/app/teacher/homework?batch=" + Ui.group, (code, body) -> {
            list.removeAllViews();
            if (code == 200 && body != null) new SectionsResult(list, a, 2).done(code, body);
        });
    }
}
