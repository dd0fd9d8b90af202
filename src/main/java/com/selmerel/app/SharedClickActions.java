/*
 * A click listener shared by several unrelated controls: the classId given to the constructor
 * picks the action, and f$0 holds the object it acts on, cast to the type that branch expects. If
 * f$0 does not match the type for its id, the click fails with a ClassCastException.
 */
package com.selmerel.app;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


public final class SharedClickActions
implements View.OnClickListener {
    public final int classId;
    public final Object f$0;

    public SharedClickActions(int classId, Object object) {
        this.classId = classId;
        this.f$0 = object;
    }

    @Override
    public final void onClick(View view) {
        Object object = this.f$0;
        switch (this.classId) {
            // rollDice has its own guards, so repeated or out-of-turn taps are ignored there.
            case 0: {
                ((LudoView) object).rollDice();
                return;
            }
            // Ids 1 and 2 do exactly the same thing: a tap effect, then running the stored
            // runnable.
            case 1: {
                Ui.tap(view);
                ((ChapterToggle) object).run();
                return;
            }
            case 2: {
                Ui.tap(view);
                ((ChapterToggle) object).run();
                return;
            }
            // Plays the tap effect and then forwards the same view to the stored listener.
            case 3: {
                Ui.tap(view);
                ((View.OnClickListener) object).onClick(view);
                return;
            }
            case 4: {
                ((View) object).performClick();
                return;
            }
            // Switches between 4 and 200 lines, so a collapsed text expands on the first tap and
            // collapses on the next; a limit other than 4 becomes 4.
            case 5: {
                TextView textView = (MarkText) object;
                textView.setMaxLines(textView.getMaxLines() == 4 ? 200 : 4);
                return;
            }
            case 6: {
                ((NetJobs) object).run();
                return;
            }
            case 7: {
                ((AlertDialog) object).dismiss();
                return;
            }
        }
    }
}
