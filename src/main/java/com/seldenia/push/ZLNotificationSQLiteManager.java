/*
 * Stores notification records as rows of the ZLNotification table in a local SQLite database and
 * reads them back as string maps. One instance holds a single writable database opened through
 * ZLNotificationSQLiteUtil; destroyResources closes it, and the next getInstance opens a fresh
 * one. Insert, update and delete build their SQL text from column names given by the caller and
 * bind the values as arguments, and these writes take the class lock. Select returns every
 * matching row, keyed by its notificationId.
 */
package com.seldenia.push;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.seldenia.push.utils.ZLNotificationSQLiteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 通知数据库管理类
 */

public class ZLNotificationSQLiteManager {

    private static final String TAG = "ZLNotificationSQLiteManager";

    private static volatile ZLNotificationSQLiteManager single = null;
    /**
     * Null after destroyResources; getInstance treats that as a signal to build a new instance.
     */
    private SQLiteDatabase mSQLiteDatabase;

    /**
     * The delete and select methods use these constants to pick the comparison operator; any other
     * value falls back to less-than.
     */
    public static final String CONDITION_MORE = "ConditionMore";//大于
    public static final String CONDITION_EQUAL = "ConditionEqual";//等于
    public static final String CONDITION_LESS = "ConditionLess";//小于


    private ZLNotificationSQLiteManager(Context context) {
        // Opens or creates the database file at schema version 1, on the calling thread.
        mSQLiteDatabase = new ZLNotificationSQLiteUtil(context, "ZALMEMEXNotification.db", null, 1).getWritableDatabase();
    }

    public static ZLNotificationSQLiteManager getInstance(Context context) {
        // Also rebuilds when the held database was closed by destroyResources, so callers can keep
        // using getInstance after a destroy.
        if (single == null||single.mSQLiteDatabase == null) {
            synchronized (ZLNotificationSQLiteManager.class) {
                if (single == null||single.mSQLiteDatabase == null) {
                    single = new ZLNotificationSQLiteManager(context);
                }
            }
        }
        return single;
    }

    /**
     * 插入通知
     *
     * @param insertData
     */
    public void insertNotificationData(Map<String, String> insertData) {

        // insert into ZLNotification(notificationId, channelId, channelName, channelImportance) values(?, ?, ?, ?)
        StringBuilder sb = new StringBuilder();
        sb.append("insert into ZLNotification(");
        StringBuilder valuesSql = new StringBuilder().append("values(");
        List<String> values = new ArrayList<>();
        int i = 0;
        // insertData must hold at least one entry, because the closing parenthesis of both lists
        // is only written on the last key.
        Set<String> columnNameKeys = insertData.keySet();
        // Column names and values come from the same pass over the map, so each ? lines up with
        // its column. For {notificationId=5, channelId=c} this gives insert into
        // ZLNotification(notificationId, channelId) values(?, ?) bound to [5, c], in the map's own
        // key order.
        for (String columnNameKey : columnNameKeys) {
            //insert into ZLNotification(notificationId)
            sb.append(columnNameKey);
            values.add(insertData.get(columnNameKey));
            if (i < (columnNameKeys.size() - 1)) {
                sb.append(", ");
                valuesSql.append("?, ");
            } else {
                sb.append(") ");
                valuesSql.append("?)");
            }
            i++;
        }
        //insert into ZLNotification(notificationId, channelId, channelName, channelImportance) values(?, ?, ?, ?)
        sb.append(valuesSql);
        Log.i(TAG, "插入 SQLite 本地数据库的 SQL 语句：" + sb.toString() + " 值：" + values.toString());
        try {
            // The three write methods share the class lock, the same one getInstance uses, so they
            // never run statements at the same time; selects take no lock.
            synchronized (ZLNotificationSQLiteManager.class) {
                mSQLiteDatabase.execSQL(sb.toString(), values.toArray());
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(TAG, "插入 SQLite 本地数据库的 SQL 语句存在 SQLException");
        }
    }

    /**
     * 修改通知
     *
     * @param notificationId
     * @param updateData
     */
    public void updateNotificationData(String notificationId, Map<String, String> updateData) {
        //update ZLNotification set notificationTitle = ?
        StringBuilder sb = new StringBuilder();
        sb.append("update ZLNotification set ");
        // Removing the key from the caller's own map means notificationId is never changed by an
        // update and is used only in the where clause. After the removal, the map must still hold
        // at least one column.
        updateData.remove("notificationId");
        List<String> values = new ArrayList<>();
        int i = 0;
        Set<String> columnNameKeys = updateData.keySet();
        for (String columnNameKey : columnNameKeys) {
            //update ZLNotification set notificationId = ?, channelId = ?, channelName = ? ....
            sb.append(columnNameKey);
            sb.append(" = ?");
            values.add(updateData.get(columnNameKey));
            if (i < (columnNameKeys.size() - 1)) {
                sb.append(", ");
            } else {
                sb.append(" ");
            }
            i++;
        }
        // The id is bound last because its ? comes last. For {notificationTitle=a,
        // notificationContent=b} with id 7 the statement is update ZLNotification set
        // notificationTitle = ?, notificationContent = ? where notificationId = ? bound to [a, b,
        // 7].
        sb.append("where notificationId = ?");
        values.add(notificationId);
        Log.i(TAG, "修改 SQLite 本地数据库的 SQL 语句：" + sb.toString() + " 值：" + values.toString());
        try {
            synchronized (ZLNotificationSQLiteManager.class) {
                mSQLiteDatabase.execSQL(sb.toString(), values.toArray());
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(TAG, "修改 SQLite 本地数据库的 SQL 语句存在 SQLException");
        }
    }


    /**
     * 删除通知
     *
     * @param conditionTypeDefine
     * @param conditionColumnName
     * @param conditionColumnValue
     */
    public void deleteNotificationData(String conditionTypeDefine, String conditionColumnName, String conditionColumnValue) {
        //delete from ZLNotification where notificationId > 1997
        StringBuilder sb = new StringBuilder();
        sb.append("delete from ZLNotification");
        // With no column name there is no where clause, so every row is deleted and the condition
        // type is never read.
        Object[] bindArgs = new Object[0];
        if (conditionColumnName != null) {
            sb.append(" where ");
            sb.append(conditionColumnName);
            // When a column is given, conditionTypeDefine must be non-null: switching on a null
            // String throws NullPointerException, which is not caught here.
            switch (conditionTypeDefine) {
                case CONDITION_MORE:
                    sb.append(" > ");
                    break;
                case CONDITION_EQUAL:
                    sb.append(" = ");
                    break;
                case CONDITION_LESS:
                    sb.append(" < ");
                    break;
                default:
                    sb.append(" < ");
                    break;
            }
            sb.append("?");
            // Only the value is bound; the column name goes into the SQL text exactly as given.
            bindArgs = new Object[]{conditionColumnValue};
        }

        Log.i(TAG, "删除 SQLite 本地数据库的 SQL 语句：" + sb.toString());
        try {
            synchronized (ZLNotificationSQLiteManager.class) {
                mSQLiteDatabase.execSQL(sb.toString(), bindArgs);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(TAG, "删除 SQLite 本地数据库的 SQL 语句存在 SQLException");
        }
    }


    /**
     * 条件查询
     *
     * @param conditionTypeDefine
     * @param conditionColumnName
     * @param conditionColumnValue
     * @return
     */
    public Map<String, Map<String, String>> selectNotificationData(String conditionTypeDefine, String conditionColumnName, String conditionColumnValue) {
        //select * from ZLNotification where notificationId = 123
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ZLNotification");
        // Null arguments fit a query with no placeholder, which happens when there is no where
        // clause or the value is null.
        String[] selectionArgs = null;
        if (conditionColumnName != null) {
            sb.append(" where ");
            sb.append(conditionColumnName);
            switch (conditionTypeDefine) {
                case CONDITION_MORE:
                    sb.append(" > ");
                    break;
                case CONDITION_EQUAL:
                    sb.append(" = ");
                    break;
                case CONDITION_LESS:
                    sb.append(" < ");
                    break;
                default:
                    sb.append(" < ");
                    break;
            }
            if (conditionColumnValue != null) {
                sb.append("?");
                selectionArgs = new String[]{conditionColumnValue};
            } else {
                // A null value becomes the literal null in the SQL text, as in channelDesc = null,
                // rather than a bound argument.
                sb.append("null");
            }
        }

        Log.i(TAG, "查询 SQLite 本地数据库的 SQL 语句：" + sb.toString());
        Map<String, Map<String, String>> selectData = new HashMap<>();
        try {
            Cursor mCursor = mSQLiteDatabase.rawQuery(sb.toString(), selectionArgs);
            // moveToFirst is false for an empty result, so the map comes back empty.
            if (mCursor.moveToFirst()) {
                do {
                    // 遍历 Cursor 对象，取出数据
                    // 拿出所有的数据
                    Map<String, String> dataMap = new HashMap<>();
                    // Every column named below must exist in the table, because getColumnIndex
                    // returns -1 for an unknown name.
                    String notificationId = mCursor.getString(mCursor.getColumnIndex("notificationId"));
                    String channelId = mCursor.getString(mCursor.getColumnIndex("channelId"));
                    String channelName = mCursor.getString(mCursor.getColumnIndex("channelName"));
                    // The three int columns are read as ints and turned back into decimal strings,
                    // so every value in the row map is a String.
                    int channelImportance = mCursor.getInt(mCursor.getColumnIndex("channelImportance"));
                    String channelDesc = mCursor.getString(mCursor.getColumnIndex("channelDesc"));
                    String channelEnableVibration = mCursor.getString(mCursor.getColumnIndex("channelEnableVibration"));
                    int channelLockScreenVisibility = mCursor.getInt(mCursor.getColumnIndex("channelLockScreenVisibility"));
                    String notificationTitle = mCursor.getString(mCursor.getColumnIndex("notificationTitle"));
                    String notificationContent = mCursor.getString(mCursor.getColumnIndex("notificationContent"));
                    String notificationBigTitle = mCursor.getString(mCursor.getColumnIndex("notificationBigTitle"));
                    String notificationBigText = mCursor.getString(mCursor.getColumnIndex("notificationBigText"));
                    String notificationSummaryText = mCursor.getString(mCursor.getColumnIndex("notificationSummaryText"));
                    String notificationSmallIconName = mCursor.getString(mCursor.getColumnIndex("notificationSmallIconName"));
                    String notificationLargeIconName = mCursor.getString(mCursor.getColumnIndex("notificationLargeIconName"));
                    int notificationPriority = mCursor.getInt(mCursor.getColumnIndex("notificationPriority"));
                    String notificationIntentClassName = mCursor.getString(mCursor.getColumnIndex("notificationIntentClassName"));
                    String delayTime = mCursor.getString(mCursor.getColumnIndex("delayTime"));

                    dataMap.put("notificationId", notificationId);
                    dataMap.put("channelId", channelId);
                    dataMap.put("channelName", channelName);
                    dataMap.put("channelImportance", String.valueOf(channelImportance));
                    dataMap.put("channelDesc", channelDesc);
                    dataMap.put("channelEnableVibration", channelEnableVibration);
                    dataMap.put("channelLockScreenVisibility", String.valueOf(channelLockScreenVisibility));
                    dataMap.put("notificationTitle", notificationTitle);
                    dataMap.put("notificationContent", notificationContent);
                    dataMap.put("notificationBigTitle", notificationBigTitle);
                    dataMap.put("notificationBigText", notificationBigText);
                    dataMap.put("notificationSummaryText", notificationSummaryText);
                    dataMap.put("notificationSmallIconName", notificationSmallIconName);
                    dataMap.put("notificationLargeIconName", notificationLargeIconName);
                    dataMap.put("notificationPriority", String.valueOf(notificationPriority));
                    dataMap.put("notificationIntentClassName", notificationIntentClassName);
                    dataMap.put("delayTime", delayTime);
                    // Rows are keyed by notificationId, so when two rows share an id, only the
                    // last one read is kept.
                    selectData.put(notificationId, dataMap);
                } while (mCursor.moveToNext());
            }
            mCursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(TAG, "查询 SQLite 本地数据库的 SQL 语句存在 SQLException");
        }

        // Returns an empty map, not null, when nothing matches or the query throws SQLException.
        return selectData;
    }


    /**
     * Closes the shared database and clears the field but keeps the instance. The next getInstance
     * call sees the null database and opens a new one, while references taken before this call
     * hold no database.
     */
    public void destroyResources() {
        if (mSQLiteDatabase != null) {
            mSQLiteDatabase.close();
            mSQLiteDatabase = null;
        }
    }
}
