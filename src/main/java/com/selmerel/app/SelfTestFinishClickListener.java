/*
 * Handles the next or finish button of a self-test. When not finished, it advances the shared
 * state to the next question and redraws it. When finished, it scores the chosen answers against
 * each question's answer_index, records misses in the saved mistake bank, updates the daily streak
 * and posts the answers to the server. It then replaces the layout with a score summary, a
 * per-question review and follow-up buttons. SelfTestResultCallback later fills a comparison label
 * that is created hidden here, so the summary shows first and the comparison appears only if the
 * request succeeds.
 */
package com.selmerel.app;

import android.view.Gravity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.thefeenclasses.app.R;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SelfTestFinishClickListener implements View.OnClickListener {
    /**
     * finished picks the branch: true scores and shows the results, false moves to the next
     * question.
     */
    public final boolean finished;
    public final Screen screen;
    public final LinearLayout layout;
    public final SelfTest.State state;

    public SelfTestFinishClickListener(boolean finished, Screen screen, LinearLayout linearLayout, SelfTest.State state) {
        this.finished = finished;
        this.screen = screen;
        this.layout = linearLayout;
        this.state = state;
    }

    @Override
    public final void onClick(View view) {
        LinearLayout linearLayout = this.layout;
        SelfTest.State state = this.state;
        boolean finished = this.finished;
        Screen screen = this.screen;
        if (finished) {
            MainActivity mainActivity = screen.c;
            JSONArray answers = new JSONArray();
            int correct = 0;
            int i = 0;
            // The loop walks every question once, then the else branch builds the result page and
            // returns, so the loop never runs past the last index.
            while (true) {
                if (i < state.qs.length()) {
                    JSONObject question = state.qs.optJSONObject(i);
                    // A question lacking answer_index compares against -2 and counts as missed,
                    // but the bank step below then reads -1 and skips saving it.
                    if (!(state.chosen[i] == question.optInt("answer_index", -2))) {
                        String title = state.title;
                        Random random = MistakeAndTargetGames.RND;
                        // Put the missed question first in the mistake bank, keeping at most 150 entries.
                        try {
                            String q = question.optString("q");
                            JSONArray options = question.optJSONArray("options");
                            int answer = question.optInt("answer_index", -1);
                            if (!q.isEmpty() && options != null && answer >= 0 && answer < options.length()) {
                                JSONArray bank = MistakeAndTargetGames.bank(mainActivity);
                                JSONArray mistakes = new JSONArray();
                                mistakes.put(new JSONObject().put("q", q).put("o", options).put("a", answer).put("e", question.optString("explain")).put("ch", title == null ? "" : title).put("fix", 0).put("at", System.currentTimeMillis()));
                                // For example, a bank of 150 entries yields the new mistake plus
                                // the first 149 older ones whose text differs. An earlier copy of
                                // the same question is dropped, and the oldest entries fall off
                                // the end.
                                for (int j = 0; j < bank.length() && mistakes.length() < 150; j++) {
                                    if (!q.equals(bank.optJSONObject(j).optString("q"))) {
                                        mistakes.put(bank.opt(j));
                                    }
                                }
                                // The rebuilt list replaces game_mistakes in feen_prefs. Any JSON
                                // failure skips the update silently, and the question still counts
                                // as missed.
                                mainActivity.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE).edit().putString("game_mistakes", mistakes.toString()).apply();
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        correct++;
                    }
                    try {
                        // Each answer is recorded with the question's id and the chosen index,
                        // right or wrong, for the finish request.
                        answers.put(new JSONObject().put("question_id", question.opt("id")).put("chosen", state.chosen[i]));
                    } catch (Exception e) {
                    }
                    i++;
                } else {
                    int length = state.qs.length();
                    float f = correct * 100.0f;
                    // The score is the percent correct, rounded: 7 of 10 gives 700 / 10 = 70.
                    int score = Math.round(f / length);
                    if (state.daily) {
                        // The streak continues only if the last daily test was yesterday.
                        SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("feen_misc", Context.MODE_PRIVATE);
                        String dayKey = Ui.dayKey(System.currentTimeMillis());
                        String yesterdayKey = Ui.dayKey(System.currentTimeMillis() - 86400000);
                        if (!dayKey.equals(sharedPreferences.getString("daily5_day", ""))) {
                            // Both reads of daily5_day see the old stored day, because the edit is
                            // applied afterwards. If the last day was yesterday with streak 4, the
                            // streak becomes 5. Any older day restarts it at 1, and a second
                            // finish on the same day changes nothing.
                            sharedPreferences.edit().putString("daily5_day", dayKey).putInt("daily5_streak", (yesterdayKey.equals(sharedPreferences.getString("daily5_day", "")) ? sharedPreferences.getInt("daily5_streak", 0) : 0) + 1).apply();
                        }
                    }
                    // This label stays hidden (GONE) until SelfTestResultCallback fills it with
                    // the comparison to the previous attempt.
                    MarkText compareText = Ui.textC(mainActivity, "", 13.5f, -6232, 700);
                    compareText.setGravity(Gravity.CENTER);
                    compareText.setVisibility(View.GONE);
                    int round = Math.round(f / Math.max(1, state.qs.length()));
                    try {
                        // The request sends the answers and the whole seconds elapsed since
                        // state.started. A failure while building the JSON drops the request
                        // without affecting the summary.
                        Net.postJson("https://school.example/api/app/self-test/" + Uri.encode(state.id) + "/finish", new JSONObject().put("answers", answers).put("seconds", (System.currentTimeMillis() - state.started) / 1000), new SelfTestResultCallback(compareText, mainActivity, round));
                    } catch (Exception e) {
                    }
                    // The question view is cleared so that the summary replaces it in the same
                    // layout.
                    linearLayout.removeAllViews();
                    screen.subHeader(linearLayout, state.title, Ui.t(mainActivity, "Self-test finished", "Self-test सकियो"));
                    LinearLayout summary = Ui.column(mainActivity);
                    summary.setGravity(Gravity.CENTER_HORIZONTAL);
                    summary.setBackground(Ui.gradient(new int[]{-15853010, -15061688, -14005126}, Ui.dp(mainActivity, 24.0f), GradientDrawable.Orientation.TL_BR));
                    int padding = Ui.dp(mainActivity, 20.0f);
                    summary.setPadding(padding, padding, padding, padding);
                    FrameLayout frameLayout = new FrameLayout(mainActivity);
                    // The chart draws two slices, the score and its remainder to 100, with the
                    // score slice colour picked by the 80 and 50 thresholds.
                    frameLayout.addView(new ChartView(mainActivity, 1, new float[]{score, (float) (100 - score)}, new int[]{score >= 80 ? -13710193 : score >= 50 ? -542925 : -34215, 872415231}, new String[]{"", ""}, 0.0f), new FrameLayout.LayoutParams(Ui.dp(mainActivity, 150.0f), Ui.dp(mainActivity, 150.0f)));
                    MarkText scoreText = Ui.textC(mainActivity, correct + "/" + length, 30.0f, -1, 800);
                    scoreText.setGravity(Gravity.CENTER);
                    frameLayout.addView(scoreText, new FrameLayout.LayoutParams(Ui.dp(mainActivity, 150.0f), Ui.dp(mainActivity, 150.0f)));
                    summary.addView(frameLayout);
                    // The verdict text uses its own thresholds: 90 and above, 70, 40, and below
                    // 40.
                    summary.addView(Ui.textC(mainActivity, score + "%  ·  " + Ui.t(mainActivity, score >= 90 ? "Outstanding! You know this chapter." : score >= 70 ? "Very good. Review the ones you missed." : score >= 40 ? "Good start. Read the chapter notes again, then retry." : "Keep going. Watch the lesson, then try again.", score >= 90 ? "उत्कृष्ट! यो पाठ राम्ररी आउँछ।" : score >= 70 ? "धेरै राम्रो। छुटेका प्रश्न फेरि हेर्नुहोस्।" : score >= 40 ? "राम्रो सुरुवात। पाठको नोट फेरि पढेर दोहोर्\u200dयाउनुहोस्।" : "हिम्मत नहार्नुहोस्। पाठ हेरेर फेरि प्रयास गर्नुहोस्।"), 15.0f, -1643275, 700), Ui.mlp(mainActivity, 12));
                    summary.addView(compareText, Ui.mlp(mainActivity, 8));
                    summary.addView(Ui.textC(mainActivity, Ui.t(mainActivity, "Your teacher and parents can see this score.", "यो अंक तपाईंको शिक्षक र अभिभावकले देख्नुहुन्छ।"), 12.5f, -4668200, 600), Ui.mlp(mainActivity, 4));
                    linearLayout.addView(summary, Ui.mlp(mainActivity, 12));
                    ViewGroup group = UiShortcuts.m(mainActivity, 18, linearLayout, Ui.sectionLabel(mainActivity, Ui.t(mainActivity, "Review", "उत्तर हेर्नुहोस्")), mainActivity);
                    for (int index = 0; index < state.qs.length(); index++) {
                        JSONObject item = state.qs.optJSONObject(index);
                        int answerIndex = item.optInt("answer_index", -1);
                        // Here a missing answer_index reads as -1, and the answer text is left
                        // blank when options are missing or the index is negative.
                        boolean right = state.chosen[index] == answerIndex;
                        JSONArray itemOptions = item.optJSONArray("options");
                        // A divider comes before every row except the first.
                        if (group.getChildCount() > 0) {
                            group.addView(Ui.divider(mainActivity));
                        }
                        group.addView(Ui.listRow(mainActivity, R.drawable.ic_quiz, right ? -15293574 : -2991298, (index + 1) + ". " + item.optString("q"), (right ? "✓ " : "✕ ") + Ui.t(mainActivity, "Answer: ", "उत्तर: ") + (itemOptions != null && answerIndex >= 0 ? itemOptions.optString(answerIndex) : ""), null, null));
                    }
                    linearLayout.addView(group, Ui.mlp(mainActivity, 6));
                    // Only a daily test that isn't a chapter test offers new questions. Otherwise
                    // the lock value, read as minutes, is shown in whole hours with a minimum of
                    // 1: lock 150 shows 2 and lock 30 shows 1.
                    if (!state.chapterTest && state.daily) {
                        View button = Ui.button(mainActivity, Ui.t(mainActivity, "Try new questions", "नयाँ प्रश्न"), true);
                        button.setOnClickListener(new PayQrClick(29, screen));
                        linearLayout.addView(button, Ui.mlp(mainActivity, 16));
                    } else {
                        int max = Math.max(1, state.lock / 60);
                        linearLayout.addView(Ui.text(mainActivity, Ui.t(mainActivity, "This chapter test opens again in " + max + " hours. Read the notes for the ones you missed meanwhile.", "यो पाठको टेस्ट " + max + " घण्टापछि फेरि खुल्छ। त्यतिन्जेल छुटेका प्रश्नको नोट पढ्नुहोस्।"), 13.5f, R.color.on_surface_muted, 600), Ui.mlp(mainActivity, 16));
                        View notesButton = Ui.button(mainActivity, Ui.t(mainActivity, "Read the chapter notes", "पाठको नोट पढ्नुहोस्"), true);
                        notesButton.setOnClickListener(new PayQrClick(28, screen));
                        linearLayout.addView(notesButton, Ui.mlp(mainActivity, 12));
                    }
                    View chapterButton = Ui.button(mainActivity, Ui.t(mainActivity, "Pick another chapter", "अर्को पाठ छान्नुहोस्"), false);
                    chapterButton.setOnClickListener(new TestNavClick(1, screen));
                    linearLayout.addView(chapterButton, Ui.mlp(mainActivity, 8));
                    return;
                }
            }
        } else {
            // Advancing changes the shared state, so Ui.question renders the question at the new
            // index into the same layout.
            state.at++;
            Ui.question(screen, linearLayout, state);
        }
    }
}
