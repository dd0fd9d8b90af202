/*
 * "Sign out and clear data" from the settings page: the cached pages and images are cleared, the
 * recent replies dropped, and the server told to end the session; the reply (FeedResult kind 1)
 * then clears the sign-in on this phone.
 */
package com.selmerel.app;

import org.json.JSONObject;

public abstract class Lifecycle {

    public static void signOutAndClear(MainActivity a) {
        a.clearCache();
        Ui.clear(a);
        Net.RECENT.clear();
        Net.postJson("https://school.example/api/app/logout", new JSONObject(), new FeedResult(1, a));
    }
}
