/*
 * Keeps a process-wide map from notification id to its list of action buttons in a lazily created
 * singleton. The class offers lookups and removals but no method that adds a list.
 */
package com.seldenia.push.entity;

import androidx.core.app.NotificationCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知按钮集合，按通知 ID 保存，只在本进程内有效
 */
public class ZLNotificationActionSet {

    private static volatile ZLNotificationActionSet single = null;

    /**
     * A plain HashMap: the double-checked creation guards only the instance, so access from
     * several threads needs outside coordination.
     */
    private final Map<Integer, List<NotificationCompat.Action>> mNotificationActions = new HashMap<>();

    private ZLNotificationActionSet() {
    }

    public static ZLNotificationActionSet getInstance() {
        if (single == null) {
            synchronized (ZLNotificationActionSet.class) {
                if (single == null) {
                    single = new ZLNotificationActionSet();
                }
            }
        }
        return single;
    }

    /**
     * 没有按钮时返回 null
     */
    public List<NotificationCompat.Action> getNotificationActions(int notificationId) {
        // Ids that were never stored and ids removed by clearNotificationAction both give null.
        return mNotificationActions.get(notificationId);
    }

    public void clearNotificationActionSet() {
        mNotificationActions.clear();
    }

    public void clearNotificationAction(int notificationId) {
        mNotificationActions.remove(notificationId);
    }
}
