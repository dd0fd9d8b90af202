/*
 * Routes a link fragment either to an in-app page or to a web page, depending on the flag f$0
 * fixed at construction. With the flag set, prefixes on the string choose a page key that is
 * pushed on the screen. Without it, a web page is opened through the activity.
 */
package com.selmerel.app;

import java.util.function.Consumer;

import org.json.JSONObject;

public final class PagesReportRouter implements Consumer {
    public final boolean f$0;
    public final Screen f$1;
    public final JSONObject f$2;
    public final String f$3;

    public PagesReportRouter(boolean z, Screen screen, JSONObject jSONObject, String str) {
        this.f$0 = z;
        this.f$1 = screen;
        this.f$2 = jSONObject;
        this.f$3 = str;
    }

    @Override
    public final void accept(Object obj) {
        String str = (String) obj;
        if (this.f$0) {
            // Prefixes are tested in order, so "#as-x" gives "p:assign" and "#fees" gives null,
            // which pushes nothing; any string that matches none of the prefixes falls through to
            // "p:results".
            String str2 = str.startsWith("#tests") ? "p:tests" : str.startsWith("#attendance") ? "p:attend" : (str.startsWith("#assign") || str.startsWith("#as-")) ? "p:assign" : (str.startsWith("#homework") || str.startsWith("#hw")) ? "p:homework" : str.startsWith("#fees") ? null : "p:results";
            if (str2 != null) {
                this.f$1.push(str2);
            }
        } else {
            // When the JSON object is null, the fixed homework address is opened instead of f$3
            // followed by the fragment.
            this.f$1.a.openWeb(this.f$2 != null ? this.f$3 + str : "https://school.example/student/homework?kind=homework");
        }
    }
}
