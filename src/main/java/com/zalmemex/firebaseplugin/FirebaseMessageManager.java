/*
 * Wraps Firebase Cloud Messaging for string-map callers: it fetches the registration token,
 * toggles auto-init, subscribes to and unsubscribes from topics, and builds upstream messages.
 * Results of asynchronous calls come back on a FirebaseMessageListener as JSON strings, tagged 0
 * for the token and 1 for topic subscription.
 */
package com.zalmemex.firebaseplugin;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.zalmemex.firebaseplugin.listeners.FirebaseMessageListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessageManager {

    private static final String TAG = "FirebaseMessage";

    private static volatile FirebaseMessageManager single = null;

    private final FirebaseMessaging mFirebaseMessaging;

    private FirebaseMessageManager(){
        mFirebaseMessaging = FirebaseMessaging.getInstance();
    }

    public static FirebaseMessageManager getInstance(){
        if (single == null) {
            synchronized (FirebaseMessageManager.class) {
                if(single == null){
                    single = new FirebaseMessageManager();
                }
            }
        }
        return single;
    }

    /**
     * Asynchronous: the listener is called only on success, with a JSON object holding token; on
     * failure the exception is logged and the listener is never called.
     */
    public void getFirebaseMessageToken(FirebaseMessageListener firebaseMessageListener){
        mFirebaseMessaging.getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }
                // Get new FCM registration token
                String token = task.getResult();
                try{
                    JSONObject object = new JSONObject();
                    object.put("token", token);
                    firebaseMessageListener.onListener(0, object.toString());
                }catch (JSONException e){
                    e.printStackTrace();
                    Log.e(TAG,"getFirebaseMessageToken onComplete 中存在 JSON 异常");
                }
            }
        });
    }

    /**
     * Controls whether FCM generates a registration token automatically when the app starts.
     */
    public void setAutoInitEnabled(boolean enable){
        mFirebaseMessaging.setAutoInitEnabled(enable);
    }

    //订阅Firebase指定主题
    public void subscribeToTopic(Map<String, String> customParams, FirebaseMessageListener firebaseMessageListener){
        String topic_name = customParams.get("topic_name");
        // An empty or missing topic_name returns at once, so in that case the listener is not
        // called at all.
        if(TextUtils.isEmpty(topic_name)){
            return;
        }
        mFirebaseMessaging.subscribeToTopic(topic_name).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                try{
                    JSONObject object = new JSONObject();
                    // isSuccess is sent as the strings true or false, not as a JSON boolean, so
                    // readers must compare strings.
                    if(!task.isSuccessful()){
                        object.put("isSuccess", "false");
                    } else {
                        object.put("isSuccess", "true");
                    }
                    firebaseMessageListener.onListener(1, object.toString());
                }catch (JSONException e){
                    e.printStackTrace();
                    Log.e(TAG,"subscribeToTopic onComplete 中存在 JSON 异常");
                }
            }
        });
    }

    //取消订阅Firebase指定主题
    public void unsubscribeFromTopic(Map<String, String> customParams){
        String topic_name = customParams.get("topic_name");
        if(TextUtils.isEmpty(topic_name)){
            return;
        }
        // The returned task is not observed, so no result is reported for unsubscribing.
        mFirebaseMessaging.unsubscribeFromTopic(topic_name);
    }

    //向Firebase服务器发送消息
    public void sendMessageToServer(Map<String, String> remoteMessage){
        String serverAddress = remoteMessage.get("serverAddress");
        String messageId = remoteMessage.get("messageId");
        // Both entries are required; if either is empty, nothing is sent.
        if(TextUtils.isEmpty(serverAddress) || TextUtils.isEmpty(messageId)){
            return;
        }
        // serverAddress becomes the builder's destination and messageId identifies the message.
        RemoteMessage.Builder remoteBuilder = new RemoteMessage.Builder(serverAddress).setMessageId(messageId);
        for(String key : remoteMessage.keySet()){
            // The two routing entries are skipped so that every other map entry travels as a data
            // pair; for example, {serverAddress: s, messageId: m1, score: 10} sends only score=10
            // as data.
            if(!key.equals("serverAddress") && !key.equals("messageId")){
                remoteBuilder.addData(key, remoteMessage.get(key));
            }
        }
        mFirebaseMessaging.send(remoteBuilder.build());
    }

}
