/*
 * Routes MainActivity callbacks (splash timing, pull-to-refresh, tab selection, PIN unlock,
 * permission results and "changed" notices) into the activity that every instance holds. One
 * instance implements many callback interfaces, and classId picks what onRefresh and changed do.
 * The splash, scroll, PIN, permission and tab methods ignore classId. Several branches end in
 * refreshAllTabs, which reloads every tab from the activity's shared state.
 */
package com.selmerel.app;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.splashscreen.SplashScreen;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationBarView;

public final class MainCallbacks implements SplashScreen.KeepOnScreenCondition, SwipeRefreshLayout.OnChildScrollUpCallback, SwipeRefreshLayout.OnRefreshListener, MainActivity.Changed, NavigationBarView.OnItemSelectedListener, NavigationBarView.OnItemReselectedListener, PinScreen.Done, MainActivity.Granted {
    /**
     * Chosen by the creator. It selects the branch in onRefresh and changed, for example 7 for the
     * refreshMe result and 16 for the plain reload listener.
     */
    public final int classId;
    public final MainActivity f$0;

    public MainCallbacks(int classId, MainActivity mainActivity) {
        this.classId = classId;
        this.f$0 = mainActivity;
    }

    @Override // androidx.core.splashscreen.SplashScreen.KeepOnScreenCondition
    public boolean shouldKeepOnScreen() {
        // The splash stays up until contentReady becomes true, which the Runnable with classId 3
        // sets.
        return !this.f$0.contentReady;
    }

    @Override // com.selmerel.app.MainActivity.Granted
    public void granted(boolean granted) {
        // Reminders are scheduled and re-armed only when permission was granted; a refusal does
        // nothing.
        if (granted) {
            ReminderReceiver.schedule(this.f$0);
            Ui.rearm(this.f$0);
        }
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public final void onRefresh() {
        int classId = this.classId;
        MainActivity mainActivity = this.f$0;
        switch (classId) {
            case 16: {
                mainActivity.reloadOrRetry();
                return;
            }
            default: {
                // Visibility 0 means VISIBLE. A visible web view is reloaded in place, while
                // native tabs need the cached feeds cleared first.
                if (mainActivity.web.getVisibility() == 0) {
                    mainActivity.reloadOrRetry();
                    return;
                }
                // Removing both cached responses before refreshAllTabs forces the tabs to fetch
                // fresh data instead of reusing the stored JSON.
                Prefs prefs = new Prefs(mainActivity);
                prefs.root.edit().remove("LastGetJson").apply();
                prefs.root.edit().remove("LastGetWebJson").apply();
                mainActivity.refreshAllTabs();
                return;
            }
        }
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnChildScrollUpCallback
    public boolean canChildScrollUp(SwipeRefreshLayout swipeRefreshLayout, View view) {
        MainActivity mainActivity = this.f$0;
        // Native tabs defer to the current native view: a ViewGroup is checked through
        // Ui.canChildScrollUp, and any other view reports whether it can still scroll up
        // (direction -1).
        if (!mainActivity.webOpen) {
            View nat = mainActivity.nat();
            if (nat instanceof ViewGroup) {
                return Ui.canChildScrollUp((ViewGroup) nat);
            }
            return nat.canScrollVertically(-1);
        }
        if (!mainActivity.isFullscreen) {
            // Pull-to-refresh stays blocked while the page is scrolled down or the page title bar
            // is visible. In fullscreen it is never blocked by the web page.
            return mainActivity.web.getScrollY() > 0 || mainActivity.webPageTitle.getVisibility() == 0;
        }
        return false;
    }

    @Override // com.selmerel.app.PinScreen.Done
    public void done(boolean success) {
        MainActivity mainActivity = this.f$0;
        // unlocking is cleared before updateSecure so the secure state is recomputed as unlocked.
        // The Runnable with classId 13 is then run half a second later.
        mainActivity.unlocking = false;
        mainActivity.updateSecure();
        mainActivity.ui.postDelayed(new MainJobs(13, mainActivity), 500L);
    }

    @Override // com.selmerel.app.MainActivity.Changed
    public void changed(boolean changed) {
        int classId = this.classId;
        MainActivity mainActivity = this.f$0;
        switch (classId) {
            case 4: {
                if (changed) {
                    mainActivity.refreshAllTabs();
                    return;
                }
                return;
            }
            case 7: {
                if (changed) {
                    // classId 7 refreshes only when something changed and no user is signed in, so
                    // a logged-out state clears the tabs.
                    if (mainActivity.me() == null) {
                        mainActivity.refreshAllTabs();
                        return;
                    }
                    return;
                }
                return;
            }
            case 8:
                if (changed) {
                    mainActivity.refreshAllTabs();
                    return;
                }
                // With no change, only the current screen's onShown runs; current must be a valid
                // index into screens.
                mainActivity.screens[mainActivity.current].onShown();
                return;
            case 10: {
                // classId 10 ignores the changed flag. With no signed-in user it refreshes the
                // tabs and then opens sign-in.
                if (mainActivity.me() == null) {
                    mainActivity.refreshAllTabs();
                    mainActivity.openSignIn();
                    return;
                }
                return;
            }
            default: {
                if (changed) {
                    mainActivity.refreshAllTabs();
                    return;
                }
                return;
            }
        }
    }

    @Override // com.google.android.material.navigation.NavigationBarView.OnItemSelectedListener
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        // Mode 1 marks a fresh selection and mode 2 a reselection of the same item; returning true
        // keeps the item shown as selected.
        this.f$0.switchTab(menuItem, 1);
        return true;
    }

    @Override // com.google.android.material.navigation.NavigationBarView.OnItemReselectedListener
    public final void onNavigationItemReselected(MenuItem menuItem) {
        this.f$0.switchTab(menuItem, 2);
    }
}
