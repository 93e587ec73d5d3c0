/*
 * Describes one notification's content as a Parcelable value: id, channel, titles and texts,
 * icons, priority and the name of the class to open on click. Because the constructor is private,
 * instances come only from the nested Builder or from a Parcel. Only the eleven fields the Builder
 * sets are written to and read from a Parcel, so a copy rebuilt from an Intent keeps those fields
 * and leaves the rest at their defaults. The Builder also offers a static helper that creates the
 * click PendingIntent and tags it with the notification id, which ZLNotificationCheckManager reads
 * back to report the click.
 */
package com.seldenia.push.entity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;

import java.util.List;

/**
 * 通知实体，用 Builder 创建，随定时推送的 Intent 一起传递
 */
public class ZLNotificationEntity implements Parcelable {

    private int notificationId;
    private String channelId;
    private String contentTitle;
    private String contentText;
    private String bigContentTitle;
    private String bigText;
    private String summaryText;
    private int smallIcon;
    /**
     * Bitmap is itself Parcelable, so the whole image is written into the parcel, and any Intent
     * carrying this entity grows with it.
     */
    private Bitmap largeIcon;
    private int priority;
    /**
     * Kept as a class-name string rather than a Class, and parcelled as a string.
     */
    private String contentIntentName;

    // The game's map has no keys for the fields below, so the Builder never sets them and they
    // keep their defaults (and are not written to the parcel).
    private Bitmap bigPicture;
    private List<String> inboxLines;
    private Person ownPerson;
    private List<NotificationCompat.MessagingStyle.Message> messages;
    private List<String> personUris;
    private int defaults;
    private int visibility;
    private int color;
    private String subText;
    private String group;
    private String category;
    private boolean groupSummary;

    private ZLNotificationEntity() {
    }

    /**
     * Reads the eleven Builder fields in the order writeToParcel writes them; the other fields of
     * the class stay null, 0 or false.
     */
    protected ZLNotificationEntity(Parcel in) {
        notificationId = in.readInt();
        channelId = in.readString();
        contentTitle = in.readString();
        contentText = in.readString();
        bigContentTitle = in.readString();
        bigText = in.readString();
        summaryText = in.readString();
        smallIcon = in.readInt();
        // Bitmap's class loader lets readParcelable rebuild the bitmap; a null written by
        // writeParcelable reads back as null.
        largeIcon = in.readParcelable(Bitmap.class.getClassLoader());
        priority = in.readInt();
        contentIntentName = in.readString();
    }

    public static final Creator<ZLNotificationEntity> CREATOR = new Creator<ZLNotificationEntity>() {
        @Override
        public ZLNotificationEntity createFromParcel(Parcel in) {
            return new ZLNotificationEntity(in);
        }

        @Override
        public ZLNotificationEntity[] newArray(int size) {
            return new ZLNotificationEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the contract with the Parcel constructor, and both must change
        // together.
        dest.writeInt(notificationId);
        dest.writeString(channelId);
        dest.writeString(contentTitle);
        dest.writeString(contentText);
        dest.writeString(bigContentTitle);
        dest.writeString(bigText);
        dest.writeString(summaryText);
        dest.writeInt(smallIcon);
        // largeIcon may be null when no icon resource was found, and writeParcelable records that
        // null.
        dest.writeParcelable(largeIcon, flags);
        dest.writeInt(priority);
        dest.writeString(contentIntentName);
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getContentText() {
        return contentText;
    }

    public String getBigContentTitle() {
        return bigContentTitle;
    }

    public String getBigText() {
        return bigText;
    }

    public String getSummaryText() {
        return summaryText;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public Bitmap getLargeIcon() {
        return largeIcon;
    }

    public int getPriority() {
        return priority;
    }

    public String getContentIntentName() {
        return contentIntentName;
    }

    public Bitmap getBigPicture() {
        return bigPicture;
    }

    public List<String> getInboxLines() {
        return inboxLines;
    }

    public Person getOwnPerson() {
        return ownPerson;
    }

    public List<NotificationCompat.MessagingStyle.Message> getMessages() {
        return messages;
    }

    public List<String> getPersonUris() {
        return personUris;
    }

    public int getDefaults() {
        return defaults;
    }

    public int getVisibility() {
        return visibility;
    }

    public int getColor() {
        return color;
    }

    public String getSubText() {
        return subText;
    }

    public String getGroup() {
        return group;
    }

    public String getCategory() {
        return category;
    }

    public boolean isGroupSummary() {
        return groupSummary;
    }


    /**
     * Fills one entity in place, and build() returns that same object. Setters called after
     * build() therefore still change it, and one Builder serves only one notification.
     */
    public static class Builder {

        /**
         * 点击通知后的目标组件类型
         */
        public static final int TARGET_ACTIVITY = 5000;
        public static final int TARGET_BROADCAST_RECEIVER = 5001;
        public static final int TARGET_SERVICE = 5002;

        /**
         * 点击通知的 Intent 中携带通知 ID 的 key，ZLNotificationCheckManager 据此识别点击
         */
        public static final String EXTRA_NOTIFICATION_ID = "ZLNotificationClickId";

        private final ZLNotificationEntity mEntity = new ZLNotificationEntity();

        public Builder setNotificationId(int notificationId) {
            mEntity.notificationId = notificationId;
            return this;
        }

        public Builder setChannelId(String channelId) {
            mEntity.channelId = channelId;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            mEntity.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentText(String contentText) {
            mEntity.contentText = contentText;
            return this;
        }

        public Builder setBigContentTitle(String bigContentTitle) {
            mEntity.bigContentTitle = bigContentTitle;
            return this;
        }

        public Builder setBigText(String bigText) {
            mEntity.bigText = bigText;
            return this;
        }

        public Builder setSummaryText(String summaryText) {
            mEntity.summaryText = summaryText;
            return this;
        }

        public Builder setSmallIcon(int smallIcon) {
            mEntity.smallIcon = smallIcon;
            return this;
        }

        public Builder setLargeIcon(Bitmap largeIcon) {
            mEntity.largeIcon = largeIcon;
            return this;
        }

        public Builder setPriority(int priority) {
            mEntity.priority = priority;
            return this;
        }

        public Builder setContentIntentName(String contentIntentName) {
            mEntity.contentIntentName = contentIntentName;
            return this;
        }

        public ZLNotificationEntity build() {
            return mEntity;
        }

        /**
         * 创建点击通知时执行的 PendingIntent
         *
         * @param notificationId 放进 Intent，点击后用来识别是哪条通知
         * @param targetType     TARGET_ACTIVITY / TARGET_BROADCAST_RECEIVER / TARGET_SERVICE，其他返回 null
         * @param requestCode    0 时使用通知 ID，每条通知各有自己的 PendingIntent
         * @param extras         附加到 Intent 的数据，可为 null
         * @param flags          附加的 PendingIntent flags，总会加上 FLAG_IMMUTABLE 和 FLAG_UPDATE_CURRENT
         * @param intentFlags    Intent flags
         */
        public static PendingIntent createPendingIntent(Context context, int notificationId, int targetType, Class<?> targetClass, int requestCode, Bundle extras, int flags, int intentFlags) {
            // Explicit Intent for targetClass. targetType must match that class's component kind,
            // because targetType alone picks getActivity, getBroadcast or getService.
            Intent intent = new Intent(context, targetClass);
            intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
            if (extras != null) {
                // Extras are merged after the id is set, so a Bundle holding the
                // ZLNotificationClickId key would replace the id.
                intent.putExtras(extras);
            }
            // addFlags ORs intentFlags into the Intent's flags; 0 leaves them unchanged.
            intent.addFlags(intentFlags);
            // E.g. requestCode 0 with id 42 uses 42. A non-zero requestCode such as 7 is used for
            // every id, so notifications for the same targetClass then share one PendingIntent,
            // which FLAG_UPDATE_CURRENT refreshes.
            int code = requestCode != 0 ? requestCode : notificationId;
            // FLAG_IMMUTABLE is required from API 31; FLAG_UPDATE_CURRENT puts the new extras into a
            // PendingIntent that is still held by an earlier notification with the same id.
            int pendingIntentFlags = flags | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            // Android matches an existing PendingIntent by its request code and Intent, ignoring
            // extras, which is why the code chosen above decides whether PendingIntents are
            // shared.
            switch (targetType) {
                case TARGET_ACTIVITY:
                    return PendingIntent.getActivity(context, code, intent, pendingIntentFlags);
                case TARGET_BROADCAST_RECEIVER:
                    return PendingIntent.getBroadcast(context, code, intent, pendingIntentFlags);
                case TARGET_SERVICE:
                    return PendingIntent.getService(context, code, intent, pendingIntentFlags);
                default:
                    return null;
            }
        }
    }
}
