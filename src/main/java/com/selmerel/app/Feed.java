/*
 * Keeps the home feed of posts and fetches it again from the network at most every ten minutes.
 * Static state is shared with FeedResult. refresh sets loading and queues the caller in waiting;
 * FeedResult clears loading, stamps fetchedAt on success, saves the posts under the "feed"
 * preference and notifies the queue. cached reads that saved copy back.
 */
package com.selmerel.app;

import android.content.Context;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Feed {
   public static long fetchedAt;
   public static boolean loading;
   public static final ArrayList<HomeFeedWaiter> waiting = new ArrayList<>();

   public static JSONArray cached(MainActivity activity, Engine engine) {
      try {
         String s = activity.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE).getString("feed", "");
         if (!s.isEmpty()) {
            JSONArray posts = new JSONObject(s).optJSONArray("posts");
            if (posts != null && posts.length() > 0) {
               return posts;
            }
         }
      } catch (Exception e) {
      }

      // Used when nothing is saved, when the saved copy has no posts, or when parsing throws.
      // Without an engine this is an empty array, never null.
      return engine != null ? engine.posts : new JSONArray();
   }

   public static void refresh(MainActivity activity, HomeFeedWaiter listener) {
      // Fetch at most once every ten minutes.
      if (System.currentTimeMillis() - fetchedAt < 600000L) {
         return;
      }
      // A caller stopped by the time limit above is never queued, so it gets no callback. A caller
      // arriving while a fetch is in flight is queued and notified by that same fetch.
      waiting.add(listener);
      if (loading) {
         return;
      }
      loading = true;
      String url = "https://lumen.example/api/public/app-feed";
      try {
         String meJson = activity.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE).getString("me", "");
         if (!meJson.isEmpty()) {
            JSONObject me = new JSONObject(meJson);
            if ("student".equals(me.optString("role"))) {
               // Takes the first run of one or two digits from the student's class text. For
               // example, "Class 9 B" gives 9 and "Grade 123" gives 12. With no digits, the plain
               // URL is kept.
               Matcher matcher = Pattern.compile("(\\d{1,2})").matcher(me.optString("class"));
               if (matcher.find()) {
                  url = "https://lumen.example/api/public/app-feed?class=" + matcher.group(1);
               }
            }
         }
      } catch (Exception e) {
      }

      Net.getJson(url, new FeedResult(0, activity));
   }
}
