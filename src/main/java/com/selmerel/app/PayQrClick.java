/*
 * Click handler whose action code picks what happens. Most codes push a page, go back, switch tab
 * or refresh the screen, and several codes share the same target. Any code not listed refreshes,
 * as 4 and 23 do too. Code 18 opens a dialog to choose the focus length, and 19 clears the saved
 * leftover focus time. Code 24 marks all alerts read on the server, and 5 collects a book request
 * and sends it to the library.
 */
package com.selmerel.app;

import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;
import com.thefeenclasses.app.R;

import org.json.JSONObject;

public final class PayQrClick implements View.OnClickListener {
    /**
     * Fixed at construction, so one instance is needed per distinct action.
     */
    public final int action;
    public final Screen screen;

    public PayQrClick(int action, Screen screen) { this.action = action; this.screen = screen; }

    @Override public void onClick(View v) { switch (action) {
            case 0 -> screen.push("payqr");
            case 3 -> screen.a.openPage("signin");
            case 4 -> screen.refresh();
            case 18 -> {
                // Does nothing while a focus timer runs, so the length can't change mid-session.
                if (Pages.focusTimer != null) return;
                Ui.tap(v);
                MainActivity c = screen.c;
                Prefs p = new Prefs(c);
                LinearLayout col = Ui.column(c);
                col.setPadding(Ui.dp(c, 24), Ui.dp(c, 8), Ui.dp(c, 24), 0);
                TextView show = Ui.text(c, "", 40, R.color.on_surface, 800);
                show.setGravity(Gravity.CENTER);
                col.addView(show);
                Slider slider = new Slider(c);
                slider.setValueFrom(5);
                slider.setValueTo(180);
                slider.setStepSize(5);
                // The saved length is rounded to a multiple of 5 and clamped to 5–180, since the
                // slider's value must lie on its 5-minute steps. For example, 37 gives
                // round(7.4)=7, so 35; 200 gives 180; and 1 rounds to 0, which is raised to 5.
                slider.setValue(Math.max(5, Math.min(180, 5 * Math.round(p.focusMinutes() / 5f))));
                slider.setThumbTintList(ColorStateList.valueOf(Ui.accent(c)));
                slider.setTrackActiveTintList(ColorStateList.valueOf(Ui.accent(c)));
                slider.setLabelBehavior(LabelFormatter.LABEL_GONE);
                Runnable syncTime = () -> show.setText(Pages.shortMins((int) slider.getValue(), c));
                // Run once so the label shows the starting value before the slider is moved.
                syncTime.run();
                slider.addOnChangeListener((sd, val, user) -> syncTime.run());
                col.addView(slider, Ui.mlp(c, 8));
                TextView help = Ui.text(c, Ui.t(c,
                        "From 5 minutes to 3 hours. Take a short break after long sessions.",
                        "५ मिनेटदेखि ३ घण्टासम्म। लामो पढाइपछि अलिकति आराम गर्नुहोस्।"), 12.5f, R.color.on_surface_muted, 400);
                help.setGravity(Gravity.CENTER);
                col.addView(help, Ui.mlp(c, 4));
                new MaterialAlertDialogBuilder(c)
                        .setTitle(Ui.t(c, "Your focus time", "तपाईंको फोकस समय"))
                        .setView(col)
                        .setPositiveButton(Ui.t(c, "Set", "राख्नुहोस्"), (d, which) -> {
                            // The slider value is saved only on Set; Cancel leaves the stored
                            // length untouched.
                            p.setFocusMinutes((int) slider.getValue());
                            screen.refresh();
                        })
                        .setNegativeButton(Ui.t(c, "Cancel", "रद्द"), null).show();
            }
            // -1 marks no leftover time, the same value set when a session finishes.
            case 19 -> { Pages.focusLeftMs = -1L; screen.refresh(); }
            case 20 -> screen.push("premium");
            case 21 -> screen.push("focus");
            case 23 -> screen.refresh();
            // Sends {"all": true} to the alerts read endpoint and refreshes once the reply comes
            // back, whatever it holds.
            case 24 -> { JSONObject empty = new JSONObject();
                try { empty.put("all", true); } catch (Exception e) {}
                Net.postJson("https://classes.example/api/app/alerts/read", empty, new RefreshCallback(1, screen)); }
            case 25 -> screen.a.goBack();
            case 2 -> screen.push("p:avatar");
            case 1 -> screen.push("p:avatar");
            case 6 -> screen.a.openWebDirect("https://classes.example/account/security");
            case 10 -> screen.push("security");
            case 11 -> screen.push("textsize");
            case 13 -> screen.push("p:password");
            case 12 -> screen.push("twofa");
            case 14 -> screen.push("docs");
            case 15 -> screen.a.goBack();
            // Tap feedback is given before opening a new note.
            case 16 -> { Ui.tap(v); screen.push("note:new"); }
            case 17 -> screen.push("settings");
            case 26 -> screen.a.showTab(1, true);
            case 22 -> screen.a.openWeb("https://classes.example/login");
            case 27 -> screen.a.goBack();
            case 28 -> screen.a.showTab(1, true);
            case 5 -> {
                MainActivity c = screen.c;
                android.widget.EditText name = new android.widget.EditText(c);
                name.setHint(Ui.t(c, "Book name", "किताबको नाम"));
                name.setSingleLine(true);
                android.widget.EditText writer = new android.widget.EditText(c);
                writer.setHint(Ui.t(c, "Writer (if you know)", "लेखक (थाहा भए)"));
                writer.setSingleLine(true);
                LinearLayout col = Ui.column(c);
                col.setPadding(Ui.dp(c, 22), Ui.dp(c, 6), Ui.dp(c, 22), 0);
                col.addView(name); col.addView(writer);
                // Creating rather than showing the dialog lets the listener below be set before it
                // appears.
                AlertDialog ask = new MaterialAlertDialogBuilder(c)
                        .setTitle(Ui.t(c, "Ask for a book", "किताब माग्नुहोस्"))
                        .setView(col)
                        .setPositiveButton(Ui.t(c, "Send", "पठाउनुहोस्"), null)
                        .setNegativeButton(Ui.t(c, "Cancel", "रद्द"), null).create();
                // The positive button is wired after showing so a short name keeps the dialog
                // open; the request goes to the library (FormClickListener kind 3).
                ask.setOnShowListener(new LibraryAskBookShowListener(ask, name, c, writer, screen));
                ask.show();
            }
            case 7 -> screen.push("premium");
            case 9 -> screen.push("insights");
            case 8 -> screen.push("planner");
            default -> screen.refresh();
        }
    }
}
