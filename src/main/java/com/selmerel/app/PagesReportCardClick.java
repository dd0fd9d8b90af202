/*
 * Click handler that sends a fixed fragment to the shared router, chosen by id: "#tests" for id 0
 * and for any id of 3 or more, "#fees" for 1, and an empty string for 2. The router then decides
 * whether that becomes an in-app page or a web address.
 */
package com.selmerel.app;

import android.view.View;

public final class PagesReportCardClick implements View.OnClickListener {
    public final int classId;
    public final PagesReportRouter f$0;

    public PagesReportCardClick(PagesReportRouter router, int i) {
        this.classId = i;
        this.f$0 = router;
    }

    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                this.f$0.accept("#tests");
                return;
            case 1:
                this.f$0.accept("#fees");
                return;
            case 2:
                this.f$0.accept("");
                return;
            default:
                this.f$0.accept("#tests");
                return;
        }
    }
}
