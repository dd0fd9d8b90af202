/*
 * A second routing click handler for hub buttons, built the same way from a HubScreen and an
 * integer id and dispatching on that id in onClick. Besides pushing routes and opening pages
 * through the activity, some ids open fixed web addresses or start sign-in. Others ask the
 * activity to confirm sign-out or account deletion. Ids 9 and 11 open the same address, and id 21
 * and the default branch both push "progress".
 */
package com.selmerel.app;

import android.view.View;

public final /* synthetic */ class HubTeachAccountClick implements View.OnClickListener {
    public final /* synthetic */ int classId;
    public final /* synthetic */ HubScreen f$0;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only the id decides the action; the clicked view is never read.
        switch (this.classId) {
            case 0:
                this.f$0.a.openPage("gallery");
                break;
            case 1:
                this.f$0.push("t:request");
                break;
            case 2:
                this.f$0.push("t:tests");
                break;
            case 3:
                this.f$0.push("t:homework");
                break;
            case 4:
                this.f$0.push("t:attend");
                break;
            case 5:
                this.f$0.push("t:plan");
                break;
            case 6:
                this.f$0.a.openPage("p:messages");
                break;
            case 7:
                this.f$0.a.openPage("premium");
                break;
            case 8:
                // Ids 8, 9, 11 and 24 give openWeb a fixed absolute address instead of a route
                // name.
                this.f$0.a.openWeb("https://school.example/login");
                break;
            case 9:
                this.f$0.a.openWeb("https://school.example/join");
                break;
            case 10:
                this.f$0.a.openSignIn();
                break;
            case 11:
                this.f$0.a.openWeb("https://school.example/join");
                break;
            case 12:
                // Here "formulas" goes through the activity's openPage, whereas the other hub
                // handler's default pushes it on the screen.
                this.f$0.a.openPage("formulas");
                break;
            case 13:
                this.f$0.push("p:avatar");
                break;
            case 14:
                this.f$0.push("p:password");
                break;
            case 15:
                this.f$0.push("twofa");
                break;
            case 16:
                this.f$0.push("testguide");
                break;
            case 17:
                this.f$0.push("tour");
                break;
            case 18:
                // Sign-out and account deletion go through the activity's confirm methods, so the
                // click itself performs neither action directly.
                this.f$0.a.confirmSignOut();
                break;
            case 19:
                this.f$0.a.confirmDeleteAccount();
                break;
            case 20:
                this.f$0.a.openPage("library");
                break;
            case 21:
                this.f$0.push("progress");
                break;
            case 22:
                this.f$0.push("reminders");
                break;
            case 23:
                this.f$0.push("docs");
                break;
            case 24:
                this.f$0.a.openWeb("https://school.example/admin");
                break;
            // Id 25 and any unlisted value push "progress", the same as id 21.
            default:
                this.f$0.push("progress");
                break;
        }
    }

    public /* synthetic */ HubTeachAccountClick(HubScreen hubScreen, int i) {
        this.classId = i;
        this.f$0 = hubScreen;
    }
}
