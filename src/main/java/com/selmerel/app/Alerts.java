/*
 * Notification channels for what the app posts: "feen_alerts" (school alerts), "study"
 * (reminders) and "tests" (test alerts). Created once, before posting.
 */
package com.selmerel.app;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public final class Alerts {
    public static void channels(Context c) {
        if (Build.VERSION.SDK_INT < 26) return;
        NotificationManager m = c.getSystemService(NotificationManager.class);
        if (m == null) return;
        if (AlertsApiHelper.getAlertsChannel(m) == null)
            m.createNotificationChannel(AlertsApiHelper.createAlertsChannel());
        if (AlertsApiHelper.getStudyChannel(m) == null)
            m.createNotificationChannel(AlertsApiHelper.createStudyChannel());
        if (AlertsApiHelper.getTestsChannel(m) == null)
            m.createNotificationChannel(AlertsApiHelper.createTestsChannel(Ui.t(c, "Test reminders", "टेस्ट सम्झना")));
    }
}
