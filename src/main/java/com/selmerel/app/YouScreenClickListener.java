/*
 * One click listener serves many hub rows, with classId picking the action run on click. Most ids
 * push a named screen onto the HubScreen. Planner, insights and achievements are diverted to the
 * premium screen unless prefs.premium() is true. The remaining ids switch tabs, open pages, run
 * Updater.check, show the app guide or start a share chooser, all through hubScreen.a.
 */
package com.selmerel.app;

import android.content.Intent;
import android.view.View;

import com.thefeenclasses.app.R;

import org.json.JSONObject;

public final class YouScreenClickListener implements View.OnClickListener {
    /**
     * Is fixed at construction; ids 0 through 16 have their own branch, and every other value,
     * including negatives, pushes focus.
     */
    public final int classId;
    public final HubScreen hub;

    public YouScreenClickListener(HubScreen hubScreen, int classId) {
        this.classId = classId;
        this.hub = hubScreen;
    }

    @Override
    public final void onClick(View view) {
        String str;
        HubScreen hubScreen = this.hub;
        switch (this.classId) {
            case 0:
                hubScreen.push("notes");
                return;
            case 1:
                hubScreen.push("exam");
                return;
            case 2:
                // Premium is checked at click time, not at construction, so a change in premium
                // status applies to a listener that already exists.
                if (hubScreen.prefs.premium()) {
                    str = "planner";
                } else {
                    str = "premium";
                }
                hubScreen.push(str);
                return;
            case 3:
                if (hubScreen.prefs.premium()) {
                    str = "insights";
                } else {
                    str = "premium";
                }
                hubScreen.push(str);
                return;
            case 4:
                if (hubScreen.prefs.premium()) {
                    str = "achievements";
                } else {
                    str = "premium";
                }
                hubScreen.push(str);
                return;
            case 5:
                hubScreen.a.switchTab("saved", 1);
                return;
            case 6:
                hubScreen.push("premium");
                return;
            case 7:
                hubScreen.push("security");
                return;
            case 8:
                hubScreen.push("reminders");
                return;
            case 9:
                hubScreen.push("settings");
                return;
            case 10:
                Updater.check(hubScreen.a);
                return;
            case 11:
                MainActivity mainActivity = hubScreen.a;
                JSONObject me = mainActivity.me();
                // A null result from me() is shown the guest guide; otherwise the role field is
                // used, falling back to student when the field is absent.
                Ui.appGuide(mainActivity, me == null ? "guest" : me.optString("role", "student"), false);
                return;
            case 12:
                hubScreen.a.openPage("help");
                return;
            case 13:
                MainActivity activity = hubScreen.a;
                // Shares plain text whose subject is the app name and whose body is a localized
                // invitation with a fixed suffix. A null chooser title still makes the user pick
                // the target app each time.
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.SUBJECT", activity.getString(R.string.app_name));
                intent.putExtra("android.intent.extra.TEXT", Ui.t(activity, "Get the NOVA app for classes, tests, notes and study tools: ", "कक्षा, टेस्ट, नोट्स र पढाइका साधनका लागि NOVA एप: ") + "https://novastudy.example/app");
                activity.startActivity(Intent.createChooser(intent, null));
                return;
            case 14:
                hubScreen.a.openPage("privacy");
                return;
            case 15:
                hubScreen.a.openPage("terms");
                return;
            case 16:
                hubScreen.a.openPage("about");
                return;
            default:
                hubScreen.push("focus");
                return;
        }
    }
}
