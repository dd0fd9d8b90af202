/*
 * Callback that receives one JSONObject result through got.
 */
package com.selmerel.app;

import org.json.JSONObject;

public interface VirtualClass$Got {
    void got(JSONObject json);
}
