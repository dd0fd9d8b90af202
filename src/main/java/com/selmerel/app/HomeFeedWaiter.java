/*
 * A screen queued in Feed.waiting while the feed is fetched. FeedResult reads classId to tell
 * which screen f$0 is: 0 a HomeScreen (re-fills its posts row), any other id a LearnScreen
 * (redraws its blog segment).
 */
package com.selmerel.app;

public final class HomeFeedWaiter {
    public final int classId;
    public final Object f$0;

    public HomeFeedWaiter(int classId, Object screen) {
        this.classId = classId;
        this.f$0 = screen;
    }
}
