/*
 * Handles downloads started in the web view. Links outside the app's own hosts are handed to
 * openExternally. Own files go to the system DownloadManager with the page's cookie and user
 * agent, so the server sees the same session.
 */
package com.selmerel.app;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.thefeenclasses.app.R;

public final class MainWebDownloadListener implements DownloadListener {
    public final MainActivity f$0;

    public MainWebDownloadListener(MainActivity mainActivity) {
        this.f$0 = mainActivity;
    }

    @Override // android.webkit.DownloadListener
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        MainActivity mainActivity = this.f$0;
        Uri uri = Uri.parse(url);
        if (!MainActivity.isOwn(uri)) {
            mainActivity.openExternally(uri);
            return;
        }
        try {
            DownloadManager.Request request = new DownloadManager.Request(uri);
            String cookie = CookieManager.getInstance().getCookie(url);
            // The cookie header is added only when CookieManager holds one for this URL.
            if (cookie != null) {
                request.addRequestHeader("Cookie", cookie);
            }
            request.addRequestHeader("User-Agent", userAgent);
            // The name is guessed from the URL, Content-Disposition and MIME type, and is used
            // both as the notification title and as the saved file name.
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
            request.setTitle(fileName);
            request.setMimeType(mimeType);
            // Value 1 keeps the notification visible during the download and after it completes.
            request.setNotificationVisibility(1);
            // From API 29 the file goes to the public Downloads folder; older versions save it in
            // the app's own external Downloads directory.
            if (Build.VERSION.SDK_INT >= 29) {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            } else {
                request.setDestinationInExternalFilesDir(mainActivity, Environment.DIRECTORY_DOWNLOADS, fileName);
            }
            ((DownloadManager) mainActivity.getSystemService("download")).enqueue(request);
            Toast.makeText(mainActivity, R.string.download_started, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            if (MainActivity.isOwn(uri)) {
                UiShortcuts.m(mainActivity, "Could not save this file right now. Please try again.", "अहिले फाइल सेभ भएन। फेरि प्रयास गर्नुहोस्।", mainActivity, 0);
            } else {
                mainActivity.openExternally(uri);
            }
        }
    }
}
