package com.selmerel.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** Temporary probe (studytests). */
public class StProbeTest extends AppTest {
    static StringBuilder log = new StringBuilder();
    static void tree(View v, String ind) {
        log.append(ind).append(v.getClass().getSimpleName()).append(" vis=").append(v.getVisibility());
        if (v instanceof android.widget.TextView) log.append(" '").append(((android.widget.TextView) v).getText()).append("'");
        log.append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tree(((ViewGroup) v).getChildAt(i), ind + " ");
    }
    @Test
    @SuppressWarnings("unchecked")
    public void probe() throws Exception {
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("feen_prefs", 0).edit()
                .putInt(Ui.guideKey("guest"), 60).commit();
        launch();
        ((Map<String, Object>) server.data().get("app_version")).put("version_code", 61L);
        tapExact("You");
        tap("Check for updates");
        waitFor(() -> false, 3000);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        log.append("dialog=" + d + " showing=" + (d == null ? "" : d.isShowing()) + " showingflag=" + Updater.showing + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "\n");
        if (d != null) tree(d.getWindow().getDecorView(), "");
        log.append("----perm\n");
        tapExact("Home");
        tap("Study and class alerts");
        tapExact("+  Add reminder");
        log.append("req=" + java.util.Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions) + "\n");
        activity.onRequestPermissionsResult(43, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        tapExact("+  Add reminder");
        activity.onRequestPermissionsResult(43, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        log.append("dialog=" + d + " showing=" + (d == null ? "" : d.isShowing()) + "\n");
        java.nio.file.Files.writeString(java.nio.file.Path.of("/tmp/st/probe.txt"), log);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void alerts() throws Exception {
        signIn("asha@school.test", "student123");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        android.content.SharedPreferences sp = activity.getSharedPreferences("feen_prefs", 0);
        log.append("me=" + sp.getString("me", "").length() + " last=" + sp.getLong("last_alert_id", -5) + " uids=" + sp.getString("alert_uids", "") + "\n");
        android.content.Intent i = new android.content.Intent(activity, ReminderReceiver.class).setAction("feen.alerts.check");
        new ReminderReceiver().onReceive(activity.getApplicationContext(), i);
        waitFor(() -> false, 1500);
        log.append("after1 last=" + sp.getLong("last_alert_id", -5) + " uids=" + sp.getString("alert_uids", "") + "\n");
        List<Map<String, Object>> rows = (List<Map<String, Object>>) server.data().get("alerts");
        log.append("rows=" + rows + "\n");
        Map<String, Object> fresh = new java.util.LinkedHashMap<>(rows.get(1));
        fresh.put("id", 99L); fresh.put("title", "Science test moved"); fresh.put("read", false);
        rows.add(fresh);
        new ReminderReceiver().onReceive(activity.getApplicationContext(), i);
        waitFor(() -> false, 1500);
        log.append("after2 last=" + sp.getLong("last_alert_id", -5) + " uids=" + sp.getString("alert_uids", "") + "\n");
        log.append("notes=" + shadowOf((android.app.NotificationManager) activity.getSystemService("notification")).getAllNotifications() + "\n");
        java.nio.file.Files.writeString(java.nio.file.Path.of("/tmp/st/probe2.txt"), log);
    }
}
