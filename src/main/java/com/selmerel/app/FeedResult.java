/*
 * Receives network replies for two flows, chosen by classId. Case 0 completes Feed.refresh: it
 * filters the posts, saves them and tells each queued screen to redraw. Any other id ends the
 * sign-in through clearSignIn, whatever the status.
 */
package com.selmerel.app;

import android.content.Context;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FeedResult implements Net.Result {
    public final int classId;
    public final MainActivity f$0;

    public FeedResult(int classId, MainActivity mainActivity) {
        this.classId = classId;
        this.f$0 = mainActivity;
    }

    @Override
    public final void done(int status, JSONObject response) {
        MainActivity mainActivity = this.f$0;
        switch (this.classId) {
            case 0:
                // Cleared before any checks so that a failed or empty reply still lets the next
                // refresh start a request.
                Feed.loading = false;
                JSONArray posts = response == null ? null : response.optJSONArray("posts");
                ArrayList<HomeFeedWaiter> waiting = Feed.waiting;
                if (status == 200) {
                    if (posts != null) {
                        // fetchedAt changes only here. A non-200 reply or one with no posts array
                        // leaves it as it was, so the next refresh may fetch again at once.
                        Feed.fetchedAt = System.currentTimeMillis();
                        // Keep only posts that link to the app's own hosts.
                        JSONArray kept = new JSONArray();
                        for (int k = 0; k < posts.length(); k++) {
                            JSONObject post = posts.optJSONObject(k);
                            if (post != null && Net.ownHost(post.optString("url"))) {
                                kept.put(post);
                            }
                        }
                        try {
                            mainActivity.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE).edit().putString("feed", new JSONObject().put("posts", kept).toString()).apply();
                        } catch (Exception unused) {
                        }
                        // The loop runs over a copy, so listeners that change waiting during a
                        // callback cannot disturb it. A HomeScreen redraws only on its "root"
                        // page; any other listener is a LearnScreen and redraws only on the root
                        // page with the "blog" segment.
                        for (HomeFeedWaiter listener : new ArrayList<>(waiting)) {
                            switch (listener.classId) {
                                case 0:
                                    HomeScreen homeScreen = (HomeScreen) listener.f$0;
                                    if ("root".equals(homeScreen.page)) {
                                        homeScreen.fillPosts(kept);
                                    }
                                    break;
                                default:
                                    LearnScreen learnScreen = (LearnScreen) listener.f$0;
                                    if ("root".equals(learnScreen.page) && "blog".equals(learnScreen.segment)) {
                                        learnScreen.refresh();
                                    }
                                    break;
                            }
                        }
                    }
                }
                // The queue is emptied on every outcome, so listeners queued during a failed fetch
                // are dropped without a callback.
                waiting.clear();
                return;
            default:
                // This branch ignores both status and response.
                mainActivity.clearSignIn();
                return;
        }
    }
}
