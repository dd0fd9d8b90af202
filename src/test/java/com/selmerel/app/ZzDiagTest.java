package com.selmerel.app;

import static org.robolectric.Shadows.shadowOf;
import android.content.Context;
import android.net.ConnectivityManager;
import org.junit.Test;

public class ZzDiagTest extends AppTest {
    @Test
    public void diag() {
        launch();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback c : shadowOf(cm).getNetworkCallbacks()) System.out.println("DIAG cb " + c);
        ConnectivityManager.NetworkCallback cb = null;
        for (ConnectivityManager.NetworkCallback c : shadowOf(cm).getNetworkCallbacks()) if (c instanceof NetworkCallback) cb = c;
        connect(false);
        System.out.println("DIAG online=" + activity.onLine() + " caps=" + cm.getNetworkCapabilities(cm.getActiveNetwork()));
        cb.onLost(cm.getActiveNetwork());
        System.out.println("DIAG shown=" + activity.offlineShown);
        settle();
        System.out.println("DIAG shown=" + activity.offlineShown + " vis=" + activity.offline.getVisibility() + " text=" + activity.offline.getText());
        System.out.println("DIAG screen " + screenText().replace('\n','|'));
    }
}
