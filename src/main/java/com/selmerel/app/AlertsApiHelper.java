/*
 * Static helpers that wrap newer platform calls. They create and look up the notification channels
 * with ids feen_alerts, study and tests, set a Configuration's colorMode, clip a Canvas outside a
 * rectangle and turn on Safe Browsing for WebSettings.
 */
package com.selmerel.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.webkit.WebSettings;

public abstract class AlertsApiHelper {
    public static NotificationChannel createAlertsChannel() {
        // Importance 4 is NotificationManager.IMPORTANCE_HIGH, which the tests channel also uses;
        // the study channel uses 3, IMPORTANCE_DEFAULT.
        return new NotificationChannel("feen_alerts", "LUMIO alerts (results, notices)", 4);
    }

    public static NotificationChannel createStudyChannel() {
        return new NotificationChannel("study", "Study reminder", 3);
    }

    /**
     * Only the tests channel takes its visible name from the caller.
     */
    public static NotificationChannel createTestsChannel(String name) {
        return new NotificationChannel("tests", name, 4);
    }

    /**
     * getNotificationChannel returns null while no channel with that id exists, so these getters
     * return null until the channel has been created.
     */
    public static NotificationChannel getAlertsChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("feen_alerts");
    }

    public static NotificationChannel getStudyChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("study");
    }

    public static NotificationChannel getTestsChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("tests");
    }

    public static void noOp() {
    }

    public static void setColorMode(Configuration obj, int i) {
        obj.colorMode = i;
    }

    public static void clipOutRect(Canvas canvas, RectF rect) {
        canvas.clipOutRect(rect);
    }

    public static void enableSafeBrowsing(WebSettings settings) {
        settings.setSafeBrowsingEnabled(true);
    }
}
