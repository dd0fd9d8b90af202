/*
 * Dialog button handler for MainActivity whose classId picks the action, such as opening help,
 * updating the system WebView, leaving a web page, logging out or signing in again.
 */
package com.selmerel.app;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

public final class MainDialogClick implements DialogInterface.OnClickListener {
    public final int classId;
    public final MainActivity f$0;

    public MainDialogClick(int classId, MainActivity mainActivity) {
        this.classId = classId;
        this.f$0 = mainActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        int classId = this.classId;
        MainActivity mainActivity = this.f$0;
        switch (classId) {
            case 0: {
                mainActivity.openPage("help");
                return;
            }
            case 1: {
                try {
                    // Tries the Play Store app first; if no activity can handle a market link, the
                    // browser store page opens instead.
                    mainActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.google.android.webview")));
                    return;
                } catch (ActivityNotFoundException e) {
                    mainActivity.openExternally(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.webview"));
                    return;
                }
            }
            case 2:
                // leaveOk is set before navigating. The user then goes back one step in web
                // history, or the page closes when there is no history.
                mainActivity.leaveOk = true;
                if (mainActivity.web.canGoBack()) {
                    mainActivity.web.goBack();
                    return;
                } else {
                    mainActivity.closeWebPage(true);
                    return;
                }
            case 3: {
                // The recent-request record in Net is cleared before the logout call; the callback
                // handles the server's reply.
                Net.RECENT.clear();
                Net.postJson("https://academy.example/api/app/logout", new JSONObject(), new FeedResult(1, mainActivity));
                return;
            }
            default: {
                // classId 4 lands here, which the "Sign in here" button of the other-device dialog
                // uses.
                mainActivity.openSignIn();
                return;
            }
        }
    }
}
