/*
 * Checks the marked sheet and sends it through Ui.sendAtt, asking for confirmation first when
 * today's attendance was already taken. It reads the arrays the chip listeners fill, so it sends
 * the selection current at tap time. Each row becomes an object with student_id and status, plus
 * reason for leave. Any unmarked row, or a leave row without a reason, stops the save with a
 * snackbar.
 */
package com.selmerel.app;

import android.content.SharedPreferences;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

/** Handles the attendance save button, including the confirmation dialog. */
public final class SaveAttendanceListener implements View.OnClickListener {
    public final String[] statuses;
    public final Screen hostScreen;
    public final String[] reasons;
    public final int[] studentIds;
    public final MainActivity hostActivity;
    /**
     * Receives otherDay from AttendanceResult. True skips the change confirmation.
     */
    public final boolean pastDay;
    public final JSONObject loadedJson;
    /**
     * editsLeft as computed when the sheet loaded. It is used only for the remaining-count text in
     * the dialog.
     */
    public final int editsLeft;
    public final MaterialButton saveButton;
    public final SharedPreferences prefs;
    public final String attKey;

    public SaveAttendanceListener(String[] statuses, int[] studentIds, String[] reasons, Screen hostScreen, MainActivity hostActivity, boolean pastDay, JSONObject loadedJson, int editsLeft, MaterialButton saveButton, SharedPreferences prefs, String attKey) {
        this.statuses = statuses;
        this.studentIds = studentIds;
        this.reasons = reasons;
        this.hostScreen = hostScreen;
        this.hostActivity = hostActivity;
        this.pastDay = pastDay;
        this.loadedJson = loadedJson;
        this.editsLeft = editsLeft;
        this.saveButton = saveButton;
        this.prefs = prefs;
        this.attKey = attKey;
    }

    @Override
    public final void onClick(View s) {
        final String[] statuses = this.statuses;
        final int[] studentIds = this.studentIds;
        final String[] reasons = this.reasons;
        final Screen r = this.hostScreen;
        final MainActivity a = this.hostActivity;
        final boolean pastDay = this.pastDay;
        final JSONObject loadedJson = this.loadedJson;
        final int editsLeft = this.editsLeft;
        final MaterialButton save = this.saveButton;
        final SharedPreferences sp = this.prefs;
        final String attKey = this.attKey;
        try {
            JSONArray payload = new JSONArray();
            int blank = 0;
            for (int q = 0; q < statuses.length; q++) {
                // Unmarked rows are counted rather than rejected at once, so the message can give
                // the total, for example 3 students not marked yet.
                if (statuses[q] == null) { blank++; continue; }
                JSONObject o = new JSONObject().put("student_id", studentIds[q]).put("status", statuses[q]);
                if ("leave".equals(statuses[q])) {
                    // A leave row without a reason returns immediately inside the loop, so this
                    // message wins over the unmarked count.
                    if (reasons[q] == null) { r.a.snack(Ui.t(a, "Write the leave reason for every student on leave.", "बिदामा भएका सबैको कारण लेख्नुहोस्।")); return; }
                    o.put("reason", reasons[q]);
                }
                payload.put(o);
            }
            if (blank > 0) { r.a.snack(Ui.t(a, blank + " students not marked yet.", blank + " जना बाँकी छन्।")); return; }
            // Today with taken set means this save is a change. The dialog shows editsLeft minus
            // one floored at 0 (2 left shows 1), and the send waits for the positive button.
            if (!pastDay && loadedJson.optBoolean("taken")) {
                new MaterialAlertDialogBuilder(a)
                        .setTitle(Ui.t(a, "Change today's attendance?", "आजको हाजिरी बदल्ने?"))
                        .setMessage(Ui.t(a, "Changes left today after this: ", "यसपछि आज बदल्न बाँकी: ")
                                + Math.max(0, editsLeft - 1))
                        .setPositiveButton(Ui.t(a, "Save change", "बदलेर सेभ"), (dd, ww) -> Ui.sendAtt(r, save, payload, sp, attKey))
                        .setNegativeButton(Ui.t(a, "Cancel", "रद्द"), null).show();
                return;
            }
            // A first save for today, or any save for another date, sends straight away.
            Ui.sendAtt(r, save, payload, sp, attKey);
        } catch (Exception ex) { /* ignore */ }
    }
}
