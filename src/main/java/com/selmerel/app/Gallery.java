/*
 * The picture gallery and the virtual-class subject pages: a loaded reply goes to GalleryFiller,
 * which draws it under the page header. Got is the callback a loaded gallery reply goes to.
 */
package com.selmerel.app;

import android.widget.LinearLayout;

import org.json.JSONObject;

public abstract class Gallery {

    /*
     * A callback that receives a JSON object once it has been loaded.
     */
    public interface Got {
        void got(JSONObject json);
    }

    /** Page gallery:<id>: one picture set (GalleryFiller kind 0); its title goes into the header. */
    public static void fillGallery(LinearLayout page, LinearLayout body, MainActivity c, Screen screen, JSONObject json) {
        new GalleryFiller(0, page, body, c, screen).got(json);
    }

    /** Page vc:<id>: a subject's lessons by chapter (GalleryFiller kind 1). */
    public static void fillLessons(LinearLayout page, LinearLayout body, MainActivity c, Screen screen, JSONObject json) {
        new GalleryFiller(1, page, body, c, screen).got(json);
    }
}
