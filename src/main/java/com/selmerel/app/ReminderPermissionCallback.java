/*
 * Builds and shows the new-reminder dialog after notification permission is answered. Its body is
 * a column with a single-line title field capped at 60 characters, a scrolling row of suggestion
 * chips that fill that field, and three repeat chips sharing a one-element int array. The button
 * labelled Pick time passes the field, the array and the screen to
 * GameDialogListener. A show listener then hands the dialog to Ui.bold.
 */
package com.selmerel.app;

import android.app.Dialog;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.thefeenclasses.app.R;

public final /* synthetic */ class ReminderPermissionCallback implements MainActivity.Granted {
    public final /* synthetic */ Screen f$0;
    public final /* synthetic */ boolean f$1;

    public /* synthetic */ ReminderPermissionCallback(Screen screen, boolean teacher) {
        this.f$0 = screen;
        this.f$1 = teacher;
    }

    @Override // com.selmerel.app.MainActivity.Granted
    public final void granted(boolean granted) {
        // When permission is refused nothing is built and no dialog appears.
        if (granted) {
            Screen screen = this.f$0;
            MainActivity mainActivity = screen.c;
            LinearLayout column = Ui.column(mainActivity);
            int dp = Ui.dp(mainActivity, 20.0f);
            column.setPadding(dp, Ui.dp(mainActivity, 8.0f), dp, 0);
            EditText editText = new EditText(mainActivity);
            Ui.privateKeyboard(editText);
            editText.setHint(Ui.t(mainActivity, "What to remember", "के सम्झने"));
            editText.setSingleLine(true);
            editText.setInputType(16385);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
            column.addView(editText);
            // The teacher flag chooses which set of four suggestion labels the chips show.
            String[] suggestions = this.f$1 ? new String[]{Ui.t(mainActivity, "Take attendance", "हाजिरी लिने"), Ui.t(mainActivity, "Check tests", "टेस्ट जाँच्ने"), Ui.t(mainActivity, "Class", "कक्षा"), Ui.t(mainActivity, "Post homework", "गृहकार्य दिने")} : new String[]{Ui.t(mainActivity, "Homework", "गृहकार्य"), Ui.t(mainActivity, "Test", "टेस्ट"), Ui.t(mainActivity, "Class", "कक्षा"), Ui.t(mainActivity, "Pay fee", "शुल्क तिर्ने")};
            ViewGroup row = Ui.row(mainActivity);
            for (String suggestion : suggestions) {
                TextView chip = Ui.chip(mainActivity, suggestion, false);
                // Each chip replaces the field's text with its own suggestion and puts the cursor
                // at the end. The final 0 selects that case in
                // ReminderSuggestionClick.
                chip.setOnClickListener(new ReminderSuggestionClick(editText, suggestion, 0));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                layoutParams.setMargins(0, 0, Ui.dp(mainActivity, 6.0f), 0);
                row.addView(chip, layoutParams);
            }
            HorizontalScrollView horizontalScrollView = new HorizontalScrollView(mainActivity);
            horizontalScrollView.setHorizontalScrollBarEnabled(false);
            // The chip row sits inside a HorizontalScrollView, so chips wider than the dialog
            // scroll instead of being squeezed.
            horizontalScrollView.addView(row);
            column.addView(horizontalScrollView, Ui.mlp(mainActivity, 10));
            // repeat is a one-element array so the chip listeners can change it and the positive
            // button can read it later. It starts at 0, matching the chip created selected below.
            int[] repeat = {0};
            String[] repeatLabels = {Ui.t(mainActivity, "Once", "एक पटक"), Ui.t(mainActivity, "Every day", "हरेक दिन"), Ui.t(mainActivity, "Every week", "हरेक हप्ता")};
            column.addView(Ui.text(mainActivity, Ui.t(mainActivity, "Repeat", "दोहोर्याउने"), 13.0f, R.color.on_surface_muted, 700), Ui.mlp(mainActivity, 16));
            ViewGroup repeatRow = Ui.row(mainActivity);
            TextView[] repeatChips = new TextView[3];
            for (int i = 0; i < 3; i++) {
                // Only the chip at index 0 starts selected, in step with repeat[0] starting at 0.
                repeatChips[i] = Ui.chip(mainActivity, repeatLabels[i], i == 0);
                repeatChips[i].setSingleLine(false);
                repeatChips[i].setMaxLines(2);
                repeatChips[i].setPadding(Ui.dp(mainActivity, 6.0f), Ui.dp(mainActivity, 10.0f), Ui.dp(mainActivity, 6.0f), Ui.dp(mainActivity, 10.0f));
                // Each listener receives the shared array, its own index and all three chips. The
                // chip order therefore fixes which number stands for Once, Every day and Every
                // week when the time step reads repeat[0].
                repeatChips[i].setOnClickListener(new OptionClickListener(repeat, i, repeatChips, mainActivity, 3));
                // Zero width with weight 1 splits the row evenly among the three chips. Only the
                // first two get a right margin, so no gap trails the last chip.
                LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(0, -1, 1.0f);
                if (i < 2) {
                    chipParams.rightMargin = Ui.dp(mainActivity, 8.0f);
                }
                repeatRow.addView(repeatChips[i], chipParams);
            }
            column.addView(repeatRow, Ui.mlp(mainActivity, 6));
            MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(mainActivity);
            String title = Ui.t(mainActivity, "New reminder", "नयाँ रिमाइन्डर");
            materialAlertDialogBuilder.setTitle(title).setView(column);
            materialAlertDialogBuilder.setPositiveButton(Ui.t(mainActivity, "Pick time", "समय छान्नुहोस्"), new GameDialogListener(editText, mainActivity, repeat, screen, 1));
            materialAlertDialogBuilder.setNegativeButton(Ui.t(mainActivity, "Cancel", "रद्द"), null);
            Dialog dialog = materialAlertDialogBuilder.create();
            // The listener runs once the dialog is on screen, when its buttons exist. Case 0
            // passes the AlertDialog to Ui.bold.
            dialog.setOnShowListener(new ReminderBoldButtonsListener(mainActivity, dialog, 0));
            dialog.show();
        }
    }
}
