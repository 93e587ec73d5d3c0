/*
 * Wraps Firebase Analytics for callers that pass everything as string maps: it toggles collection,
 * sets the user id and user properties, sets default event parameters, and logs events. Event maps
 * go through packageEventAttr, which turns the strings into a Bundle and converts a fixed set of
 * known numeric keys to double or long, so Firebase receives typed values. One instance is shared
 * across the process.
 */
package com.zalmemex.firebaseplugin;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public class FirebaseAnalyticsManager {

    private static final String TAG = "FirebaseAnalytics";

    /**
     * volatile, so the double-checked lock in getInstance cannot hand another thread a partly
     * built instance.
     */
    private static volatile FirebaseAnalyticsManager single = null;

    private final FirebaseAnalytics mFirebaseAnalytics;

    private FirebaseAnalyticsManager(Application application){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(application.getApplicationContext());
    }

    /**
     * The application argument is used only by the call that creates the instance; later calls
     * ignore it.
     */
    public static FirebaseAnalyticsManager getInstance(Application application){
        if (single == null) {
            synchronized (FirebaseAnalyticsManager.class) {
                if(single == null){
                    single = new FirebaseAnalyticsManager(application);
                }
            }
        }
        return single;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled){
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
    }

    public void setUserIDToFirebase(Map<String, String> data){
        // Only the user_id entry is read; if that key is missing, null is passed to setUserId.
        mFirebaseAnalytics.setUserId(data.get("user_id"));
    }

    public void setUserPropertyToFirebase(Map<String, String> data){
        if(data != null && data.size()>0){
            for (Map.Entry<String, String> entry : data.entrySet()) {
                mFirebaseAnalytics.setUserProperty(entry.getKey(), entry.getValue());
            }
        }else {
            Log.e(TAG, "User property is null");
        }
    }

    public void setDefaultEventParamToFirebase (Map<String, String> paramsOfEvent){
        if(paramsOfEvent != null && paramsOfEvent.size() > 0){
            mFirebaseAnalytics.setDefaultEventParameters(packageEventAttr(paramsOfEvent));
        }else {
            Log.e(TAG, "setDefaultEventParamToFirebase the params of event is null");
        }
    }

    public void logEventToFirebase(Map<String, String> paramsOfEvent){
        if(paramsOfEvent != null && paramsOfEvent.size() > 0){
            // eventName selects the event and is left out of the parameter bundle by
            // packageEventAttr.
            String eventName = paramsOfEvent.get("eventName");
            if(eventName != null){
                mFirebaseAnalytics.logEvent(eventName, packageEventAttr(paramsOfEvent));
            }else {
                Log.e(TAG, "The type of event is unknown");
            }
        }else {
            Log.e(TAG, "logEventToFirebase the params of event is null");
        }
    }

    //转换事件的类型和属性
    private Bundle packageEventAttr(Map<String, String> paramsOfEvent){
        // For example {eventName: purchase, value: 9.99, quantity: 2, currency: USD} becomes value
        // as the double 9.99, quantity as the long 2 and currency as a string, with eventName
        // skipped.
        Bundle bundle = new Bundle();
        for(String key : paramsOfEvent.keySet()){
            //桥接的 value 类型只有 String 类型，而 Firebase 中 value 包含的类型有：Double、Long 和 String。
            // 所以桥接传的事件属性值，会根据key值的类型去转换为对应的类型。
            if(key.equals("discount") ||
                    key.equals("value") ||
                    key.equals("price") ||
                    key.equals("shipping") ||
                    key.equals("tax")){
                bundle.putDouble(key, strToDouble(paramsOfEvent.get(key)));
            }else if(key.equals("extend_session") ||
                    key.equals("index") ||
                    key.equals("level") ||
                    key.equals("number_of_nights") ||
                    key.equals("number_of_passengers") ||
                    key.equals("number_of_rooms") ||
                    key.equals("quantity") ||
                    key.equals("score") ||
                    key.equals("success")){
                bundle.putLong(key, strToLong(paramsOfEvent.get(key)));
            }else if(key.equals("eventName")){
                //事件名不作为事件属性
            } else {
                bundle.putString(key, paramsOfEvent.get(key));
            }
        }
        return bundle;
    }

    //String 转 Double
    private double strToDouble(String value){
        // Any parse failure, including a null value, is logged and yields 0, so a bad price such
        // as abc is sent as 0.0 rather than dropped.
        double number = 0;
        try{
            number = Double.parseDouble(value);
        }catch (Exception e){
            Log.e(TAG,"String is not double");
            e.printStackTrace();
        }
        return number;
    }

    //String 转 Long
    private long strToLong(String value){
        // Same fallback as strToDouble: an unparsable or decimal string such as 2.5 gives 0.
        long number = 0;
        try{
            number = Long.parseLong(value);
        }catch (Exception e){
            Log.e(TAG,"String is not long");
            e.printStackTrace();
        }
        return number;
    }

}
