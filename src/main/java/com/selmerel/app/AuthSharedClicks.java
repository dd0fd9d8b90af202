/*
 * Routes clicks from many unrelated screens through one listener class: the integer stored at
 * construction picks a branch in onClick, and six loosely typed slots carry the views, arrays and
 * callbacks that branch casts them back to. Each constructor fixes both the branch number and
 * which slot holds which value, so a slot's type only has meaning together with its branch. A
 * typical branch checks input on the UI thread, disables the triggering button or marks it busy,
 * then hands off to a network post, a confirmation dialog or a background thread. The follow-up
 * callback receives the same views so it can restore them.
 */
package com.selmerel.app;

import android.content.Context;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.function.Consumer;

import org.json.JSONObject;

public final /* synthetic */ class AuthSharedClicks implements View.OnClickListener {
    /**
     * Chooses the onClick branch; it is set once per instance and never changes, so a given
     * listener always runs the same branch.
     */
    public final /* synthetic */ int classId;
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ Object f$1;
    /**
     * The only slot typed as MainActivity in every branch, used as the context for dialogs, text
     * lookups and preferences.
     */
    public final /* synthetic */ MainActivity f$2;
    public final /* synthetic */ Object f$3;
    public final /* synthetic */ Object f$4;
    public final /* synthetic */ Object f$5;

    /**
     * Takes the branch number from the caller, as branches 0 and 3 need; every other constructor
     * hard-codes its own number.
     */
    public /* synthetic */ AuthSharedClicks(Object first, MarkText message, MainActivity activity, Object third, String label, Object last, int classId) {
        this.classId = classId;
        this.f$0 = first;
        this.f$1 = message;
        this.f$2 = activity;
        this.f$3 = third;
        this.f$4 = label;
        this.f$5 = last;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                EditText input = (EditText) this.f$0;
                // Spaces are removed before the length test, so "123 456" counts as six
                // characters.
                String code = input.getText().toString().replace(" ", "").trim();
                // Input shorter than six characters is rejected before anything is sent, and the
                // message goes to the MarkText error view together with the input.
                if (code.length() < 6) {
                    MarkText codeError = (MarkText) this.f$1;
                    String message = Ui.t(this.f$2, "Enter the 6-digit code.", "\u096c \u0905\u0902\u0915\u0915\u094b \u0915\u094b\u0921 \u0939\u093e\u0932\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964");
                    Ui.showError(codeError, message, input);
                    return;
                } else {
                    MaterialButton verify = (MaterialButton) this.f$3;
                    String verifyLabel = (String) this.f$4;
                    // The label is handed over with the busy state so it can be put back later;
                    // the earlier error is hidden (GONE) before the new attempt.
                    Ui.busy(verify, true, verifyLabel);
                    ((MarkText) this.f$1).setVisibility(View.GONE);
                    JSONObject codePayload = new JSONObject();
                    try {
                        codePayload.put("code", code);
                    } catch (Exception e) {
                    }
                    // The callback gets the button, its label, the screen, the error view, the
                    // activity and the input, so it can end the busy state and report into the
                    // same error view.
                    Ui.post("https://school.example/api/app/login/two-factor", codePayload, new BlogReplies(verify, verifyLabel, (Screen) this.f$5, (MarkText) this.f$1, this.f$2, input));
                    return;
                }
            case 1:
                // The one-element array is shared game state; when it reads "ended" there is
                // nothing to resign, so the tap returns to the lobby without a dialog.
                if ("ended".equals(((String[]) this.f$0)[0])) {
                    Ui.lobby((Games.Shell) this.f$1);
                    return;
                }
                MaterialAlertDialogBuilder dlg = new MaterialAlertDialogBuilder(this.f$2);
                dlg.setTitle(Ui.t(this.f$2, "Resign this game?", "\u092f\u094b \u0916\u0947\u0932\u092e\u093e \u0939\u093e\u0930 \u092e\u093e\u0928\u094d\u0928\u0947?"));
                // Resigning only happens in the positive-button callback; the negative button has
                // a null listener and just closes the dialog.
                dlg.setPositiveButton(Ui.t(this.f$2, "Resign", "\u0939\u093e\u0930 \u092e\u093e\u0928\u094d\u0928\u0941\u0939\u094b\u0938\u094d"), new GameDialogListener((String) this.f$4, (Consumer[]) this.f$3, (Games.Shell) this.f$1, (Runnable[]) this.f$5, 0));
                dlg.setNegativeButton(Ui.t(this.f$2, "Keep playing", "\u0916\u0947\u0932\u093f\u0930\u0939\u0928\u0941\u0939\u094b\u0938\u094d"), null);
                dlg.show();
                return;
            case 2:
                // Each row is read as id at index 0, group at index 1 and status at index 2.
                ArrayList<String[]> campus = (ArrayList) this.f$0;
                ArrayList<String> eligible = new ArrayList<>();
                // Pick among present students not asked yet; once everyone was asked, start over.
                for (String[] student : campus) {
                    // An empty filter at index 0 admits every group, otherwise the group must
                    // match it; Classroom.asked persists across clicks and holds ids already
                    // picked.
                    if ((((String[]) this.f$4)[0].isEmpty() || ((String[]) this.f$4)[0].equals(student[1])) && !"absent".equals(student[2]) && !Classroom.asked.contains(student[0])) {
                        eligible.add(student[0]);
                    }
                }
                // Example: three present students, all already in asked, give an empty first pass,
                // so asked is cleared and all three become eligible again; if every student is
                // absent, both passes are empty and the click does nothing.
                if (eligible.isEmpty()) {
                    Classroom.asked.clear();
                    for (String[] student : campus) {
                        if (((String[]) this.f$4)[0].isEmpty() || ((String[]) this.f$4)[0].equals(student[1])) {
                            if (!"absent".equals(student[2])) {
                                eligible.add(student[0]);
                            }
                        }
                    }
                }
                if (!eligible.isEmpty()) {
                    // Shuffling and then taking index 0 gives each eligible id the same chance;
                    // the whole shuffled list still goes to the spinner along with chosenId.
                    Collections.shuffle(eligible);
                    String chosenId = eligible.get(0);
                    MaterialButton pick = (MaterialButton) this.f$3;
                    // Disabled so a second tap cannot start another draw; re-enabling is up to the
                    // code that receives the button.
                    pick.setEnabled(false);
                    int[] spin = {0};
                    Runnable[] tick = new Runnable[1];
                    // tick is filled with the spinner before its first run, so any read of tick[0]
                    // inside the spinner yields the spinner itself; spin is its shared mutable
                    // counter.
                    UiStep spinner = new UiStep(spin, this.f$2, (MarkText) this.f$1, eligible, tick, chosenId, (TaskRunnable) this.f$5, pick);
                    tick[0] = spinner;
                    spinner.run();
                    return;
                }
                return;
            case 3:
                Ui.tap(view);
                // A negative value in the shared int array means no number is selected yet, so
                // only a hint is shown; otherwise the label is written into the shared String slot
                // before the Docs runnable runs, so that runnable sees it.
                if (((int[]) this.f$0)[0] < 0) {
                    ((MarkText) this.f$1).setText(Ui.t(this.f$2, "First tap a number.", "\u092a\u0939\u093f\u0932\u0947 \u0928\u092e\u094d\u092c\u0930 \u0925\u093f\u091a\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964"));
                    return;
                } else {
                    ((String[]) this.f$3)[0] = (String) this.f$4;
                    ((DocsTask) this.f$5).run();
                    return;
                }
            case 4:
                EditText codeInput = (EditText) this.f$0;
                // Example: if the text obtained is "feen-u abc123", enteredCode becomes
                // "FEEN-UABC123" and compact becomes "FEENUABC123", which carries the premium
                // prefix.
                String enteredCode = UiShortcuts.m(codeInput).toUpperCase(Locale.ROOT).replace(" ", "");
                String compact = enteredCode.replaceAll("[^A-Z0-9]", "");
                boolean isPremium = compact.startsWith("FEENU");
                boolean looksJoin = compact.startsWith("FEEN");
                // A FEEN code without the U, entered while me() is null, is treated as a join
                // code: the raw code is URL-encoded into the web join page and nothing is posted.
                if (looksJoin && !isPremium && this.f$2.me() == null) {
                    this.f$2.openWeb("https://school.example/join?code=" + Uri.encode(enteredCode));
                    return;
                } else if (!compact.isEmpty() && compact.startsWith("FEEN") && !isPremium) {
                    ((MarkText) this.f$1).setText(Ui.t((MainActivity) this.f$4, "This is a join code for a new account. You are already signed in, so it isn't needed. A premium code starts with FEEN-U-.", "\u092f\u094b \u0928\u092f\u093e\u0901 \u0916\u093e\u0924\u093e \u0916\u094b\u0932\u094d\u0928\u0947 \u0915\u094b\u0921 \u0939\u094b\u0964 \u0924\u092a\u093e\u0908\u0902 \u0932\u0917\u0907\u0928 \u092d\u0907\u0938\u0915\u094d\u0928\u0941\u092d\u090f\u0915\u094b \u091b, \u0924\u094d\u092f\u0938\u0948\u0932\u0947 \u091a\u093e\u0939\u093f\u0901\u0926\u0948\u0928\u0964 \u092a\u094d\u0930\u093f\u092e\u093f\u092f\u092e \u0915\u094b\u0921 FEEN-U- \u092c\u093e\u091f \u0938\u0941\u0930\u0941 \u0939\u0941\u0928\u094d\u091b\u0964"));
                    ((MarkText) this.f$1).setVisibility(View.VISIBLE);
                    // Reached for a join code entered while signed in; the explanation is shown
                    // and the field shaken, with no request.
                    Ui.shake(codeInput);
                    return;
                } else if (this.f$2.me() == null) {
                    ((MarkText) this.f$1).setText(Ui.t((MainActivity) this.f$4, "This is a premium code. Please sign in first, then enter it here.", "\u092f\u094b \u092a\u094d\u0930\u093f\u092e\u093f\u092f\u092e \u0915\u094b\u0921 \u0939\u094b\u0964 \u092a\u0939\u093f\u0932\u0947 \u0932\u0917\u0907\u0928 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d, \u0905\u0928\u093f \u092f\u0939\u093e\u0901 \u0939\u093e\u0932\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964"));
                    ((MarkText) this.f$1).setVisibility(View.VISIBLE);
                    // Any other code while me() is null, including empty input, shows the sign-in
                    // hint and also opens the web login page.
                    this.f$2.openWeb("https://school.example/login");
                    return;
                } else if (!enteredCode.matches("FEEN-[A-Z0-9-]{6,40}")) {
                    ((MarkText) this.f$1).setText(Ui.t((MainActivity) this.f$4, "That doesn't look like a FEEN code. It starts with FEEN-U-.", "\u092f\u094b FEEN \u0915\u094b\u0921 \u091c\u0938\u094d\u0924\u094b \u091b\u0948\u0928\u0964 FEEN-U- \u092c\u093e\u091f \u0938\u0941\u0930\u0941 \u0939\u0941\u0928\u094d\u091b\u0964"));
                    ((MarkText) this.f$1).setVisibility(View.VISIBLE);
                    // Signed in with a non-join code that fails the pattern of FEEN- followed by 6
                    // to 40 letters, digits or dashes; for example "FEEN-U12" has only three
                    // characters after the dash.
                    Ui.shake(codeInput);
                    return;
                } else {
                    MaterialButton unlock = (MaterialButton) this.f$3;
                    unlock.setEnabled(false);
                    // The button stays disabled and relabelled while the request runs; the unlock
                    // callback receives it together with the input, both activities, the error
                    // view and Prefs.
                    unlock.setText(Ui.t((MainActivity) this.f$4, "Checking\u2026", "\u091c\u093e\u0901\u091a\u094d\u0926\u0948\u091b\u2026"));
                    ((MarkText) this.f$1).setVisibility(View.GONE);
                    JSONObject payload = new JSONObject();
                    try {
                        payload.put("code", enteredCode);
                    } catch (Exception e) {
                    }
                    // Unlike branch 0, this branch posts through Net.postJson directly instead of
                    // Ui.post.
                    Net.postJson("https://school.example/api/app/unlock", payload, new BlogReplies(codeInput, (MainActivity) this.f$4, this.f$2, (MarkText) this.f$1, (Prefs) this.f$5, unlock));
                    return;
                }
            case 5:
                MaterialAlertDialogBuilder deleteDialog = new MaterialAlertDialogBuilder(this.f$2);
                deleteDialog.setTitle(Ui.t(this.f$2, "Delete this note?", "\u092f\u094b \u0928\u094b\u091f \u092e\u0947\u091f\u093e\u0909\u0928\u0947?"));
                // Deletion runs only from the positive-button callback, which gets the main-thread
                // Handler, the shared busy flag array, Prefs, the note JSON and the screen; Cancel
                // has no listener and just closes the dialog.
                deleteDialog.setPositiveButton(Ui.t(this.f$2, "Delete", "\u092e\u0947\u091f\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d"), new PagesConfirmClick((Handler) this.f$0, (boolean[]) this.f$1, (Prefs) this.f$3, (JSONObject) this.f$4, (Screen) this.f$5));
                deleteDialog.setNegativeButton(Ui.t(this.f$2, "Cancel", "\u0930\u0926\u094d\u0926"), null);
                deleteDialog.show();
                return;
            case 6:
                ((MaterialButton) this.f$3).setEnabled(false);
                // The button is disabled first so repeated taps cannot start more threads; the
                // work runs off the UI thread in the Docs runnable, which also receives the
                // button.
                new Thread(new DocsTask(this.f$2, (Screen) this.f$5, (MaterialButton) this.f$3, (String) this.f$4, (String) this.f$0, (String) this.f$1)).start();
                return;
            case 7:
                EditText r = (EditText) this.f$0;
                String t = UiShortcuts.m(r);
                // Fewer than three characters sets an inline field error, and no request is sent.
                if (t.length() < 3) {
                    r.setError(Ui.t(this.f$2, "Write a few words", "\u0915\u0947\u0939\u0940 \u0936\u092c\u094d\u0926 \u0932\u0947\u0916\u094d\u0928\u0941\u0939\u094b\u0938\u094d"));
                    return;
                }
                MaterialButton b = (MaterialButton) this.f$3;
                b.setEnabled(false);
                try {
                    // The endpoint comes from the constructor, so this one branch can post to
                    // different URLs.
                    Net.postJson((String) this.f$4, new JSONObject().put("text", t), new ExamCallback(b, r, (Screen) this.f$5, this.f$2, (NetJobs) this.f$1, 5));
                    return;
                } catch (Exception e) {
                    b.setEnabled(true);
                    return;
                }
            case 8:
                EditText remarkField = (EditText) this.f$0;
                String remark = UiShortcuts.m(remarkField);
                if (remark.length() < 3) {
                    remarkField.setError(Ui.t(this.f$2, "Write at least a few words", "\u0915\u0947\u0939\u0940 \u0936\u092c\u094d\u0926 \u0932\u0947\u0916\u094d\u0928\u0941\u0939\u094b\u0938\u094d"));
                    return;
                }
                MaterialButton send = (MaterialButton) this.f$3;
                send.setEnabled(false);
                try {
                    JSONObject body = new JSONObject().put("text", remark);
                    String tipText = ((EditText) this.f$1).getText().toString().trim();
                    // The tip is optional: blank tip text leaves the key out of the body instead
                    // of sending an empty string.
                    if (!tipText.isEmpty()) {
                        body.put("tip", tipText);
                    }
                    // The student id is URL-encoded into the path, so spaces or slashes in it stay
                    // inside one segment.
                    Net.postJson("https://school.example/api/app/teacher/students/" + Uri.encode((String) this.f$4) + "/remark", body, new ExamCallback(remarkField, (EditText) this.f$1, this.f$2, (Screen) this.f$5, send));
                    return;
                } catch (Exception e) {
                    // Reached only if building the body throws, in which case nothing was posted.
                    send.setEnabled(true);
                    return;
                }
            case 9:
                int[] at = (int[]) this.f$0;
                Object[][] futurePages = (Object[][]) this.f$1;
                // Example: with three pages, taps at index 0 and 1 advance the index and repaint
                // through the runnable in the shared holder, and the tap at index 2 finishes the
                // guide.
                if (at[0] < futurePages.length - 1) {
                    at[0] = at[0] + 1;
                    ((Runnable[]) this.f$3)[0].run();
                    return;
                }
                // Finishing stores 60 under this role's guide key in feen_prefs (mode 0, private);
                // a guest also gets the student key, so both are marked together.
                SharedPreferences.Editor ed = this.f$2.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE).edit();
                ed.putInt(Ui.guideKey((String) this.f$4), 60);
                if ("guest".equals((String) this.f$4)) {
                    ed.putInt(Ui.guideKey("student"), 60);
                }
                // apply writes in the background, and the dialog is dismissed without waiting for
                // it.
                ed.apply();
                ((Dialog) this.f$5).dismiss();
                return;
            default:
                // Branch 10: ok is true only when the clicked view is the approve button, and any
                // other view counts as a rejection.
                boolean ok = ((MaterialButton) this.f$3).equals(view);
                String reason = UiShortcuts.m((EditText) this.f$0);
                // A rejection needs a written reason, while an approval may have an empty one.
                if (!ok && reason.isEmpty()) {
                    ((EditText) this.f$0).setError(Ui.t(this.f$2, "Write what should change", "\u0915\u0947 \u092c\u0926\u0932\u094d\u0928\u0947 \u0932\u0947\u0916\u094d\u0928\u0941\u0939\u094b\u0938\u094d"));
                    ((EditText) this.f$0).requestFocus();
                    return;
                }
                ((MaterialButton) this.f$3).setEnabled(false);
                ((MaterialButton) this.f$1).setEnabled(false);
                // Both buttons were disabled just above so only one decision goes out; the body is
                // like {"ok":false,"note":"..."}, with note left out when empty.
                JSONObject rev = new JSONObject();
                try {
                    rev.put("ok", ok);
                    if (!reason.isEmpty()) {
                        rev.put("note", reason);
                    }
                } catch (Exception e) {
                }
                // The Teacher callback receives both buttons and the ok flag, so it can act on the
                // decision that was sent.
                Net.postJson("https://school.example/api/app/teacher/tests/" + Uri.encode((String) this.f$4) + "/review", rev, new AttendanceResult((MaterialButton) this.f$3, (MaterialButton) this.f$1, this.f$2, ok, (Screen) this.f$5));
                return;
        }
    }

    /**
     * Argument order differs from slot order: second goes to f$0 and third to f$1, which gives the
     * order in which branch 6 passes them on to the Docs runnable.
     */
    public /* synthetic */ AuthSharedClicks(MainActivity activity, Screen screen, MaterialButton button, String first, String second, String third) {
        this.classId = 6;
        this.f$3 = button;
        this.f$4 = first;
        this.f$0 = second;
        this.f$2 = activity;
        this.f$5 = screen;
        this.f$1 = third;
    }

    /**
     * Builds branch 1, where f$0 holds the shared game-state array and f$3 and f$5 are holders
     * passed on to the resign callback.
     */
    public /* synthetic */ AuthSharedClicks(String[] chosen, Games.Shell box, MainActivity activity, String label, Consumer[] consumers, Runnable[] runnables) {
        this.classId = 1;
        this.f$0 = chosen;
        this.f$1 = box;
        this.f$2 = activity;
        this.f$4 = label;
        this.f$3 = consumers;
        this.f$5 = runnables;
    }

    /**
     * Builds branch 2; the filter array is kept by reference, so a later change to its first
     * element affects the next draw.
     */
    public /* synthetic */ AuthSharedClicks(ArrayList students, String[] filter, MaterialButton pick, MainActivity activity, MarkText error, TaskRunnable onPicked) {
        this.classId = 2;
        this.f$0 = students;
        this.f$4 = filter;
        this.f$3 = pick;
        this.f$2 = activity;
        this.f$1 = error;
        this.f$5 = onPicked;
    }

    /**
     * Builds branch 9; at and paint are shared holders, so the page index and the repaint runnable
     * can change between clicks.
     */
    public /* synthetic */ AuthSharedClicks(int[] at, Object[][] futurePages, Runnable[] paint, MainActivity activity, String key, Dialog dlg) {
        this.classId = 9;
        this.f$0 = at;
        this.f$1 = futurePages;
        this.f$3 = paint;
        this.f$2 = activity;
        this.f$4 = key;
        this.f$5 = dlg;
    }

    /**
     * Takes two MainActivity values: activity goes to f$2 and supplies me() and openWeb, while
     * host goes to f$4 and is used for text lookups and the callback.
     */
    public /* synthetic */ AuthSharedClicks(EditText input, MainActivity activity, MainActivity host, MarkText error, Prefs ps, MaterialButton unlock) {
        this.classId = 4;
        this.f$0 = input;
        this.f$2 = activity;
        this.f$1 = error;
        this.f$4 = host;
        this.f$3 = unlock;
        this.f$5 = ps;
    }

    /**
     * Builds branch 5; busy is a shared one-element flag that is passed untouched to the delete
     * callback.
     */
    public /* synthetic */ AuthSharedClicks(MainActivity activity, Handler mainH, boolean[] busy, Prefs ps, JSONObject note, Screen s) {
        this.classId = 5;
        this.f$2 = activity;
        this.f$0 = mainH;
        this.f$1 = busy;
        this.f$3 = ps;
        this.f$4 = note;
        this.f$5 = s;
    }

    /**
     * Builds branch 8; studentId goes to f$4 and forms part of the request path.
     */
    public /* synthetic */ AuthSharedClicks(EditText remarkField, MainActivity activity, MaterialButton send, EditText tipField, Screen screen, String studentId) {
        this.classId = 8;
        this.f$0 = remarkField;
        this.f$2 = activity;
        this.f$3 = send;
        this.f$1 = tipField;
        this.f$5 = screen;
        this.f$4 = studentId;
    }

    /**
     * Builds branch 7; url goes to f$4, and onDone is forwarded to the post callback.
     */
    public /* synthetic */ AuthSharedClicks(EditText input, MainActivity activity, MaterialButton button, String url, Screen screen, NetJobs onDone) {
        this.classId = 7;
        this.f$0 = input;
        this.f$2 = activity;
        this.f$3 = button;
        this.f$4 = url;
        this.f$5 = screen;
        this.f$1 = onDone;
    }

    /**
     * Builds branch 10, storing approve in f$3 so onClick can compare the clicked view against it.
     */
    public /* synthetic */ AuthSharedClicks(MaterialButton approve, EditText reasonField, MainActivity activity, MaterialButton reject, String testId, Screen screen) {
        this.classId = 10;
        this.f$3 = approve;
        this.f$0 = reasonField;
        this.f$2 = activity;
        this.f$1 = reject;
        this.f$4 = testId;
        this.f$5 = screen;
    }
}
