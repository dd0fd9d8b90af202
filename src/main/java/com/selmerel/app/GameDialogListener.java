/*
 * Dialog button handler with two jobs picked by kind. Kind 0 posts a resign for a game and passes
 * the reply to ResponseRouter with code 3. Any other kind builds a reminder from the EditText text
 * and saves it through a ScheduledTask, either at once or after a date is picked. The four Object
 * fields change type with kind and are cast to match.
 */
package com.selmerel.app;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.Calendar;
import java.util.function.Consumer;

import org.json.JSONObject;

/** Online chess resign confirm; reminder save (now, or after picking a date). */
public final class GameDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object inputOrGameId;
    public final Object consumersOrActivity;
    public final Object shellOrFlags;
    public final Object runnablesOrScreen;

    public GameDialogListener(Object inputOrGameId, Object consumersOrActivity, Object shellOrFlags, Object runnablesOrScreen, int kind) {
        this.kind = kind;
        this.inputOrGameId = inputOrGameId;
        this.consumersOrActivity = consumersOrActivity;
        this.shellOrFlags = shellOrFlags;
        this.runnablesOrScreen = runnablesOrScreen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
        case 0: {
            // In the resign case, inputOrGameId is the game id, and the body is an empty JSON
            // object.
            String url = "https://lumo.example/api/app/chess/" + inputOrGameId + "/resign";
            Net.postJson(url, new JSONObject(), new ResponseRouter((Consumer[]) consumersOrActivity, (Games.Shell) shellOrFlags, (Runnable[]) runnablesOrScreen, 3));
            break;
        }
        default: {
            // Runs of whitespace collapse to one space; for example, "  call   home " becomes
            // "call home".
            String text = ((EditText) inputOrGameId).getText().toString().trim().replaceAll("\\s+", " ");
            // An empty entry falls back to a default title.
            if (text.isEmpty()) text = Ui.t((MainActivity) consumersOrActivity, "Lumo reminder", "Lumo रिमाइन्डर");
            // The default time is the next hour on the hour; for example, 14:37 becomes 15:00.
            // Only minutes are zeroed, so seconds are left as they were.
            Calendar when = Calendar.getInstance();
            when.add(Calendar.HOUR_OF_DAY, 1);
            when.set(Calendar.MINUTE, 0);
            int[] exact = (int[]) shellOrFlags;
            PagesRunnable save = new PagesRunnable((MainActivity) consumersOrActivity, (Screen) runnablesOrScreen, text, when, exact);
            // exact[0] == 1 saves right away. Otherwise a date picker opens with a minimum of one
            // second ago, and DatePickedCallback gets the same Calendar and save task.
            if (exact[0] == 1) save.run();
            else Ui.date((MainActivity) consumersOrActivity, when, System.currentTimeMillis() - 1000, new ReminderDateListener(when, save));
        }
        }
    }
}
