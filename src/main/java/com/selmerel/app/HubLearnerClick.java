/*
 * Shared click handler for many hub buttons. The integer id fixed at construction picks one route
 * string. That string is either pushed onto the owning HubScreen or passed to its activity's
 * openPage. Each instance keeps the same id and screen for its whole life. Several ids lead to the
 * same route: 0, 10 and 18 all push "p:results", and 1 and 13 both push "p:tests".
 */
package com.selmerel.app;

import android.view.View;

public final /* synthetic */ class HubLearnerClick implements View.OnClickListener {
    /**
     * Selects which single call onClick makes; it is never range-checked.
     */
    public final /* synthetic */ int classId;
    public final /* synthetic */ HubScreen f$0;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Each id maps to exactly one call, and whether it goes through push or activity.openPage
        // is fixed per id, so the same string can reach a different handler depending on which
        // path it takes.
        switch (this.classId) {
            case 0:
                this.f$0.push("p:results");
                break;
            case 1:
                this.f$0.push("p:tests");
                break;
            case 2:
                this.f$0.push("selftest");
                break;
            case 3:
                this.f$0.push("p:homework");
                break;
            case 4:
                this.f$0.push("p:attend");
                break;
            case 5:
                // Here "p:messages" goes to the activity's openPage rather than the screen's push,
                // as it does again for id 20.
                this.f$0.a.openPage("p:messages");
                break;
            case 6:
                this.f$0.push("p:alerts");
                break;
            case 7:
                this.f$0.a.openPage("gallery");
                break;
            case 8:
                this.f$0.push("payqr");
                break;
            case 9:
                this.f$0.push("progress");
                break;
            case 10:
                this.f$0.push("p:results");
                break;
            case 11:
                this.f$0.a.openPage("vc");
                break;
            case 12:
                this.f$0.push("payqr");
                break;
            case 13:
                this.f$0.push("p:tests");
                break;
            case 14:
                this.f$0.push("testguide");
                break;
            case 15:
                this.f$0.push("p:homework");
                break;
            case 16:
                this.f$0.push("p:assign");
                break;
            case 17:
                this.f$0.push("p:attend");
                break;
            case 18:
                this.f$0.push("p:results");
                break;
            case 19:
                this.f$0.push("p:notices");
                break;
            case 20:
                this.f$0.a.openPage("p:messages");
                break;
            case 21:
                this.f$0.push("calendar");
                break;
            case 22:
                this.f$0.push("t:notes");
                break;
            case 23:
                this.f$0.push("routine");
                break;
            case 24:
                this.f$0.a.openPage("vc");
                break;
            case 25:
                this.f$0.a.openPage("gallery");
                break;
            case 26:
                this.f$0.push("t:newtest");
                break;
            case 27:
                this.f$0.a.openPage("library");
                break;
            case 28:
                this.f$0.push("games");
                break;
            // Id 29 lands here, and so does any unlisted value, negative or larger. Such an id
            // pushes "formulas" instead of throwing.
            default:
                this.f$0.push("formulas");
                break;
        }
    }

    /**
     * The id is only stored here and is first used when onClick runs.
     */
    public /* synthetic */ HubLearnerClick(HubScreen hubScreen, int i) {
        this.classId = i;
        this.f$0 = hubScreen;
    }
}
