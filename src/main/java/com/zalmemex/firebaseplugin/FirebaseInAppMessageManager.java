/*
 * Wraps Firebase In-App Messaging: it lets callers trigger in-app events, suppress display and
 * switch automatic data collection, and it turns message clicks into JSON strings for a single
 * listener. The listener field is shared state: setFirebaseInAppMessageListener registers one
 * Firebase click listener on first use, and each click reads whichever listener is current at that
 * moment, then reports with code 0.
 */
package com.zalmemex.firebaseplugin;

import android.util.Log;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.CampaignMetadata;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.google.firebase.inappmessaging.model.MessageType;
import com.zalmemex.firebaseplugin.listeners.FirebaseInAppMessageListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseInAppMessageManager {
    /**
     * Instance field holding the simple class name, used as the log tag.
     */
    private final String TAG = getClass().getSimpleName();

    private static volatile FirebaseInAppMessageManager single = null;

    private final FirebaseInAppMessaging mFirebaseInAppMessaging;

    /**
     * Null until the first non-null listener is set; once non-null, it also marks that the
     * Firebase click listener has been added.
     */
    private FirebaseInAppMessageListener mFirebaseInAppMessageListener;

    private FirebaseInAppMessageManager(){
        mFirebaseInAppMessaging = FirebaseInAppMessaging.getInstance();
    }

    public static FirebaseInAppMessageManager getInstance(){
        if (single == null) {
            synchronized (FirebaseInAppMessageManager.class) {
                if(single == null){
                    single = new FirebaseInAppMessageManager();
                }
            }
        }
        return single;
    }

    /**
     * The first non-null call adds the click listener; it reports to the latest listener, so a
     * click is reported once. A null argument is ignored.
     */
    public void setFirebaseInAppMessageListener(FirebaseInAppMessageListener firebaseInAppMessageListener){
        if(firebaseInAppMessageListener != null){
            // Read before the assignment below, because after it the field is always non-null and
            // the check could no longer detect a first call.
            boolean clickListenerAdded = mFirebaseInAppMessageListener != null;
            mFirebaseInAppMessageListener = firebaseInAppMessageListener;
            if (!clickListenerAdded) mFirebaseInAppMessaging.addClickListener(new FirebaseInAppMessagingClickListener(){
                @Override
                public void messageClicked(InAppMessage inAppMessage, Action action) {
                    JSONObject object = new JSONObject();
                    try{
                        //消息点击的 Url
                        object.put("actionUrl", action.getActionUrl());

                        // Campaign fields are added only when metadata exists; otherwise the JSON
                        // has no campaignId, campaignName or isTestMessage.
                        CampaignMetadata campaignMetadata = inAppMessage.getCampaignMetadata();
                        if(campaignMetadata != null){
                            object.put("campaignId", campaignMetadata.getCampaignId());                  //营销活动 id
                            object.put("campaignName", campaignMetadata.getCampaignName());              //营销活动名称
                            object.put("isTestMessage", campaignMetadata.getIsTestMessage());            //是否是Firebase测试消息
                        }

                        //InApp消息类型
                        String messageCategory = "unknown";
                        // Maps the type to a lowercase name; a null type, or one not listed, keeps
                        // unknown.
                        MessageType messageType = inAppMessage.getMessageType();
                        if (messageType != null) {
                            switch (messageType) {
                                case CARD:
                                    messageCategory = "card";
                                    break;
                                case BANNER:
                                    messageCategory = "banner";
                                    break;
                                case MODAL:
                                    messageCategory = "modal";
                                    break;
                                case IMAGE_ONLY:
                                    messageCategory = "imageOnly";
                                    break;
                                case UNSUPPORTED:
                                    messageCategory = "unsupported";
                                    break;
                            }
                        }
                        object.put("messageCategory", messageCategory);

                        //消息自带的键值对
                        Map<String,String> data = inAppMessage.getData();
                        if(data != null){
                            // Nested as a JSON object rather than flattened, so its keys cannot
                            // clash with the fields set above.
                            object.put("data", new JSONObject(data));
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        Log.e(TAG,"In App Messaging 中存在 JSON 异常");
                    }
                    // Runs after the catch, so if a JSONException stops the building midway, the
                    // listener still receives the fields put so far.
                    mFirebaseInAppMessageListener.onListener(0, object.toString());
                }
            });
        }
    }

    //触发自定义行为
    public void triggerEvent(String eventName){
        // Hands the name to Firebase, which can then show any message whose campaign is triggered
        // by that event.
        mFirebaseInAppMessaging.triggerEvent(eventName);
    }

    //设置 InApp 信息显示为是否显示
    public void setMessagesSuppressed(boolean enabled){
        // Despite the parameter name, true suppresses messages and false lets them show again.
        mFirebaseInAppMessaging.setMessagesSuppressed(enabled);
    }

    //设置是否开启 InApp 自动数据收集功能
    public void setAutomaticDataCollectionEnabled(boolean enabled){
        mFirebaseInAppMessaging.setAutomaticDataCollectionEnabled(enabled);
    }
}
