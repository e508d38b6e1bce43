// Stand-in for the Facebook Graph API: answers from the LoginManager stand-in's account, for its own access token only.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.facebook.login.LoginManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main thread, as the SDK's callbacks run. */
    public void executeAsync() {
        GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onCompleted(response);
            }
        });
    }

    /** "me" (or the account's id) is the account itself; a path ending in an edge ("me/friends", "/1/members/") is that edge. */
    private GraphResponse answer() {
        // The parameters, such as a fields list, are never read, so the whole account comes back,
        // where the Graph API returns only the fields asked for.
        JSONObject account = LoginManager.account;
        if (account == null || accessToken == null || !accessToken.getUserId().equals(account.optString("id"))) {
            return new GraphResponse(null, "Invalid OAuth access token.");
        }
        // Only the last path segment counts: "/1/members/" gives the signed-in account's members
        // edge whatever node 1 is, not node 1's.
        String edge = "me";
        for (String part : graphPath.split("/")) {
            if (!part.isEmpty()) {
                edge = part;
            }
        }
        if (edge.equals("me") || edge.equals(account.optString("id"))) {
            return new GraphResponse(account, null);
        }
        JSONObject answer = account.optJSONObject(edge);
        if (answer == null) {
            try {
                answer = new JSONObject().put("data", new JSONArray());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return new GraphResponse(answer, null);
    }
}
