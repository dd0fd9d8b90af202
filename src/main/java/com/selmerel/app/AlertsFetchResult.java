/*
 * Handles the reply to an alert fetch. f$0 is the last alert id already handled, and f$1 holds the
 * alert_uids and last_alert_id preferences. On a 200 reply that carries an alerts array, it
 * notifies new alerts through Ui.show, records every uid and the highest id, then finishes the
 * PendingResult. On any other reply it calls the me endpoint with an
 * ResponseRouter and passes the PendingResult on without finishing it.
 */
package com.selmerel.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AlertsFetchResult implements Net.Result {
    public final long f$0;
    public final SharedPreferences f$1;
    public final Context f$2;
    public final BroadcastReceiver.PendingResult f$3;

    public AlertsFetchResult(long j, SharedPreferences sharedPreferences, Context context, BroadcastReceiver.PendingResult pendingResult) {
        this.f$0 = j;
        this.f$1 = sharedPreferences;
        this.f$2 = context;
        this.f$3 = pendingResult;
    }

    @Override // com.selmerel.app.Net.Result
    public final void done(int i, JSONObject jSONObject) {
        long j = this.f$0;
        SharedPreferences sharedPreferences = this.f$1;
        Context context = this.f$2;
        BroadcastReceiver.PendingResult pendingResult = this.f$3;
        if (i == 200 && jSONObject != null && jSONObject.optJSONArray("alerts") != null) {
            try {
                JSONArray optJSONArray = jSONObject.optJSONArray("alerts");
                // Seen uids are stored as one comma-joined string. The LinkedHashSet keeps their
                // stored order, so a new uid goes to the end and a uid that is already present
                // keeps its old place.
                LinkedHashSet<String> seenUids = new LinkedHashSet<>(Arrays.asList(sharedPreferences.getString("alert_uids", "").split(",")));
                long maxId = j;
                int shown = 0;
                for (int i2 = 0; i2 < optJSONArray.length(); i2++) {
                    JSONObject optJSONObject = optJSONArray.optJSONObject(i2);
                    if (optJSONObject != null) {
                        long optLong = optJSONObject.optLong("id");
                        // An alert without a uid uses its id as text, so id 41 gives the uid "41".
                        String optString = optJSONObject.optString("uid", String.valueOf(optLong));
                        if (optLong > maxId) {
                            maxId = optLong;
                        }
                        // contains is read before add, so a uid that repeats within one reply
                        // still notifies at most once.
                        boolean contains = seenUids.contains(optString);
                        seenUids.add(optString);
                        // notify about at most five new, unread alerts
                        if (j >= 0 && !contains && optLong >= j && !optJSONObject.optBoolean("read") && shown < 5) {
                            // A negative f$0 blocks every notification, but uids and the max id
                            // are still recorded. Example with f$0 40: an unread alert with id 41
                            // and a new uid is shown, while id 39 is only recorded.
                            Ui.show(context, optJSONObject);
                            shown++;
                        }
                    }
                }
                // remember only the most recent 120 uids
                List<String> uids = new ArrayList<>(seenUids);
                // With 130 uids the sublist keeps the last 120 and drops the 10 oldest.
                if (uids.size() > 120) {
                    uids = uids.subList(uids.size() - 120, uids.size());
                }
                sharedPreferences.edit().putString("alert_uids", TextUtils.join(",", uids)).apply();
                // A negative max id is stored as 0.
                sharedPreferences.edit().putLong("last_alert_id", maxId < 0 ? 0L : maxId).apply();
            } catch (Exception e) {
            }
            // Any exception in parsing or saving is swallowed above, so finish is still reached.
            // It is called only in this branch.
            if (pendingResult != null) {
                try {
                    pendingResult.finish();
                } catch (Exception e) {
                }
            }
        } else {
            Net.getJson("https://tutoring.example/api/app/me", new ResponseRouter(sharedPreferences, context, pendingResult, 1));
        }
    }
}
