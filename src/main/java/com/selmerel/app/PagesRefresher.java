/*
 * Bundles several UI refresh jobs into one Runnable, chosen by kind and fed by seven loosely typed
 * slots that each job casts back to the types it needs. Kind 0 rescales a text-size preview, kind
 * 1 is the repeating classroom timer tick, and kind 2 sends a game presence request and hands the
 * reply to the game shell. Kind 3, or any value above 2, redraws a 12-hour time label. Each
 * constructor fills the slots in a different order, so a caller must pair each constructor with
 * the cast order its kind expects.
 */
package com.selmerel.app;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import com.google.android.material.slider.Slider;
import com.thefeenclasses.app.R;

import java.util.Locale;

import org.json.JSONObject;

public final class PagesRefresher implements Runnable {
    public final int kind;
    /**
     * What each slot holds depends on kind. The casts in run() throw ClassCastException if a
     * constructor puts a different type in a slot.
     */
    public final Object first, second, sixth, seventh;
    public final View third, fourth;
    public final KeyEvent.Callback fifth;

    public PagesRefresher(
            LinearLayout timer,
            Screen screen,
            MarkText remainLabel,
            MainActivity activity,
            MarkText time,
            boolean[] buzzed,
            Runnable[] tick
    ) {
        // For the timer tick, the layout shows whether the timer is still on screen and the two
        // labels show status and time. buzzed[0] keeps the alarm to once per expiry, and tick[0]
        // holds the runnable to schedule next.
        this.kind = 1;
        this.first = timer;
        this.second = screen;
        this.third = remainLabel;
        this.fifth = activity;
        this.fourth = time;
        this.sixth = buzzed;
        this.seventh = tick;
    }

    public PagesRefresher(
            MarkText ampm, NumberPicker hourPicker, NumberPicker minutePicker,
            boolean[] pmHolder, Context context, MarkText amBtn, MarkText pmBtn
    ) {
        // For the time label, amBtn goes in fourth and pmBtn in fifth, and run() styles them as AM
        // and PM in that order.
        this.kind = 3;
        this.third = ampm;
        this.first = hourPicker;
        this.second = minutePicker;
        this.sixth = pmHolder;
        this.seventh = context;
        this.fourth = amBtn;
        this.fifth = pmBtn;
    }

    public PagesRefresher(
            Object a,
            Object b,
            View c,
            View d,
            KeyEvent.Callback e,
            View f,
            Object[] g,
            int kind
    ) {
        // The general constructor, used for kinds 0 and 2, takes kind from the caller, so the slot
        // types must match the branch that kind selects.
        this.kind = kind;
        this.first = a;
        this.second = b;
        this.third = c;
        this.fourth = d;
        this.fifth = e;
        this.sixth = f;
        this.seventh = g;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                // The slider value is truncated to an index into both the multiplier array and the
                // preview array, so slider steps must stay within their lengths. For example, a
                // multiplier of 1.2 gives sizes of 24, 18 and 13.2 sp.
                int idx = (int) ((Slider) first).getValue();
                float multiplier = ((float[]) second)[idx];
                ((MarkText) third).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f * multiplier);
                ((MarkText) fourth).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f * multiplier);
                ((MarkText) fifth).setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f * multiplier);
                String preview = ((String[]) seventh)[idx];
                ((MarkText) sixth).setText(preview);
            }
            case 1 -> {
                LinearLayout timerLayout = (LinearLayout) first;
                // Once the timer view is detached, the keep-screen-on flag is dropped and the loop
                // ends, because the break skips the repost at the bottom.
                if (!timerLayout.isAttachedToWindow()) {
                    ((Screen) second).a.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    );
                    break;
                }
                long now = System.currentTimeMillis();
                // Elapsed time for the stopwatch, remaining time for the countdown, in milliseconds
                long left;
                MarkText header = (MarkText) third;
                MarkText face = (MarkText) fourth;
                MainActivity actref = (MainActivity) fifth;
                if (Classroom.stopwatch) {
                    // The stopwatch shows live elapsed time while running and the frozen
                    // pausedLeft value while paused.
                    left = Classroom.startedAt > 0
                            ? now - Classroom.startedAt
                            : Classroom.pausedLeft;
                    header.setText(
                            Ui.t(
                                    actref,
                                    Classroom.startedAt > 0
                                        ? "Stopwatch running"
                                        : "Stopwatch paused",
                                    Classroom.startedAt > 0
                                        ? "स्टपवाच चलिरहेको" : "स्टपवाच रोकिएको"
                            )
                    );
                    face.setTextColor(
                            ContextCompat.getColor(actref, R.color.on_surface)
                    );
                }
                else {
                    // Countdown remaining time is clamped at zero. An expired endAt stays set, so
                    // the Time is up state lasts until another timer button changes the fields.
                    left = Classroom.endAt > 0
                            ? Math.max(0, Classroom.endAt - now)
                            : Classroom.pausedLeft;
                    boolean[] done = (boolean[]) sixth;
                    if (Classroom.endAt > 0 && left == 0) {
                        header.setText(
                                Ui.t(
                                        actref, "Time is up", "समय सकियो"
                                )
                        );
                        face.setTextColor(0xFFD25B3E);
                        // done[0] makes the tone and the tap fire once per expiry. It is cleared
                        // whenever the countdown is not at zero, so the next expiry alerts again.
                        if (!done[0]) {
                            done[0] = true;
                            try {
                                // The tone plays on the notification stream for 900 ms. Any
                                // failure to create the generator is swallowed, so the tick keeps
                                // running.
                                ToneGenerator tone =
                                        new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 90);
                                tone.startTone(28, 900);
                                Net.MAIN.postDelayed(tone::release, 900);
                            } catch (Exception ignored) { }
                            Ui.tap(face);
                        }
                    } else {
                        done[0] = false;
                        // Amber marks the last minute, from 1 to 60000 ms left. Zero while paused
                        // or idle keeps the normal color.
                        face.setTextColor(
                                left > 0 && left <= 60_000
                                        ? 0xFFE8912B
                                        : ContextCompat.getColor(actref, R.color.on_surface)
                        );
                        header.setText(
                                Ui.t(
                                        actref,
                                        Classroom.endAt > 0
                                            ? "Running"
                                            : Classroom.pausedLeft > 0
                                                ? "Paused" : "Pick a time below",
                                        Classroom.endAt > 0
                                            ? "चलिरहेको"
                                            : Classroom.pausedLeft > 0
                                                ? "रोकिएको" : "तल समय छान्नुहोस्"
                                )
                        );
                    }
                }
                // Seconds are truncated, so 59999 ms shows 00:59. At an hour or more the format
                // adds hours, so 3725000 ms gives 1:02:05, while 90500 ms gives 01:30.
                long sec = left / 1000;
                face.setText(
                        sec >= 3600
                                ? String.format(
                                        Locale.US, "%d:%02d:%02d",
                                        sec / 3600, (sec % 3600) / 60, sec % 60
                                )
                                : String.format(
                                        Locale.US, "%02d:%02d", sec / 60, sec % 60
                                )
                );
                // Reposting every 250 ms keeps the face within a quarter second of the clock.
                timerLayout.postDelayed(((Runnable[]) seventh)[0], 250);
            }
            case 2 -> {
                boolean[] cancelled = (boolean[]) first;
                // The request goes out only when cancelled[0] is true, the shell is not over, its
                // root is attached and the scroll view still has a parent.
                if (cancelled[0]) {
                    Games.Shell ref = (Games.Shell) second;
                    if (!ref.over && ref.root.isAttachedToWindow()) {
                        ScrollView scroll = (ScrollView) third;
                        if (scroll.getParent() != null) {
                            JSONObject body = new JSONObject();
                            LinearLayout card = (LinearLayout) fourth;
                            MainActivity actref = (MainActivity) fifth;
                            LinearLayout grid = (LinearLayout) sixth;
                            Runnable[] howToPlay = (Runnable[]) seventh;
                            // An empty JSON object is posted. The response code and payload go to
                            // the shell's use method together with every captured view.
                            Net.postJson(
                                    "https://app-host.example/api/app/games/presence", body,
                                    (c2, j) -> ref.use(
                                            cancelled, ref, scroll, card,
                                            actref, grid, howToPlay, c2, j
                                    )
                            );
                        }
                    }
                }
            }
            default -> {
                boolean[] pm = (boolean[]) sixth;
                // Builds the label from the two pickers without padding the hour. For example, 7
                // and 5 with pm set give 7:05 PM.
                String label = String.format(
                        Locale.US, "%d:%02d %s",
                        ((NumberPicker) first).getValue(), ((NumberPicker) second).getValue(),
                        pm[0] ? "PM" : "AM"
                );
                ((MarkText) third).setText(label);
                Context context = (Context) seventh;
                // Exactly one of the two buttons is styled as selected, following pm[0].
                Ui.styleAmPm(context, (MarkText) fourth, !pm[0]);
                Ui.styleAmPm(context, (MarkText) fifth, pm[0]);
            }
        }
    }
}
