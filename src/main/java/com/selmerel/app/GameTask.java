/*
 * A Runnable with two jobs picked by which constructor built it: kind 0 polls the online game, and
 * kind 1 deals one times-table question. The Object-typed fields hold different types for each
 * kind, so the casts in run must match the constructor that was used. For a poll, it fetches state
 * unless flags[0] is set, then reposts runnables[0] after 2000 ms until the shared status reads
 * "ended". The poll chain stops when the generation changes, the shell is over, or its root view
 * leaves the window.
 */
package com.selmerel.app;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.thefeenclasses.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.function.Consumer;

/** Online chess: polls the game state every 2 s while the game runs;
 *  times-table: deals a new question with four choices. */
public final class GameTask implements Runnable {
    /**
     * 0 from the first constructor, 1 from the second; decides how flagsOrViews, suffixOrInts,
     * consumersOrInts, ssOrText and buttonOrText1 are cast.
     */
    public final int kind;
    public final MainActivity activity;
    public final int key;
    public final Object flagsOrViews;
    public final Serializable suffixOrInts;
    public final Object consumersOrInts;
    public final MarkText text;
    public final Games.Shell shell;
    public final Object ssOrText;
    public final TextView buttonOrText1;
    public final Runnable[] runnables;

    public GameTask(int key, Games.Shell shell, boolean[] flags, String suffix, Consumer[] consumers, MarkText text, MainActivity activity, String[] ss, MaterialButton button, Runnable[] runnables) {
        this.kind = 0;
        this.key = key;
        this.shell = shell;
        this.flagsOrViews = flags;
        this.suffixOrInts = suffix;
        this.consumersOrInts = consumers;
        this.text = text;
        this.activity = activity;
        this.ssOrText = ss;
        this.buttonOrText1 = button;
        this.runnables = runnables;
    }

    public GameTask(int key, MarkText text, TextView[] views, MainActivity activity, int[] ans, int[] round, MarkText text1, MarkText text2, Games.Shell shell, Runnable[] runnables) {
        this.kind = 1;
        this.key = key;
        this.text = text;
        this.flagsOrViews = views;
        this.activity = activity;
        this.suffixOrInts = ans;
        this.consumersOrInts = round;
        this.ssOrText = text1;
        this.buttonOrText1 = text2;
        this.shell = shell;
        this.runnables = runnables;
    }

    @Override
    public void run() {
        switch (kind) {
        case 1:
            // a runs from 2 to key, because nextInt(key - 1) gives 0..key-2, and b runs from 2 to
            // 10. For example, key 5 gives a in 2..5. key must be at least 2, or nextInt throws.
            int a = Games.RND.nextInt(key - 1) + 2, b = Games.RND.nextInt(9) + 2, ans = a * b;
            text.setText(a + " \u00d7 " + b);
            // Only the first four entries of this list are placed on the four buttons.
            ArrayList<Integer> o = Games.choices(ans);
            TextView[] views = (TextView[]) flagsOrViews;
            for (int i = 0; i < 4; i++) {
                TextView v = views[i];
                final int val = o.get(i);
                v.setText(String.valueOf(val));
                // The surface background and text colour are set again every round, before the new
                // listener is attached.
                v.setBackground(Ui.rounded(ContextCompat.getColor(activity, R.color.surface), Ui.dp(activity, 18)));
                v.setTextColor(ContextCompat.getColor(activity, R.color.on_surface));
                // Each button gets a new listener that holds its own value and the correct
                // product, plus the shared counters and labels.
                v.setOnClickListener(new GamesTablesAnswerClick(val, ans, (int[]) suffixOrInts, (int[]) consumersOrInts, (MarkText) ssOrText, (MarkText) buttonOrText1, v, views, shell, activity, a, b, runnables));
            }
            return;
        default:
            // Returning here without reposting is what ends the poll loop.
            if (key != Ui.gen || shell.over || !shell.root.isAttachedToWindow()) return;
            // When flags[0] is true, the fetch is skipped but the loop still reposts below.
            boolean flag = ((boolean[]) flagsOrViews)[0];
            String[] ss = (String[]) ssOrText;
            if (!flag) {
                Net.getJson("https://lumo.example/api/app/chess/" + suffixOrInts, new BlogPostsOrChessResult(key, (Consumer[]) consumersOrInts, text, activity, ss, (MaterialButton) buttonOrText1));
            }
            // ss[0] is the status cell that the poll result updates; polling continues until it
            // reads "ended".
            if (!"ended".equals(ss[0])) {
                shell.h.postDelayed(runnables[0], 2000);
            }
        }
    }
}
