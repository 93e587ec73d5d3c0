// Stand-in for the Facebook SDK: GraphRequest, answers /me locally from the access token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // Answered on the main looper with no network request, unlike the SDK, which sends the
        // request to the Graph API.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only the token of the current login is valid; of the asked fields only id is known here.
                if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken()) {
                    callback.onCompleted(null, new GraphResponse(new FacebookException("invalid access token")));
                    return;
                }
                JSONObject me = new JSONObject();
                try {
                    // With no fields parameter only id comes back, while the Graph API's /me gives
                    // id and name.
                    for (String field : parameters.getString("fields", "id").split(",")) {
                        if (field.trim().equals("id")) {
                            me.put("id", accessToken.getUserId());
                        }
                    }
                } catch (JSONException e) {
                    callback.onCompleted(null, new GraphResponse(new FacebookException(e.getMessage())));
                    return;
                }
                callback.onCompleted(me, new GraphResponse(null));
            }
        });
    }
}
