/*
 * Handles the reply to an upload of the queue kept in SharedPreferences: clears Ui.sending, always
 * stamps "last", and on a 2xx status rewrites "q" without its first startIndex entries; any other
 * status pushes "next" one hour ahead.
 */
package com.selmerel.app;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * On success drops the sent entries from the queue; on failure
 * waits an hour before the next attempt.
 */
public final class SyncResultHandler implements Net.Result {
    public final SharedPreferences preferences;
    public final int startIndex;

    public SyncResultHandler(SharedPreferences preferences, int startIndex) {
        this.preferences = preferences;
        this.startIndex = startIndex;
    }

    @Override
    public void done(int status, JSONObject body) {
        Ui.sending = false;
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong("last", System.currentTimeMillis());
        if (status >= 200 && status < 300) {
            try {
                // The queue is re-read now, so entries added while the request was in flight
                // survive; with 5 entries and startIndex 3, entries 3 and 4 remain. If the stored
                // text fails to parse, "q" stays as it was.
                JSONArray pending = new JSONArray(preferences.getString("q", "[]"));
                JSONArray remaining = new JSONArray();
                for (int k = startIndex; k < pending.length(); k++) {
                    remaining.put(pending.opt(k));
                }
                edit.putString("q", remaining.toString());
            } catch (Exception ignored) {
            }
        } else {
            edit.putLong("next", System.currentTimeMillis() + 3600000);
        }
        edit.apply();
    }
}
