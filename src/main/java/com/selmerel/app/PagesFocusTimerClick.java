/*
 * Click handler for a focus-timer button that toggles between pausing and running a countdown
 * shared through the static Pages.focusTimer and Pages.focusLeftMs. A tap while a timer exists
 * cancels it and relabels the button. Otherwise it starts a new FocusCountDown from the
 * remaining milliseconds, or from the full length f$2 when nothing is left, and relabels the
 * button for pausing.
 */
package com.selmerel.app;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class PagesFocusTimerClick implements View.OnClickListener {
    public final MaterialButton f$0;
    public final MainActivity f$1;
    public final long f$2;
    public final Prefs f$3;
    public final MarkText f$4;
    public final CircularProgressIndicator f$5;
    public final LinearLayout f$6;
    public final Screen f$7;

    public PagesFocusTimerClick(MaterialButton materialButton, MainActivity mainActivity, long j, Prefs prefs, MarkText markText, CircularProgressIndicator circularProgressIndicator, LinearLayout linearLayout, Screen screen) {
        this.f$0 = materialButton;
        this.f$1 = mainActivity;
        this.f$2 = j;
        this.f$3 = prefs;
        this.f$4 = markText;
        this.f$5 = circularProgressIndicator;
        this.f$6 = linearLayout;
        this.f$7 = screen;
    }

    @Override
    public final void onClick(View view) {
        Ui.tap(view);
        // A non-null timer means a countdown is running, so this tap pauses it; setting the field
        // back to null is what sends the next tap into the start branch.
        if (Pages.focusTimer != null) {
            Pages.focusTimer.cancel();
            Pages.focusTimer = null;
            this.f$0.setText(Ui.t(this.f$1, "Resume", "फेरि सुरु"));
            return;
        }
        // Resume from the remaining time if a session was paused, else start a full one
        long left = Pages.focusLeftMs > 0 ? Pages.focusLeftMs : this.f$2;
        this.f$0.setText(Ui.t(this.f$1, "Pause", "रोक्नुहोस्"));
        // Both the chosen start value left and the full length f$2 are passed, so the countdown
        // knows the time still to run as well as the whole session length.
        Pages.focusTimer = new FocusCountDown(left, this.f$4, this.f$5, this.f$2, this.f$1, this.f$3.focusMinutes(), this.f$6, this.f$7).start();
    }
}
