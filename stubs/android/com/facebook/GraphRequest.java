// Stand-in for the Facebook SDK's GraphRequest: the "me" request answers, on the main thread, the
// account read from system properties stub.facebook.name / .email / .gender (plain defaults),
// limited to the "fields" parameter when one is set.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    /**
     * The access token is ignored, unlike the Facebook SDK, which sends the request with it to the
     * Graph API.
     */
    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers from system properties without a network call, unlike the SDK, and returns nothing
     * instead of a task.
     */
    public void executeAsync() {
        final JSONObject me = me(parameters.getString("fields"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse(me));
                }
            }
        });
    }

    private static JSONObject me(String fields) {
        JSONObject all = new JSONObject();
        JSONObject me = new JSONObject();
        try {
            all.put("name", System.getProperty("stub.facebook.name", "Facebook User"));
            all.put("email", System.getProperty("stub.facebook.email", "facebook.user@example.com"));
            all.put("gender", System.getProperty("stub.facebook.gender", "unspecified"));
            if (fields == null) {
                return all;
            }
            for (String field : fields.split(",")) {
                String key = field.trim();
                if (all.has(key)) {
                    me.put(key, all.get(key));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
