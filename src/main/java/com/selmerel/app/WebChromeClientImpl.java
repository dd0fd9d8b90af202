/*
 * Turns the page's alert, confirm and beforeunload prompts into Material dialogs and settles each
 * JsResult once, with guardBlur switched on for as long as a dialog is up. Progress and title
 * callbacks feed the activity's loader and title bar. File inputs start a system chooser whose
 * result is delivered later through activity.fileCallback.
 */
package com.selmerel.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

// Web-page dialogs rendered as bold native dialogs.
final class WebChromeClientImpl extends WebChromeClient {
    final MainActivity activity;

    WebChromeClientImpl(MainActivity activity) { this.activity = activity; }

    @Override public boolean onJsAlert(WebView v, String url, String msg, JsResult r) {
        final MainActivity a = activity;
        // Every JsResult must be answered or the page's script stays blocked, so a finishing
        // activity cancels it at once instead of showing a dialog.
        if (a.isFinishing()) { r.cancel(); return true; }
        a.guardBlur(true);
        AlertDialog d = new MaterialAlertDialogBuilder(a)
            .setMessage(msg).setPositiveButton(Ui.t(a, "OK", "ठिक छ"), null).create();
        // OK has no click handler; the dismiss listener confirms, so back or tapping outside also
        // counts as OK.
        d.setOnDismissListener(x -> { a.guardBlur(false); r.confirm(); });
        d.setOnShowListener(x -> Ui.bold(a, d)); d.show();
        return true;
    }
    @Override public boolean onJsConfirm(WebView v, String url, String msg, JsResult r) {
        final MainActivity a = activity;
        if (a.isFinishing()) { r.cancel(); return true; }
        a.guardBlur(true);
        // done records that a button has already answered, because dismiss also runs after a
        // button tap; without it the result would be settled twice.
        final boolean[] done = {false};
        AlertDialog d = new MaterialAlertDialogBuilder(a)
            .setMessage(msg)
            .setPositiveButton(Ui.t(a, "Yes", "हो"), (x, y) -> { done[0]=true; r.confirm(); })
            .setNegativeButton(Ui.t(a, "No", "होइन"), (x, y) -> { done[0]=true; r.cancel(); })
            .create();
        d.setOnDismissListener(x -> { if (!done[0]) r.cancel(); a.guardBlur(false); });
        d.setOnShowListener(x -> Ui.bold(a, d)); d.show();
        return true;
    }
    // While a test is running, leaving the page asks first; otherwise (or once
    // leaving was allowed) the page unloads right away.
    @Override public boolean onJsBeforeUnload(WebView v, String url, String msg, JsResult r) {
        final MainActivity a = activity;
        // leaveOk is a one-shot pass: it lets one unload through and is reset at once, so the next
        // unload during a test asks again.
        if (a.leaveOk || !a.inTest) { a.leaveOk = false; r.confirm(); return true; }
        a.guardBlur(true);
        final boolean[] done = {false};
        AlertDialog d = new MaterialAlertDialogBuilder(a)
            .setTitle(Ui.t(a, "Leave the test?", "टेस्ट छोड्ने?"))
            .setMessage(Ui.t(a, "Your answers are saved, but the timer keeps running.",
                            "उत्तरहरू सेभ छन्, तर समय चलिरहन्छ।"))
            .setPositiveButton(Ui.t(a, "Stay", "बस्नुहोस्"), (x, y) -> { done[0] = true; r.cancel(); })
            .setNegativeButton(Ui.t(a, "Leave", "छोड्नुहोस्"), (x, y) -> { done[0] = true; r.confirm(); })
            .create();
        d.setOnDismissListener(x -> { if (!done[0]) r.cancel(); a.guardBlur(false); });
        d.setOnShowListener(x -> Ui.bold(a, d)); d.show();
        return true;
    }
    @Override public void onProgressChanged(WebView v, int p) {
        // The loader is hidden at 85 percent rather than 100, so slow final resources don't keep
        // it showing.
        if (p >= 85) activity.loaderOff();
    }
    @Override public void onReceivedTitle(WebView v, String t) {
        // Empty cleaned titles are skipped so a blank title doesn't wipe the current one.
        String c = MainActivity.cleanTitle(t); if (!c.isEmpty()) activity.webTitle.setText(c);
    }
    @Override public boolean onShowFileChooser(WebView v, ValueCallback<Uri[]> cb, FileChooserParams p) {
        // Only one chooser is pending at a time: an earlier callback is answered with null first
        // so it is not left waiting.
        if (activity.fileCallback != null) activity.fileCallback.onReceiveValue(null);
        activity.fileCallback = cb;
        try {
            Intent i = p.createIntent();
            i.addCategory(Intent.CATEGORY_OPENABLE);
            if (p.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            activity.startActivityForResult(Intent.createChooser(i, null), 41);
        } catch (ActivityNotFoundException e) { activity.fileCallback = null; return false; }
        return true;
    }
}
