package com.seldenia.push.listeners;

import java.util.Map;

/**
 * 本地通知回调：1000 新增，1001 本地缓存的通知，1002 修改，1003 点击
 */
public interface ZLNotificationCheckListener {

    void onListener(int notificationType, Map<String, String> result);
}
