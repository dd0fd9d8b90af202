/*
 * A callback that receives a JSON object once it has been loaded.
 */
package com.selmerel.app;

import org.json.JSONObject;

public interface Gallery$Got {
    void got(JSONObject json);
}
