/*
 * Checks the app's scheduled work from start to finish: user reminders, the daily study nudge,
 * background checks for alerts and tests, downloading and installing updates, and uploading and
 * restoring backups. Alarms are read back through ShadowAlarmManager and rung by passing their
 * saved intent straight to ReminderReceiver; the notifications this posts are then matched by
 * title or id, channel and content intent. Reminders are read through Ui.all and written with
 * Ui.save, settings through the feen_prefs preferences, and server-side effects through
 * server.data(). Tests that expect a notification grant POST_NOTIFICATIONS first, while the
 * refusal test leaves it ungranted.
 */
package com.selmerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Reminders, alerts, updates and backup. */
public class RemindersTest extends AppTest {
    private AlarmManager alarms() {
        return (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * This is the preferences file the tests read for reminder_on, reminder_h, asked_alerts,
     * last_alert_id and focus_total.
     */
    private SharedPreferences prefs() {
        return activity.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE);
    }

    private void grantNotifications() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** The alarm whose intent targets ReminderReceiver and matches the test, or null. */
    private ShadowAlarmManager.ScheduledAlarm alarm(java.util.function.Predicate<Intent> which) {
        // Returns the first alarm, in the order getScheduledAlarms lists them, whose saved intent
        // passes the predicate.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms()).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (which.test(i)) return a;
        }
        return null;
    }

    /** Rings an alarm as the system does: its intent goes to the app's receiver. */
    private void ring(ShadowAlarmManager.ScheduledAlarm a) {
        // Calls the receiver directly instead of firing the PendingIntent. The waitFor with a
        // condition that is never true then just lets 800 pass, so that work the receiver starts
        // can finish.
        new ReminderReceiver().onReceive(activity.getApplicationContext(), shadowOf(a.operation).getSavedIntent());
        waitFor(() -> false, 800);
    }

    /**
     * Finds a posted notification whose EXTRA_TITLE equals the given title exactly. The first
     * match wins, and null means none was posted.
     */
    private Notification posted(String title) {
        for (Notification n : shadowOf(notifications()).getAllNotifications())
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
        return null;
    }

    @Test
    public void reminderIsAddedWithRepeatAlarmedRingsAndIsDeleted() {
        guidesSeen();
        launch();
        grantNotifications();
        tapExact("Home");
        tap("Study and class alerts");
        tapExact("+  Add reminder");
        View add = dialog();
        assertTrue(textOf(add), textOf(add).contains("New reminder"));
        tapIn(add, "Homework");
        tapIn(add, "Every day");
        tapIn(add, "Pick time");
        View time = dialog();
        tapIn(time, "6:00 PM");
        tapIn(time, "OK");
        String text = screenText();
        assertTrue(text, text.contains("Homework"));
        assertTrue(text, text.contains("Every day at 6:00 PM"));
        // Choosing Every day stores repeat as 1; the one-off test below stores 0.
        List<Reminders.R1> saved = Ui.all(activity);
        assertEquals(1, saved.size());
        assertEquals(1, saved.get(0).repeat);

        ShadowAlarmManager.ScheduledAlarm a = alarm(i -> i.hasExtra("rid"));
        assertNotNull("no reminder alarm", a);
        // The alarm's trigger time must equal what Ui.next computes for the saved reminder, so the
        // stored reminder and the scheduled alarm agree.
        assertEquals(Ui.next(saved.get(0)), a.getTriggerAtMs());
        ring(a);
        Notification n = posted("Homework");
        assertNotNull("no reminder notification", n);
        assertEquals("study", n.getChannelId());
        // A repeating reminder stays after it rings, while a one-off is removed, as the next test
        // shows.
        assertEquals("a daily reminder stays", 1, Ui.all(activity).size());

        tap("Every day at 6:00 PM");
        View details = dialog();
        assertTrue(textOf(details), textOf(details).contains("Homework"));
        tapIn(details, "Delete");
        // Deleting from the details dialog clears both the list on screen and the stored
        // reminders.
        assertTrue(screenText(), screenText().contains("No reminders yet."));
        assertEquals(0, Ui.all(activity).size());
    }

    @Test
    public void oneOffReminderTakesADateAndIsDroppedOnceItRings() {
        guidesSeen();
        launch();
        grantNotifications();
        tapExact("Home");
        tap("Study and class alerts");
        tapExact("+  Add reminder");
        tapIn(dialog(), "Pay fee");
        tapIn(dialog(), "Pick time");
        // With no repeat chosen, Pick time opens a date picker before the time dialog.
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DAY_OF_MONTH, 1);
        // Sets the date to tomorrow so the one-off lies in the future; Calendar.add rolls over the
        // month and year at their ends.
        date.updateDate(tomorrow.get(java.util.Calendar.YEAR), tomorrow.get(java.util.Calendar.MONTH), tomorrow.get(java.util.Calendar.DAY_OF_MONTH));
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        tapIn(dialog(), "7:00 AM");
        tapIn(dialog(), "OK");
        List<Reminders.R1> saved = Ui.all(activity);
        assertEquals(1, saved.size());
        assertEquals(0, saved.get(0).repeat);
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTimeInMillis(saved.get(0).at);
        assertEquals(tomorrow.get(java.util.Calendar.DAY_OF_YEAR), at.get(java.util.Calendar.DAY_OF_YEAR));
        assertEquals(7, at.get(java.util.Calendar.HOUR_OF_DAY));
        assertTrue(screenText(), screenText().contains("Pay fee"));
        ShadowAlarmManager.ScheduledAlarm a = alarm(i -> i.hasExtra("rid"));
        // A one-off alarm triggers exactly at the reminder's stored time.
        assertEquals(saved.get(0).at, a.getTriggerAtMs());
        ring(a);
        Notification n = posted("Pay fee");
        assertNotNull(n);
        // Tapping the notification opens the app with the extra open set to reminders.
        assertEquals("reminders", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("open"));
        assertEquals("a one-off is used up", 0, Ui.all(activity).size());
    }

    @Test
    public void permissionIsAskedBeforeAReminderAndARefusalAddsNothing() {
        guidesSeen();
        launch();
        tapExact("Home");
        tap("Study and class alerts");
        tapExact("+  Add reminder");
        // Tapping add asks for POST_NOTIFICATIONS before any reminder dialog appears.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Delivers a refusal through the activity's own result callback, as the system would.
        activity.onRequestPermissionsResult(43, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        assertNull("no reminder dialog after a refusal", dialog());
        assertEquals(0, Ui.all(activity).size());
    }

    @Test
    public void signInAsksOnceForNotificationsAndAGrantReArmsReminders() {
        signIn("asha@school.test", "student123");
        // Sign-in asks for the permission and sets asked_alerts, which keeps the question from
        // being asked again.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(prefs().getBoolean("asked_alerts", false));
        // A reminder kept from before whose alarm is gone (as after a reinstall of the alarms).
        Reminders.R1 r = new Reminders.R1();
        // Set two hours ahead (7_200_000 ms), so the reminder is still due when it is re-armed.
        r.id = 5; r.title = "Revise"; r.at = System.currentTimeMillis() + 7_200_000L; r.repeat = 0;
        java.util.ArrayList<Reminders.R1> list = new java.util.ArrayList<>();
        list.add(r);
        Ui.save(activity, list);
        // Saving the list alone schedules no alarm; only the grant below should arm it.
        assertNull(alarm(i -> i.getIntExtra("rid", -1) == 5));
        grantNotifications();
        activity.onRequestPermissionsResult(43, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        assertNotNull("re-armed after the grant", alarm(i -> i.getIntExtra("rid", -1) == 5));
    }

    @Test
    public void dailyStudyReminderIsSetNotifiesAndTurnsOff() {
        guidesSeen();
        launch();
        grantNotifications();
        tapExact("You");
        tap("PIN, theme, text size");
        // Starts from the label and climbs to the nearest group that contains a toggle, because
        // the switch sits beside the label in its row rather than being the label itself.
        View sw = find("A gentle daily nudge");
        while (!(sw instanceof android.view.ViewGroup) || !(findSwitch((android.view.ViewGroup) sw) != null)) sw = (View) sw.getParent();
        // Turning the switch on opens the time dialog. The chosen hour is stored in reminder_h,
        // with reminder_on set to true.
        findSwitch((android.view.ViewGroup) sw).performClick();
        settle();
        View time = dialog();
        tapIn(time, "7:00 AM");
        tapIn(time, "OK");
        assertTrue(prefs().getBoolean("reminder_on", false));
        assertEquals(7, prefs().getInt("reminder_h", 0));
        assertTrue(screenText(), screenText().contains("Every day at 7:00 AM"));
        // The daily nudge is the alarm with no action and no rid extra, which separates it from
        // user reminders and from the alert and test checks.
        ShadowAlarmManager.ScheduledAlarm a = alarm(i -> i.getAction() == null && !i.hasExtra("rid"));
        assertNotNull("no daily alarm", a);
        ring(a);
        // The nudge is posted under id 70 on the study channel, and tapping it opens the focus
        // page.
        Notification n = shadowOf(notifications()).getNotification(70);
        assertNotNull("no study notification", n);
        assertEquals("study", n.getChannelId());
        assertEquals("focus", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("open"));
        // After it rings, a daily alarm must be scheduled again for the next day.
        assertNotNull("re-armed for tomorrow", alarm(i -> i.getAction() == null && !i.hasExtra("rid")));

        // Climbs from the schedule label until its parent holds a toggle; clicking that toggle
        // turns the nudge off and cancels the alarm.
        View sw2 = find("Every day at 7:00 AM");
        while (findSwitch((android.view.ViewGroup) sw2.getParent()) == null) sw2 = (View) sw2.getParent();
        findSwitch((android.view.ViewGroup) sw2.getParent()).performClick();
        settle();
        assertFalse(prefs().getBoolean("reminder_on", true));
        assertNull("alarm cancelled", alarm(i -> i.getAction() == null && !i.hasExtra("rid")));
    }

    /**
     * Returns the first CompoundButton found under g, which may be a Switch or a CheckBox, or null
     * if there is none.
     */
    private static android.widget.CompoundButton findSwitch(android.view.ViewGroup g) {
        List<View> out = new java.util.ArrayList<>();
        all(g, android.widget.CompoundButton.class, out);
        return out.isEmpty() ? null : (android.widget.CompoundButton) out.get(0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void backgroundAlertCheckNotifiesNewUnreadAlerts() {
        signIn("asha@school.test", "student123");
        grantNotifications();
        // Sign-in schedules the background alert check under the action feen.alerts.check.
        ShadowAlarmManager.ScheduledAlarm a = alarm(i -> "feen.alerts.check".equals(i.getAction()));
        assertNotNull("no alert check alarm", a);
        ring(a);
        // Waits until the first check has stored a last_alert_id of at least 22, so the alerts
        // already there are recorded before a new one is added.
        waitFor(() -> prefs().getLong("last_alert_id", -1) >= 22, 3000);
        List<Map<String, Object>> rows = (List<Map<String, Object>>) server.data().get("alerts");
        // Copies an existing alert row and gives it id 99 and read set to false, so it is the only
        // new unread alert.
        Map<String, Object> fresh = new java.util.LinkedHashMap<>(rows.get(1));
        fresh.put("id", 99L);
        fresh.put("title", "Science test moved to Friday");
        fresh.put("read", false);
        rows.add(fresh);
        Net.RECENT.clear(); // half an hour later: the app's 30 s reply cache has long expired
        ring(a);
        waitFor(() -> posted("Science test moved to Friday") != null, 3000);
        Notification n = posted("Science test moved to Friday");
        assertNotNull(shadowOf(notifications()).getAllNotifications().toString(), n);
        assertEquals("feen_alerts", n.getChannelId());
        assertEquals("p:alerts", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("open"));
        // An alert that is already read stays silent even on a later check.
        assertNull("already read alerts stay quiet", posted("New homework: Exercise 3.2"));
        // The channels were made before posting.
        assertNotNull(notifications().getNotificationChannel("feen_alerts"));
        assertNotNull(notifications().getNotificationChannel("study"));
        // Checks that each of the three channels used above exists: alerts, study and tests.
        assertNotNull(notifications().getNotificationChannel("tests"));
    }

    @Test
    public void upcomingTestGetsAnAlertAnHourBefore() {
        signIn("asha@school.test", "student123");
        grantNotifications();
        tapExact("Hub");
        waitForText("Geometry quiz");
        // Picks the alarm with action feen.test.alert whose extra b equals 0.
        ShadowAlarmManager.ScheduledAlarm a = alarm(i -> "feen.test.alert".equals(i.getAction()) && i.getIntExtra("b", -1) == 0);
        assertNotNull("no test alert alarm", a);
        ring(a);
        Notification n = posted("Test in 1 hour");
        assertNotNull(shadowOf(notifications()).getAllNotifications().toString(), n);
        assertEquals("tests", n.getChannelId());
        assertEquals("p:tests", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("open"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void checkForUpdatesSaysWhenTheAppIsUpToDate() {
        guidesSeen();
        launch();
        tapExact("You");
        tap("Check for updates");
        waitFor(() -> "You have the latest version.".equals(ShadowToast.getTextOfLatestToast()), 3000);
        // With the server's version no newer than the app's, the check only shows a toast and
        // offers no dialog.
        assertEquals("You have the latest version.", ShadowToast.getTextOfLatestToast());
        assertNull("no offer", dialog());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void updateIsOfferedDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        ((Map<String, Object>) server.data().get("app_version")).put("version_code", 61L);
        guidesSeen();
        launch();
        tapExact("You");
        tap("Check for updates");
        waitFor(() -> dialog() != null && textOf(dialog()).contains("New version available"), 3000);
        View sheet = dialog();
        assertTrue(textOf(sheet), textOf(sheet).contains("New version available"));
        tapIn(sheet, "Update now");
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download is queued. Its id is found by counting up from 0 until the shadow
        // returns that request.
        assertEquals(1, shadowOf(dm).getRequestCount());
        long id = 0;
        while (shadowOf(dm).getRequest(id) == null) id++;
        DownloadManager.Request req = shadowOf(dm).getRequest(id);
        String url = shadowOf(req).getUri().toString();
        assertTrue(url, url.endsWith("/downloads/feen-61.apk"));

        // The system downloads the file to the app's destination and announces it.
        java.io.File dest = new java.io.File(shadowOf(req).getDestination().getPath());
        try (InputStream in = new URL(server.origin() + "/downloads/feen-61.apk").openStream()) {
            Files.write(dest.toPath(), in.readAllBytes());
        }
        shadowOf(req).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.getApplicationContext().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        settle();
        // Skips any other started activities until the ACTION_VIEW install intent is found.
        Intent install = shadowOf(activity).getNextStartedActivity();
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) install = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no installer; toast: " + ShadowToast.getTextOfLatestToast() + ", file " + dest.length(), install);
        // The install intent must carry the Android package archive MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(dest.exists());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aDownloadedUpdateFoundWithNoActivityShownIsNotified() throws Exception {
        Map<String, Object> version = (Map<String, Object>) server.data().get("app_version");
        version.put("version_code", 61L);
        version.put("version_name", "4.5.0");
        guidesSeen();
        launch();
        grantNotifications();
        // The update was downloaded before; the user leaves the app before its own check runs.
        java.io.File apk = new java.io.File(new java.io.File(activity.getExternalFilesDir(null), "updates"), "feen-61.apk");
        apk.getParentFile().mkdirs();
        try (InputStream in = new URL(server.origin() + "/downloads/feen-61.apk").openStream()) {
            Files.write(apk.toPath(), in.readAllBytes());
        }
        // Finishing the activity before the delay leaves no activity on screen, so the app reports
        // the ready update as a notification instead.
        activity.finish();
        later(4000);
        waitFor(() -> posted("FEEN 4.5.0 is ready") != null, 3000);
        Notification n = posted("FEEN 4.5.0 is ready");
        assertNotNull(shadowOf(notifications()).getAllNotifications().toString(), n);
        // Its tap opens the app on the install offer.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("update", open.getStringExtra("open"));
        controller.pause().stop().destroy();
        // Rebuilds the activity with the notification's intent, as a tap would, and expects the
        // install offer dialog to open.
        controller = org.robolectric.Robolectric.buildActivity(MainActivity.class, open).setup();
        activity = controller.get();
        later(1000);
        waitFor(() -> dialog() != null, 3000);
        assertTrue(textOf(dialog()), textOf(dialog()).contains("Update ready · 4.5.0") && textOf(dialog()).contains("Install now"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void backupIsUploadedWhenTheAppStops() throws Exception {
        signIn("asha@school.test", "student123");
        // Waits for the restore that follows sign-in to record restored_for before the test adds a
        // note.
        waitFor(() -> !activity.getSharedPreferences("feen_backup", 0).getString("restored_for", "").isEmpty(), 4000);
        org.json.JSONObject note = new org.json.JSONObject().put("id", "n1").put("title", "Ohm's law").put("body", "V = IR").put("color", 0).put("pinned", false);
        new Prefs((Context) activity).save(note);
        // Stopping the activity starts the upload; the server's backups map fills once the upload
        // arrives.
        controller.pause().stop();
        // computeIfAbsent makes the map exist now, so the same instance can be watched while the
        // upload arrives.
        Map<String, Object> backups = (Map<String, Object>) server.data().computeIfAbsent("backups", k -> new java.util.LinkedHashMap<>());
        waitFor(() -> !backups.isEmpty(), 4000);
        assertFalse("nothing uploaded", backups.isEmpty());
        String data = String.valueOf(((Map<String, Object>) backups.values().iterator().next()).get("data"));
        assertTrue(data, data.contains("V = IR"));
        // The reply is handled on the main thread after the server has stored the upload.
        waitFor(() -> activity.getSharedPreferences("feen_backup", 0).getLong("up_at", 0) > 0, 4000);
        assertTrue(activity.getSharedPreferences("feen_backup", 0).getLong("up_at", 0) > 0);
        // Starts and resumes the activity again, so the fixture ends in the resumed state.
        controller.start().resume();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void backupIsRestoredAfterSignInOnANewPhone() throws Exception {
        // A backup as the app stores it: one note, an empty study log and planner, no exam, and
        // focus_total 3.
        String saved = new org.json.JSONObject()
                .put("notes", new org.json.JSONArray().put(new org.json.JSONObject().put("id", "n7").put("title", "Kept note")
                        .put("body", "From my old phone").put("color", 0).put("pinned", false).put("updated", 1_700_000_000_000L)))
                .put("study_log", new org.json.JSONObject()).put("planner", "{}").put("exam_name", "").put("exam_date", 0).put("focus_total", 3)
                .toString();
        Map<String, Object> backups = (Map<String, Object>) server.data().computeIfAbsent("backups", k -> new java.util.LinkedHashMap<>());
        Map<String, Object> row = new java.util.LinkedHashMap<>();
        row.put("data", saved);
        row.put("at", "2026-12-01T10:00:00Z");
        // Stored under the student's user id as a string, which ashaId finds by email.
        backups.put(ashaId(), row);
        signIn("asha@school.test", "student123");
        // Restore is finished once the note list is no longer empty. The note title, the toast and
        // focus_total 3 must all come from this backup.
        waitFor(() -> new Prefs((Context) activity).all().length() > 0, 5000);
        assertEquals("Kept note", new Prefs((Context) activity).all().optJSONObject(0).optString("title"));
        assertEquals("Your notes and study data are back", ShadowToast.getTextOfLatestToast());
        assertEquals(3, prefs().getInt("focus_total", 0));
    }

    @SuppressWarnings("unchecked")
    private String ashaId() {
        // Returns the id of the user with the student's email as a string, and throws an
        // AssertionError if no such user exists.
        for (Map<String, Object> u : (List<Map<String, Object>>) server.data().get("users"))
            if ("asha@school.test".equals(u.get("email"))) return String.valueOf(u.get("id"));
        throw new AssertionError("no asha");
    }
}
