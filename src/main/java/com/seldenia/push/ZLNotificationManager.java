/*
 * Builds and posts local notifications from entity objects, schedules them through an alarm
 * helper, and cancels them by id. One lazily created instance keeps the application context and a
 * NotificationManagerCompat. If notifications are off when that instance is first created from an
 * Activity, a dialog offers to open the app's notification settings. showNotification registers
 * the channel first; createNotification then picks a style, turns the tap target class name into a
 * PendingIntent, adds the actions stored per id in ZLNotificationActionSet, and posts the result.
 * Clearing notifications also drops the stored actions for the same ids, so the two stay in step.
 */
package com.seldenia.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.seldenia.push.entity.ZLNotificationActionSet;
import com.seldenia.push.entity.ZLNotificationChannelEntity;
import com.seldenia.push.entity.ZLNotificationEntity;
import com.seldenia.push.floatview.ZLNotificationDialog;
import com.seldenia.push.utils.ZLNotificationAlarmTimeUtil;

import java.util.List;

/**
 * 通知管理类
 */

public class ZLNotificationManager {


    /**
     * 大文本消息类型
     */
    public static final String BIG_TEXT_STYLE = "BIG_TEXT_STYLE";
    /**
     * 大图片的消息类型
     */
    public static final String BIG_PICTURE_STYLE = "BIG_PICTURE_STYLE";
    /**
     * 收件箱类型
     */
    public static final String INBOX_STYLE = "INBOX_STYLE";
    /**
     * 消息(微信) 需要使用外部引用 例如 Person
     */
    public static final String MESSAGING_STYLE = "MESSAGING_STYLE";


    /**
     * Used by the log lines here, including those in the dialog listeners set up inside the
     * constructor.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile ZLNotificationManager single = null;

    /**
     * Application context, so the singleton does not hold on to an Activity; it is used for
     * channels, PendingIntents and alarms.
     */
    private Context mContext;
    private NotificationManagerCompat mNotificationManagerCompat;


    /**
     * Only the context from the first getInstance call reaches this constructor, so the settings
     * prompt can appear at most once per process, and only if that first caller is an Activity.
     */
    private ZLNotificationManager(final Context context) {

        mContext = context.getApplicationContext();
        mNotificationManagerCompat = NotificationManagerCompat.from(context);
        boolean notificationEnable = mNotificationManagerCompat.areNotificationsEnabled();
        // The prompt runs only for an Activity caller, because runOnUiThread and the dialog both
        // need that Activity; any other context skips it.
        if (!notificationEnable && context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ZLNotificationDialog mZLNotificationDialog = new ZLNotificationDialog(context);
                    mZLNotificationDialog.setOnNoClickListener(new ZLNotificationDialog.OnNoClickListener() {
                        @Override
                        public void onNoClick() {
                            // The text is looked up by resource name at run time, so that string
                            // resource must exist in the app's package or getString throws.
                            String tips = context.getString(context.getResources().getIdentifier("zl_notification_disagree_notification_display", "string", context.getPackageName()));
                            Log.e(TAG, "用户的操作：" + tips);
                            Toast.makeText(context, tips, Toast.LENGTH_LONG).show();
                            mZLNotificationDialog.dismiss();
                        }
                    });
                    mZLNotificationDialog.setOnYesClickListener(new ZLNotificationDialog.OnYesClickListener() {
                        @Override
                        public void onYesClick() {
                            // Passes the Activity context, not mContext, to start the settings
                            // screen.
                            openNotificationSettingsForApp(context);
                            mZLNotificationDialog.dismiss();
                        }
                    });
                    mZLNotificationDialog.show();
                }
            });
        }
    }

    /**
     * Returns the shared instance; once it exists the context argument is ignored.
     */
    public static ZLNotificationManager getInstance(Context context) {
        if (single == null) {
            synchronized (ZLNotificationManager.class) {
                if (single == null) {
                    single = new ZLNotificationManager(context);
                }
            }
        }
        return single;
    }


    /**
     * 显示通知
     *
     * @param notificationStyleType
     * @param notificationChannelEntity
     * @param notificationEntity
     */
    public void showNotification(String notificationStyleType, ZLNotificationChannelEntity notificationChannelEntity, ZLNotificationEntity notificationEntity) {

        //判断通知是否打开了
        if (mNotificationManagerCompat.areNotificationsEnabled()) {
            // When notifications are disabled, nothing is built or posted and nothing is logged.
            // Any exception from channel creation, building or posting is caught here, so a bad
            // entity only logs an error. For example, a null notificationStyleType makes the
            // String switch in createNotification throw NullPointerException, which lands in this
            // catch.
            try {
                //此处的通知类型 安卓 8.0以上才有效果 建议在 安卓 8.0以上使用
                createNotificationChannel(notificationChannelEntity);
                //创建 Notification
                Notification notification = createNotification(notificationStyleType, notificationEntity);
                //显示 Notification
                mNotificationManagerCompat.notify(notificationEntity.getNotificationId(), notification);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "showNotification: 传入参数有问题，请仔细核查，再设置本地通知！");
            }

        }

    }


    /**
     * 创建 Notification 只需要传入 ZLNotificationEntity 即可
     *
     * @param notificationStyleType
     * @param notificationEntity
     * @return
     */
    private Notification createNotification(String notificationStyleType, ZLNotificationEntity notificationEntity) {

        //扩展消息-样式的设计 其他类型按大文本样式处理，没有大文本时不设置样式
        NotificationCompat.Style style = null;
        // BIG_TEXT_STYLE falls through to default, so it shares the big text handling with any
        // unrecognised type.
        switch (notificationStyleType) {
            //大文本样式
            case BIG_TEXT_STYLE:
            default:
                if (!TextUtils.isEmpty(notificationEntity.getBigText())) {
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(notificationEntity.getBigText());
                    if (!TextUtils.isEmpty(notificationEntity.getBigContentTitle())) {
                        bigTextStyle.setBigContentTitle(notificationEntity.getBigContentTitle());
                    }
                    if (!TextUtils.isEmpty(notificationEntity.getSummaryText())) {
                        bigTextStyle.setSummaryText(notificationEntity.getSummaryText());
                    }
                    style = bigTextStyle;
                }
                break;
            //大图片样式
            case BIG_PICTURE_STYLE:
                // Unlike the big text branch, the title and summary are passed even when null or
                // empty.
                style = new NotificationCompat.BigPictureStyle().bigPicture(notificationEntity.getBigPicture()).setBigContentTitle(notificationEntity.getBigContentTitle()).setSummaryText(notificationEntity.getSummaryText());
                break;
            //收件箱样式
            case INBOX_STYLE:
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle().setBigContentTitle(notificationEntity.getBigContentTitle()).setSummaryText(notificationEntity.getSummaryText());
                if (notificationEntity.getInboxLines() != null) {
                    for (String inboxLine : notificationEntity.getInboxLines()) {
                        inboxStyle.addLine(inboxLine);
                    }
                }
                style = inboxStyle;
                break;

            //微信样式
            case MESSAGING_STYLE:
                // MessagingStyle takes the entity's own person as the device user, and the big
                // content title doubles as the conversation title.
                NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(notificationEntity.getOwnPerson()).setConversationTitle(notificationEntity.getBigContentTitle());
                if (notificationEntity.getMessages() != null) {
                    for (NotificationCompat.MessagingStyle.Message message : notificationEntity.getMessages()) {
                        messagingStyle.addMessage(message);
                    }
                }
                //群聊
                if (notificationEntity.getPersonUris() != null) {
                    // Group mode comes from the person list, not the messages. Two or more person
                    // URIs mark a group chat, exactly one marks a one-to-one chat, and a null list
                    // leaves the flag unset.
                    messagingStyle.setGroupConversation(notificationEntity.getPersonUris().size() > 1);
                }
                style = messagingStyle;

                break;
        }


        //在发送通知的流程中可以配置一个 Intent 当通知发出后点击通知即会触发此 Intent 的执行。
        //这里分为安卓的四大组件：第四个不处理
        //activity-服务-广播-直接通知
        //如果没有配置，则配置失败，后台没处理程序
        String notificationIntentClassName = notificationEntity.getContentIntentName();
        // Stays null when the entity gives no class name or the class cannot be loaded; the
        // notification is then posted with no tap action.
        Class<?> notificationIntentClass = null;
        if (notificationIntentClassName != null) {
            try {
                notificationIntentClass = Class.forName(notificationIntentClassName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        PendingIntent pendingIntent = null;
        //创建 PendingIntent
        if (notificationIntentClass != null) {
            // The checks run in the order Activity, Service, BroadcastReceiver. A class that
            // extends none of them leaves pendingIntent null.
            if (decideTargetComponentType(notificationIntentClass, Activity.class)) {
                pendingIntent = ZLNotificationEntity.Builder.createPendingIntent(mContext, notificationEntity.getNotificationId(), ZLNotificationEntity.Builder.TARGET_ACTIVITY, notificationIntentClass, 0, null, 0, Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (decideTargetComponentType(notificationIntentClass, Service.class)) {
                pendingIntent = ZLNotificationEntity.Builder.createPendingIntent(mContext, notificationEntity.getNotificationId(), ZLNotificationEntity.Builder.TARGET_SERVICE, notificationIntentClass, 0, null, 0, Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (decideTargetComponentType(notificationIntentClass, BroadcastReceiver.class)) {
                pendingIntent = ZLNotificationEntity.Builder.createPendingIntent(mContext, notificationEntity.getNotificationId(), ZLNotificationEntity.Builder.TARGET_BROADCAST_RECEIVER, notificationIntentClass, 0, null, 0, Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }


        // The entity's channel id must name a channel registered by createNotificationChannel, or
        // API 26+ will not show the notification. On API 21+ the visibility set here is replaced
        // by VISIBILITY_PUBLIC, and the same PendingIntent, which may be null, is reused as a
        // non-urgent full-screen intent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, notificationEntity.getChannelId())
                .setStyle(style)
                .setContentTitle(notificationEntity.getContentTitle())
                .setContentText(notificationEntity.getContentText())
                .setSmallIcon(notificationEntity.getSmallIcon())
                .setContentIntent(pendingIntent)
                .setDefaults(notificationEntity.getDefaults())
                .setPriority(notificationEntity.getPriority())
                .setVisibility(notificationEntity.getVisibility())
                //点击通知，通知是否取消
                .setAutoCancel(true);

        //android 5对于安卓锁屏的特殊兼容  输出
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //安卓 5 可见性
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            //直接新建活动
            builder.setFullScreenIntent(pendingIntent, false);
        }


        //对 builder 设置可选项
        if (notificationEntity.getLargeIcon() != null) {
            builder.setLargeIcon(notificationEntity.getLargeIcon());
        }

        // A colour of 0 counts as unset, so fully transparent black can never be applied.
        if (notificationEntity.getColor() != 0) {
            builder.setColor(notificationEntity.getColor());
        }

        if (!TextUtils.isEmpty(notificationEntity.getSubText())) {
            builder.setSubText(notificationEntity.getSubText());
        }

        // Only true is applied; false leaves the builder default.
        if (notificationEntity.isGroupSummary()) {
            builder.setGroupSummary(notificationEntity.isGroupSummary());
        }

        if (!TextUtils.isEmpty(notificationEntity.getGroup())) {
            builder.setGroup(notificationEntity.getGroup());
        }

        if (!TextUtils.isEmpty(notificationEntity.getCategory())) {
            builder.setCategory(notificationEntity.getCategory());
        }

        //获取 Actions 集合中的所有元素
        List<NotificationCompat.Action> notificationActions = ZLNotificationActionSet.getInstance().getNotificationActions(notificationEntity.getNotificationId());
        // Actions are registered elsewhere under the notification id and read back here; a null
        // list means none were stored for that id.
        if (notificationActions != null) {
            for (NotificationCompat.Action action : notificationActions) {
                builder.addAction(action);
            }
        }


        //设置微信的执行动作 所需要的数据
        if (notificationEntity.getPersonUris() != null) {
            // The same person URIs that decide group mode in the messaging branch are also
            // attached to the notification itself.
            for (String personUri : notificationEntity.getPersonUris()) {
                builder.addPerson(personUri);
            }
        }


        return builder.build();
    }


    /**
     * Returns true when sourceType is superType or a subclass of it; asSubclass throws
     * ClassCastException exactly when it is not. For example, a class extending Activity checked
     * against Service.class returns false.
     */
    private boolean decideTargetComponentType(Class<?> sourceType, Class<?> superType) {
        // @asSubclass通常用于调用在强制转换之前验证java.lang.Class类的对象。当没有子类时，捕获ClassCastException异常。
        try {
            sourceType.asSubclass(superType);
            return true;
        } catch (ClassCastException e) {
            return false;
        }
    }

    /**
     * Below API 26 this does nothing, and the channel entity is ignored. On newer versions it runs
     * on every showNotification, registering the channel again under its id.
     */
    private void createNotificationChannel(ZLNotificationChannelEntity notificationChannelEntity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            NotificationChannel channel = new NotificationChannel(notificationChannelEntity.getChannelId(), notificationChannelEntity.getChannelName(), notificationChannelEntity.getImportance());
            //描述：null 安卓 8.0以上才有效果
            if (notificationChannelEntity.getChannelDesc() != null) {
                channel.setDescription(notificationChannelEntity.getChannelDesc());
            }
            //是否允许震动
            if (notificationChannelEntity.getEnableVibration()) {
                // Only true is applied, so false leaves the channel's default instead of switching
                // vibration off.
                channel.enableVibration(notificationChannelEntity.getEnableVibration());
            }
            //传进来的锁屏可视化不是字符串，可以直接用
            channel.setLockscreenVisibility(notificationChannelEntity.getLockScreenVisibility());
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    // 打开本应用的通知设置页面
    private void openNotificationSettingsForApp(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // Sets both the app_package/app_uid extras and the android.provider.extra.APP_PACKAGE
        // extra, so the settings screen can find the app under either key.
        intent.putExtra("app_package", context.getPackageName());
        intent.putExtra("app_uid", context.getApplicationInfo().uid);
        intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        // The only caller is the constructor's dialog, so this context is always the Activity
        // passed there.
        context.startActivity(intent);
    }


    /**
     * 设置定时消息
     *
     * @param delayTime                 时间
     * @param action                    动作
     * @param notificationChannelEntity 新通知实体
     * @param notificationEntity        消息实体
     */
    public void showNotificationByAlarm(long delayTime, String action, ZLNotificationChannelEntity notificationChannelEntity, ZLNotificationEntity notificationEntity) {
        // The alarm is identified by the notification id plus this fixed tag string;
        // clearAlarmByNotificationId must pass the same tag and id to cancel it.
        ZLNotificationAlarmTimeUtil.setAlarmTimer(mContext, notificationEntity.getNotificationId(), delayTime, "ZL_LOCAL_ALARM_PUSH_NOTIFICATION", action, notificationChannelEntity, notificationEntity);
    }

    /**
     * 清除全部通知
     */
    public void clearAllNotification() {
        // Cancels every notification the app has posted and empties the whole action store, not
        // just entries for known ids.
        mNotificationManagerCompat.cancelAll();
        ZLNotificationActionSet.getInstance().clearNotificationActionSet();
    }

    /**
     * 按 ID 清除通知
     *
     * @param notificationId
     */
    public void clearNotificationByNotificationId(int notificationId) {
        mNotificationManagerCompat.cancel(notificationId);
        // The stored actions for this id are removed too, so a later notification reusing the id
        // starts with none of them.
        ZLNotificationActionSet.getInstance().clearNotificationAction(notificationId);
    }

    /**
     * 按 ID 清除定时推送
     *
     * @param notificationId
     */
    public void clearAlarmByNotificationId(int notificationId) {
        ZLNotificationAlarmTimeUtil.cancelAlarmTimer(mContext, "ZL_LOCAL_ALARM_PUSH_NOTIFICATION", notificationId);
    }


}
