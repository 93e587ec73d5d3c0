/*
 * Wraps Firebase Remote Config: it sets a one-hour minimum fetch interval on creation, loads
 * defaults from an XML resource, reads parameters as strings, and fetches and activates new
 * values, reporting the outcome to a listener. getParam returns whatever values are active at call
 * time, so values fetched by fetchAndActive become visible only after its activation completes.
 */
package com.zalmemex.firebaseplugin;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.zalmemex.firebaseplugin.listeners.FirebaseRemoteListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseRemoteManager {

    private static final String TAG = "FirebaseRemote";

    private static volatile FirebaseRemoteManager single = null;

    private final FirebaseRemoteConfig  mFirebaseRemoteConfig;

    //定义两次请求同步配置的最小间隔时间，单位s
    private final long cacheExpiration = 3600;

    private FirebaseRemoteManager(){
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // 3600 s means a fetch within an hour of the last successful one is served from the cache
        // instead of the server.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(cacheExpiration)
                .build();
        // Applied asynchronously; the constructor does not wait for it to finish.
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
    }

    public static FirebaseRemoteManager getInstance(){
        if (single == null) {
            synchronized (FirebaseRemoteManager.class) {
                if(single == null){
                    single = new FirebaseRemoteManager();
                }
            }
        }
        return single;
    }

    /**
     * xmlID is an XML resource id holding default values, which are used until fetched values are
     * active.
     */
    public void setDefaultsAsync(int xmlID){
        mFirebaseRemoteConfig.setDefaultsAsync(xmlID);
    }

    public String getParam(Map<String, String> customParams){
        String paramKey = customParams.get("paramKey");
        String paramType = customParams.get("paramType");
        String value;
        // A missing or empty key returns null rather than a value.
        if(TextUtils.isEmpty(paramKey)){
            return null;
        }

        if(TextUtils.isEmpty(paramType)){
            return mFirebaseRemoteConfig.getString(paramKey);
        }

        // 0 reads a boolean, 1 a double, 2 a long, and any other non-empty code the string, each
        // returned as text; for example, type 1 on a parameter of 2.5 gives 2.5.
        switch (paramType){
            case "0":
                value = String.valueOf(mFirebaseRemoteConfig.getBoolean(paramKey));
                break;
            case "1":
                value = String.valueOf(mFirebaseRemoteConfig.getDouble(paramKey));
                break;
            case "2":
                value = String.valueOf(mFirebaseRemoteConfig.getLong(paramKey));
                break;
            default:
                value = mFirebaseRemoteConfig.getString(paramKey);
        }
        return value;
    }

    public void fetchAndActive(Activity activity, FirebaseRemoteListener firebaseRemoteListener){
        // The completion listener is tied to the activity's lifecycle, so it is removed when the
        // activity stops and then does not report.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        try{
                            JSONObject object = new JSONObject();
                            // isSuccess is a JSON boolean here; success means the task completed,
                            // whether or not new values were activated, because the task's Boolean
                            // result is not read.
                            if (task != null && task.isSuccessful()) {
                                Log.d(TAG, "fetchAndActive succeeded!");
                                object.put("isSuccess", true);
                            } else {
                                Log.e(TAG, "fetchAndActive failed!");
                                object.put("isSuccess", false);
                            }
                            firebaseRemoteListener.onListener(0, object.toString());
                        }catch (JSONException e){
                            e.printStackTrace();
                            Log.e(TAG,"fetchAndActive 存在 JSON 异常");
                        }
                    }
                });
    }

}
