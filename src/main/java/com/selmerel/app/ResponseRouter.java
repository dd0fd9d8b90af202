/*
 * Routes the server reply for seven numbered kinds plus a default. Kind 0 retries once on status
 * 419, and kind 1 runs a background alert check that must finish its broadcast. Kind 2 restores
 * account data, kind 3 takes a game board reply, kind 4 opens the code dialog on success, and kind
 * 5 handles account deletion. Kind 6 inverts a flag when a save fails, and the default handles a
 * game invite. The three Object fields hold a different type in each kind and are usable only
 * through that branch's cast.
 */
package com.selmerel.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.function.Consumer;

import org.json.JSONObject;

public final class ResponseRouter implements Net.Result {
    // Which of the callbacks below this instance serves
    public final int kind;
    /**
     * This holds the wrapped Net.Result (0), SharedPreferences (1, 2), a Consumer array (3), a
     * MaterialButton (4), a MainActivity (5), a boolean array (6) or a Games.Shell (default).
     */
    public final Object password;
    /**
     * This holds the URL (0), a Context (1), the string saved under restored_for (2), a
     * Games.Shell (3), a HomeScreen (4), a View to re-enable (5), a Runnable (6) or the other
     * player's name (default).
     */
    public final Object root;
    /**
     * This holds the request body (0), a PendingResult (1), a Runnable array (3) or an AlertDialog
     * (5). Every other kind keeps a MainActivity here.
     */
    public final Object path;

    public ResponseRouter(Object password, Object root, Object path, int kind) {
        this.kind = kind;
        this.password = password;
        this.root = root;
        this.path = path;
    }

    @Override // com.selmerel.app.Net.Result
    public void done(final int n, final JSONObject j) {
        JSONObject body = j;
        switch (this.kind) {
            case 0:
                // Every status except 419 goes straight to the wrapped callback. On 419 the same
                // body is posted again with the wrapped callback rather than this router, so a
                // second 419 reaches that callback directly and this router retries at most once.
                if (n != 419) {
                    ((Net.Result)this.password).done(n, j);
                    return;
                }
                Net.postJson((String)this.root, (JSONObject)this.path, (Net.Result)this.password);
                return;
            case 1:
                final BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult)this.path;
                try {
                    // Every early return still runs the finally block below.
                    if (n != 200 || body == null) {
                        return;
                    }
                    if (!body.optBoolean("logged_in")) {
                        return;
                    }
                    final JSONObject alert = body.optJSONObject("latest_alert");
                    if (alert == null) {
                        return;
                    }
                    final long id = alert.optLong("id");
                    // A value of -1 means no alert id was stored yet. The stored id only grows:
                    // with 5 stored and alert 3 received, 5 stays.
                    final long lastId = ((SharedPreferences)this.password).getLong("last_alert_id", -1L);
                    ((SharedPreferences)this.password).edit().putLong("last_alert_id", Math.max(id, lastId)).apply();
                    // On the first check the newest id is only recorded, not shown.
                    if (lastId < 0L) {
                        return;
                    }
                    // With 5 stored, an unread alert 7 is shown and 7 is stored. The same alert
                    // next time equals the stored id and is skipped.
                    if (id > lastId && !alert.optBoolean("read")) {
                        Ui.show((Context)this.root, alert);
                    }
                    return;
                }
                catch (Exception ex) {
                    return;
                }
                finally {
                    // finish runs on every path, including the swallowed exception, so the
                    // broadcast result is always completed. A failure inside finish itself is
                    // ignored.
                    if (pendingResult != null) {
                        try {
                            pendingResult.finish();
                        }
                        catch (Exception ignored) {}
                    }
                }
            case 2:
                // The shared busy flag is cleared before any status check, so even an ignored
                // reply ends the restore.
                Ui.busy = false;
                final MainActivity ctx = (MainActivity)this.path;
                // A 401, 419, 5xx or non-positive status returns before restored_for is written.
                if (n == 401 || n == 419 || n >= 500 || n <= 0) {
                    return;
                }
                ((SharedPreferences)this.password).edit().putString("restored_for", (String)this.root).apply();
                if (n == 200 && body != null) {
                    try {
                        final String data = body.optString("data");
                        // The data field is itself a JSON string, and an empty value or a literal
                        // "null" is skipped. The toast and refresh come only when Ui.merge reports
                        // more than zero. A parse error is swallowed.
                        if (!data.isEmpty() && !"null".equals(data)
                                && Ui.merge(ctx, new JSONObject(data)) > 0) {
                            Toast.makeText(ctx, Ui.t(ctx, "Your notes and study data are back", "\u0924\u092a\u093e\u0908\u0902\u0915\u093e \u0928\u094b\u091f \u0930 \u092a\u0922\u093e\u0907 \u0921\u0947\u091f\u093e \u092b\u0930\u094d\u0915\u093f\u092f\u094b"), Toast.LENGTH_SHORT).show();
                            ctx.refreshAllTabs();
                        }
                    }
                    catch (Exception ex) {
                    }
                }
                return;
            case 3:
                // A reply without "board" does the Runnable's work now. Its pending copy is
                // removed from the shell's handler first, so it cannot run a second time later.
                if (n == 200 && body != null && body.has("board")) {
                    ((Consumer[])this.password)[0].accept(body);
                    return;
                }
                ((Games.Shell)this.root).h.removeCallbacks(((Runnable[])this.path)[0]);
                ((Runnable[])this.path)[0].run();
                return;
            case 4:
                ((MaterialButton)this.password).setEnabled(true);
                final HomeScreen homeScreen = (HomeScreen)this.root;
                // The button is re-enabled for every status. A 200 or 201 opens the code dialog.
                // Otherwise the server message, or a fixed retry text, goes to a snackbar.
                if (n == 200 || n == 201) {
                    Ui.codeDialog(homeScreen);
                    return;
                }
                String serverMessage;
                if (body != null && !body.optString("message").isEmpty()) {
                    serverMessage = body.optString("message");
                }
                else {
                    serverMessage = Ui.t((MainActivity)this.path, "Could not send now. Please try again in a minute.", "अहिले पठाउन सकिएन। एक मिनेटपछि फेरि प्रयास गर्नुहोस्।");
                }
                homeScreen.a.snack(serverMessage);
                return;
            case 5:
                final MainActivity activity = (MainActivity)this.password;
                ((View)this.root).setEnabled(true);
                final AlertDialog alertDialog = (AlertDialog)this.path;
                // On any 2xx the device copy of the account is wiped: the backup preferences, Ui
                // state, the notes file and the sign-in. Only then does the dialog show the
                // server's message or the default text.
                if (n >= 200 && n < 300) {
                    alertDialog.dismiss();
                    String msg;
                    if (body != null && !body.optString("message").isEmpty()) {
                        msg = body.optString("message");
                    }
                    else {
                        msg = Ui.t(activity, "Your request is sent. Acme will delete your account.", "\u0905\u0928\u0941\u0930\u094b\u0927 \u092a\u0920\u093e\u0907\u092f\u094b\u0964 Acme \u0932\u0947 \u0916\u093e\u0924\u093e \u092e\u0947\u091f\u093e\u0909\u0928\u0947\u091b\u0964");
                    }
                    // Clear the account's data kept on this device
                    activity.getSharedPreferences("feen_backup", Context.MODE_PRIVATE).edit().clear().apply();
                    Ui.clear(activity);
                    final File file = new File(activity.getFilesDir(), "notes.bin");
                    if (file.exists()) file.delete();
                    activity.clearSignIn();
                    new MaterialAlertDialogBuilder(activity).setTitle(Ui.t(activity, "Request received", "अनुरोध प्राप्त भयो")).setMessage(msg).setPositiveButton("OK", null).show();
                    return;
                }
                // A 404 closes the request dialog and points to the office instead. Other failures
                // leave the dialog open, let checkSession react to the status, and show a long
                // toast.
                if (n == 404) {
                    alertDialog.dismiss();
                    new MaterialAlertDialogBuilder(activity).setTitle(Ui.t(activity, "Ask the Acme office", "Acme \u0905\u092b\u093f\u0938\u0932\u093e\u0908 \u092d\u0928\u094d\u0928\u0941\u0939\u094b\u0938\u094d")).setMessage(Ui.t(activity, "Account deletion is not open on the server right now. Call or WhatsApp 9800000000 and the office will delete it.", "\u0905\u0939\u093f\u0932\u0947 \u0938\u0930\u094d\u092d\u0930\u092e\u093e \u0916\u093e\u0924\u093e \u092e\u0947\u091f\u093e\u0909\u0928\u0947 \u0938\u0941\u0935\u093f\u0927\u093e \u0916\u0941\u0932\u0947\u0915\u094b \u091b\u0948\u0928\u0964 \u096f\u096e\u0966\u0966\u0966\u0966\u0966\u0966\u0966\u0966 \u092e\u093e \u092b\u094b\u0928 \u0935\u093e WhatsApp \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d, \u0905\u092b\u093f\u0938\u0932\u0947 \u092e\u0947\u091f\u093e\u0907\u0926\u093f\u0928\u094d\u091b\u0964")).setPositiveButton("OK", null).show();
                    return;
                }
                activity.checkSession(n);
                String toastText;
                if (body != null && !body.optString("message").isEmpty()) {
                    toastText = body.optString("message");
                }
                else {
                    toastText = Ui.t(activity, "Could not send. Please try again.", "पठाउन सकिएन। फेरि प्रयास गर्नुहोस्।");
                }
                Toast.makeText(activity, toastText, Toast.LENGTH_LONG).show();
                return;
            case 6:
                // Only a non-200 reply acts. It inverts the flag in the one-element array, runs
                // the Runnable and shows a short toast.
                if (n != 200) {
                    ((boolean[])this.password)[0] ^= true;
                    ((Runnable)this.root).run();
                    final MainActivity host = (MainActivity)this.path;
                    Toast.makeText(host, Ui.t(host, "Could not save. Check your internet.", "\u0938\u0947\u092d \u092d\u090f\u0928\u0964 \u0907\u0928\u094d\u091f\u0930\u0928\u0947\u091f \u091c\u093e\u0901\u091a\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964"), Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                final Games.Shell shell = (Games.Shell)this.password;
                // A reply that arrives after the shell is over is dropped.
                if (shell.over) {
                    return;
                }
                final String name = (String)this.root;
                final MainActivity mainActivity = (MainActivity)this.path;
                final Screen screen = shell.s;
                // Both 409 and 422 show a snackbar and return to the lobby.
                if (n == 409) {
                    screen.a.snack(name + Ui.t(mainActivity, " is not online any more.", " अब अनलाइन हुनुहुन्न।"));
                    Ui.backToLobby(shell);
                    return;
                }
                if (n == 422) {
                    screen.a.snack(Ui.t(mainActivity, "Not enough shared questions yet.", "साझा प्रश्न पुगेनन्।"));
                    Ui.backToLobby(shell);
                    return;
                }
                if ((n == 200 || n == 201) && body != null) {
                    JSONObject match = body;
                    // The match may be nested under "match" or be the body itself. Its match_id is
                    // kept in Ui.matchId and polled, while the waiting view offers Cancel back to
                    // the lobby.
                    if (body.has("match")) {
                        match = body.optJSONObject("match");
                    }
                    Ui.matchId = match.optLong("match_id");
                    shell.setBody(Ui.message(shell, "⏳", Ui.t(mainActivity, "Waiting for " + name, name + " को पर्खाइ"), Ui.t(mainActivity, "The invite lasts 2 minutes.", "निम्तो २ मिनेटसम्म रहन्छ।"), Ui.t(mainActivity, "Cancel", "रद्द"), () -> Ui.backToLobby(shell)));
                    Ui.poll(shell, Ui.matchId);
                    return;
                }
                // Any other status goes to Ui.failed, with the return to the lobby as its
                // follow-up.
                Ui.failed(shell, n, () -> Ui.backToLobby(shell));
        }
    }
}
