/*
 * Decides whether a long press on the web view is consumed: it returns true only when the hit test
 * finds an image (type 5) or an image inside a link (type 8).
 */
package com.selmerel.app;

import android.view.View;

public final class MainWebLongClick implements View.OnLongClickListener {
    public final MainActivity f$0;

    public MainWebLongClick(MainActivity mainActivity) {
        this.f$0 = mainActivity;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        int type = this.f$0.web.getHitTestResult().getType();
        return type == 5 || type == 8;
    }
}
