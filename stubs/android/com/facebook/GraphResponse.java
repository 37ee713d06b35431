// Stand-in for the Facebook SDK's GraphResponse: wraps the JSON answer of a graph request.
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {

    private final JSONObject json;

    GraphResponse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    @Override
    public String toString() {
        return "GraphResponse{" + json + "}";
    }
}
