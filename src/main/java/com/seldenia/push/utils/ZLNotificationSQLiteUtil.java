/*
 * Opens the local notification cache and, on first open, creates one table keyed by notification
 * id. Its columns hold the channel settings, the notification texts, the icon names, the priority,
 * a target class name and a delay. The database name, cursor factory and version all come from the
 * caller.
 */
package com.seldenia.push.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地通知缓存数据库，表 ZLNotification 的列就是游戏传入的 key
 */
public class ZLNotificationSQLiteUtil extends SQLiteOpenHelper {

    public ZLNotificationSQLiteUtil(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per notification id: inserting an id again replaces its row. Numbers are stored
        // as INTEGER so delayTime compares numerically.
        db.execSQL("create table ZLNotification("
                + "notificationId integer primary key on conflict replace, "
                + "channelId text, "
                + "channelName text, "
                + "channelImportance integer, "
                + "channelDesc text, "
                + "channelEnableVibration text, "
                + "channelLockScreenVisibility integer, "
                + "notificationTitle text, "
                + "notificationContent text, "
                + "notificationBigTitle text, "
                + "notificationBigText text, "
                + "notificationSummaryText text, "
                + "notificationSmallIconName text, "
                + "notificationLargeIconName text, "
                + "notificationPriority integer, "
                + "notificationIntentClassName text, "
                + "delayTime integer)");
    }

    /**
     * A raised version reaches this method but changes no table. Columns added to onCreate
     * therefore only exist in databases created fresh.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
