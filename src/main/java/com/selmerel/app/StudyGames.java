/*
 * Study games played against the server: "My Test Challenge" (solo, questions from the
 * student's finished class tests) and "Play a Classmate" (duel). This class draws one multiple
 * choice question into the game Shell; the answer goes to a Pick (StudyGamesDuelAnswerListener
 * for a duel, StudyGamesSoloAnswerListener for solo), which posts it and reveals the right option.
 * The flow itself (start, next question, finish, lobby, polling) lives in Ui's games section.
 */
package com.selmerel.app;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.thefeenclasses.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public abstract class StudyGames {

    /*
     * Called with the chosen option and the answer buttons, which are then passed on to Ui.reveal.
     */
    public interface Pick {
        void pick(String option, ArrayList buttons);
    }

    /**
     * Shows one question: a header line, the question text and one tile per option. The first tap
     * answers (FormClickListener kind 8 dims the tile and hands its text to pick).
     */
    public static void ask(Games.Shell g, String head, JSONObject q, Pick pick) {
        MainActivity c = g.c;
        LinearLayout col = Ui.column(c);
        col.addView(Ui.text(c, head, 14, R.color.on_surface_muted, 700), Ui.mlp(c, 12));
        col.addView(Ui.text(c, q.optString("question", q.optString("q")), 20, R.color.on_surface, 700), Ui.mlp(c, 18));
        JSONArray opts = q.optJSONArray("options");
        ArrayList<TextView> buttons = new ArrayList<>();
        boolean[] answered = {false};
        for (int i = 0; opts != null && i < opts.length(); i++) {
            MarkText b = Games.option(c, opts.optString(i));
            b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.5f);
            b.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            buttons.add(b);
            col.addView(b, Ui.mlp(c, 10));
        }
        for (TextView b : buttons) b.setOnClickListener(new FormClickListener(answered, g, b, pick, buttons, 8));
        ScrollView sv = new ScrollView(c);
        sv.addView(col);
        g.setBody(sv);
    }
}
