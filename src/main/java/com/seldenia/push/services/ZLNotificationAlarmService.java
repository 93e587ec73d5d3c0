/*
 * Runs when a scheduled notification alarm fires: it reads the alarm id, the notification type and
 * the two parcelable entities from the intent, removes the locally cached record for that id, then
 * hands the entities to the notification manager for display. It allows no binding and handles
 * each start request on its own.
 */
package com.seldenia.push.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.TextUtils;

import com.seldenia.push.ZLNotificationCheckManager;
import com.seldenia.push.ZLNotificationManager;
import com.seldenia.push.entity.ZLNotificationChannelEntity;
import com.seldenia.push.entity.ZLNotificationEntity;

public class ZLNotificationAlarmService extends Service {

    public ZLNotificationAlarmService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Defaults to 0 when the extra is absent, so the cache delete below would then target id
        // 0.
        int alarmId = intent.getIntExtra("alarmId", 0);

        String notificationType = intent.getStringExtra("notificationType");

        Parcelable notificationChannelEntity = intent.getParcelableExtra("notificationChannelEntity");

        Parcelable notificationEntity = intent.getParcelableExtra("notificationEntity");

        // The notification entity must be present, but the channel entity may be missing; in that
        // case null is passed to showNotification.
        if(!TextUtils.isEmpty(notificationType) && notificationEntity != null){

            // Runs before display, so the cached entry for this alarm is already gone by the time
            // showNotification is called.
            ZLNotificationCheckManager.getInstance(this).deleteSQLiteLocalCacheByNotificationId(alarmId);

            ZLNotificationChannelEntity mZLNotificationChannelEntity = null;
            if(notificationChannelEntity instanceof ZLNotificationChannelEntity){
                mZLNotificationChannelEntity = (ZLNotificationChannelEntity)notificationChannelEntity;
            }

            ZLNotificationEntity mZLNotificationEntity = null;
            if(notificationEntity instanceof ZLNotificationEntity){
                mZLNotificationEntity = (ZLNotificationEntity)notificationEntity;
            }

            ZLNotificationManager.getInstance(this).showNotification(notificationType, mZLNotificationChannelEntity, mZLNotificationEntity);

        }

        // One alarm is one piece of work: the service stops once it is done, and is not restarted
        // without its intent.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only ever started.
        return null;
    }
}
