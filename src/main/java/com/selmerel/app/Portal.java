/*
 * The student and parent portal pages: each fill* method hands a loaded section reply to the
 * renderer that draws it, and Got is the callback a portal section reply goes to.
 */
package com.selmerel.app;

import android.widget.LinearLayout;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Portal {

    /*
     * Callback interface that receives a parsed JSON object together with a JSON array.
     */
    public interface Got {
        void got(JSONObject object, JSONArray array);
    }

    /** The section array of a reply: items, else data. */
    static JSONArray items(JSONObject data) {
        if (data == null) return null;
        JSONArray a = data.optJSONArray("items");
        return a != null ? a : data.optJSONArray("data");
    }

    /** Page p:avatar: free and premium avatars (PortalPanel kind 0). */
    public static void fillAvatars(LinearLayout body, MainActivity c, Screen screen, JSONObject data) {
        new PortalPanel(body, c, screen, 0).got(data, items(data));
        screen.contentReady();
    }

    /** Page p:results: marksheets, missed work, practice and test scores (PortalPanel default). */
    public static void fillResults(LinearLayout body, MainActivity c, Screen screen, JSONObject data) {
        new PortalPanel(body, c, screen, 1).got(data, items(data));
        screen.contentReady();
    }

    /** Page p:messages: the discussion rooms (ListCallback kind 1). */
    public static void fillThreads(boolean student, LinearLayout body, MainActivity c, LinearLayout layout,
                                   Screen screen, JSONObject data) {
        JSONArray threads = data.optJSONArray("threads");
        new ListCallback(student, body, c, layout, screen).got(data, threads != null ? threads : items(data));
        screen.contentReady();
    }

    /** Page gallery: picture lesson sets grouped by subject (PortalPanel kind 2). */
    public static void fillGallery(Screen screen, MainActivity c, LinearLayout body, JSONObject json) {
        new PortalPanel(screen, c, body).got(json);
    }

    /** Teacher page t:homework for the picked group: the homework form (PortalPanel kind 1). */
    public static void homework(MainActivity h, LinearLayout root, Screen s, Object group) {
        new PortalPanel(root, h, s, 1).ready();
    }

    /** Attendance month back (-1) or forward (+1). */
    public static void shiftMonth(Calendar month, Screen screen, int step) {
        new MonthStepper(month, screen, step < 0 ? 0 : 1).onClick(null);
    }
}
