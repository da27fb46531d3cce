package com.hm.eJobsUsers.networking;

import org.json.JSONObject;

/**
 * Reads values from a JSONObject without throwing: a missing or null key gives "" for strings
 * and 0 for numbers.
 */
public class safeJSONLoader {

    private final JSONObject object;

    public safeJSONLoader(JSONObject object) {
        this.object = object;
    }

    public String safeString(String key) {
        // isNull is true both for a missing key and for a JSON null, so a null value never reaches
        // optString.
        if (object == null || object.isNull(key)) {
            return "";
        }
        return object.optString(key, "");
    }

    /**
     * Numeric strings such as "2" are read as numbers too.
     */
    public int safeInt(String key) {
        if (object == null) {
            return 0;
        }
        // A value that is neither a number nor a numeric string also gives 0.
        return object.optInt(key, 0);
    }
}
