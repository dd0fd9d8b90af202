/*
 * One click handler type serves many unrelated forms, with classId choosing the action: category
 * chips, joining a game by code, marking reading done, requesting a book, picking a theme, pinning
 * an item, posting a message, toggling homework, answering a pick game, submitting a teaching
 * plan, and confirming a time. Five untyped Object slots carry each action's views and state and
 * are cast in onClick, so each slot's type depends on the id. Network actions post JSON through
 * Net.postJson and pass the views to update to the supplied callback.
 */
package com.selmerel.app;

import androidx.core.content.ContextCompat;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.thefeenclasses.app.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public final class FormClickListener implements View.OnClickListener {
    // selects which click action this instance performs
    public final int classId;
    public final Object fifth;
    public final Object first;
    public final Object fourth;
    public final Object second;
    public final Object third;

    /**
     * third and fourth are stored crossed relative to the argument order: obj3 goes to fourth and
     * obj4 to third.
     */
    public FormClickListener(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, int i) {
        this.classId = i;
        this.first = obj;
        this.second = obj2;
        this.fourth = obj3;
        this.third = obj4;
        this.fifth = obj5;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                Ui.tap(view);
                // Sets the static category, then marks selected only the chip whose position
                // equals that category's index in the list. For the list ["All","Art"] with Art
                // chosen, only chip 1 is selected. The results container is then cleared and page
                // 1 loaded.
                Blog.category = (String) this.first;
                int i = 0;
                while (true) {
                    LinearLayout linearLayout = (LinearLayout) this.second;
                    if (i >= linearLayout.getChildCount()) {
                        LinearLayout linearLayout2 = (LinearLayout) this.fourth;
                        linearLayout2.removeAllViews();
                        Blog.loadPage((Screen) this.fifth, linearLayout2, linearLayout, 1);
                        return;
                    }
                    Ui.setChipSelected((TextView) linearLayout.getChildAt(i), i == ((ArrayList) this.third).indexOf(Blog.category));
                    i++;
                }
            case 1:
                // The code is upper-cased with Locale.US so entry is case-insensitive and not
                // altered by the device locale; for example, ab12 becomes AB12. Empty input shows
                // a hint in the MarkText and sends nothing.
                String upperCase = UiShortcuts.m((EditText) this.first).toUpperCase(Locale.US);
                if (upperCase.isEmpty()) {
                    MarkText markText = (MarkText) this.second;
                    MainActivity mainActivity = (MainActivity) this.fourth;
                    markText.setText(Ui.t(mainActivity, "Type your friend's code first.", "पहिले साथीको कोड लेख्नुहोस्।"));
                    return;
                }
                MaterialButton materialButton = (MaterialButton) this.third;
                // The button is disabled before the request so a second tap cannot send a
                // duplicate join.
                materialButton.setEnabled(false);
                try {
                    Net.postJson("https://school.example/api/app/chess/join", new JSONObject().put("code", (Object) upperCase), new StartResultHandler(materialButton, (Games.Shell) this.fifth, (MarkText) this.second, (MainActivity) this.fourth, 1));
                    return;
                } catch (Exception unused) {
                    return;
                }
            case 2:
                boolean[] zArr = (boolean[]) this.second;
                // A shared one-element flag makes this fire once. The first tap sets it and
                // disables the button, later taps return, and the callback receives the same
                // array.
                if (!zArr[0]) {
                    zArr[0] = true;
                    MaterialButton materialButton2 = (MaterialButton) this.fourth;
                    materialButton2.setEnabled(false);
                    // The test id is Uri-encoded into the path so characters such as / or a space
                    // cannot change the endpoint.
                    Net.postJson("https://school.example/api/app/student/tests/" + Uri.encode((String) this.first) + "/reading-done", new JSONObject(), new ResponseHandler((Screen) this.fifth, zArr, (MainActivity) this.third, materialButton2));
                    return;
                }
                return;
            case 3:
                EditText editText = (EditText) this.fourth;
                Screen screen = (Screen) this.fifth;
                EditText editText2 = (EditText) this.first;
                String m = UiShortcuts.m(editText2);
                // A title shorter than two characters sets an error on the field and leaves the
                // dialog open. The author is added only when non-blank after trim.
                if (m.length() < 2) {
                    editText2.setError(Ui.t((MainActivity) this.second, "Write the book name", "किताबको नाम लेख्नुहोस्"));
                    return;
                }
                // Any exception while building or posting is ignored, and the dialog after the try
                // is dismissed either way.
                try {
                    JSONObject put = new JSONObject().put("title", (Object) m);
                    String trim = editText.getText().toString().trim();
                    if (!trim.isEmpty()) {
                        put.put("author", (Object) trim);
                    }
                    Net.postJson("https://school.example/api/app/library/request", put, new SendResult(1, screen.c, screen));
                } catch (Exception unused2) {
                }
                ((AlertDialog) this.third).dismiss();
                return;
            case 4:
                Screen screen2 = (Screen) this.fifth;
                MainActivity mainActivity2 = (MainActivity) this.first;
                String[] strArr = (String[]) this.second;
                Prefs prefs = (Prefs) this.fourth;
                MainActivity mainActivity3 = (MainActivity) this.third;
                String localize = Ui.t(mainActivity2, "Theme", "थिम");
                // Opens a chooser over the theme names with the stored theme preference
                // preselected (0 when unset). The choice goes to a callback holding prefs and the
                // activity.
                Pages.choose(screen2, localize, strArr, ((SharedPreferences) prefs.sp).getInt("theme", 0), new PagesSettingPick(prefs, mainActivity3, 0));
                return;
            case 5:
                JSONObject jSONObject = (JSONObject) this.first;
                Ui.tap(view);
                try {
                    // Flips pinned on the item JSON in place, so the caller's object sees the
                    // change. A missing pinned value counts as false and becomes true.
                    jSONObject.put("pinned", !jSONObject.optBoolean("pinned"));
                } catch (Exception unused3) {
                }
                ImageView imageView = (ImageView) this.second;
                MainActivity mainActivity4 = (MainActivity) this.fourth;
                // The icon tint follows the new state: accent when pinned, the muted surface
                // colour otherwise. The shared flag is then set and the callback run.
                imageView.setImageTintList(ColorStateList.valueOf(jSONObject.optBoolean("pinned") ? Ui.accentText(mainActivity4) : ContextCompat.getColor(mainActivity4, R.color.on_surface_muted)));
                ((boolean[]) this.third)[0] = true;
                ((Runnable) this.fifth).run();
                return;
            case 6:
                EditText editText3 = (EditText) this.fourth;
                String m2 = UiShortcuts.m(editText3);
                // An empty message sends nothing. Otherwise the send icon is disabled and the body
                // is posted to the URL held in first.
                if (m2.isEmpty()) {
                    return;
                }
                ImageView imageView2 = (ImageView) this.third;
                imageView2.setEnabled(false);
                JSONObject jSONObject2 = new JSONObject();
                try {
                    jSONObject2.put("body", (Object) m2);
                } catch (Exception unused4) {
                }
                ExamCallback examCallback = new ExamCallback((EditText) this.fourth, imageView2, (LinearLayout) this.second, (MainActivity) this.fifth, m2);
                Net.postJson((String) this.first, jSONObject2, examCallback);
                return;
            case 7:
                Ui.tap(view);
                boolean[] zArr2 = (boolean[]) this.first;
                // The done state is flipped and redrawn before the request, so the UI changes at
                // once. The callback receives the flag and the redraw action.
                zArr2[0] = !zArr2[0];
                NetJobs netJobs = (NetJobs) this.second;
                netJobs.run();
                Ui.pop((MarkText) this.fourth);
                JSONObject jSONObject3 = new JSONObject();
                try {
                    jSONObject3.put("done", zArr2[0]);
                } catch (Exception unused5) {
                }
                String[] strArr2 = {"id"};
                // The homework id comes from the item's id field and is Uri-encoded into the path.
                // The body is {"done": true} or {"done": false}, matching the new state.
                Net.postJson("https://school.example/api/app/student/homework/" + Uri.encode(Ui.str((JSONObject) this.third, strArr2)) + "/done", jSONObject3, new ResponseRouter(zArr2, netJobs, (MainActivity) this.fifth, 6));
                return;
            case 8:
                boolean[] zArr3 = (boolean[]) this.first;
                // Each option answers once, and never after the game is over. The chosen option
                // dims to 70% alpha, and its text is passed to the pick callback with the list.
                if (zArr3[0] || ((Games.Shell) this.second).over) {
                    return;
                }
                zArr3[0] = true;
                TextView textView = (TextView) this.fourth;
                textView.setAlpha(0.7f);
                ((StudyGames.Pick) this.fifth).pick(textView.getText().toString(), (ArrayList) this.third);
                return;
            case 9:
                EditText editText4 = (EditText) this.fourth;
                MaterialButton materialButton3 = (MaterialButton) this.third;
                String m3 = UiShortcuts.m((EditText) this.first);
                // A plan body is required. The batch comes from Ui.group, and the title is added
                // only when non-blank.
                if (m3.isEmpty()) {
                    ((Screen) this.fifth).a.snack(Ui.t((MainActivity) this.second, "Write what you will teach first.", "पहिले के पढाउने लेख्नुहोस्।"));
                    return;
                }
                try {
                    JSONObject put2 = new JSONObject().put("batch", (Object) Ui.group).put("body", (Object) m3);
                    String trim2 = editText4.getText().toString().trim();
                    if (!trim2.isEmpty()) {
                        put2.put("title", (Object) trim2);
                    }
                    // The button is disabled only once the JSON is built, just before posting.
                    materialButton3.setEnabled(false);
                    Net.postJson("https://school.example/api/app/teacher/plans", put2, new ExamPostResult(materialButton3, (Screen) this.fifth, (MainActivity) this.second, 1));
                    return;
                } catch (Exception unused6) {
                    return;
                }
            default:
                // Focus is cleared on both pickers so a value still being typed is committed
                // before getValue reads it. Examples: hour 12 with AM gives 0, 12 with PM gives
                // 12, and 3 with PM gives 15. The dialog closes before done receives the hour and
                // minute.
                NumberPicker numberPicker = (NumberPicker) this.first;
                numberPicker.clearFocus();
                NumberPicker numberPicker2 = (NumberPicker) this.second;
                numberPicker2.clearFocus();
                // 12-hour picker value plus 12 when the PM flag is set
                int value = numberPicker.getValue() % 12 + (!((boolean[]) this.fourth)[0] ? 0 : 12);
                ((AlertDialog) this.third).dismiss();
                ((TimePick.Done) this.fifth).done(value, numberPicker2.getValue());
                return;
        }
    }

    /**
     * Category chip constructor: the chip container goes in second, the category list in third,
     * the results container in fourth and the screen in fifth.
     */
    public FormClickListener(String str, LinearLayout linearLayout, ArrayList arrayList, LinearLayout linearLayout2, Screen screen) {
        this.classId = 0;
        this.first = str;
        this.second = linearLayout;
        this.third = arrayList;
        this.fourth = linearLayout2;
        this.fifth = screen;
    }

    public FormClickListener(EditText editText, ImageView imageView, LinearLayout linearLayout, MainActivity mainActivity, String str) {
        this.classId = 6;
        this.fourth = editText;
        this.third = imageView;
        this.first = str;
        this.second = linearLayout;
        this.fifth = mainActivity;
    }

    /**
     * Generic constructor where the TextView goes to fourth and the last two objects are stored as
     * fifth and then third.
     */
    public FormClickListener(Object obj, Object obj2, TextView textView, Object obj3, Object obj4, int i) {
        this.classId = i;
        this.first = obj;
        this.second = obj2;
        this.fourth = textView;
        this.fifth = obj3;
        this.third = obj4;
    }

    public FormClickListener(Screen screen, MainActivity mainActivity, String[] strArr, Prefs prefs, MainActivity mainActivity2) {
        this.classId = 4;
        this.fifth = screen;
        this.first = mainActivity;
        this.second = strArr;
        this.fourth = prefs;
        this.third = mainActivity2;
    }

    public FormClickListener(EditText editText, EditText editText2, MainActivity mainActivity, Screen screen, MaterialButton materialButton) {
        this.classId = 9;
        this.first = editText;
        this.fifth = screen;
        this.second = mainActivity;
        this.fourth = editText2;
        this.third = materialButton;
    }

    /**
     * Reading-done constructor for id 2, taking the flag array, button, test id, screen and
     * activity.
     */
    public FormClickListener(boolean[] zArr, MaterialButton materialButton, String str, Screen screen, MainActivity mainActivity) {
        this.classId = 2;
        this.second = zArr;
        this.fourth = materialButton;
        this.first = str;
        this.fifth = screen;
        this.third = mainActivity;
    }
}
