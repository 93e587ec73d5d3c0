/*
 * Schedules and cancels one-shot alarms that start the notification alarm service, with the
 * notification's data carried as extras. An alarm is identified by its id (the request code)
 * together with the intent's action, so cancelAlarmTimer must be given the same pair that
 * setAlarmTimer used.
 */
package com.seldenia.push.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.seldenia.push.entity.ZLNotificationChannelEntity;
import com.seldenia.push.entity.ZLNotificationEntity;
import com.seldenia.push.services.ZLNotificationAlarmService;

public class ZLNotificationAlarmTimeUtil {

    /**
     * triggerAtTime is wall-clock time in epoch milliseconds, because every branch uses RTC_WAKEUP
     * or an AlarmClockInfo, which the system also reads as wall-clock time.
     */
    public static void setAlarmTimer(Context context, int alarmId, long triggerAtTime, String action, String notificationType, ZLNotificationChannelEntity notificationChannelEntity, ZLNotificationEntity notificationEntity){
        Intent intent = new Intent(context, ZLNotificationAlarmService.class);
        intent.setAction(action);
        intent.putExtra("alarmId", alarmId);
        intent.putExtra("notificationType", notificationType);
        intent.putExtra("notificationChannelEntity", notificationChannelEntity);
        intent.putExtra("notificationEntity", notificationEntity);
        // alarmId is the request code. Extras take no part in PendingIntent matching, so a new
        // alarm with the same id and action replaces the earlier one, and FLAG_UPDATE_CURRENT gives it the new extras.
        PendingIntent pendingIntent = PendingIntent.getService(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // On API 23 and up the exact alarm may also fire during Doze; on 21 and 22 an alarm-clock
        // entry is used, with the same PendingIntent also given as the intent shown for the alarm;
        // 19 and 20 get setExact; older releases get set, which was exact before API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAtTime, pendingIntent), pendingIntent);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
        }
    }

    public static void cancelAlarmTimer(Context context, String action, int alarmId){
        Intent intent = new Intent(context, ZLNotificationAlarmService.class);
        intent.setAction(action);
        // No extras are added because PendingIntent matching ignores them; component, action and
        // request code alone match the scheduled intent, so cancel removes that alarm.
        PendingIntent pendingIntent = PendingIntent.getService(context, alarmId, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

}
