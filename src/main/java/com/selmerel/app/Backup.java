/*
 * The account backup of notes and study data: data() is what goes up, Ui.merge puts it back
 * (restore: MainJobs default case). upload() sends it when it
 * changed, only after this account's restore has run, so a new phone never overwrites it empty;
 * BackupReplies case 0 stamps the outcome or retries after 3 h.
 */
package com.selmerel.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;

public final class Backup {
    public static JSONObject data(Context c) {
        SharedPreferences sp = c.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE);
        JSONObject o = new JSONObject();
        try {
            o.put("notes", new Prefs(c).all());
            o.put("study_log", new JSONObject(sp.getString("study_log", "{}")));
            o.put("planner", sp.getString("planner", "{}"));
            o.put("exam_name", sp.getString("exam_name", "")).put("exam_date", sp.getLong("exam_date", 0));
            o.put("focus_total", sp.getInt("focus_total", 0));
        } catch (Exception ignored) {}
        return o;
    }

    public static void upload(MainActivity a) {
        JSONObject me = a.me();
        SharedPreferences sp = a.getSharedPreferences("feen_backup", Context.MODE_PRIVATE);
        if (me == null || Ui.busy || System.currentTimeMillis() < sp.getLong("up_next", 0)) return;
        String key = me.optString("id", me.optString("email", me.optString("name")));
        if (key.isEmpty() || !key.equals(sp.getString("restored_for", ""))) return;
        String text = data(a).toString();
        String hash;
        try {
            hash = Prefs.hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return;
        }
        if (hash.equals(sp.getString("up_hash", ""))) return;
        Ui.busy = true;
        JSONObject body = new JSONObject();
        try { body.put("data", text); } catch (Exception ignored) {}
        Net.postJson("https://academy.example/api/app/backup", body, new BackupReplies(sp, 0, hash));
    }
}
