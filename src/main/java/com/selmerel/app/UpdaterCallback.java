/*
 * Runs when an update download has finished: kind 0 closes the offer sheet and installs the
 * checked APK, or says the download failed.
 */
package com.selmerel.app;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;

public final class UpdaterCallback {
    public final BottomSheetDialog dialog;
    public final int kind;
    public final Activity activity;

    public UpdaterCallback(BottomSheetDialog dialog, int kind, Activity activity) {
        this.dialog = dialog;
        this.kind = kind;
        this.activity = activity;
    }

    /** ok = downloaded and the SHA-256 matched. */
    public void done(File apk, boolean ok) {
        Updater.downloading = false;
        if (!Updater.alive(activity)) return;
        try { dialog.dismiss(); } catch (Exception ignored) {}
        if (ok) Updater.install(activity, apk);
        else Toast.makeText(activity, Ui.t(activity, "The update download failed. Please try again.",
                "अपडेट डाउनलोड भएन। फेरि प्रयास गर्नुहोस्।"), Toast.LENGTH_LONG).show();
    }
}
