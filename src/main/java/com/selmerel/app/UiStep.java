/*
 * One Runnable class for five screens, picked by the kind its constructor sets. Kind 0 checks for
 * a local chess game end or posts the phone's reply. Kind 1 plays one frame of the question
 * shuffle before the reveal. Kind 2 deals a sprint question. Kind 3 checks for a tic-tac-toe
 * result and switches turns. Kind 4 draws an app guide page. Fields are reused with different
 * types for each kind, and some constructor parameter names do not match their use, so go by the
 * casts in run.
 */
package com.selmerel.app;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.thefeenclasses.app.R;

import java.util.ArrayList;
import java.util.Random;

/** Screen steps: local chess turn check and end; classroom question shuffle
 *  before the reveal; sprint question; tic-tac-toe turn and end; app guide page. */
public final class UiStep implements Runnable {
    public final int kind;
    /**
     * Local chess board (kind 0), frame counter (1), sprint score array passed to the listener
     * (2), the nine tic-tac-toe cells (3), or the current guide page in [0] (4).
     */
    public final int[] state;
    public final Object payload;
    public final Object second;
    public final MainActivity activity;
    public final Object shellOrLayout;
    public final MarkText text;
    public final Object runnablesOrButton;
    public final Object lastOrButton;

    /**
     * Kind 0: payload is the turn cell, second is the game-over flag, shellOrLayout is the shell,
     * and both Runnable arrays go to DocsTask.
     */
    public UiStep(int[] state, int[] board, boolean[] flags, MainActivity activity, Games.Shell thinking, MarkText view, Runnable[] blogPages, Runnable[] shot) {
        this.kind = 0;
        this.state = state;
        this.payload = board;
        this.second = flags;
        this.activity = activity;
        this.shellOrLayout = thinking;
        this.text = view;
        this.runnablesOrButton = blogPages;
        this.lastOrButton = shot;
    }

    /**
     * Kind 1: payload is the list shown in turn, second is the final question,
     * runnablesOrButton[0] is reposted for the next frame, shellOrLayout is the reveal action, and
     * lastOrButton is re-enabled at the end.
     */
    public UiStep(int[] state, MainActivity activity, MarkText text, ArrayList<String> textToType, Runnable[] onFinished, String again, TaskRunnable blog, MaterialButton button) {
        this.kind = 1;
        this.state = state;
        this.activity = activity;
        this.text = text;
        this.payload = textToType;
        this.runnablesOrButton = onFinished;
        this.second = again;
        this.shellOrLayout = blog;
        this.lastOrButton = button;
    }

    /**
     * Kind 2: second is the round-over flag, payload is the four answer views, and lastOrButton is
     * the label handed to each answer listener.
     */
    public UiStep(boolean[] flags, MarkText text, TextView[] views, MainActivity activity, int[] correct, MarkText view, Games.Shell again, Runnable[] blog) {
        this.kind = 2;
        this.second = flags;
        this.text = text;
        this.payload = views;
        this.activity = activity;
        this.state = correct;
        this.lastOrButton = view;
        this.shellOrLayout = again;
        this.runnablesOrButton = blog;
    }

    /**
     * Kind 3: state is the board, payload is the player cell, second is the over flag, and the
     * last two fields are passed to the phone-move task.
     */
    public UiStep(int[] board, boolean[] flags, MainActivity activity, Games.Shell again, int[] ended, MarkText text, NetJobs button, Runnable[] draw) {
        this.kind = 3;
        this.state = board;
        this.second = flags;
        this.activity = activity;
        this.shellOrLayout = again;
        this.payload = ended;
        this.text = text;
        this.lastOrButton = button;
        this.runnablesOrButton = draw;
    }

    /**
     * Kind 4: payload holds one row per page, second is the progress-dot row, shellOrLayout is the
     * content area, and the two buttons are back and next.
     */
    public UiStep(Object[][] board, int[] pages, MarkText text, MainActivity activity, LinearLayout dots, LinearLayout pop, MaterialButton would, MaterialButton had) {
        this.kind = 4;
        this.payload = board;
        this.state = pages;
        this.text = text;
        this.activity = activity;
        this.second = dots;
        this.shellOrLayout = pop;
        this.runnablesOrButton = would;
        this.lastOrButton = had;
    }

    @Override
    public void run() {
        switch (kind) {
        case 1: {
            // The shuffle stops after 10 frames, or at once when Ui.motion returns false, then
            // shows the real question and records it in Classroom.asked.
            if (state[0] >= 10 || !Ui.motion(activity)) {
                text.setText((String) second);
                Classroom.asked.add((String) second);
                ((TaskRunnable) shellOrLayout).run();
                ((MaterialButton) lastOrButton).setEnabled(true);
                Ui.tap(text);
                return;
            }
            // Cycles through the list, wrapping by its size, so the list must not be empty;
            // state[0] is incremented after it is used.
            text.setText(((ArrayList<String>) payload).get(state[0]++ % ((ArrayList<String>) payload).size()));
            // The delay grows frame by frame as state[0] * 12 + 60 ms: 72 ms after the first frame
            // and 180 ms after the tenth.
            text.postDelayed(((Runnable[]) runnablesOrButton)[0], state[0] * 12 + 60);
            return;
        }
        case 2: {
            // Nothing is dealt once the round is over.
            if (((boolean[]) second)[0]) return;
            int sprintLevel = Games.sprintLevel;
            Random random = Games.RND;
            int answer;
            String question;
            // op picks one of four question forms; sprintLevel 0, 1 and every other value each
            // have their own set of number ranges.
            int op = random.nextInt(4);
            if (sprintLevel != 0) {
                if (sprintLevel != 1) {
                    if (op == 0) {
                        // a runs from 11 to 29 and b from 3 to 11.
                        int a = random.nextInt(19) + 11, b = random.nextInt(9) + 3;
                        question = a + " × " + b;
                        answer = a * b;
                    } else if (op == 1) {
                        // Squares of 4 to 20, so answers run up to 400.
                        int a = random.nextInt(17) + 4;
                        question = a + "²";
                        answer = a * a;
                    } else if (op == 2) {
                        int[] pc = {10, 20, 25, 50};
                        // n is a multiple of 20 from 20 to 320, so n * p / 100 is always exact;
                        // for example, 25% of 20 is 5.
                        int p = pc[random.nextInt(4)], n = 20 * (random.nextInt(16) + 1);
                        question = p + "% of " + n;
                        answer = n * p / 100;
                    } else {
                        // Sums of two numbers from 100 to 499.
                        int a = random.nextInt(400) + 100, b = random.nextInt(400) + 100;
                        question = a + " + " + b;
                        answer = a + b;
                    }
                } else if (op == 0) {
                    // Two-digit operands from 10 to 99.
                    int a = random.nextInt(90) + 10, b = random.nextInt(90) + 10;
                    question = a + " + " + b;
                    answer = a + b;
                } else if (op == 1) {
                    // b is at most a, so the difference is never negative.
                    int a = random.nextInt(70) + 30, b = random.nextInt(a) + 1;
                    question = a + " − " + b;
                    answer = a - b;
                } else if (op == 2) {
                    int a = random.nextInt(10) + 3, b = random.nextInt(10) + 3;
                    question = a + " × " + b;
                    answer = a * b;
                } else {
                    // a is a multiple of b, so the division is exact; for example, b = 4 with a
                    // factor of 7 gives 28 ÷ 4 = 7.
                    int b = random.nextInt(10) + 3, a = b * (random.nextInt(11) + 2);
                    question = a + " ÷ " + b;
                    answer = a / b;
                }
            } else if (op == 0) {
                int a = random.nextInt(20) + 1, b = random.nextInt(20) + 1;
                question = a + " + " + b;
                answer = a + b;
            } else if (op == 1) {
                // b is at most a, so the answer ranges from 0 to a - 1.
                int a = random.nextInt(20) + 5, b = random.nextInt(a) + 1;
                question = a + " − " + b;
                answer = a - b;
            } else if (op == 2) {
                int a = random.nextInt(5) + 2, b = random.nextInt(10) + 1;
                question = a + " × " + b;
                answer = a * b;
            } else {
                // b runs from 2 to 5, and the quotient from 1 to 10 is exact.
                int b = random.nextInt(4) + 2, a = b * (random.nextInt(10) + 1);
                question = a + " ÷ " + b;
                answer = a / b;
            }
            text.setText(question + " = ?");
            ArrayList<Integer> options = Games.choices(answer);
            for (int i = 0; i < 4; i++) {
                TextView view = ((TextView[]) payload)[i];
                final int val = options.get(i);
                view.setText(String.valueOf(val));
                view.setBackground(Ui.rounded(ContextCompat.getColor(activity, R.color.surface), Ui.dp(activity, 18)));
                view.setTextColor(ContextCompat.getColor(activity, R.color.on_surface));
                // Each view gets its own listener that holds its value, the correct answer and the
                // shared over flag.
                view.setOnClickListener(new GamesAnswerClick(((boolean[]) second), val, answer, state, ((MarkText) lastOrButton), view, ((TextView[]) payload), ((Games.Shell) shellOrLayout), ((Runnable[]) runnablesOrButton)));
            }
            return;
        }
        case 3: {
            // 0 means no winner; 1 is treated as ✕ and any other non-zero value as ◯.
            int winner = BoardGames.tttWinner(state);
            boolean[] tttOver = (boolean[]) second;
            final Games.Shell tttBody = (Games.Shell) shellOrLayout;
            Handler ht = tttBody.h;
            if (winner == 0) {
                // The loop returns at the first empty cell, so reaching the code below means there
                // is a winner or a full board.
                for (int i = 0; i < 9; i++) if (state[i] == 0) {
                    int[] player = (int[]) payload;
                    String turnText;
                    // 3 - player toggles between 1 and 2 (1 becomes 2), and the label shows the
                    // player who moves next.
                    if ((player[0] = 3 - player[0]) == 1) turnText = Ui.t(activity, "Turn: ✕", "पालो: ✕"); else turnText = Ui.t(activity, "Turn: ◯", "पालो: ◯");
                    text.setText(turnText);
                    // In mode 0, the phone plays 2, and its move is posted after 450 ms through a
                    // kind-4 ScheduledTask.
                    if (BoardGames.tttMode == 0 && player[0] == 2) {
                        text.setText(Ui.t(activity, "Phone is thinking…", "फोन सोच्दैछ…"));
                        ht.postDelayed(new PagesRunnable(tttOver, tttBody, state, ((NetJobs) lastOrButton), ((Runnable[]) runnablesOrButton), 4), 450);
                    }
                    return;
                }
            }
            // A full board with no winner is a draw.
            tttOver[0] = true;
            final String end = winner == 0 ? Ui.t(activity, "It's a draw", "बराबरी") : (BoardGames.tttMode != 0 ? (winner == 1 ? "✕ " : "◯ ") + Ui.t(activity, "wins!", "जित्यो!") : Ui.t(activity, winner == 1 ? "You won!" : "Phone won", winner == 1 ? "तपाईं जित्नुभयो!" : "फोन जित्यो"));
            int tttMode = BoardGames.tttMode;
            // Wins are counted, and saveBest is called, only in mode 0 when player 1 wins, because
            // of && short-circuiting.
            if (tttMode == 0 && winner == 1) BoardGames.tttWins++;
            final boolean tttNew = tttMode == 0 && winner == 1 && Games.saveBest(BoardGames.tttWins, activity, "ttt");
            // The result screen appears after 700 ms, and the wins line reads tttMode again at
            // that moment.
            ht.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String d = BoardGames.tttMode == 0 ? Ui.t(activity, "Wins today: ", "आजको जित: ") + BoardGames.tttWins : "";
                    tttBody.setBody(Games.result(tttBody, end, d, tttNew, new GamesRestartRunnable(tttBody, 7)));
                }
            }, 700);
            return;
        }
        case 4: {
            int pg = state[0];
            // Each page row holds an image resource id in [0] and four strings in [1] to [4].
            Object[] p = ((Object[][]) payload)[pg];
            // The label is 1-based, so page 0 of 5 shows "1 / 5".
            text.setText(Ui.t(activity, "App guide  ", "एप गाइड  ") + (pg + 1) + " / " + ((Object[][]) payload).length);
            ((LinearLayout) second).removeAllViews();
            // One equal-weight dot per page; dots up to and including the current page get the
            // highlight colour.
            for (int i = 0; i < ((Object[][]) payload).length; i++) {
                View dot = new View(activity);
                dot.setBackground(Ui.rounded(i <= pg ? 0xFFE8912B : ContextCompat.getColor(activity, R.color.divider), Ui.dp(activity, 3)));
                LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(0, Ui.dp(activity, 5), 1);
                // The first dot has no left margin, so the gaps appear only between dots.
                if (i > 0) dp.leftMargin = Ui.dp(activity, 4);
                ((LinearLayout) second).addView(dot, dp);
            }
            ((LinearLayout) shellOrLayout).removeAllViews();
            ImageView img = new ImageView(activity);
            img.setImageResource((Integer) p[0]);
            img.setColorFilter(Color.WHITE);
            img.setPadding(Ui.dp(activity, 26), Ui.dp(activity, 26), Ui.dp(activity, 26), Ui.dp(activity, 26));
            img.setBackground(Ui.gradient(new int[]{0xFF0E1A2E, 0xFF2A4C7A}, Ui.dp(activity, 32), GradientDrawable.Orientation.TL_BR));
            LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(Ui.dp(activity, 108), Ui.dp(activity, 108));
            ip.topMargin = Ui.dp(activity, 36);
            ((LinearLayout) shellOrLayout).addView(img, ip);
            TextView t1 = Ui.text(activity, (String) p[1], 24, R.color.on_surface, 800);
            t1.setGravity(Gravity.CENTER);
            ((LinearLayout) shellOrLayout).addView(t1, Ui.mlp(activity, 26));
            TextView g = Ui.text(activity, (String) p[2], 17, R.color.accent_text, 700);
            g.setGravity(Gravity.CENTER);
            ((LinearLayout) shellOrLayout).addView(g, Ui.mlp(activity, 4));
            TextView t2 = Ui.text(activity, (String) p[3], 16, R.color.on_surface, 400);
            t2.setLineSpacing(0, 1.25f);
            t2.setGravity(Gravity.CENTER);
            ((LinearLayout) shellOrLayout).addView(t2, Ui.mlp(activity, 20));
            TextView t3 = Ui.text(activity, (String) p[4], 15, R.color.on_surface_muted, 400);
            t3.setLineSpacing(0, 1.25f);
            t3.setGravity(Gravity.CENTER);
            ((LinearLayout) shellOrLayout).addView(t3, Ui.mlp(activity, 12));
            ((MaterialButton) runnablesOrButton).setVisibility(pg != 0 ? View.VISIBLE : View.INVISIBLE);
            ((MaterialButton) lastOrButton).setText(pg == ((Object[][]) payload).length - 1 ? Ui.t(activity, "Finish", "सकियो") : Ui.t(activity, "Next", "अर्को"));
            return;
        }
        case 0: {
            int[] turn = (int[]) payload;
            // An empty move list for the side to move ends the game; whether that side is in check
            // decides between mate and stalemate.
            boolean outOfMoves = Ui.moves(state, turn[0]).isEmpty();
            boolean inCheck = Ui.inCheck(state, turn[0]);
            final Games.Shell shell = (Games.Shell) shellOrLayout;
            Handler h = shell.h;
            if (outOfMoves) {
                ((boolean[]) second)[0] = true;
                String message;
                if (!inCheck) {
                    message = Ui.t(activity, "Stalemate: a draw", "स्टेलमेट: बराबरी");
                } else if (Ui.mode == 0) {
                    // In mode 0, black to move with no moves while in check means the phone lost.
                    message = Ui.t(activity, turn[0] == -1 ? "Checkmate! You won!" : "Checkmate. Phone won", turn[0] == -1 ? "चेकमेट! तपाईं जित्नुभयो!" : "चेकमेट। फोन जित्यो");
                } else {
                    message = Ui.t(activity, turn[0] == -1 ? "White" : "Black", turn[0] == -1 ? "सेतो" : "कालो") + Ui.t(activity, " wins by checkmate!", " चेकमेटले जित्यो!");
                }
                int mode = Ui.mode;
                // A win is counted only in mode 0 when black is mated, and only then does saveBest
                // run.
                boolean won = mode == 0 && inCheck && turn[0] == -1;
                if (won) Ui.wins++;
                final String msg = message;
                final boolean newRecord = won && Games.saveBest(Ui.wins, activity, "chess");
                // The result screen appears after 900 ms, reading Ui.mode and Ui.wins again at
                // that moment.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String d = Ui.mode == 0 ? Ui.t(activity, "Wins today: ", "आजको जित: ") + Ui.wins : "";
                        shell.setBody(Games.result(shell, msg, d, newRecord, new GamesRestartRunnable(shell, 1)));
                    }
                }, 900);
            } else {
                String turnText = turn[0] == 1 ? Ui.t(activity, "White to move", "सेतोको चाल") : Ui.t(activity, "Black to move", "कालोको चाल");
                if (Ui.mode == 0) {
                    turnText = turn[0] == 1 ? Ui.t(activity, "Your move (white)", "तपाईंको चाल (सेतो)") : Ui.t(activity, "Phone is thinking…", "फोन सोच्दैछ…");
                }
                text.setText((inCheck ? Ui.t(activity, "Check! ", "चेक! ") : "") + turnText);
                // In mode 0, the phone plays black, and its reply is posted 350 ms after the
                // status update.
                if (Ui.mode == 0 && turn[0] == -1) {
                    h.postDelayed(new DocsTask((boolean[]) second, shell, state, turn, ((Runnable[]) runnablesOrButton), ((Runnable[]) lastOrButton)), 350);
                }
            }
            return;
        }
        }
    }
}
