/*
 * Click handler for game menus. Kinds 0 to 2 store number in a static setting (chess mode, sprint
 * level or quiz band) and then start that screen. The second constructor always gives kind 3,
 * which starts a target round with a deadline two minutes after the click.
 */
package com.selmerel.app;

import android.view.View;

/** Click actions: chess mode pick; sprint level start; quiz band start;
 *  timed target round with a two-minute deadline. */
public final class ClickAction implements View.OnClickListener {
    public final int kind;
    /**
     * Mode, level, band or target round argument, depending on kind.
     */
    public final int number;
    public final Games.Shell shell;

    public ClickAction(int number, int kind, Games.Shell thinking) {
        this.kind = kind;
        this.number = number;
        this.shell = thinking;
    }

    public ClickAction(Games.Shell thinking, int number) {
        this.kind = 3;
        this.shell = thinking;
        this.number = number;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
        case 0:
            Ui.tap(v);
            // The chosen mode is stored in the static Ui.mode, which UiStep later reads to decide
            // on phone moves and result messages.
            Ui.mode = number;
            Ui.play(shell);
            return;
        case 1:
            Ui.tap(v);
            Games.sprintLevel = number;
            Games.sprintStart(shell);
            return;
        case 2:
            Ui.tap(v);
            Games.quizBand = number;
            Games.quizStart(shell);
            return;
        default:
            // The deadline is 120000 ms from the click, that is, two minutes. This branch does not
            // call Ui.tap.
            long deadline = System.currentTimeMillis() + 120000;
            MistakeAndTargetGames.Puzzle pz = MistakeAndTargetGames.make(number);
            MistakeAndTargetGames.targetRound(shell, number, pz, null, 0, deadline);
            return;
        }
    }
}
