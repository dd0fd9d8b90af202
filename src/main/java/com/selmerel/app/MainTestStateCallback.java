/*
 * Reads the web page's test state from a JavaScript result and enters or leaves test mode in
 * MainActivity.
 */
package com.selmerel.app;

import android.webkit.ValueCallback;

import org.json.JSONObject;
import org.json.JSONTokener;

public final class MainTestStateCallback implements ValueCallback {
    public final MainActivity f$0;

    public MainTestStateCallback(MainActivity mainActivity) {
        this.f$0 = mainActivity;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object value) {
        String result = (String) value;
        MainActivity mainActivity = this.f$0;
        try {
            String json = "{}";
            // A null result is read as an empty object, which has no test key and therefore leads
            // to exitTest.
            if (result != null) {
                json = result;
            }
            // The script result may arrive as a quoted JSON string.
            if (json.startsWith("\"")) {
                json = new JSONTokener(json).nextValue().toString();
            }
            JSONObject jSONObject = new JSONObject(json);
            // Only the exact string "1" starts test mode, passing the end value and title; any
            // other value, or any parse failure, leaves test mode.
            if ("1".equals(jSONObject.optString("test"))) {
                mainActivity.enterTest(jSONObject.optString("ends"), jSONObject.optString("title"));
            } else {
                mainActivity.exitTest();
            }
        } catch (Exception e) {
            mainActivity.exitTest();
        }
    }
}
