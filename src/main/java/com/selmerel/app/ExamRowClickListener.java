/*
 * Handles row taps for exam and settings screens: choosing a multiple-choice letter, toggling
 * answer details, placing a mark on a board, choosing the language or lock-again option, picking a
 * note colour, and choosing an option in a sealed grid. Kinds 0, 1, 2, 5 and 6 are fixed by their
 * constructors, while the generic constructor takes kind from its last argument for the two
 * chooser branches. Shared state sits in one-element arrays and in Exam.Run and Exam.Lock objects,
 * so edits here reach ExamTicker and the redraw callbacks holding the same objects.
 */
package com.selmerel.app;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.thefeenclasses.app.R;

import org.json.JSONObject;

// One listener class for several click behaviours, picked by kind.
final class ExamRowClickListener implements View.OnClickListener {
    private final int kind;
    private final Object first;
    private final Object second;
    private final Object third;
    private final Object fourth;
    private final Object fifth;
    /**
     * Question index, option, cell or preselected choice, depending on kind.
     */
    private final int number;

    ExamRowClickListener(JSONObject block, int i, View[] dots, MainActivity activity,
                         boolean[] locked, Runnable onPick) {
        kind = 5;
        this.first = block;
        this.number = i;
        this.second = dots;
        this.third = activity;
        this.fourth = locked;
        this.fifth = onPick;
    }

    ExamRowClickListener(Screen s, MainActivity a, String[] options, int i, Prefs prefs, Object extra, int idx) {
        // kind comes from idx; onClick reads 3 as the language chooser, with extra as the activity
        // to recreate, and 4 as the lock-again chooser, with extra as an int[] choice.
        kind = idx;
        this.first = s;
        this.third = a;
        this.second = options;
        this.number = i;
        this.fourth = prefs;
        this.fifth = extra;
    }

    ExamRowClickListener(Exam.Run run, Exam.Lock lock, MainActivity activity,
                         int qi, String letter, TextView[] boxes) {
        kind = 0;
        this.first = run;
        this.second = lock;
        this.third = activity;
        this.number = qi;
        this.fourth = letter;
        this.fifth = boxes;
    }

    ExamRowClickListener(boolean[] loaded, MainActivity activity, LinearLayout reveal,
                         String notes, int qi, MarkText toggle) {
        kind = 1;
        this.first = loaded;
        this.third = activity;
        this.second = reveal;
        this.fourth = notes;
        this.number = qi;
        this.fifth = toggle;
    }

    ExamRowClickListener(boolean[] locked, int[] board, int idx2, int[] player, Runnable repaint, Runnable[] afterMove) {
        kind = 2;
        this.first = locked;
        this.second = board;
        this.number = idx2;
        this.third = player;
        this.fourth = repaint;
        this.fifth = afterMove;
    }

    ExamRowClickListener(boolean[] sealed_, String[] opens, int qi, String picked,
                         TextView[][] boxes, MainActivity activity) {
        kind = 6;
        this.first = sealed_;
        this.second = opens;
        this.number = qi;
        this.fourth = picked;
        this.fifth = boxes;
        this.third = activity;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
        case 0:
            {
            Exam.Run run = (Exam.Run) first;
            // Answers can no longer change once the run is done.
            if (run.done) return;
            Exam.Lock lock = (Exam.Lock) second;
            MainActivity activity = (MainActivity) third;
            // A lock with need 0 never blocks; otherwise the choice is refused until ExamTicker
            // has counted enough visible seconds to open it.
            if (lock.need > 0 && !lock.open) {
                Toast.makeText(activity, Ui.t(activity, "Read and think first. The answer opens in a moment.",
                        "पहिले पढेर सोच्नुहोस्। उत्तर एकैछिनमा खुल्छ।"), Toast.LENGTH_SHORT).show();
                return;
            }
            Ui.tap(v);
            // The letter is stored under the question index and the run is marked dirty, so
            // ExamTicker's next periodic save writes it.
            run.chosen.put((Integer) number, (String) fourth);
            run.dirty = true;
            TextView[] boxes = (TextView[]) fifth;
            // Every option box is repainted and only the one whose tag equals the chosen letter is
            // highlighted, which clears any earlier choice.
            for (TextView box : boxes)
                Exam.paint(activity, box, ((String) fourth).equals(box.getTag()));
            break;
            }
        case 1:
            {
            boolean[] loaded = (boolean[]) first;
            LinearLayout reveal = (LinearLayout) second;
            MainActivity activity = (MainActivity) third;
            // The notes are built on the first tap only.
            if (!loaded[0]) {
                loaded[0] = true;
                String notes = (String) fourth;
                VirtualClass.notes(number, activity, reveal, notes);
            }
            // shown is true when the panel was hidden, so each tap flips visibility and the toggle
            // label follows.
            boolean shown = reveal.getVisibility() != View.VISIBLE;
            reveal.setVisibility(shown ? View.VISIBLE : View.GONE);
            ((MarkText) fifth).setText(shown
                    ? Ui.t(activity, "Hide details  ▴", "व्याख्या लुकाउनुहोस्  ▴")
                    : Ui.t(activity, "Details (व्याख्या)  ▾", "व्याख्या (Details)  ▾"));
            break;
            }
        case 2:
            {
            boolean[] locked = (boolean[]) first;
            if (locked[0]) return;
            int[] board = (int[]) second;
            int idx = number;
            // Filled cells are never overwritten.
            if (board[idx] != 0) return;
            // In mode 0 only player 1 places marks by tapping.
            if (BoardGames.tttMode == 0 && ((int[]) third)[0] != 1) return;
            Ui.tap(v);
            // The current player's value goes into the cell, and repaint runs before the
            // after-move hook, so the hook sees the updated board.
            board[idx] = ((int[]) third)[0];
            ((Runnable) fourth).run();
            ((Runnable[]) fifth)[0].run();
            break;
            }
        case 3:
            {
            String[] opt = (String[]) second;
            MainActivity a = (MainActivity) third;
            Prefs prefs = (Prefs) fourth;
            MainActivity activity = (MainActivity) fifth;
            Pages.choose((Screen) first, Ui.t(a, "App language", "एपको भाषा"), opt, number,
                idx -> {
                    // The index is stored rather than the label, then the activity is recreated so
                    // the whole interface picks up the new language.
                    Prefs.set(prefs, "language", idx);
                    activity.recreate();
                });
            break;
            }
        case 4:
            {
            Screen s = (Screen) first;
            Prefs prefs = (Prefs) fourth;
            int[] choice = (int[]) fifth;
            Pages.choose(s, Ui.t((MainActivity) third, "Lock again", "फेरि लक"), (String[]) second, number,
                idx -> {
                    // Updating choice along with the preference keeps the caller's copy equal to
                    // the saved value before the screen refreshes.
                    choice[0] = idx;
                    Prefs.set(prefs, "lock_again", idx);
                    s.refresh();
                });
            break;
            }
        case 5:
            {
            JSONObject block = (JSONObject) first;
            int pick = number;
            Ui.tap(v);
            // pick is a colour value, not a position: only the dot whose NOTE_COLORS entry equals
            // it is highlighted, and locked is set true before onPick runs.
            try { block.put("color", pick); } catch (Exception ignored) {}
            View[] dots = (View[]) second;
            for (int i = 0; i < dots.length; i++)
                Pages.styleDot((MainActivity) third, dots[i],
                        Pages.NOTE_COLORS[i], Pages.NOTE_COLORS[i] == pick);
            ((boolean[]) fourth)[0] = true;
            ((Runnable) fifth).run();
            break;
            }
        default:
            {
            // Taps are ignored once sealed_ is set.
            if (((boolean[]) first)[0]) return;
            ((String[]) second)[number] = (String) fourth;
            TextView[] row = ((TextView[][]) fifth)[number];
            for (int i = 0; i < row.length; i++) {
                boolean chosen = (i == Integer.parseInt((String) fourth));
                row[i].setBackground(Ui.rounded(chosen
                                ? Ui.accent((MainActivity) third)
                                : ContextCompat.getColor((MainActivity) third, R.color.surface_raised),
                        Ui.dp((MainActivity) third, 14f)));
                row[i].setTextColor(chosen
                        ? 0xFFFFFFFF : ContextCompat.getColor((MainActivity) third, R.color.on_surface));
            }
            }
        }
    }
}
