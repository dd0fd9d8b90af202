/*
 * Serves two unrelated taps chosen by the constructor. In action 0, the e-mail is validated, a
 * sixty-second gap between requests is enforced through a shared timestamp array, and the code
 * request is posted. In action 1, a memory-game card is turned and compared with the card turned
 * before it. Both rely on single-element arrays from their creator that persist between taps:
 * lastSent and locked for the request, and the picked pair, move count, pair count and lock for
 * the game. Field names mean different things per action, so the constructor assignments show what
 * each field holds.
 */
package com.selmerel.app;

import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.thefeenclasses.app.R;

import org.json.JSONObject;

// Action 0 asks for an e-mail join code; action 1 flips a card in the memory game.
public final class AuthTapListener implements View.OnClickListener {
    public final int action;
    /**
     * Holds the e-mail EditText for action 0, and the two-slot array of turned cards for action 1.
     */
    public final Object source;
    public final MarkText messageText;
    public final MainActivity activity;
    /**
     * Holds a long[] with the last send time for action 0, and an int[] count of matched pairs for
     * action 1.
     */
    public final Object counter;
    public final MarkText infoText;
    /**
     * Holds the request button for action 0, and the Games.Shell whose handler schedules game
     * delays for action 1.
     */
    public final Object owner;
    /**
     * Holds the optional name EditText for action 0, and the symbol this card shows once turned
     * for action 1.
     */
    public final Object value;
    /**
     * In the game, blocks taps while a mismatched pair is still face up. In action 0 it is only
     * passed on to the callback.
     */
    public final boolean[] locked;
    /**
     * Holds the join-code EditText for action 0, and the int[] move count for action 1.
     */
    public final Object state;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                EditText nameField = (EditText) this.value;
                EditText emailField = (EditText) this.source;
                String email = UiShortcuts.m(emailField);
                boolean valid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
                MarkText errorText = this.messageText;
                MainActivity mainActivity = this.activity;
                if (!valid) {
                    Ui.showError(errorText, Ui.t(mainActivity, "Enter a valid email address first.", "पहिले सही इमेल लेख्नुहोस्।"), emailField);
                    return;
                }
                long now = System.currentTimeMillis();
                long[] lastSent = (long[]) this.counter;
                // Seconds left of the 60 s wait between two requests.
                long wait = 60L - (now - lastSent[0]) / 1000L;
                MarkText hintText = this.infoText;
                // Integer division rounds the elapsed time down. For example, a send 15.8 s ago
                // gives 60 minus 15, so the hint says 45 s. After 60 s or more, wait is 0 or below
                // and the request proceeds.
                if (wait > 0L) {
                    hintText.setText(Ui.t(mainActivity, "You can ask again in " + wait + " s.", wait + " सेकेन्डपछि फेरि माग्न मिल्छ।"));
                    return;
                }
                errorText.setVisibility(View.GONE);
                MaterialButton button = (MaterialButton) this.owner;
                button.setEnabled(false);
                JSONObject body = new JSONObject();
                try {
                    // The code comes from Ui.checkedCode. The code field held in state only goes
                    // to the callback.
                    body.put("code", Ui.checkedCode);
                    body.put("email", email);
                    String name = nameField.getText().toString().trim();
                    // A blank name is left out of the body rather than sent empty.
                    if (!name.isEmpty()) {
                        body.put("name", name);
                    }
                } catch (Exception ignored) {
                }
                // The callback receives the same lastSent and locked arrays, along with the button
                // and hint text.
                Ui.post("https://app.example/api/app/join/email-code", body, new AuthResult(button, this.locked, hintText, mainActivity, lastSent, (EditText) this.state, email, errorText, emailField));
                return;
            default:
                boolean[] busy = this.locked;
                // While a mismatched pair waits to be turned back, every tap is ignored.
                if (busy[0]) {
                    return;
                }
                MarkText card = this.messageText;
                // Only a card showing no text can be turned, so already turned or matched cards
                // ignore taps.
                if (!"".contentEquals(card.getText())) {
                    return;
                }
                TextView[] picked = (TextView[]) this.source;
                // Tapping the first turned card again is not taken as the second pick.
                if (card == picked[0]) {
                    return;
                }
                Ui.tap(view);
                card.setText((String) this.value);
                MainActivity gameActivity = this.activity;
                card.setBackground(Ui.rounded(ContextCompat.getColor(gameActivity, R.color.surface), Ui.dp(gameActivity, 16.0f)));
                Ui.pop(card);
                // The first pick is only remembered. Counting the move and comparing happen on the
                // second pick.
                if (picked[0] == null) {
                    picked[0] = card;
                    return;
                }
                picked[1] = card;
                int[] moves = (int[]) this.state;
                moves[0] = moves[0] + 1;
                String movesLabel = Ui.t(gameActivity, "Moves: ", "चाल: ") + moves[0];
                this.infoText.setText(movesLabel);
                // Cards match by equal tags, not by their shown text.
                boolean same = picked[0].getTag().equals(picked[1].getTag());
                Games.Shell shell = (Games.Shell) this.owner;
                Handler h = shell.h;
                if (same) {
                    // Colour of a matched pair.
                    picked[0].setBackground(Ui.rounded(-15293574, Ui.dp(gameActivity, 16.0f)));
                    picked[1].setBackground(Ui.rounded(-15293574, Ui.dp(gameActivity, 16.0f)));
                    // Both slots are cleared so that the next tap begins a new pair.
                    picked[1] = null;
                    picked[0] = null;
                    int[] pairs = (int[]) this.counter;
                    pairs[0] = pairs[0] + 1;
                    // The eighth matched pair shows the result after 600 ms.
                    if (pairs[0] == 8) {
                        h.postDelayed(() -> {
                            boolean isBest = Games.saveBest(moves[0], gameActivity, "memory");
                            shell.setBody(Games.result(shell, Ui.t(gameActivity, moves[0] + " moves", moves[0] + " चाल"),
                                    Ui.t(gameActivity, "Best: ", "उत्कृष्ट: ") + Games.best(gameActivity, "memory"), isBest, () -> Games.memory(shell)));
                        }, 600L);
                    }
                    return;
                }
                // On a mismatch, the board is locked and both cards stay visible. After 750 ms
                // both turn face down and the lock is lifted.
                busy[0] = true;
                h.postDelayed(() -> {
                    for (TextView t : picked) {
                        t.setText("");
                        t.setBackground(Ui.gradient(new int[]{-14730394, -16051680}, Ui.dp(gameActivity, 16.0f), GradientDrawable.Orientation.TL_BR));
                    }
                    picked[0] = picked[1] = null;
                    busy[0] = false;
                }, 750L);
                return;
        }
    }

    /**
     * The lastSent and locked arrays given here are the same objects later passed to
     * AuthResult.
     */
    public AuthTapListener(EditText emailField, MarkText errorText, MainActivity activity, long[] lastSent, MarkText hintText, MaterialButton button, EditText nameField, boolean[] locked, EditText codeField) {
        this.action = 0;
        this.source = emailField;
        this.messageText = errorText;
        this.activity = activity;
        this.counter = lastSent;
        this.infoText = hintText;
        this.owner = button;
        this.value = nameField;
        this.locked = locked;
        this.state = codeField;
    }

    /**
     * Each card gets its own listener with its card and symbol. The arrays passed in carry the
     * game state from one tap to the next.
     */
    public AuthTapListener(boolean[] locked, MarkText card, TextView[] picked, String symbol, MainActivity activity, int[] moves, MarkText movesText, int[] pairs, String[] symbols, Games.Shell shell) {
        this.action = 1;
        this.locked = locked;
        this.messageText = card;
        this.source = picked;
        this.value = symbol;
        this.activity = activity;
        this.state = moves;
        this.infoText = movesText;
        this.counter = pairs;
        this.owner = shell;
    }
}
