/*
 * Handles four unrelated taps through one listener: submitting a teacher's mark for a written
 * answer, selecting or moving a piece on a board, picking a daily study goal, and saving a leave
 * reason for a day. Each constructor stores its arguments into the shared Object slots and number
 * and fixes kind, and onClick casts the slots back for that kind. Board, turn, selection and
 * callbacks arrive as one-element arrays, so changes made here reach the code that built the
 * listener and its redraw and after-move runnables.
 */
package com.selmerel.app;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;

import org.json.JSONObject;

// One listener class for several click behaviours, picked by kind.
final class ExamClickListener implements View.OnClickListener {
    /**
     * Fixed by the constructor used: 0 submits marks, 1 handles a board tap, 2 opens the goal
     * chooser, and any other value (3) saves a leave note.
     */
    private final int kind;
    /**
     * Each slot holds a different type per kind, so each branch must cast it back to the type its
     * matching constructor stored there.
     */
    private final Object first;
    private final Object second;
    private final Object third;
    private final Object fourth;
    private final Object fifth;
    private final Object sixth;
    /**
     * Mark cap for kind 0, tapped cell for kind 1, preselected goal index for kind 2, day index
     * for kind 3.
     */
    private final int number;

    ExamClickListener(EditText marks, int cap, MainActivity activity,
                      EditText comment, MaterialButton save, JSONObject body, Screen s) {
        kind = 0;
        this.first = marks;
        this.number = cap;
        this.second = activity;
        this.third = comment;
        this.fourth = save;
        this.fifth = body;
        this.sixth = s;
    }

    ExamClickListener(Screen s, MainActivity a, String[] goals, int i, Prefs prefs,
                      String[] values, MainActivity activity) {
        kind = 2;
        this.sixth = s;
        this.second = a;
        this.first = goals;
        this.number = i;
        this.third = prefs;
        this.fourth = values;
        this.fifth = activity;
    }

    ExamClickListener(boolean[] over, int[] turn, int[] board, int cell,
                      int[] selected, Runnable[] redraw, Runnable[] afterMove) {
        kind = 1;
        this.first = over;
        this.third = turn;
        this.second = board;
        this.number = cell;
        this.fourth = selected;
        this.fifth = redraw;
        this.sixth = afterMove;
    }

    ExamClickListener(int day, EditText note, AlertDialog dialog, MainActivity activity,
                      Runnable[] refresh, String[] reasons, String[] status) {
        kind = 3;
        this.first = note;
        this.second = activity;
        this.third = reasons;
        this.number = day;
        this.fourth = status;
        this.fifth = refresh;
        this.sixth = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
        case 0:
            {
            EditText marks = (EditText) first;
            EditText comment = (EditText) third;
            // Stays -1 when the text is empty or not a number, so the range check below rejects
            // it.
            double score = -1;
            try { score = Double.parseDouble(marks.getText().toString().trim()); }
            catch (Exception ignored) {}
            MainActivity activity = (MainActivity) second;
            int cap = number;
            // A cap of 0 or less means no upper limit; with cap 20, a score of 25 is refused while
            // 0 through 20 pass.
            if (score < 0 || (cap > 0 && score > cap)) {
                Toast.makeText(activity, Ui.t(activity, "Marks must be between 0 and ", "अंक ० देखि ") + cap +
                        Ui.t(activity, ".", " सम्म हुनुपर्छ।"), Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject body = new JSONObject();
            try {
                body.put("score", score);
                String remark = comment.getText().toString().trim();
                if (!remark.isEmpty()) body.put("comment", remark);
            } catch (Exception ignored) {}
            com.google.android.material.button.MaterialButton button = (com.google.android.material.button.MaterialButton) fourth;
            // The button stays disabled until the callback given to Net.postJson runs, which
            // re-enables it and refreshes the screen, so repeated taps cannot send twice in the
            // meantime.
            button.setEnabled(false);
            Screen s = (Screen) sixth;
            Net.postJson("https://school.example/api/app/teacher/written/"
                            + ((JSONObject) fifth).optInt("answer_id"),
                    body, (code, r) -> { button.setEnabled(true); s.refresh(); });
            break;
            }
        case 1:
            {
            // Every tap is ignored once the game is over.
            if (((boolean[]) first)[0]) return;
            int[] turn = (int[]) third;
            // In mode 0 taps are ignored while it is side -1's turn.
            if (Ui.mode == 0 && turn[0] == -1) return;
            int[] board = (int[]) second;
            int cell = number;
            // The sign of a board value gives its owner and 0 means empty, because the selection
            // test below compares signum with turn.
            int piece = board[cell];
            int[] selected = (int[]) fourth;
            Runnable[] redraw = (Runnable[]) fifth;
            // A tap on a square the selected piece can reach makes the move.
            if (selected[0] >= 0) {
                // Only a move whose target, index 1, equals the tapped cell is taken; the
                // selection then clears, turn flips sign and the board redraws before the
                // after-move hook runs.
                for (Object item : Ui.movesFrom(board, selected[0])) {
                    int[] move = (int[]) item;
                    if (move[1] == cell) {
                        Ui.tap(v);
                        Ui.apply(board, move);
                        selected[0] = -1;
                        turn[0] = -turn[0];
                        redraw[0].run();
                        ((Runnable[]) sixth)[0].run();
                        return;
                    }
                }
            }
            // Otherwise select one of the own pieces, or clear the selection.
            if (piece != 0 && Integer.signum(piece) == turn[0]) {
                selected[0] = cell;
                Ui.tap(v);
            } else {
                selected[0] = -1;
            }
            redraw[0].run();
            break;
            }
        case 2:
            {
            String[] values = (String[]) fourth;
            Prefs prefs = (Prefs) third;
            Screen s = (Screen) sixth;
            Pages.choose(s, Ui.t((MainActivity) second, "Daily study goal", "दैनिक लक्ष्य"), (String[]) first,
                    number, idx -> {
                Prefs.set(prefs, "math_daily_goal", values[idx]);
                s.refresh();
            });
            break;
            }
        default:
            {
            EditText note = (EditText) first;
            String why = note.getText().toString().trim();
            // Notes shorter than three characters after trimming get an inline error and the
            // dialog stays open.
            if (why.length() < 3) {
                note.setError(Ui.t((MainActivity) second, "Please write the reason", "कारण लेख्नुहोस्"));
                return;
            }
            String[] reasons = (String[]) third;
            int day = number;
            // The reason and the leave status are stored at the same day index; refresh runs
            // before the dialog is dismissed.
            reasons[day] = why;
            ((String[]) fourth)[day] = "leave";
            ((Runnable[]) fifth)[0].run();
            ((AlertDialog) sixth).dismiss();
            }
        }
    }
}
