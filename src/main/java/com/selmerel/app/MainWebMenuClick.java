/*
 * Handles the web page overflow menu by item id: 4 saves through the save button, 5 shares, 1
 * reloads, 2 copies the link, and any other id switches tabs in reselect mode.
 */
package com.selmerel.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.MenuItem;
import android.widget.PopupMenu;

public final class MainWebMenuClick implements PopupMenu.OnMenuItemClickListener {
    public final MainActivity f$0;

    public MainWebMenuClick(MainActivity mainActivity) {
        this.f$0 = mainActivity;
    }

    @Override // android.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        MainActivity mainActivity = this.f$0;
        if (menuItem.getItemId() == 4) {
            mainActivity.webSave.performClick();
        } else if (menuItem.getItemId() == 5) {
            mainActivity.sharePage();
        } else if (menuItem.getItemId() == 1) {
            mainActivity.web.reload();
        } else if (menuItem.getItemId() == 2) {
            ClipboardManager clipboard = (ClipboardManager) mainActivity.getSystemService("clipboard");
            // Copying needs a clipboard service and a current URL, and isPrivate URLs are never
            // copied.
            if (clipboard != null && mainActivity.web.getUrl() != null && !MainActivity.isPrivate(mainActivity.web.getUrl())) {
                String url = mainActivity.web.getUrl();
                clipboard.setPrimaryClip(ClipData.newPlainText("Lumora", url));
                mainActivity.snack(Ui.t(mainActivity, "Link copied", "लिंक कपी भयो"));
                // Runs again after a minute with the copied link.
                mainActivity.ui.postDelayed(new NetJobs(mainActivity, clipboard, url, 6), 60000L);
            }
        } else {
            // A null item with mode 2 is passed straight to switchTab.
            mainActivity.switchTab(null, 2);
        }
        return true;
    }
}
