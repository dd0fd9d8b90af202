/*
 * Text callback that writes the entered string into a JSON object under "title" when classId
 * is 0 and under "body" for any other id, then sets a shared flag and runs a follow-up action. The
 * one-element boolean array lets the code that created this callback see the change, because the
 * callback can change the array's contents but not a plain local variable.
 */
package com.selmerel.app;

import org.json.JSONObject;

public final class PagesNoteTextListener implements Pages.OnText {
    public final int classId;
    public final JSONObject f$0;
    public final boolean[] f$1;
    public final Runnable f$2;

    public PagesNoteTextListener(JSONObject jSONObject, boolean[] zArr, Runnable save, int i) {
        this.classId = i;
        this.f$0 = jSONObject;
        this.f$1 = zArr;
        this.f$2 = save;
    }

    @Override
    public final void text(String str) {
        switch (this.classId) {
            case 0:
                JSONObject jSONObject = this.f$0;
                // A failed put is swallowed, so the flag is still set and the follow-up still runs
                // even if nothing was stored.
                try {
                    jSONObject.put("title", str);
                } catch (Exception e) {
                }
                this.f$1[0] = true;
                this.f$2.run();
                return;
            default:
                JSONObject jSONObject2 = this.f$0;
                try {
                    jSONObject2.put("body", str);
                } catch (Exception e2) {
                }
                this.f$1[0] = true;
                this.f$2.run();
                return;
        }
    }
}
