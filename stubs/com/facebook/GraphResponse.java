// Stand-in for the Facebook SDK's graph response: the object that the GraphRequest stand-in answered, or null with an error.
package com.facebook;

import org.json.JSONObject;

/**
 * No getError here, unlike the SDK's GraphResponse; the error shows only in toString.
 */
public final class GraphResponse {
    private final JSONObject jsonObject;
    private final String error;

    GraphResponse(JSONObject jsonObject, String error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response: " + (jsonObject != null ? jsonObject : "error: " + error) + "}";
    }
}
