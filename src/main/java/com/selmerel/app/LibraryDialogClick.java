/*
 * Dialog click handler whose integer id picks one of three jobs. It can send a borrow request for
 * a book, save a weekly goal chosen from a list, or share an error report. The two fields are
 * untyped and cast inside each case. Each id must therefore be constructed with objects of the
 * matching types, or the cast throws a ClassCastException.
 */
package com.selmerel.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONObject;

public final /* synthetic */ class LibraryDialogClick implements DialogInterface.OnClickListener {
    public final /* synthetic */ int classId;
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ Object f$1;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The clicked index i is used only by case 1.
        switch (this.classId) {
            case 0:
                Screen screen = (Screen) this.f$0;
                JSONObject jSONObject = (JSONObject) this.f$1;
                try {
                    // Posts the book's id with a callback built from the screen. Any exception
                    // thrown while building or sending the request is swallowed, so the click then
                    // does nothing visible.
                    Net.postJson("https://school.example/api/app/library/request", new JSONObject().put("book_id", jSONObject.optInt("id")), new SendResult(1, screen.a, screen));
                    break;
                } catch (Exception unused) {
                    break;
                }
            case 1:
                ((SharedPreferences) this.f$0).edit().putInt("week_goal_min", Ui.GOALS[i]).apply();
                ((HomeScreen) this.f$1).refresh();
                break;
            default:
                MainActivity mainActivity = (MainActivity) this.f$0;
                StringBuilder sb = new StringBuilder("Orbit app error report\n\n");
                String str = (String) this.f$1;
                // A report longer than 3500 characters is cut to its first 3500 before being
                // URL-encoded into the link, which keeps the resulting URI bounded.
                if (str.length() > 3500) {
                    str = str.substring(0, 3500);
                }
                StringBuilder append = sb.append(str);
                try {
                    // If starting the view intent throws, for example when no app can handle it,
                    // the report is dropped without notice.
                    mainActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://wa.me/10000000000?text=" + Uri.encode(append.toString()))));
                    break;
                } catch (Exception unused2) {
                    break;
                }
        }
    }

    public /* synthetic */ LibraryDialogClick(Object obj, int i, Object obj2) {
        this.classId = i;
        this.f$0 = obj;
        this.f$1 = obj2;
    }
}
