/*
 * Callback interface that receives a parsed JSON object together with a JSON array.
 */
package com.selmerel.app;

import org.json.JSONArray;
import org.json.JSONObject;

public interface Portal$Got {
    void got(JSONObject object, JSONArray array);
}
