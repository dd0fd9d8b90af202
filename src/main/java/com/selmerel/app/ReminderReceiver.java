/*
 * Posts the app's local notifications and keeps its alarms armed, choosing the path in onReceive
 * by the intent's action or extras. Boot and package-replace broadcasts re-arm everything; named
 * actions post update and test notices; an intent with a "rid" extra fires one saved reminder;
 * anything else is the daily study alarm set by schedule, which re-arms itself before posting.
 * schedule and the daily path share the "feen_prefs" keys reminder_on, reminder_h, reminder_m and
 * lang. Every notification opens MainActivity with an "open" extra naming the screen to show.
 */
package com.selmerel.app;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.thefeenclasses.app.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/** Daily local reminder via AlarmManager + a posted notification. */
public class ReminderReceiver extends BroadcastReceiver {
    /**
     * Each row is a title and body pair. The daily path indexes this and LINES_NE with the same
     * day-based index, so LINES_NE needs at least as many rows, in matching order.
     */
    public static final String[][] LINES = {
        {"Time to study", "A focused 25 minutes today keeps your streak alive."},
        {"Your study time is here", "Open FEEN, start the focus timer and do one chapter."},
        {"Small steps, big results", "Revise today's class for 20 minutes. You've got this!"},
        {"Ready for a focus session?", "Put the phone face down after you press Start."}};
    public static final String[][] LINES_NE = {
        {"पढ्ने समय भयो", "आज २५ मिनेट ध्यान दिएर पढ्नुहोस्, streak जारी राख्नुहोस्।"},
        {"तपाईंको पढ्ने समय", "FEEN खोल्नुहोस्, फोकस टाइमर सुरु गरेर एउटा पाठ पढ्नुहोस्।"},
        {"सानो कदम, ठूलो नतिजा", "आजको कक्षा २० मिनेट दोहोर्याउनुहोस्। तपाईं सक्नुहुन्छ!"},
        {"फोकस सत्रका लागि तयार?", "Start थिचेपछि फोन घोप्ट्याउनुहोस्।"}};

    /**
     * Creates the "study" channel only if it is absent, so repeated calls do nothing. Below API 26
     * there are no channels and nothing is created.
     */
    public static void channel(Context c) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager m = c.getSystemService(NotificationManager.class);
            if (m != null && m.getNotificationChannel("study") == null)
                m.createNotificationChannel(new NotificationChannel(
                    "study", "Study reminders",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * Must run after any change to the reminder prefs. It always cancels first, then re-arms only
     * when reminder_on is true.
     */
    public static void schedule(Context context) {
        SharedPreferences sp = context.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, ReminderReceiver.class);
        // Request code 71 and an intent with no action or extras give the same PendingIntent every
        // time, so cancel and set always act on the one daily alarm. The missing action is what
        // later routes the alarm to the tail of onReceive.
        PendingIntent pi = PendingIntent.getBroadcast(context, 71, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (am == null) return;
        // Cancelling before the reminder_on check means turning the reminder off also removes the
        // alarm already pending.
        am.cancel(pi);
        if (!sp.getBoolean("reminder_on", false)) return;
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, sp.getInt("reminder_h", 18));
        c.set(Calendar.MINUTE, sp.getInt("reminder_m", 0));
        c.set(Calendar.SECOND, 0);
        // Example: with the time set to 18:00 and the clock at 17:59:40, the target is within 30
        // s, so it moves to tomorrow. This also keeps the alarm from firing at once when the daily
        // path re-arms itself at the alarm time.
        if (c.getTimeInMillis() <= System.currentTimeMillis() + 30_000) c.add(Calendar.DAY_OF_YEAR, 1);
        // On API 31+ without exact-alarm permission, setExact would throw SecurityException, so an
        // inexact alarm that still fires in idle is used instead.
        if (Build.VERSION.SDK_INT >= 31 && !am.canScheduleExactAlarms())
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
        else am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
    }

    @Override public final void onReceive(Context context, Intent intent) {
        // A null intent gives a null action, which matches none of the action branches and skips
        // the rid branch.
        String a = intent == null ? null : intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(a)
                || Intent.ACTION_MY_PACKAGE_REPLACED.equals(a)) {
            schedule(context);
            for (Reminders.R1 rr : Ui.all(context)) Ui.arm(context, rr);
            Ui.arm(context);
            Ui.rearm(context);
            return;
        }

        // goAsync hands the pending broadcast result to Ui.check, so the broadcast is not finished
        // when onReceive returns here.
        if ("feen.alerts.check".equals(a)) { Ui.check(context, goAsync()); return; }

        // In-app update — tap to open the app's update flow
        if ("feen.update.reminder".equals(a)) {
            channel(context);
            SharedPreferences sp = context.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE);
            boolean ne = "ne".equals(sp.getString("lang", "en"));
            PendingIntent pu = PendingIntent.getActivity(context, 91,
                new Intent(context, MainActivity.class).putExtra("open", "update")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String vname = intent.getStringExtra("v");
            androidx.core.app.NotificationCompat.Builder nu = new androidx.core.app.NotificationCompat.Builder(context, "study")
                .setSmallIcon(R.drawable.ic_school).setColor(0xFFF0A83C)
                .setContentTitle(ne ? "FEEN " + (vname == null ? "" : vname) + " अपडेट तयार छ"
                                     : "FEEN " + (vname == null ? "" : vname) + " is ready")
                .setContentText(ne ? "अहिले इन्स्टल गर्न थिच्नुहोस्। तपाईंको डाटा जस्ताको तस्तै रहन्छ।"
                                   : "Tap to install now. Your data stays as it is.")
                .setContentIntent(pu).setAutoCancel(true);
            // notify can throw SecurityException when notification permission is missing. It is
            // swallowed, so only the notice is lost.
            try { NotificationManagerCompat.from(context).notify(92, nu.build()); }
            catch (SecurityException ignore) {}
            return;
        }

        // Test alert: b == 0 is the one-hour notice, otherwise the two-minute notice
        if ("feen.test.alert".equals(a)) {
            try {
                // Tests are stored as one JSON object keyed by test key. A missing pref parses as
                // "{}", so the key is not found and nothing is posted. Malformed JSON drops into
                // the catch below.
                JSONObject store = new JSONObject(
                    context.getSharedPreferences("feen_tests", Context.MODE_PRIVATE)
                    .getString("tests", "{}"));
                String key = intent.getStringExtra("key");
                JSONObject t = key == null ? null : store.optJSONObject(key);
                if (t == null) return;
                // A missing "b" extra defaults to 0, which gives the one-hour notice.
                int b = intent.getIntExtra("b", 0);
                boolean ne = "ne".equals(context.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE)
                    .getString("lang", "en"));
                String child = t.optString("child"), title = t.optString("title");
                String t1 = b == 0
                    ? (child.isEmpty()
                        ? (ne ? "१ घण्टापछि टेस्ट" : "Test in 1 hour")
                        : (ne ? child + " को टेस्ट १ घण्टापछि" : child + "'s test in 1 hour"))
                    : (child.isEmpty()
                        ? (ne ? "२ मिनेटमा टेस्ट खुल्छ" : "Test opens in 2 minutes")
                        : (ne ? child + " को टेस्ट २ मिनेटमा" : child + "'s test opens in 2 minutes"));
                // Subject is left out when it is empty or the literal "null". Example: title
                // "Math", subject "Algebra", no child gives "Math · Algebra. Open the FEEN app and
                // go to My Exams."
                String t2 = title + (t.optString("subject").isEmpty() || "null".equals(t.optString("subject")) ? ""
                    : " · " + t.optString("subject")) + (child.isEmpty()
                    ? (ne ? "। FEEN एप खोलेर My Exams मा जानुहोस्।" : ". Open the FEEN app and go to My Exams.")
                    : "");
                if (Build.VERSION.SDK_INT >= 26) {
                    NotificationManager m = context.getSystemService(NotificationManager.class);
                    if (m != null && m.getNotificationChannel("tests") == null)
                        m.createNotificationChannel(new NotificationChannel("tests",
                            ne ? "टेस्ट सम्झना" : "Test reminders",
                            NotificationManager.IMPORTANCE_DEFAULT));
                }
                // Tapping opens the hub, or the tests page when no child is named
                Intent toTeacher = new Intent(context, MainActivity.class)
                    .putExtra("open", child.isEmpty() ? "p:tests" : "hub")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The request code comes from the key hash, in 60000..69999, so different tests
                // usually get separate PendingIntents that FLAG_UPDATE_CURRENT will not overwrite
                // for each other.
                PendingIntent pit = PendingIntent.getActivity(context,
                    Math.abs(key.hashCode() % 10000) + 60000, toTeacher,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                androidx.core.app.NotificationCompat.Builder tb = new androidx.core.app.NotificationCompat.Builder(context, "tests")
                    .setSmallIcon(R.drawable.ic_school).setColor(0xFFF0A83C)
                    .setContentTitle(t1).setContentText(t2)
                    .setStyle(new androidx.core.app.NotificationCompat.BigTextStyle().bigText(t2))
                    .setCategory(androidx.core.app.NotificationCompat.CATEGORY_REMINDER)
                    .setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(pit).setAutoCancel(true);
                // Mixing b into the hash gives the one-hour and two-minute notices of one test
                // separate ids, in 61000..70999, so the second does not replace the first.
                NotificationManagerCompat.from(context).notify(
                    Math.abs((key + b).hashCode() % 10000) + 61000, tb.build());
            } catch (Exception ignore) {}
            return;
        }

        // Reminder alarm: "rid" extra carries the reminder id
        if (intent != null && intent.hasExtra("rid")) {
            // A rid with no matching saved entry, such as an alarm left over for a deleted
            // reminder, returns without posting.
            int rid = intent.getIntExtra("rid", -1);
            Reminders.R1 r = null;
            for (Reminders.R1 x : Ui.all(context)) if (x.id == rid) { r = x; break; }
            if (r == null) return;
            channel(context);
            SharedPreferences sp = context.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE);
            boolean ne = "ne".equals(sp.getString("lang", "en"));
            // Per-reminder codes: 2000+rid for the tap intent and 3000+rid for the notification
            // id, so reminders do not replace each other's notices.
            PendingIntent pr = PendingIntent.getActivity(context, 2000 + rid,
                new Intent(context, MainActivity.class).putExtra("open", "reminders")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            androidx.core.app.NotificationCompat.Builder nr = new androidx.core.app.NotificationCompat.Builder(context, "study")
                .setSmallIcon(R.drawable.ic_school).setColor(0xFFF0A83C)
                .setContentTitle(r.title)
                .setContentText(ne ? "FEEN रिमाइन्डर" : "FEEN reminder")
                .setCategory(androidx.core.app.NotificationCompat.CATEGORY_REMINDER)
                .setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pr).setAutoCancel(true);
            try { NotificationManagerCompat.from(context).notify(3000 + rid, nr.build()); }
            catch (SecurityException ignore) {}
            // Looks up the same id again after posting. If it is gone, nothing is removed or
            // re-armed.
            Reminders.R1 done = null;
            for (Reminders.R1 x : Ui.all(context)) if (x.id == rid) { done = x; break; }
            if (done == null) return;
            if (done.repeat == 0) {        // one-time: consumed, done
                // Removes every entry with this id from the saved list, so a one-time reminder
                // fires only once.
                ArrayList<Reminders.R1> left = Ui.all(context);
                left.removeIf(x -> x.id == rid);
                Ui.save(context, left);
            } else Ui.arm(context, done);   // repeating: re-arm
            return;
        }

        // Daily study alarm. If reminder_on was turned off while the alarm was pending, it posts
        // nothing and does not re-arm.
        SharedPreferences sp = context.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE);
        if (!sp.getBoolean("reminder_on", false)) return;
        // Re-arm for tomorrow and post today's
        schedule(context);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager m = context.getSystemService(NotificationManager.class);
            if (m != null && m.getNotificationChannel("study") == null)
                m.createNotificationChannel(new NotificationChannel(
                    "study", "Study reminders", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Calendar now = Calendar.getInstance();
        // Example: on day 45 of the year, 45 % 4 = 1 selects the second row. The line changes each
        // day and wraps across years.
        int idx = (now.get(Calendar.DAY_OF_YEAR)) % LINES.length;
        String[] line = "ne".equals(sp.getString("lang", "en")) ? LINES_NE[idx] : LINES[idx];
        // Fixed request code 7 and notification id 70, so each day's notice replaces the previous
        // one rather than piling up.
        PendingIntent pi = PendingIntent.getActivity(context, 7,
            new Intent(context, MainActivity.class).putExtra("open", "focus")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context, "study")
            .setSmallIcon(R.drawable.ic_school).setColor(0xFFF0A83C)
            .setContentTitle(line[0]).setContentText(line[1])
            .setStyle(new NotificationCompat.BigTextStyle().bigText(line[1]))
            .setContentIntent(pi).setAutoCancel(true);
        try { NotificationManagerCompat.from(context).notify(70, nb.build()); }
        catch (SecurityException ignore) {}
    }
}
