package com.selmerel.app;

import android.content.Context;
import android.net.ConnectivityManager;
import org.junit.Test;

public class ZzDiagTest extends AppTest {
    @Test
    public void diag() {
        launch();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        System.out.println("DIAG info=" + cm.getActiveNetworkInfo() + " net=" + cm.getActiveNetwork()
            + " caps=" + (cm.getActiveNetwork() == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork())) + " onLine=" + activity.onLine()
            + " shown=" + activity.offlineShown);
        System.out.println("DIAG screen:\n" + screenText());
    }
}
