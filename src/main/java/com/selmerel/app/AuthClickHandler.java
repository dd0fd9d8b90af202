/*
 * Routes every click to one behaviour fixed at construction, casting the untyped target and arg to
 * whatever that action needs, so each action number must be created with matching objects or the
 * click ends in a ClassCastException. Several cases change single-element arrays (Runnable[],
 * int[], String[]) supplied by the creator, which lets a click share changing state with the code
 * that built the view. Actions 0 to 15 have their own case; any other number does nothing (the
 * Snackbar action case of the merged class belongs to Material and is left out).
 */
package com.selmerel.app;

import android.content.Context;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

// One listener class for many small click actions; the action number picks the behaviour.
public final class AuthClickHandler implements View.OnClickListener {
    /**
     * Chooses the case in onClick. Values outside 0 to 15 do nothing.
     */
    public final int action;
    /**
     * Main object of the action, cast differently per case, for example an EditText for action 0
     * or a Games.SnakeView for action 6.
     */
    public final Object target;
    /**
     * Second object, also cast per case. Only action 8 tests it for null, treating null as a
     * separate choice.
     */
    public final Object arg;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Object arg = this.arg;
        Object target = this.target;
        switch (this.action) {
            case 0:
                // The typed login is stored in Ui.lastLogin before the forgot screen is pushed, so
                // it is already set when that screen appears.
                Ui.lastLogin = UiShortcuts.m((EditText) target);
                ((Screen) arg).push("forgot");
                return;
            case 1:
                Handler h = ((Games.Shell) target).h;
                Runnable[] pending = (Runnable[]) arg;
                // The pending runnable is removed from the handler before being run now, so it
                // executes once instead of again when its delay ends.
                h.removeCallbacks(pending[0]);
                pending[0].run();
                return;
            case 2:
                // The asked collection is emptied and the mark reset to a question mark before the
                // supplied runnable runs, so that runnable sees the reset state.
                Classroom.asked.clear();
                ((MarkText) target).setText("?");
                ((Runnable) arg).run();
                return;
            case 3:
                EngineScreen engineScreen = (EngineScreen) target;
                Ui.tap(view);
                engineScreen.ask((String) arg);
                return;
            case 4:
                EngineScreen engineScreen2 = (EngineScreen) target;
                Ui.tap(view);
                // Only element 1 of the String[] is acted on, whereas actions 9 and 10 read
                // element 0 of theirs.
                engineScreen2.act(((String[]) arg)[1]);
                return;
            case 5:
                Ui.tap(view);
                ((Consumer) target).accept((String) arg);
                return;
            case 6:
                Ui.tap(view);
                int[] direction = (int[]) arg;
                Games.SnakeView snake = (Games.SnakeView) target;
                // The pair in arg becomes ndx and ndy. start is called only when the snake is not
                // already running, so one tap both steers and, if needed, starts.
                snake.ndx = direction[0];
                snake.ndy = direction[1];
                if (!snake.running) {
                    snake.start();
                }
                return;
            case 7:
                JSONArray items = (JSONArray) target;
                List<JSONObject> questions = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    questions.add(items.optJSONObject(i));
                }
                // All items are shuffled and at most ten are taken. For example, 25 items give a
                // random 10, while 6 items give all 6 in random order.
                Collections.shuffle(questions);
                MistakeAndTargetGames.mistakeQ((Games.Shell) arg, questions.subList(0, Math.min(10, questions.size())), 0, 0, 0, 0);
                return;
            case 8:
                MainActivity homeActivity = ((HomeScreen) target).a;
                // A non-null arg opens the alerts page. A null arg opens sign-in instead.
                if (arg != null) {
                    homeActivity.openPage("p:alerts");
                } else {
                    homeActivity.openSignIn();
                }
                return;
            case 9:
                LearnScreen learnScreen = (LearnScreen) target;
                Ui.tap(view);
                learnScreen.segment = ((String[]) arg)[0];
                learnScreen.refresh();
                return;
            case 10:
                OnboardingActivity onboardingActivity = (OnboardingActivity) target;
                Ui.tap(view);
                ((SharedPreferences) onboardingActivity.prefs.sp).edit().putString("lang", ((String[]) arg)[0]).apply();
                // build() recreates the pager content for the new language, so the current page
                // index is saved first and restored without animation afterwards.
                final int item = onboardingActivity.pager.getCurrentItem();
                onboardingActivity.build();
                onboardingActivity.pager.setCurrentItem(item, false);
                return;
            case 11:
                // Only the exact string hw selects the homework anchor. Any other string selects
                // assignments.
                boolean homework = ((String) arg).equals("hw");
                ((Consumer<String>) target).accept(homework ? "#homework" : "#assignments");
                return;
            case 12:
                ((MainActivity) target).getSharedPreferences("feen_misc", Context.MODE_PRIVATE).edit().putString("calc_mode", "basic").apply();
                ((Dialog) arg).dismiss();
                return;
            case 13:
                String[] statuses = (String[]) target;
                for (int i = 0; i < statuses.length; i++) {
                    // Every entry of the shared array is set to present in place, and then arg[0]
                    // runs and sees the updated array.
                    statuses[i] = "present";
                }
                ((Runnable[]) arg)[0].run();
                return;
            case 14:
                ((BottomSheetDialog) target).dismiss();
                ((MainActivity) arg).openPage("tour");
                return;
            case 15:
                int[] remaining = (int[]) target;
                // The counter is decremented and arg[0] runs only while the counter is positive.
                // Starting from 2, two clicks run it and a third does nothing.
                if (remaining[0] > 0) {
                    remaining[0] = remaining[0] - 1;
                    ((Runnable[]) arg)[0].run();
                }
                return;
        }
    }

    /**
     * Parameter order is target, action, arg. Nothing is checked here, so a mismatched action and
     * object only fails at click time.
     */
    public AuthClickHandler(Object target, int action, Object arg) {
        this.action = action;
        this.target = target;
        this.arg = arg;
    }
}
