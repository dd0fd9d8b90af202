/*
 * Runs one fixed, parameterless action for each kind when a button is tapped. The actions toggle
 * the GPA input mode, reset the Ui.checked* form, page the shared month calendar, go back, switch
 * tabs, push pages, or hand a dial or view intent to screen.openIntent. Several kinds share the
 * same action. Kinds that change shared state end with screen.refresh so the page redraws from it.
 * The listener holds nothing besides the kind and the screen.
 */
package com.selmerel.app;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final Screen screen;
    public final int kind;

    public ActionClickListener(int i, Screen screen) {
        this.kind = i;
        this.screen = screen;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kind 0 and the default branch work as a pair. Kind 0 sets Ui.byMarks to true and every
        // unlisted kind sets it to false. That flag decides whether the GPA calculation reads
        // typed marks or chosen letter grades.
        switch (this.kind) {
            case 0:
                Ui.tap(view);
                Ui.byMarks = true;
                this.screen.refresh();
                return;
            case 1:
                this.screen.call();
                return;
            case 2:
                this.screen.whatsapp("Hello Nova, I'd like to ask about admission.");
                return;
            case 3:
                Extras.sheet(this.screen.a, false);
                return;
            case 4:
                Extras.sheet(this.screen.a, true);
                return;
            case 5:
                // Clears every Ui.checked* field in one step before redrawing. The strings become
                // empty and the needs list becomes an empty array rather than null.
                Ui.checkedVerify = false;
                Ui.checkedCode = "";
                Ui.checkedRole = "";
                Ui.checkedDescribe = "";
                Ui.checkedNeeds = new String[0];
                this.screen.refresh();
                return;
            case 6:
                this.screen.a.goBack();
                return;
            case 7:
                this.screen.call();
                return;
            case 8:
                this.screen.a.goBack();
                return;
            case 9:
                this.screen.a.goBack();
                return;
            case 10:
                this.screen.refresh();
                return;
            case 11:
                this.screen.a.goBack();
                return;
            case 12:
                Ui.tap(view);
                Ui.open(this.screen.a);
                return;
            case 13:
                this.screen.refresh();
                return;
            case 14:
                // Field 2 of Calendar is MONTH, so this moves the shared Extras.month back one
                // month. Calendar carries the year as well, so January steps to December of the
                // year before.
                Extras.month.add(2, -1);
                this.screen.refresh();
                return;
            case 15:
                // Switches the activity to tab index 2 with a null first argument.
                this.screen.a.switchTab(null, 2);
                return;
            case 16: {
                // A DIAL intent only opens the dialer with the number filled in, so no call
                // permission is needed. The intent goes through screen.openIntent rather than
                // being started here.
                Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:+15550100000"));
                this.screen.openIntent(intent);
                return;
            }
            case 17: {
                Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse("https://wa.me/15550100000"));
                this.screen.openIntent(intent2);
                return;
            }
            case 18:
                this.screen.push("admission");
                return;
            case 19: {
                Intent intent3 = new Intent("android.intent.action.DIAL", Uri.parse("tel:+15550100000"));
                this.screen.openIntent(intent3);
                return;
            }
            case 20:
                // Forward counterpart of kind 14: adds one month to the shared calendar and
                // redraws.
                Extras.month.add(2, 1);
                this.screen.refresh();
                return;
            case 21:
                this.screen.refresh();
                return;
            case 22: {
                Intent intent4 = new Intent("android.intent.action.VIEW", Uri.parse("https://maps.app.goo.gl/ExamplePlace000"));
                this.screen.openIntent(intent4);
                return;
            }
            case 23: {
                Intent intent5 = new Intent("android.intent.action.DIAL", Uri.parse("tel:+15550100000"));
                this.screen.openIntent(intent5);
                return;
            }
            case 24: {
                Intent intent6 = new Intent("android.intent.action.VIEW", Uri.parse("https://wa.me/15550100000"));
                this.screen.openIntent(intent6);
                return;
            }
            case 25:
                this.screen.push("admission");
                return;
            case 26:
                this.screen.refresh();
                return;
            case 27:
                this.screen.push("gamehistory");
                return;
            case 28:
                this.screen.a.goBack();
                return;
            default:
                Ui.tap(view);
                Ui.byMarks = false;
                this.screen.refresh();
                return;
        }
    }
}
