/*
 * Routes a tap on a home screen view to a destination chosen by the integer given at construction.
 * Some cases push a page onto the screen itself, others ask the screen's a field to open a page or
 * switch tab, and a few start an outside action. One listener class serves every home tile, so the
 * caller must pass the right index for each view.
 */
package com.selmerel.app;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class HomeScreenClickListener implements View.OnClickListener {
    public final int classId;
    public final HomeScreen screen;

    /**
     * classId is fixed for the life of the listener, and any value outside 0 to 20 falls into the
     * default branch.
     */
    public HomeScreenClickListener(HomeScreen homeScreen, int classId) {
        this.classId = classId;
        this.screen = homeScreen;
    }

    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            // Cases 0, 8 and 17 call Ui.tap with the tapped view before navigating, and the other
            // cases skip it.
            case 0:
                Ui.tap(view);
                this.screen.push("explore");
                return;
            case 1:
                this.screen.push("t:tests");
                return;
            case 2:
                this.screen.a.openPage("t:homework");
                return;
            case 3:
                this.screen.a.openPage("p:messages");
                return;
            case 4:
                this.screen.a.openPage("p:tests");
                return;
            case 5:
                this.screen.a.openPage("p:homework");
                return;
            case 6:
                this.screen.a.openPage("formulas");
                return;
            case 7:
                this.screen.a.openPage("p:assign");
                return;
            case 8:
                Screen homeScreen = this.screen;
                homeScreen.getClass();
                Ui.tap(view);
                homeScreen.a.openPage("focus");
                return;
            case 9:
                this.screen.a.openPage("games");
                return;
            case 10:
                this.screen.a.openPage("reminders");
                return;
            // Tab switches pass a name and a numeric tab slot, and case 12 passes null as the name
            // with slot 2.
            case 11:
                this.screen.a.switchTab("blog", 1);
                return;
            case 12:
                this.screen.a.switchTab(null, 2);
                return;
            case 13:
                this.screen.call();
                return;
            // Ui.t picks the greeting text from its two language forms before it is handed to
            // whatsapp.
            case 14:
                Screen chatScreen = this.screen;
                chatScreen.whatsapp(Ui.t(chatScreen.c, "Hello Nova, I would like to know about classes.", "नमस्ते Nova, कक्षाबारे जान्न चाहन्छु।"));
                return;
            case 15:
                Screen mapScreen = this.screen;
                mapScreen.getClass();
                mapScreen.openIntent(new Intent("android.intent.action.VIEW", Uri.parse("https://maps.example/campus")));
                return;
            case 16:
                this.screen.a.openPage("selftest");
                return;
            case 17:
                Ui.tap(view);
                this.screen.push("t:tip");
                return;
            case 18:
                this.screen.push("t:request");
                return;
            case 19:
                this.screen.a.openPage("routine");
                return;
            case 20:
                this.screen.push("t:attend");
                return;
            // Unknown indexes behave the same as case 19 and open the routine page.
            default:
                this.screen.a.openPage("routine");
                return;
        }
    }
}
