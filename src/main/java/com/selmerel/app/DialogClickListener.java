/*
 * Handles taps that open dialogs, send small requests or change form state; kind picks the action
 * and four Object slots hold its inputs. The constructors put their arguments in different slots,
 * so each case reads first to fourth according to its own constructor. For example, the Exam.Run
 * constructor always builds kind 4, and the constructor that takes a MainActivity first always
 * builds kind 8. Several actions pass a follow-up on to another callback, such as GpaCallbacks for
 * grade picks or a confirm-button lambda for test submission.
 */
package com.selmerel.app;

import android.view.Gravity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

public final class DialogClickListener implements View.OnClickListener {
    public final Object second;
    public final Object third;
    public final Object first;
    public final Object fourth;
    public final int kind;

    public DialogClickListener(Exam.Run run, MainActivity mainActivity, Screen screen, LinearLayout linearLayout) {
        this.kind = 4;
        this.second = run;
        this.third = mainActivity;
        this.first = screen;
        this.fourth = linearLayout;
    }

    public DialogClickListener(Object obj, Screen screen, MainActivity mainActivity, KeyEvent.Callback callback, int i) {
        this.kind = i;
        this.second = obj;
        this.first = screen;
        this.third = mainActivity;
        this.fourth = callback;
    }

    public DialogClickListener(MainActivity mainActivity, JSONObject jSONObject, Prefs prefs, Screen screen) {
        this.kind = 8;
        this.second = mainActivity;
        this.third = jSONObject;
        this.fourth = prefs;
        this.first = screen;
    }

    public DialogClickListener(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Object obj = this.third;
        Object obj2 = this.fourth;
        Object obj3 = this.first;
        Object obj4 = this.second;
        switch (this.kind) {
            case 0: {
                Gpa.Row gpa$Row = (Gpa.Row) obj4;
                // Picking a letter goes to GpaCallbacks kind 0. That callback stores the letter on
                // the row, shows it on the label and reruns the GPA TaskRunnable.
                GpaCallbacks gpaCallbacks = new GpaCallbacks(gpa$Row, (MarkText) obj, (TaskRunnable) obj2, 0);
                Pages.choose((Screen) obj3, gpa$Row.name, Ui.LETTERS, gpa$Row.letter, gpaCallbacks);
                return;
            }
            case 1: {
                MaterialButton button = (MaterialButton) obj3;
                // The button is disabled before posting, so a second tap cannot start a second
                // game while the request is pending. The response lambda receives the button.
                button.setEnabled(false);
                Net.postJson("https://nova.example/api/app/chess/new", new JSONObject(), new StartResultHandler(button, (Games.Shell) obj4, (MarkText) obj, (MainActivity) obj2, 0));
                return;
            }
            case 2: {
                String str = (String) obj4;
                ((String[]) obj3)[0] = str;
                ArrayList chips = (ArrayList) obj;
                for (int i = 0; i < chips.size(); i++) {
                    Ui.setChipSelected((TextView) chips.get(i), ((String) ((ArrayList) obj2).get(i)).equals(str));
                }
                return;
            }
            case 3: {
                View button = (MaterialButton) obj3;
                button.setEnabled(false);
                String str = (String) obj4;
                // A value starting with "/" is used as a path on the site's base address. Any
                // other value falls back to the default verify-resend endpoint.
                Net.postJson(str.startsWith("/") ? "https://nova.example".concat(str) : "https://nova.example/api/app/email/verify-resend", new JSONObject(), new ResponseRouter(button, (HomeScreen) obj, (MainActivity) obj2, 4));
                return;
            }
            case 4: {
                int i1 = 0;
                Exam.Run run = (Exam.Run) obj4;
                // Counts unanswered questions by type. Written and numeric questions need
                // non-blank text in their field, and any other type needs an entry in chosen.
                // Example: two blank answers give "2 questions are not answered. Submit anyway?".
                for (int i = 0; i < run.qs.length(); i++) {
                    JSONObject jSONObject = run.qs.optJSONObject(i);
                    int optInt = jSONObject.optInt("id");
                    if ("written".equals(jSONObject.optString("type"))) {
                        EditText editText = (EditText) run.written.get(optInt);
                        if (editText == null || editText.getText().toString().trim().isEmpty()) {
                            i1++;
                        }
                    } else if ("numeric".equals(jSONObject.optString("type"))) {
                        EditText editText = (EditText) run.numeric.get(optInt);
                        if (editText == null || editText.getText().toString().trim().isEmpty()) {
                            i1++;
                        }
                    } else if (!run.chosen.containsKey(optInt)) {
                        i1++;
                    }
                }
                MainActivity mainActivity = (MainActivity) obj;
                String message = i1 > 0
                        ? i1 + Ui.t(mainActivity, i1 == 1 ? " question is not answered. Submit anyway?" : " questions are not answered. Submit anyway?", " प्रश्नको उत्तर बाँकी छ। तैपनि बुझाउने?")
                        : Ui.t(mainActivity, "You can't change answers after submitting.", "बुझाएपछि उत्तर बदल्न मिल्दैन।");
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mainActivity);
                builder.setTitle(Ui.t(mainActivity, "Submit the test?", "टेस्ट बुझाउने?"));
                builder.setMessage(message);
                // Only the positive button submits, through Exam.submit. The
                // negative button just closes the dialog.
                builder.setPositiveButton(Ui.t(mainActivity, "Submit", "बुझाउनुहोस्"), (d, w) -> Exam.submit((LinearLayout) obj2, run, (Screen) obj3));
                builder.setNegativeButton(Ui.t(mainActivity, "Not yet", "अहिले होइन"), null);
                builder.show();
                return;
            }
            case 5: {
                String str = UiShortcuts.m((EditText) obj4);
                Screen screen = (Screen) obj3;
                // A title shorter than two characters is refused with a snack. Otherwise the title
                // is sent together with the second field's trimmed text.
                if (str.length() < 2) {
                    screen.a.snack(Ui.t((MainActivity) obj, "Write the book's title.", "किताबको नाम लेख्नुहोस्।"));
                } else {
                    Extras.request(screen, "title", str, ((EditText) obj2).getText().toString().trim());
                }
                return;
            }
            case 6:
                // When the flag is false, this clears the entered text and the display, then
                // re-enables every key at full opacity. When the flag is true the tap does
                // nothing.
                if (!((boolean[]) obj3)[0]) {
                    ((StringBuilder) obj4).setLength(0);
                    ((MarkText) obj).setText("");
                    for (TextView textView : (ArrayList<TextView>) obj2) {
                        textView.setEnabled(true);
                        textView.setAlpha(1.0f);
                    }
                }
                return;
            case 7: {
                Prefs prefs = (Prefs) obj4;
                Screen screen = (Screen) obj3;
                // Users without premium are sent to the premium page instead of the theme chooser.
                // The chooser preselects the current accent.
                if (!prefs.premium()) {
                    screen.push("premium");
                } else {
                    Pages.choose(screen, Ui.t((MainActivity) obj, "Colour theme", "रङ"), Prefs.ACCENT_NAMES, prefs.accent(), new PagesSettingPick(prefs, (MainActivity) obj2, 2));
                }
                return;
            }
            case 8: {
                MainActivity mainActivity = (MainActivity) obj4;
                Ui.show(mainActivity, Ui.t(mainActivity, "Study time", "पढ्ने समय"), 7, 0, new DashboardCallbacks(mainActivity, (JSONObject) obj, (Prefs) obj2, (Screen) obj3));
                return;
            }
            case 9: {
                MaterialButton button = (MaterialButton) obj2;
                String str = UiShortcuts.m((EditText) obj4);
                Screen screen = (Screen) obj3;
                MainActivity mainActivity = (MainActivity) obj;
                // Tips shorter than five characters are refused. Otherwise the button is disabled
                // and the text is posted with the current Ui.group as the batch.
                if (str.length() < 5) {
                    screen.a.snack(Ui.t(mainActivity, "Write a short tip first.", "पहिले छोटो टिप लेख्नुहोस्।"));
                } else {
                    try {
                        button.setEnabled(false);
                        Net.postJson("https://nova.example/api/app/teacher/tip", new JSONObject().put("batch", Ui.group).put("text", str), new ResponseHandler(button, screen, mainActivity, str));
                    } catch (Exception e) {
                    }
                }
                return;
            }
            case 10:
                // A ticked box stores test_guide_ok. The sheet then closes and the continuation
                // runs, whether or not the box was ticked.
                if (((CheckBox) obj3).isChecked()) {
                    ((SharedPreferences) obj4).edit().putBoolean("test_guide_ok", true).apply();
                }
                ((BottomSheetDialog) obj).dismiss();
                ((Runnable) obj2).run();
                return;
            default: {
                VPlayer player = (VPlayer) obj4;
                // Opens the video full screen. The current position is read before the inline
                // player pauses, and a new player starts from that position with the same source,
                // watch URL and fresh flag.
                String src = player.src;
                int safePos = player.safePos();
                player.pause();
                MainActivity mainActivity = (MainActivity) obj3;
                Dialog dialog = new Dialog(mainActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                if (dialog.getWindow() != null) {
                    // 8192 is FLAG_SECURE, which keeps the full-screen video out of screenshots
                    // and off non-secure displays.
                    dialog.getWindow().addFlags(8192);
                }
                FrameLayout frameLayout = new FrameLayout(mainActivity);
                frameLayout.setBackgroundColor(-16777216);
                VPlayer fullPlayer = new VPlayer(mainActivity, src, false, true, safePos);
                fullPlayer.watchUrl = (String) obj2;
                fullPlayer.fresh = player.fresh;
                frameLayout.addView(fullPlayer, new FrameLayout.LayoutParams(-1, -1));
                String str = (String) obj;
                // A name watermark is drawn top-right unless the value is null, empty or the text
                // "null".
                if (str != null && !str.isEmpty() && !"null".equals(str)) {
                    MarkText watermark = Ui.textC(mainActivity, str.concat(" · Nova"), 13.0f, 1442840575, 700);
                    ViewGroup.MarginLayoutParams watermarkParams = new FrameLayout.LayoutParams(-2, -2, 8388661);
                    watermarkParams.setMargins(0, Ui.dp(mainActivity, 18.0f), Ui.dp(mainActivity, 24.0f), 0);
                    frameLayout.addView(watermark, watermarkParams);
                    // The name moves to the next corner every nine seconds (DelayedAction 0).
                    watermark.post(new DelayedAction(watermark, new int[1], mainActivity, (FrameLayout.LayoutParams) watermarkParams));
                }
                MarkText close = Ui.textC(mainActivity, "✕", 20.0f, -1, 700);
                close.setGravity(Gravity.CENTER);
                close.setBackground(Ui.rounded(-1728053248, Ui.dp(mainActivity, 20.0f)));
                ViewGroup.MarginLayoutParams closeParams = new FrameLayout.LayoutParams(Ui.dp(mainActivity, 40.0f), Ui.dp(mainActivity, 40.0f), 8388659);
                closeParams.setMargins(Ui.dp(mainActivity, 16.0f), Ui.dp(mainActivity, 16.0f), 0, 0);
                frameLayout.addView(close, closeParams);
                close.setOnClickListener(new BlogDialogCloseClick(dialog, 5));
                // The orientation in force before opening is captured and passed to the dismiss
                // lambda along with both players. Meanwhile the activity switches to full user
                // rotation (13).
                int requestedOrientation = mainActivity.getRequestedOrientation();
                MarkText rotate = Ui.textC(mainActivity, "⟳", 22.0f, -1, 700);
                rotate.setGravity(Gravity.CENTER);
                rotate.setBackground(Ui.rounded(-1728053248, Ui.dp(mainActivity, 20.0f)));
                ViewGroup.MarginLayoutParams rotateParams = new FrameLayout.LayoutParams(Ui.dp(mainActivity, 40.0f), Ui.dp(mainActivity, 40.0f), 8388659);
                rotateParams.setMargins(Ui.dp(mainActivity, 68.0f), Ui.dp(mainActivity, 16.0f), 0, 0);
                frameLayout.addView(rotate, rotateParams);
                rotate.setOnClickListener(new ActionClickListener(17, mainActivity));
                dialog.setContentView(frameLayout);
                if (dialog.getWindow() != null) {
                    Ui.fit(dialog.getWindow(), -16777216);
                }
                mainActivity.setRequestedOrientation(13);
                dialog.setOnDismissListener(new PlayerDismissListener(fullPlayer, mainActivity, requestedOrientation, player));
                dialog.show();
                return;
            }
        }
    }
}
