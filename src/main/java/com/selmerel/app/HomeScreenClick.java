/*
 * A single click listener for the home screen's tiles and links, where kind picks the action. The
 * action is one of these: push a route inside the home screen, open a page or web link through the
 * activity, show or switch tabs, or open a dialog. Several kinds lead to the same place; for
 * example, 2, 4, 12 and 13 all show tab 3. Every action depends on home and its activity a, and
 * kind 22 also depends on home's prefs.
 */
package com.selmerel.app;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class HomeScreenClick implements View.OnClickListener {
    private final int kind;
    private final HomeScreen home;
    public HomeScreenClick(HomeScreen home, int kind) {
        this.kind = kind;
        this.home = home;
    }
    @Override
    @SuppressWarnings("fallthrough")
    public void onClick(View v) {
        switch (kind) {
        case 0:
            home.push("library");
            break;

        case 1:
            home.push("t:notes");
            break;

        case 2:
            home.a.showTab(3, true);
            break;

        case 3:
            home.a.openPage("vc:time");
            break;

        case 4:
            home.a.showTab(3, true);
            break;

        case 5:
            home.a.openPage("p:attend");
            break;

        case 6:
            home.a.openPage("p:homework");
            break;

        case 7:
            home.a.openPage("p:results");
            break;

        case 8:
            Ui.codeDialog(home);
            break;

        case 9:
            home.a.openPage("p:notices");
            break;

        case 10:
            home.a.openPage("progress");
            break;

        case 11:
            home.push("vc:time");
            break;

        case 12:
            home.a.showTab(3, true);
            break;

        case 13:
            home.a.showTab(3, true);
            break;

        case 14:
            home.a.openPage("p:notices");
            break;

        case 15:
            // Text input in capitals without suggestions, for codes like
            // NOVA-P-XXXX-XXXX.
            final HomeScreen screen3 = home; final MainActivity host = screen3.c;
            final EditText code = new EditText(host);
            code.setHint("NOVA-P-XXXX-XXXX");
            code.setSingleLine(true);
            code.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                | android.text.InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            // The field is wrapped in a frame padded 22dp on the sides and 8dp on top, so it lines
            // up with the dialog's text instead of touching its edges.
            FrameLayout pad = new FrameLayout(host);
            pad.setPadding(Ui.dp(host, 22), Ui.dp(host, 8), Ui.dp(host, 22), 0);
            pad.addView(code);
            // The Add handler receives the field, the screen and the activity, and reads the typed
            // code itself; Cancel has a null listener, so it only closes the dialog.
            new MaterialAlertDialogBuilder(host)
                .setTitle(Ui.t(host, "Add another child", "अर्को बच्चा थप्नुहोस्"))
                .setMessage(Ui.t(host,
                    "Enter the parent code for that child, from the NOVA office or from the child's app.",
                    "त्यो बच्चाको parent code हाल्नुहोस् (NOVA अफिस वा बच्चाको app बाट)।"))
                .setView(pad)
                .setPositiveButton(Ui.t(host, "Add", "थप्नुहोस्"),
                    new DashboardCodeDialogClick(code, screen3, host, 0))
                .setNegativeButton(Ui.t(host, "Cancel", "रद्द"), null)
                .show();
            break;

        case 16:
            home.a.openPage("p:messages");
            break;

        case 17:
            home.a.openPage("p:messages");
            break;

        case 18:
            // Opens an external page through the activity instead of an in-app page.
            home.a.openWeb("https://coaching.example/admission");
            break;

        case 19:
            home.a.openPage("focus");
            break;

        case 20:
            home.a.openPage("notes");
            break;

        case 21:
            home.a.openPage("exam");
            break;

        case 22:
            // Without premium the premium page opens instead of the planner.
            home.a.openPage(home.prefs.premium() ? "planner" : "premium");
            break;

        case 23:
            home.a.openPage("calculator");
            break;

        case 24:
            // Ui.tap(v) runs on the tapped view before the tab switch; kinds 24 and 26 both go to
            // tab 4.
            Ui.tap(v); home.a.switchTab(null, 4);
            break;

        case 25:
            Ui.tap(v); home.a.switchTab(null, 3);
            break;

        case 26:
            Ui.tap(v); home.a.switchTab(null, 4);
            break;

        case 27:
            home.a.openPage("gpa");
            break;

        case 28:
            home.a.openPage("planner");
            break;

        // Every kind above 28 lands here and opens the external login page.
        default:
            home.a.openWeb("https://tutorhub.example/login");
            break;
        }
    }
}
