/*
 * A single Net.Result class serves two unrelated replies, and classId, set by the constructor,
 * chooses the branch in done. Fields f$0 to f$5 hold different objects in each case and are cast
 * back in done, so each constructor's field order must match its branch. Case 0 fills the blog
 * list: it removes the spinner, falls back to cached posts, builds the category chips once, adds
 * post cards and chains a button for the next page. Case 1 handles a game status reply and does
 * nothing unless f$2 still equals Ui.gen.
 */
package com.selmerel.app;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BlogPostsOrChessResult implements Net.Result {
    public final int classId;
    public final int f$2;
    public final Object f$0;
    public final View f$1;
    public final MainActivity f$3;
    public final Object f$5;
    public final Object f$4;

    /**
     * Builds the case 1 callback. A 200 body goes to the first Consumer in f$0, and on an ended
     * game the first slot of the String array in f$5 is set to "ended".
     */
    public BlogPostsOrChessResult(int i, Consumer[] consumerArr, MarkText markText,
            MainActivity mainActivity, String[] strArr, MaterialButton materialButton) {
        this.classId = 1;
        this.f$2 = i;
        this.f$0 = consumerArr;
        this.f$1 = markText;
        this.f$3 = mainActivity;
        this.f$5 = strArr;
        this.f$4 = materialButton;
    }

    @Override
    public final void done(int code, JSONObject j) {
        switch (this.classId) {
            case 0:
                LinearLayout body = (LinearLayout) this.f$0;
                body.removeView((LinearLayout) this.f$1);
                int page = this.f$2;
                MainActivity a = this.f$3;
                Screen s = (Screen) this.f$4;
                LinearLayout chips = (LinearLayout) this.f$5;
                JSONArray posts = j != null ? j.optJSONArray("posts") : null;
                boolean fromCache = false;
                // The fallback applies only to page 1. A failed or empty first page shows
                // Feed.cached posts, and the error card appears only when the cache is also empty.
                // A failed later page returns quietly and keeps the posts already shown.
                if (posts == null || (page == 1 && posts.length() == 0)) {
                    if (page != 1) {
                        return;
                    }
                    posts = Feed.cached(a, s.a.engine());
                    fromCache = true;
                    if (posts.length() == 0) {
                        body.addView(Blog.message(a, Ui.t(a, "Posts could not load. Check your internet and pull down to try again.", "पोस्ट लोड भएन। इन्टरनेट जाँचेर फेरि प्रयास गर्नुहोस्।")), Ui.mlp(a, 10));
                        return;
                    }
                }
                // Chips are built only on page 1 while the chip row is still empty. Names come
                // from the reply's categories array, or else from the posts' own categories. The
                // LinkedHashSet drops duplicates and keeps the order first seen, and "" is placed
                // first as the All chip. For example, posts in Exam, News, Exam give All, Exam,
                // News.
                if (page == 1 && chips.getChildCount() == 0) {
                    JSONArray cats = j != null ? j.optJSONArray("categories") : null;
                    MainActivity a2 = s.c;
                    LinkedHashSet<String> set = new LinkedHashSet<>();
                    if (cats != null) {
                        for (int i = 0; i < cats.length(); i++) {
                            Object c = cats.opt(i);
                            String name = c instanceof JSONObject ? ((JSONObject) c).optString("name") : String.valueOf(c);
                            if (!name.isEmpty()) {
                                set.add(name);
                            }
                        }
                    } else {
                        for (int i2 = 0; i2 < posts.length(); i2++) {
                            String category = posts.optJSONObject(i2).optString("category");
                            if (!category.isEmpty()) {
                                set.add(category);
                            }
                        }
                    }
                    if (!set.isEmpty()) {
                        ArrayList<String> categories = new ArrayList<>();
                        categories.add("");
                        categories.addAll(set);
                        for (String category2 : categories) {
                            View button = Ui.chip(a2, category2.isEmpty() ? Ui.t(a2, "All", "सबै") : category2, category2.equalsIgnoreCase(Blog.category));
                            button.setOnClickListener(new FormClickListener(category2, chips, categories, body, s));
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                            params.rightMargin = Ui.dp(a2, 8);
                            chips.addView(button, params);
                        }
                    }
                }
                int contentW = a.getResources().getDisplayMetrics().widthPixels - Ui.dp(a, 32);
                for (int i3 = 0; i3 < posts.length(); i3++) {
                    JSONObject post = posts.optJSONObject(i3);
                    // Posts are filtered here only when the reply carries no categories array, or
                    // when the posts come from the cache. In that case posts in another category
                    // are hidden, and posts with no category always show.
                    if (post != null && (Blog.category.isEmpty() || post.optString("category").isEmpty() || Blog.category.equalsIgnoreCase(post.optString("category")) || (!fromCache && j != null && j.optJSONArray("categories") != null))) {
                        body.addView(HomeScreen.postCard(s.a, post, contentW), Ui.mlp(a, 14));
                    }
                }
                // With cached posts j is null, so nextPage is 0 and no button appears. The
                // button's listener gets the next page number along with the body, the button, the
                // screen and the chips.
                int nextPage = j != null ? j.optInt("next_page", 0) : 0;
                if (nextPage > page) {
                    MaterialButton more = Ui.button(a, Ui.t(a, "Show more posts", "थप पोस्ट हेर्नुहोस्"), false);
                    more.setOnClickListener(new PlannerClickListener(body, more, s, chips, nextPage));
                    body.addView(more, Ui.mlp(a, 16));
                    return;
                }
                return;
            default:
                // A reply whose f$2 no longer matches Ui.gen is dropped, so it cannot change the
                // current view.
                if (this.f$2 == Ui.gen) {
                    if (code == 200) {
                        ((Consumer[]) this.f$0)[0].accept(j);
                        return;
                    } else if (code == 404 || code == 410) {
                        MainActivity a3 = this.f$3;
                        ((MarkText) this.f$1).setText(Ui.t(a3, "This game has ended or expired.", "यो खेल सकियो वा म्याद गयो।"));
                        ((String[]) this.f$5)[0] = "ended";
                        ((MaterialButton) this.f$4).setText(Ui.t(a3, "New game", "नयाँ खेल"));
                        return;
                    } else {
                        return;
                    }
                }
                return;
        }
    }

    public BlogPostsOrChessResult(LinearLayout linearLayout, LinearLayout linearLayout2, int i, MainActivity mainActivity, Screen screen, LinearLayout linearLayout3) {
        this.classId = 0;
        this.f$0 = linearLayout;
        this.f$1 = linearLayout2;
        this.f$2 = i;
        this.f$3 = mainActivity;
        this.f$4 = screen;
        this.f$5 = linearLayout3;
    }
}
