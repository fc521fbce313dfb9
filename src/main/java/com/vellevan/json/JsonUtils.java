/*
 * Checks isNull first, since org.json's optString turns a JSON null into the text "null" rather
 * than the fallback.
 */
package com.vellevan.json;

import org.json.JSONObject;

public class JsonUtils {

    /** The value as text, or "" when the key is missing or null. */
    public static String getStringOrEmpty(JSONObject jo, String key) {
        return jo.isNull(key) ? "" : jo.optString(key, "");
    }
}
