/*
 * Wraps Firebase Crashlytics behind string-map calls: custom keys with an optional value type,
 * breadcrumb log lines, the user id, recorded exceptions and the collection switch. The map-based
 * methods return false when a required entry is missing or empty, and true once the value has been
 * passed to Crashlytics, so callers can tell whether anything was set.
 */
package com.zalmemex.firebaseplugin;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;

public class FirebaseCrashManager {

    private static final String TAG = "FirebaseCrash";

    private static volatile FirebaseCrashManager single = null;

    private final FirebaseCrashlytics mFirebaseCrashlytics;

    private FirebaseCrashManager(){
        mFirebaseCrashlytics = FirebaseCrashlytics.getInstance();
    }

    public static FirebaseCrashManager getInstance(){
        if (single == null) {
            synchronized (FirebaseCrashManager.class) {
                if(single == null){
                    single = new FirebaseCrashManager();
                }
            }
        }
        return single;
    }

    public boolean setCustomCrashKey(Map<String, String> customParams){
        String crashKey = customParams.get("crashKey");
        String crashValue = customParams.get("crashValue");
        //若有 crashValueType 字段的值
        String crashValueType = customParams.get("crashValueType");

        // Both key and value must be non-empty; otherwise nothing is set and false is returned.
        if(!TextUtils.isEmpty(crashKey) && !TextUtils.isEmpty(crashValue)){
            // A missing type or 0 stores the string; 1 stores a boolean, 2 an int, 3 a long, 4 a
            // float and 5 a double; any other code falls back to the string. For example, type 2
            // with value 42 stores the int 42, while type 2 with value 4.2 throws and the method
            // returns false.
            try{
                //crashValueType 字段的值，对应解析为对应的类型
                if(crashValueType == null || crashValueType.equals("0")){
                    mFirebaseCrashlytics.setCustomKey(crashKey,crashValue);
                }else if(crashValueType.equals("1")){
                    // Boolean.parseBoolean never throws: only true, in any letter case, gives
                    // true, and anything else gives false.
                    mFirebaseCrashlytics.setCustomKey(crashKey,Boolean.parseBoolean(crashValue));
                }else if(crashValueType.equals("2")){
                    mFirebaseCrashlytics.setCustomKey(crashKey,Integer.parseInt(crashValue));
                }else if(crashValueType.equals("3")){
                    mFirebaseCrashlytics.setCustomKey(crashKey,Long.parseLong(crashValue));
                }else if(crashValueType.equals("4")){
                    mFirebaseCrashlytics.setCustomKey(crashKey,Float.parseFloat(crashValue));
                }else if(crashValueType.equals("5")){
                    mFirebaseCrashlytics.setCustomKey(crashKey,Double.parseDouble(crashValue));
                }else {
                    mFirebaseCrashlytics.setCustomKey(crashKey,crashValue);
                }
            }catch (Exception e){
                e.printStackTrace();
                Log.e(TAG, "setCustomKey 存在传入的数值转换问题");
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    //自定义崩溃日志（用于预警追踪）
    public boolean setCustomCrashLog(Map<String, String> customParams){
        String customlog = customParams.get("customlog");
        // An empty or absent log entry is rejected with false before Crashlytics is called.
        if(customlog == null || customlog.equals("")){
            return false;
        }
        mFirebaseCrashlytics.log(customlog);
        return true;
    }

    //设置崩溃用戶 id
    public boolean setUserId(Map<String, String> customParams){
        String identifier = customParams.get("identifier");
        if (identifier == null || identifier.equals("")){
            return false;
        }
        mFirebaseCrashlytics.setUserId(identifier);
        return true;
    }

    public void recordException(Throwable e){
        // A null throwable is ignored without any log.
        if(e != null){
            mFirebaseCrashlytics.recordException(e);
        }
    }

    public void setCrashCollectionEnabled(boolean enabled){
        mFirebaseCrashlytics.setCrashlyticsCollectionEnabled(enabled);
    }

}
