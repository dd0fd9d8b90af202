/*
 * Sets up the process before any activity starts. It installs CrashHandler over whatever default
 * uncaught-exception handler already exists, then applies the saved theme: 1 gives night mode off,
 * 2 gives night mode on, and any other value (0 included) follows the system.
 */
package com.selmerel.app;

import android.content.Context;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

public class FeenApp extends Application {
    @Override // android.app.Application
    public final void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, Thread.getDefaultUncaughtExceptionHandler()));
        int i = getSharedPreferences("feen_prefs", Context.MODE_PRIVATE).getInt("theme", 0);
        AppCompatDelegate.setDefaultNightMode(i != 1 ? i != 2 ? -1 : 2 : 1);
        // Every activity draws edge to edge, padded for the system bars (Edge).
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { Edge.apply(a); }
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) {}
        });
    }
}
