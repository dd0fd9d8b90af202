/*
 * Click handler holding an activity and a JSON item. Id 0 shows a short toast with the label for
 * the item's role. Any other id opens the item's "url", either as a native post page or in the web
 * view.
 */
package com.selmerel.app;

import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

public final /* synthetic */ class HubItemClick implements View.OnClickListener {
    public final /* synthetic */ int classId;
    public final /* synthetic */ MainActivity f$0;
    public final /* synthetic */ JSONObject f$1;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                // A missing "role" key falls back to "student" before VerifiedSeal.label builds
                // the text; the duration 0 is Toast.LENGTH_SHORT.
                String role = this.f$1.optString("role", "student");
                MainActivity mainActivity = this.f$0;
                Toast.makeText(mainActivity, VerifiedSeal.label(mainActivity, role), Toast.LENGTH_SHORT).show();
                break;
            default:
                // Gives tap feedback on the view before the link is checked, so it happens even
                // when there is no link.
                Ui.tap(view);
                String url = this.f$1.optString("url");
                // optString returns an empty string for a missing key, so tapping an item without
                // a link does nothing further.
                if (url != null && !url.isEmpty()) {
                    Uri uri = Uri.parse(url);
                    // Posts on the app's own blog open natively; anything else goes to the web view
                    if (MainActivity.isOwn(uri) && Blog.isPost(uri)) {
                        // The page key is the whole url prefixed with "post:", so a url U becomes
                        // "post:U".
                        this.f$0.openNativePage("post:".concat(url));
                    } else {
                        this.f$0.openWeb(url);
                    }
                }
                break;
        }
    }

    public /* synthetic */ HubItemClick(MainActivity mainActivity, JSONObject jSONObject, int i) {
        this.classId = i;
        this.f$0 = mainActivity;
        this.f$1 = jSONObject;
    }
}
