/*
 * A screen queued in Feed.waiting while the feed is fetched. FeedResult reads $r8$classId to tell
 * which screen f$0 is: 0 a HomeScreen (re-fills its posts row), any other id a LearnScreen
 * (redraws its blog segment).
 */
package com.selmerel.app;

public final class HomeFeedWaiter {
    public final int $r8$classId;
    public final Object f$0;

    public HomeFeedWaiter(int classId, Object screen) {
        this.$r8$classId = classId;
        this.f$0 = screen;
    }
}
