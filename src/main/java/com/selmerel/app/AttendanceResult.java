/*
 * Turns an attendance network response into the marking screen, or reports the result of a send,
 * depending on which constructor built it. The first constructor (kind 0) takes holder and
 * planState. Its done() removes planState, builds one row of status chips per student, and gives
 * StatusClickListener and SaveAttendanceListener the same sStatus, sReason and sId arrays plus a
 * one-slot recolor runnable. The second constructor (kind 1) takes two buttons, which done()
 * re-enables before showing a toast and refreshing on success. done() touches views, so Android
 * requires it to run on the UI thread.
 */
package com.selmerel.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.thefeenclasses.app.R;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/** Handles one attendance network response. */
public final class AttendanceResult implements Net.Result {
    /**
     * 0 selects the student-list branch of done() and any other value selects the send-result
     * branch. It also decides how first and second are cast back.
     */
    public final int kind;
    public final MainActivity hostActivity;
    public final Screen hostScreen;
    /**
     * Holds holder and planState for kind 0, or the send and copy buttons for kind 1. done() casts
     * them back by kind.
     */
    public final View first;
    public final View second;
    /**
     * True when the shown date is not today. It lifts the edit quota and all locking, and picks
     * the toast text in the send branch.
     */
    public final boolean otherDay;

    public AttendanceResult(MainActivity a, boolean otherDay, Screen r, LinearLayout holder, LinearLayout planState) {
        kind = 0;
        hostActivity = a;
        this.otherDay = otherDay;
        hostScreen = r;
        first = holder;
        second = planState;
    }

    public AttendanceResult(MaterialButton sendBtn, MaterialButton copyBtn, MainActivity a, boolean otherDay, Screen r) {
        kind = 1;
        first = sendBtn;
        second = copyBtn;
        hostActivity = a;
        this.otherDay = otherDay;
        hostScreen = r;
    }

    @Override
    public final void done(int status, JSONObject json) {
        switch (kind) {
            case 0: {
                final MainActivity a = hostActivity;
                final boolean otherDay = this.otherDay;
                final Screen r = hostScreen;
                final LinearLayout holder = (LinearLayout) first;
                final LinearLayout planState = (LinearLayout) second;
                holder.removeView(planState);
                // A non-200 status or a missing body hands off to Ui.fail and stops. planState is
                // already gone, so nothing else is added.
                if (status != 200 || json == null) { Ui.fail(r, holder, status); break; }
                final JSONArray studentsJson = json.optJSONArray("students");
                // A missing or empty students array shows the empty-group placeholder instead of
                // any list or save button.
                if (studentsJson == null || studentsJson.length() == 0) {
                    holder.addView(Ui.empty(R.drawable.ic_groups, a, Ui.t(a, "No students in this group yet.", "यो समूहमा अहिले विद्यार्थी छैनन्।"))); break;
                }
                /* join students of all group classes; sort grouped by class when several */
                final ArrayList<JSONObject> sl = new ArrayList<>();
                final HashSet<String> clsSet = new HashSet<>();
                // Null entries are skipped, so sl and every per-row array can be shorter than
                // studentsJson. clsSet collects the distinct Ui.cls keys.
                for (int ci = 0; ci < studentsJson.length(); ci++) {
                    final JSONObject s = studentsJson.optJSONObject(ci);
                    if (s != null) { sl.add(s); clsSet.add(Ui.cls(s)); }
                }
                // With one class the server order is kept. With two or more, sl is sorted by class
                // string, and List.sort is stable, so each class keeps its server order inside its
                // group.
                final boolean multiClass = clsSet.size() > 1;
                if (multiClass) sl.sort((x, y) -> Ui.cls(x).compareTo(Ui.cls(y)));
                // students wraps the sorted list, so index si lines up with sStatus, sReason, sId
                // and chips.
                final JSONArray students = new JSONArray(sl);
                final SharedPreferences sp = a.getSharedPreferences("feen_att", Context.MODE_PRIVATE);
                final String attKey = Ui.group + "|" + Ui.attDate;
                // The prefs keep a counter under the group-and-date key, and one is subtracted
                // before use. A stored 0 or 1 counts as none used, 2 as one and 3 as two; for
                // example, 3 gives usedFromCache 2 and editsLeftLocal 0.
                final int usedFromCache = Math.max(0, sp.getInt(attKey, 0) - 1);
                // editsLeft is 99 for other dates. Otherwise the server's edits_left wins, then
                // the local estimate floored at 0 if taken is set, else 2.
                final int editsLeftLocal = 2 - usedFromCache;
                /* Edit quota applies to today only; other dates are always editable. */
                final int editsLeft = otherDay ? 99
                        : json.has("edits_left") ? json.optInt("edits_left")
                        : json.optBoolean("taken") ? Math.max(0, editsLeftLocal) : 2;
                /* Locking applies to today only; other dates stay editable. */
                final boolean locked = !otherDay && (
                        (json.has("can_edit") && !json.optBoolean("can_edit"))
                        || json.optBoolean("locked")
                        || (json.optBoolean("taken") && !json.has("can_edit") && editsLeft <= 0));
                // locked is never true for another date. For today it holds when can_edit is
                // false, locked is set, or taken is set without can_edit and editsLeft is at most
                // 0. Example: taken, no can_edit, no edits_left and a stored 3 gives editsLeft 0,
                // which locks.
                if (locked) {
                    holder.addView(Ui.text(a,
                            Ui.t(a, "Locked. Today's attendance was already changed 2 times. Ask the admin if it is wrong.", "लक भयो। आजको हाजिरी २ पटक बदलिसकियो। गलत भए एडमिनलाई भन्नुहोस्।"),
                            13.5f, R.color.danger, 700), Ui.mlp(a, 4));
                } else if (json.optBoolean("taken")) {
                    // The note appears only when the sheet is unlocked and already taken. Today's
                    // version appends the remaining edit count.
                    String note = otherDay ? Ui.t(a, "Already taken for this day.", "यो दिनको हाजिरी लिइसकियो।")
                            : Ui.t(a, "Already taken today. Changes left today: ", "आज लिइसकियो। आज बदल्न बाँकी: ") + editsLeft;
                    holder.addView(Ui.text(a, note, 13f, R.color.on_surface_muted, 600), Ui.mlp(a, 4));
                }
                /* per-student status, reason and id, indexed like the sorted list */
                final String[] statusValues = {"present", "absent", "late", "leave"};
                // statusValues, statusLabels and statusColors are parallel by chip index k: 0
                // present, 1 absent, 2 late, 3 leave. Only the values are saved; the labels are
                // for display.
                final String[] statusLabels = {Ui.t(a, "P", "उ"), Ui.t(a, "A", "अ"), Ui.t(a, "L", "ढि"), Ui.t(a, "Leave", "बिदा")};
                final int[] statusColors = {0xFF1E9E5A, 0xFFD64545, 0xFFE8912B, 0xFF4A82C9};
                // null means unmarked, or no reason. These arrays are handed by reference to the
                // click and save listeners, which write and read the same slots.
                final String[] sStatus = new String[students.length()];
                final String[] sReason = new String[students.length()];
                final int[] sId = new int[students.length()];
                // Keeps all four pills of every row so recolor can restyle them in one pass.
                final TextView[][] chips = new TextView[students.length()][4];
                final MarkText summary = Ui.text(a, "", 13f, R.color.on_surface, 700);
                /* recolors every row's chips and updates the marked count */
                final Runnable[] recolor = new Runnable[1];
                // recolor sits in a one-element array so that listeners built before it is
                // assigned can still call recolor[0] through a final reference. Each pass counts
                // the non-null statuses and writes marked over total, for example 12 / 30.
                recolor[0] = () -> {
                    int marked = 0;
                    for (int si = 0; si < sStatus.length; si++) {
                        if (sStatus[si] != null) marked++;
                        for (int k = 0; k < 4; k++) {
                            boolean on = statusValues[k].equals(sStatus[si]);
                            TextView c = chips[si][k];
                            // The selected chip is filled with its color and gets white text. The
                            // others are transparent with colored text.
                            c.setBackgroundColor(on ? statusColors[k] : 0x00000000);
                            c.setTextColor(on ? 0xFFFFFFFF : statusColors[k]);
                        }
                    }
                    summary.setText(marked + " / " + sStatus.length);
                };
                /* "Mark everyone present" only matters when today is still editable. */
                View presentAll = Ui.button(a, Ui.t(a, "Mark everyone present", "सबैलाई उपस्थित"), false);
                // Sets every row to present but leaves sReason as it was. The saver reads a reason
                // only for leave rows, so a leftover reason is not sent.
                presentAll.setOnClickListener(v -> {
                    Ui.tap(v);
                    for (int si = 0; si < sStatus.length; si++) { sStatus[si] = "present"; }
                    recolor[0].run();
                });
                // The button is built either way but only added when unlocked, while the summary
                // always shows.
                if (!locked) holder.addView(presentAll, Ui.mlp(a, 8));
                holder.addView(summary, Ui.mlp(a, 8));
                /* One card holds every student. When the assignment joined several classes,
                   students are grouped under a section header per class. */
                LinearLayout classCard = Ui.column(a);
                String lastClass = null;
                for (int si = 0; si < students.length(); si++) {
                    final JSONObject st = students.optJSONObject(si);
                    // A header is emitted each time the class changes. Because sl is sorted, each
                    // class appears once, and the count loop gives its size; for example, three
                    // rows of class 5 yield Class 5 · 3 students, and an empty key shows Other.
                    if (multiClass && !Ui.cls(st).equals(lastClass)) {
                        lastClass = Ui.cls(st);
                        int count = 0;
                        for (JSONObject q : sl) if (Ui.cls(q).equals(lastClass)) count++;
                        TextView head = Ui.text(a, (lastClass.isEmpty() ? Ui.t(a, "Other", "अन्य")
                                : Ui.t(a, "Class ", "कक्षा ") + lastClass) + "  ·  " + count
                                + Ui.t(a, " students", " जना"), 12.5f, R.color.on_surface_muted, 800);
                        // The first header gets less top padding than later headers.
                        head.setPadding(Ui.dp(a, 14), Ui.dp(a, si == 0 ? 10 : 16), Ui.dp(a, 14), Ui.dp(a, 2));
                        classCard.addView(head);
                    }
                    sId[si] = st.optInt("id");
                    final String curStatus = st.optString("status");
                    // optString returns the text null for a JSON null value, so that text and an
                    // empty string both count as unmarked.
                    sStatus[si] = ("null".equals(curStatus) || curStatus.isEmpty()) ? null : curStatus;
                    // A row can be locked on its own for today even when the whole sheet is not.
                    final boolean lockedRow = !otherDay && st.optBoolean("locked"); /* per-row lock applies to today only */
                    final String curReason = st.optString("reason");
                    sReason[si] = curReason.isEmpty() || "null".equals(curReason) ? null : curReason;

                    /* a divider only between two student rows, not after a class header */
                    if (si > 0 && classCard.getChildAt(classCard.getChildCount() - 1) instanceof LinearLayout) classCard.addView(Ui.divider(a));
                    /* one compact row per student: name left, P|A|L|Leave chips right */
                    LinearLayout rowv = Ui.row(a);
                    rowv.setGravity(Gravity.CENTER_VERTICAL);
                    rowv.setPadding(Ui.dp(a, 14), Ui.dp(a, 10), Ui.dp(a, 10), Ui.dp(a, 10));
                    // The (locked) tag uses the same rule as lockedRow: the row flag only counts
                    // for today.
                    MarkText nm = Ui.text(a, st.optString("name") + (otherDay || !st.optBoolean("locked") ? "" : Ui.t(a, "  (locked)", "  (लक)")), 15f, R.color.on_surface, 600);
                    nm.setMaxLines(2);
                    // Width 0 with weight 1 lets the name take whatever space the chips leave.
                    rowv.addView(nm, new LinearLayout.LayoutParams(0, -2, 1));
                    for (int k = 0; k < 4; k++) {
                        MarkText pill = Ui.textC(a, statusLabels[k], 12.5f, 0xFF000000, 700);
                        pill.setGravity(Gravity.CENTER);
                        pill.setPadding(Ui.dp(a, 8), 0, Ui.dp(a, 8), 0); /* auto width: Leave must not clip */
                        pill.setMinWidth(Ui.dp(a, 36));
                        // Disabled chips do not fire clicks, so their listener below never runs.
                        if (locked || lockedRow) { pill.setEnabled(false); pill.setAlpha(0.55f); }
                        // Each chip gets its own listener, carrying its k and si plus the shared
                        // arrays. Leave opens a reason dialog; any other status applies at once.
                        pill.setOnClickListener(new StatusClickListener(statusValues, k, sStatus, si, sReason, recolor, a));
                        chips[si][k] = pill;
                        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Ui.dp(a, 36));
                        cp.leftMargin = Ui.dp(a, 5);
                        rowv.addView(pill, cp);
                    }
                    classCard.addView(rowv);
                }
                // One pass after every row exists paints the statuses loaded from the server and
                // sets the first count.
                recolor[0].run();
                holder.addView(classCard, Ui.mlp(a, 10));
                MaterialButton save = Ui.button(a, Ui.t(a, "Save attendance", "हाजिरी सेभ गर्नुहोस्"), true);
                // The save listener shares the same arrays, so it sends whatever the chips hold at
                // tap time.
                save.setOnClickListener(new SaveAttendanceListener(sStatus, sId, sReason, r, a, otherDay, json, editsLeft, save, sp, attKey));
                if (!locked) holder.addView(save, Ui.mlp(a, 14));
                break;
            }
            default: {
                final MaterialButton sendBtn = (MaterialButton) first;
                final MaterialButton copyBtn = (MaterialButton) second;
                // Both buttons are re-enabled before the result is checked, so a failed send can
                // be retried.
                sendBtn.setEnabled(true);
                copyBtn.setEnabled(true);
                final MainActivity a = hostActivity;
                // A body without an ok field counts as success. Only an explicit false, a non-200
                // status or a missing body fails.
                if (status == 200 && json != null && json.optBoolean("ok", true)) {
                    Toast.makeText(a, otherDay ? Ui.t(a, "Sent: OK", "पठाइयो: ठिक छ")
                            : Ui.t(a, "Sent: changes needed", "पठाइयो: परिवर्तन चाहिन्छ"), Toast.LENGTH_SHORT).show();
                    hostScreen.refresh();
                } else {
                    // The server's message is shown when present. An empty one or the literal null
                    // falls back to the generic text.
                    String m = json != null ? json.optString("message") : "";
                    if (m.isEmpty() || "null".equals(m)) m = Ui.t(a, "Could not send. Please try again.", "पठाउन सकिएन। फेरि प्रयास गर्नुहोस्।");
                    Toast.makeText(a, m, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }
}
