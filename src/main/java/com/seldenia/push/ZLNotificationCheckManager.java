/*
 * Turns string maps from the game into local notifications and keeps the tray, the alarms and a
 * SQLite cache in step. checkAndShowNotification builds a channel entity and a notification entity
 * from the map. It then either posts the notification at once through ZLNotificationManager, or
 * schedules an alarm and stores the map through ZLNotificationSQLiteManager. The single instance
 * keeps the application context and one listener, which hears adds, updates, cached entries and
 * clicks through onListener. Clicks are reported only when the host forwards its Intent to
 * onNewIntent or onResume, where the id extra set by ZLNotificationEntity.Builder is read.
 */
package com.seldenia.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.seldenia.push.entity.ZLNotificationChannelEntity;
import com.seldenia.push.entity.ZLNotificationEntity;
import com.seldenia.push.listeners.ZLNotificationCheckListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地通知检查管理类：游戏传入的 Map 的 key 就是 ZLNotification 表的列名，
 * 转成通知实体后立即显示，或按 delayTime（毫秒时间戳）定时显示并缓存到 SQLite
 */

public class ZLNotificationCheckManager {

    /**
     * 回调类型：新增、本地缓存的通知、修改、点击
     */
    public static final int ADD_NOTIFICATION = 1000;
    public static final int SQL_NOTIFICATION = 1001;
    public static final int UPDATE_NOTIFICATION = 1002;
    public static final int CLICK_NOTIFICATION = 1003;

    private static final String TAG = "ZLNotificationCheckManager";

    /**
     * Set once by getInstance; it is volatile so the double-checked locking there never hands out
     * a partly built instance.
     */
    private static volatile ZLNotificationCheckManager single = null;

    private Context mContext;
    /**
     * Holds one listener at a time: each set replaces the previous one, and the field is null
     * until the first set.
     */
    private ZLNotificationCheckListener mZLNotificationCheckListener;

    private ZLNotificationCheckManager(Context context) {
        // The first caller is normally the game's Activity, so ZLNotificationManager gets it and
        // can show its "notifications disabled" dialog there. Only the application context is
        // kept, because the first caller can also be the alarm service.
        mContext = context.getApplicationContext();
        ZLNotificationManager.getInstance(context);
    }

    /**
     * The context from the very first call is the one used; later callers get the same instance
     * whatever context they pass.
     */
    public static ZLNotificationCheckManager getInstance(Context context) {
        if (single == null) {
            synchronized (ZLNotificationCheckManager.class) {
                if (single == null) {
                    single = new ZLNotificationCheckManager(context);
                }
            }
        }
        return single;
    }

    /**
     * 设置回调，并把本地缓存中还没有显示的定时通知逐条以 1001 回调
     */
    public void setZLNotificationCheckListener(ZLNotificationCheckListener listener) {
        mZLNotificationCheckListener = listener;
        // The listener is assigned first so that these replays reach it. Null condition, column
        // and value select every cached row, and each row map is delivered with type 1001.
        Map<String, Map<String, String>> cacheData = ZLNotificationSQLiteManager.getInstance(mContext).selectNotificationData(null, null, null);
        for (Map<String, String> notificationData : cacheData.values()) {
            onListener(SQL_NOTIFICATION, notificationData);
        }
    }

    /**
     * 显示通知：delayTime 在将来时设置定时并缓存，否则立即显示
     *
     * @param notificationType 1000 新增，1002 修改
     * @param params           key 为 ZLNotification 表的列名
     */
    public void checkAndShowNotification(int notificationType, Map<String, String> params) {
        // Integer.parseInt throws NumberFormatException for null as well as for text such as
        // "abc". A missing or bad id therefore ends the call before anything is shown, cached or
        // reported.
        String notificationIdValue = params.get("notificationId");
        int notificationId;
        try {
            notificationId = Integer.parseInt(notificationIdValue);
        } catch (NumberFormatException e) {
            Log.e(TAG, "checkAndShowNotification: 通知 ID 不为整型数据 " + notificationIdValue);
            return;
        }
        // Absent or malformed values fall back: importance to IMPORTANCE_DEFAULT and lock-screen
        // visibility to VISIBILITY_NO_OVERRIDE. Vibration falls back to false, since parseBoolean
        // is true only for "true" in any letter case.
        ZLNotificationChannelEntity notificationChannelEntity = new ZLNotificationChannelEntity(params.get("channelId"), params.get("channelName"),
                parseInt(params.get("channelImportance"), NotificationManager.IMPORTANCE_DEFAULT), params.get("channelDesc"),
                Boolean.parseBoolean(params.get("channelEnableVibration")),
                parseInt(params.get("channelLockScreenVisibility"), NotificationManager.VISIBILITY_NO_OVERRIDE));
        // Absent text keys leave their fields null; icons are looked up by resource name, and
        // priority falls back to PRIORITY_DEFAULT.
        ZLNotificationEntity notificationEntity = new ZLNotificationEntity.Builder()
                .setNotificationId(notificationId)
                .setChannelId(params.get("channelId"))
                .setContentTitle(params.get("notificationTitle"))
                .setContentText(params.get("notificationContent"))
                .setBigContentTitle(params.get("notificationBigTitle"))
                .setBigText(params.get("notificationBigText"))
                .setSummaryText(params.get("notificationSummaryText"))
                .setSmallIcon(getSmallIcon(params.get("notificationSmallIconName")))
                .setLargeIcon(getLargeIcon(params.get("notificationLargeIconName")))
                .setPriority(parseInt(params.get("notificationPriority"), NotificationCompat.PRIORITY_DEFAULT))
                .setContentIntentName(params.get("notificationIntentClassName"))
                .build();

        ZLNotificationManager notificationManager = ZLNotificationManager.getInstance(mContext);
        ZLNotificationSQLiteManager sqLiteManager = ZLNotificationSQLiteManager.getInstance(mContext);
        // Compared with System.currentTimeMillis(): a value one minute ahead schedules an alarm,
        // while a past value or 0 shows the notification now.
        long delayTime = parseLong(params.get("delayTime"));
        if (delayTime > System.currentTimeMillis()) {
            // 定时通知：缓存到本地，时间到了由 ZLNotificationAlarmService 显示并删除缓存
            if (notificationType == UPDATE_NOTIFICATION && !sqLiteManager.selectNotificationData(ZLNotificationSQLiteManager.CONDITION_EQUAL, "notificationId", notificationIdValue).isEmpty()) {
                // updateNotificationData removes notificationId from the map it is given.
                sqLiteManager.updateNotificationData(notificationIdValue, new HashMap<>(params));
            } else {
                // Reached by every 1000 add and by a 1002 update whose id has no cached row, so
                // the full map, notificationId included, becomes a new row.
                sqLiteManager.insertNotificationData(params);
            }
            // A new alarm with the same id replaces the earlier one.
            notificationManager.showNotificationByAlarm(delayTime, ZLNotificationManager.BIG_TEXT_STYLE, notificationChannelEntity, notificationEntity);
        } else {
            // A 1000 add that is shown immediately leaves any alarm or cached row with the same id
            // in place; only 1002 clears them.
            if (notificationType == UPDATE_NOTIFICATION) {
                // The updated notification is shown now, so its earlier alarm and cache go.
                notificationManager.clearAlarmByNotificationId(notificationId);
                deleteSQLiteLocalCacheByNotificationId(notificationId);
            }
            notificationManager.showNotification(ZLNotificationManager.BIG_TEXT_STYLE, notificationChannelEntity, notificationEntity);
        }
        // Both paths report the caller's type and the original map; nothing is reported when the
        // id failed to parse.
        onListener(notificationType, params);
    }

    /**
     * 删除全部通知、定时和本地缓存
     */
    public void deleteAllNotificationOrAlarm() {
        ZLNotificationManager notificationManager = ZLNotificationManager.getInstance(mContext);
        ZLNotificationSQLiteManager sqLiteManager = ZLNotificationSQLiteManager.getInstance(mContext);
        notificationManager.clearAllNotification();
        // Alarms are cancelled by id only, so the ids come from the cache.
        for (String notificationId : sqLiteManager.selectNotificationData(null, null, null).keySet()) {
            // Each key is a notificationId string; ids stored through checkAndShowNotification
            // already passed the integer check there.
            notificationManager.clearAlarmByNotificationId(Integer.parseInt(notificationId));
        }
        // Rows are deleted only after the loop, because the loop takes the alarm ids from them.
        sqLiteManager.deleteNotificationData(null, null, null);
    }

    /**
     * 按 ID 删除通知、定时和本地缓存
     */
    public void deleteNotificationOrAlarmByNotificationId(int notificationId) {
        ZLNotificationManager notificationManager = ZLNotificationManager.getInstance(mContext);
        // Removes the visible notification, cancels its alarm and drops its cached row, in that
        // order.
        notificationManager.clearNotificationByNotificationId(notificationId);
        notificationManager.clearAlarmByNotificationId(notificationId);
        deleteSQLiteLocalCacheByNotificationId(notificationId);
    }

    /**
     * 按 ID 删除本地缓存
     */
    public void deleteSQLiteLocalCacheByNotificationId(int notificationId) {
        // The int id is turned back into the string that the notificationId column is compared
        // with.
        ZLNotificationSQLiteManager.getInstance(mContext).deleteNotificationData(ZLNotificationSQLiteManager.CONDITION_EQUAL, "notificationId", String.valueOf(notificationId));
    }

    public void onNewIntent(Intent intent) {
        checkNotificationClick(intent);
    }

    public void onResume(Intent intent) {
        checkNotificationClick(intent);
    }

    /**
     * 关闭数据库，下次使用时重新打开
     */
    public void shutdownResource() {
        ZLNotificationSQLiteManager.getInstance(mContext).destroyResources();
    }

    /**
     * 点击通知打开的 Intent 带有通知 ID，以 1003 回调一次
     */
    private void checkNotificationClick(Intent intent) {
        // Without a listener the click stays in the Intent until one is set.
        if (mZLNotificationCheckListener == null || intent == null || !intent.hasExtra(ZLNotificationEntity.Builder.EXTRA_NOTIFICATION_ID)) {
            return;
        }
        int notificationId = intent.getIntExtra(ZLNotificationEntity.Builder.EXTRA_NOTIFICATION_ID, 0);
        // Removed so that a later onResume with the same Intent does not report the click again.
        intent.removeExtra(ZLNotificationEntity.Builder.EXTRA_NOTIFICATION_ID);
        // The click is reported as a map holding only notificationId, as a string, under the same
        // key the game's maps use.
        Map<String, String> result = new HashMap<>();
        result.put("notificationId", String.valueOf(notificationId));
        onListener(CLICK_NOTIFICATION, result);
    }

    private void onListener(int notificationType, Map<String, String> result) {
        Log.i(TAG, "onListener: " + notificationType + " " + result);
        // Apart from clicks, any event that arrives with no listener set is logged and then
        // dropped.
        if (mZLNotificationCheckListener != null) {
            mZLNotificationCheckListener.onListener(notificationType, result);
        }
    }

    /**
     * 按资源名查找 drawable，再找 mipmap，都没有时返回 0
     */
    private int getIconId(String iconName) {
        if (TextUtils.isEmpty(iconName)) {
            return 0;
        }
        // getIdentifier returns 0 when no resource has the name, which is why 0 means "not found"
        // here. A name present in both drawable and mipmap resolves to drawable.
        int iconId = mContext.getResources().getIdentifier(iconName, "drawable", mContext.getPackageName());
        if (iconId == 0) {
            iconId = mContext.getResources().getIdentifier(iconName, "mipmap", mContext.getPackageName());
        }
        return iconId;
    }

    private int getSmallIcon(String iconName) {
        // Without a small icon the notification cannot be posted, so the app icon stands in.
        int iconId = getIconId(iconName);
        return iconId != 0 ? iconId : mContext.getApplicationInfo().icon;
    }

    private Bitmap getLargeIcon(String iconName) {
        int iconId = getIconId(iconName);
        // A missing large icon yields null rather than a default; decodeResource also returns null
        // for a resource it cannot decode as a bitmap.
        return iconId != 0 ? BitmapFactory.decodeResource(mContext.getResources(), iconId) : null;
    }

    private int parseInt(String value, int defaultValue) {
        try {
            // Integer.parseInt throws NumberFormatException for null and for bad text alike; e.g.
            // "high" as notificationPriority gives PRIORITY_DEFAULT.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 没有或不是数字的 delayTime 当作 0，即立即显示
     */
    private long parseLong(String value) {
        try {
            // Long.parseLong(null) also throws NumberFormatException, which is how an absent
            // delayTime becomes 0.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
