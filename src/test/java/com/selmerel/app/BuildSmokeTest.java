package com.selmerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import androidx.core.content.ContextCompat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Temporary: proves the build pipeline (AAR classes, aapt resources, R, Robolectric config).
 * Runs with a plain Application while FeenApp is still on the exclude list. To be deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildSmokeTest {
    @Test
    public void activityStartsAndAppResourcesResolve() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertNotNull(activity);
        assertEquals(0xFF1B2C56, ContextCompat.getColor(activity, com.thefeenclasses.app.R.color.navy));
        assertEquals("FEEN Classes", activity.getString(com.thefeenclasses.app.R.string.app_name));
        assertNotNull(ContextCompat.getDrawable(activity, com.thefeenclasses.app.R.drawable.ic_book));
        // the app theme (Material3) satisfies Material's theme check; inflating its colour state
        // lists goes through androidx.core's lStar attribute
        activity.setTheme(com.thefeenclasses.app.R.style.Theme_Feen);
        assertNotNull(new com.google.android.material.button.MaterialButton(activity));
        // a library R loaded at run time by the library's own classes
        assertNotNull(activity.getResources().getResourceName(com.google.android.material.R.attr.colorPrimary));
    }
}
