/*
 * Reacts to connectivity callbacks by posting the UI updates to activity.ui, so the view changes
 * run on the UI thread.
 */
package com.selmerel.app;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

// Network watch: updates the offline state when the connection drops or returns.
final class NetworkCallback extends ConnectivityManager.NetworkCallback {
    private final MainActivity activity; private final ConnectivityManager cm;

    NetworkCallback(MainActivity activity, ConnectivityManager cm) { this.activity = activity; this.cm = cm; }

    @Override public void onAvailable(Network n) {
        // Only showTab depends on the condition; showOffline(false) and retryFailed run on every
        // onAvailable.
        activity.ui.post(() -> { if (Build.VERSION.SDK_INT >= 23 && !activity.onLine() && !activity.webOpen) activity.showTab(0, false); activity.showOffline(false); activity.retryFailed(); });
    }
    @Override public void onLost(Network n) {
        // Losing one network may leave another one active, so the offline state is shown only if
        // no active, validated network remains.
        activity.ui.post(() -> { final Network act = cm.getActiveNetwork();
            boolean still = act != null && cm.getNetworkCapabilities(act) != null
                && cm.getNetworkCapabilities(act).hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            // Only showTab is conditional here too; showOffline runs every time with the validated
            // result.
            if (!still && Build.VERSION.SDK_INT >= 23 && activity.onLine()) activity.showTab(activity.current, false); activity.showOffline(!still); });
    }
}
