/*
 * Validates and sends four forms. Action 0 checks a FEEN join code, 1 files a problem report, 2
 * changes the password, and 3 installs or downloads an app update. Each constructor fixes the
 * action and fills the shared untyped fields with that form's views, so one field holds different
 * types per action and onClick casts accordingly. Actions 0 to 2 stop at the first failed check
 * and show its message in the error MarkText. Otherwise they disable the button and leave the
 * reply to a callback. Action 3 installs a verified local APK, or else queues a DownloadManager
 * download whose completion goes to UpdateDownloadReceiver.
 */
package com.selmerel.app;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.thefeenclasses.app.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

import org.json.JSONObject;

// Submit buttons of the join, report, password and update forms; the action number picks the form.
public final class AuthSubmitListener implements View.OnClickListener {
    /**
     * Set only by the constructor used: 0 join, 1 report, 2 password, 3 update. onClick sends any
     * value other than 0 to 2 to the update branch.
     */
    public final int action;
    /**
     * Holds the code, message or current-password EditText, or the local APK File for action 3.
     */
    public final Object input;
    /**
     * Holds the next MainActivity for join, the topic String[] for report, the new-password
     * EditText, or the update JSONObject.
     */
    public final Object payload;
    /**
     * Holds the button label for join, the optional contact EditText for report, the confirmation
     * EditText, or the download URL.
     */
    public final Object extra;
    /**
     * Holds the error MarkText for actions 0 to 2, and the Activity used for texts and installing
     * for action 3.
     */
    public final KeyEvent.Callback status;
    /**
     * Holds the MainActivity for actions 0 to 2, and the progress indicator for action 3.
     */
    public final KeyEvent.Callback host;
    public final MaterialButton button;
    /**
     * Holds the Screen for join and password, the device CheckBox for report, and the update
     * BottomSheetDialog for action 3.
     */
    public final Object target;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                EditText codeField = (EditText) input;
                // The code is normalised before matching. For example, feen-ab12 cd becomes
                // FEEN-AB12CD, which has six characters after the prefix and passes the 4 to 40
                // range.
                String code = UiShortcuts.m(codeField).toUpperCase(Locale.ROOT).replace(" ", "");
                boolean matches = code.matches("FEEN-[A-Z0-9-]{4,40}");
                MarkText codeError = (MarkText) status;
                MainActivity joinActivity = (MainActivity) host;
                if (!matches) {
                    Ui.showError(codeError, Ui.t(joinActivity, "That doesn't look like a FEEN code. It looks like FEEN-XXXX-XXXX-XXXX.", "यो FEEN कोड जस्तो छैन। यस्तो हुन्छ: FEEN-XXXX-XXXX-XXXX।"), codeField);
                    return;
                }
                // Codes starting FEEN-U- also fit the pattern, so they need this separate check to
                // be refused.
                if (code.startsWith("FEEN-U-")) {
                    Ui.showError(codeError, Ui.t(joinActivity, "This is a premium code, not a join code. Sign in first, then enter it under FEEN Premium.", "यो प्रिमियम कोड हो, जोडिने कोड होइन। पहिले लगइन गरेर FEEN Premium मा हाल्नुहोस्।"), codeField);
                    return;
                }
                Ui.pendingCode = code;
                String label = (String) extra;
                // The same label and button are later handed to AuthResult together with the
                // code and the error view.
                Ui.busy(button, true, label);
                // 8 is View.GONE, so an earlier error disappears once the code passes both checks.
                codeError.setVisibility(View.GONE);
                JSONObject joinBody = new JSONObject();
                try {
                    joinBody.put("code", code);
                } catch (Exception ignored) {
                }
                Ui.post("https://app.example/api/app/join/check", joinBody, new AuthResult(button, label, code, (Screen) target, (MainActivity) payload, codeError, joinActivity, codeField));
                return;
            case 1:
                String[] topic = (String[]) payload;
                CheckBox deviceBox = (CheckBox) target;
                EditText messageField = (EditText) input;
                String message = UiShortcuts.m(messageField);
                int length = message.length();
                MarkText messageError = (MarkText) status;
                MainActivity reportActivity = (MainActivity) host;
                // The length counts characters of the read text: nine characters show the error,
                // and ten go through.
                if (length < 10) {
                    messageError.setText(Ui.t(reportActivity, "Please write a little more (at least 10 letters).", "अलि बढी लेख्नुहोस् (कम्तीमा १० अक्षर)।"));
                    messageError.setVisibility(View.VISIBLE);
                    return;
                }
                messageError.setVisibility(View.GONE);
                JSONObject reportBody = new JSONObject();
                String release = Build.VERSION.RELEASE;
                String model = Build.MODEL;
                // The readable device line is built either way and goes to the callback. The body
                // only gains the device object when the box is ticked.
                String deviceLine = "4.4.1 Pro (60) · Android " + release + " · " + model;
                try {
                    reportBody.put("topic", topic[0]);
                    reportBody.put("message", message);
                    EditText contactField = (EditText) extra;
                    // Without a contact field, no contact key is sent at all.
                    if (contactField != null) {
                        reportBody.put("contact", contactField.getText().toString().trim());
                    }
                    if (deviceBox.isChecked()) {
                        reportBody.put("device", new JSONObject().put("app", "4.4.1 Pro (60)").put("android", release).put("model", model));
                    }
                } catch (Exception ignored) {
                }
                // A disabled button takes no further clicks, so the report cannot be sent twice
                // while the request is pending.
                button.setEnabled(false);
                button.setText(Ui.t(reportActivity, "Sending…", "पठाउँदै…"));
                Net.postJson("https://app.example/api/app/report", reportBody, new AuthResult(button, reportActivity, messageField, messageError, topic, message, deviceBox, deviceLine));
                return;
            case 2:
                EditText currentField = (EditText) input;
                String current = currentField.getText().toString();
                EditText newField = (EditText) payload;
                String newPassword = newField.getText().toString();
                EditText confirmField = (EditText) extra;
                String confirmation = confirmField.getText().toString();
                MarkText passwordError = (MarkText) status;
                // Any old error is hidden first. The checks then run in order and only the first
                // failure is shown.
                passwordError.setVisibility(View.GONE);
                MainActivity passwordActivity = (MainActivity) host;
                if (current.isEmpty()) {
                    passwordError.setText(Ui.t(passwordActivity, "Enter your current password.", "हालको पासवर्ड लेख्नुहोस्।"));
                    passwordError.setVisibility(View.VISIBLE);
                    return;
                }
                // A 7-character new password is refused and an 8-character one accepted. The
                // current password only has to be non-empty.
                if (newPassword.length() < 8) {
                    passwordError.setText(Ui.t(passwordActivity, "Use at least 8 characters.", "कम्तीमा ८ अक्षर राख्नुहोस्।"));
                    passwordError.setVisibility(View.VISIBLE);
                    return;
                }
                if (!newPassword.equals(confirmation)) {
                    passwordError.setText(Ui.t(passwordActivity, "The new passwords don't match.", "नयाँ पासवर्ड मिलेनन्।"));
                    passwordError.setVisibility(View.VISIBLE);
                    return;
                }
                button.setEnabled(false);
                JSONObject passwordBody = new JSONObject();
                // Each value goes in under two key names; for example, current and
                // current_password both carry the current password.
                try {
                    passwordBody.put("current", current);
                    passwordBody.put("current_password", current);
                    passwordBody.put("new", newPassword);
                    passwordBody.put("password", newPassword);
                    passwordBody.put("new_confirmation", confirmation);
                    passwordBody.put("password_confirmation", confirmation);
                } catch (Exception ignored) {
                }
                // The reply is handled by ResultCallback, which receives the three fields,
                // the error text, the Screen and the already disabled button.
                Net.postJson("https://app.example/api/app/password", passwordBody, new ResultCallback(currentField, newField, confirmField, passwordActivity, passwordError, (Screen) target, button));
                return;
            default:
                String url = (String) extra;
                File file = (File) input;
                Activity activity = (Activity) status;
                JSONObject update = (JSONObject) payload;
                // If apk_sha256 is missing, matchesSha256 returns false, so an existing file is
                // not reused and a download is started instead.
                String sha256 = update.optString("apk_sha256");
                // An already downloaded APK of plausible size whose SHA-256 matches the update is installed directly.
                if (file.exists() && file.length() > 100000L && matchesSha256(file, sha256)) {
                    Updater.install(activity, file);
                    return;
                }
                button.setEnabled(false);
                button.setText(Ui.t(activity, "Downloading…", "डाउनलोड हुँदैछ…"));
                LinearProgressIndicator indicator = (LinearProgressIndicator) host;
                indicator.setVisibility(View.VISIBLE);
                indicator.setIndeterminate(true);
                Context applicationContext = activity.getApplicationContext();
                int versionCode = update.optInt("version_code");
                // The completion callback is created before the downloading check. It simply goes
                // unused when a download is already running.
                UpdaterCallback onDownloaded = new UpdaterCallback((BottomSheetDialog) target, 0, activity);
                // Updater.downloading is a shared static flag. A second tap during a download
                // returns here with the button still disabled and the indicator shown.
                if (Updater.downloading) {
                    return;
                }
                Context context = applicationContext.getApplicationContext();
                try {
                    File updatesDir = new File(context.getExternalFilesDir(null), "updates");
                    if (!updatesDir.exists()) {
                        updatesDir.mkdirs();
                    }
                    // The name carries the update's version code, so version_code 123 gives
                    // feen-123.apk. optInt yields 0 when the key is absent.
                    File apkFile = new File(updatesDir, "feen-" + versionCode + ".apk");
                    // Every file already in updates is deleted before queuing, including an older
                    // copy under the same name. This leaves the folder holding only the new
                    // download.
                    File[] oldFiles = updatesDir.listFiles();
                    if (oldFiles != null) {
                        for (File oldFile : oldFiles) {
                            oldFile.delete();
                        }
                    }
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService("download");
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setTitle(context.getString(R.string.app_name) + " update");
                    request.setMimeType("application/vnd.android.package-archive");
                    // Visibility 0 shows the system notification only while the download is in
                    // progress.
                    request.setNotificationVisibility(0);
                    request.setDestinationUri(Uri.fromFile(apkFile));
                    long downloadId = downloadManager.enqueue(request);
                    // The flag is raised only after enqueue has returned an id. Any earlier
                    // exception lands in the catch, which lowers it again.
                    Updater.downloading = true;
                    UpdateDownloadReceiver updateDownloadReceiver = new UpdateDownloadReceiver(downloadId, context, downloadManager, apkFile, sha256, onDownloaded);
                    IntentFilter intentFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
                    // Registered on the application context for DOWNLOAD_COMPLETE broadcasts. The
                    // receiver keeps the id, manager, target file, expected checksum and
                    // onDownloaded it was built with.
                    ContextCompat.registerReceiver(context, updateDownloadReceiver, intentFilter, null, null, ContextCompat.RECEIVER_EXPORTED);
                    return;
                } catch (Exception e) {
                    // Clearing the flag lets a later tap start a fresh download. The long toast
                    // (duration 1) tells the user where to retry.
                    Updater.downloading = false;
                    Toast.makeText(context, Ui.t(context, "The update could not start. Please try again from You › Check for updates.", "अपडेट सुरु भएन। You › Check for updates बाट फेरि प्रयास गर्नुहोस्।"), Toast.LENGTH_LONG).show();
                    return;
                }
        }
    }

    /**
     * Streams the file through SHA-256 in 8 KB chunks, turns the digest into 64 hex digits, and
     * compares them with the trimmed expected value, ignoring case. A null or blank expected
     * value, or any read error, gives false.
     */
    private static boolean matchesSha256(File file, String expected) {
        if (expected == null || expected.trim().isEmpty()) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps leading zeros, so byte 0x0a becomes 0a rather than a, and the length
                // always stays two digits per byte.
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString().equalsIgnoreCase(expected.trim());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Update sheet: url is only used when no matching local APK exists, and the dialog goes to the
     * completion callback.
     */
    public AuthSubmitListener(File file, Activity activity, MaterialButton button, LinearProgressIndicator indicator, String url, JSONObject update, BottomSheetDialog dialog) {
        this.action = 3;
        this.input = file;
        this.status = activity;
        this.button = button;
        this.host = indicator;
        this.extra = url;
        this.payload = update;
        this.target = dialog;
    }

    /**
     * Report form: contactField may be null, since onClick only reads it when present.
     */
    public AuthSubmitListener(EditText messageField, MarkText errorText, MainActivity activity, String[] topic, EditText contactField, CheckBox deviceBox, MaterialButton button) {
        this.action = 1;
        this.input = messageField;
        this.status = errorText;
        this.host = activity;
        this.payload = topic;
        this.extra = contactField;
        this.target = deviceBox;
        this.button = button;
    }

    /**
     * Password form: screen is not used in onClick itself and is passed on to
     * ResultCallback.
     */
    public AuthSubmitListener(EditText currentField, EditText newField, EditText confirmField, MainActivity activity, MarkText errorText, Screen screen, MaterialButton button) {
        this.action = 2;
        this.input = currentField;
        this.payload = newField;
        this.extra = confirmField;
        this.status = errorText;
        this.host = activity;
        this.button = button;
        this.target = screen;
    }

    /**
     * Join form: activity supplies the texts and error display, while nextActivity and screen are
     * passed on to AuthResult.
     */
    public AuthSubmitListener(EditText codeField, MarkText errorText, MainActivity activity, MaterialButton button, String label, Screen screen, MainActivity nextActivity) {
        this.action = 0;
        this.input = codeField;
        this.status = errorText;
        this.host = activity;
        this.button = button;
        this.extra = label;
        this.target = screen;
        this.payload = nextActivity;
    }
}
