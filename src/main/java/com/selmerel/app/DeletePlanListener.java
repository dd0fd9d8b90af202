/*
 * On the dialog's confirming click, sends a DELETE for the plan id through Net.IO and refreshes
 * the screen when the answer is 200. Any other code leaves the screen as it is.
 */
package com.selmerel.app;

import android.content.DialogInterface;

import org.json.JSONObject;

/** Deletes a teacher plan once the dialog is confirmed, then refreshes the screen. */
public final class DeletePlanListener implements DialogInterface.OnClickListener {
    public final int planId;
    public final Screen hostScreen;

    public DeletePlanListener(int planId, Screen hostScreen) {
        this.planId = planId;
        this.hostScreen = hostScreen;
    }

    @Override
    public final void onClick(DialogInterface di, int w) {
        // The plan id is appended as the last path segment.
        final String url = "https://school.example/api/app/teacher/plans/" + planId;
        final Net.Result cb = new Net.Result() {
            @Override
            public void done(int code, JSONObject j) {
                if (code == 200) hostScreen.refresh();
            }
        };
        /* cached responses are dropped before the request runs */
        Net.RECENT.clear();
        Net.IO.execute(() -> Net.request(url, "DELETE", null, cb));
    }
}
