/*
 * Carries the settings for a notification channel as a Parcelable value: id, name, importance,
 * description, vibration and lock-screen visibility. Fields are set once in the constructor and
 * are only read through getters afterwards. writeToParcel and the Parcel constructor must keep the
 * same field order.
 */
package com.seldenia.push.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通知渠道实体（安卓 8.0 以上有效），随定时推送的 Intent 一起传递
 */
public class ZLNotificationChannelEntity implements Parcelable {

    private String channelId;
    private String channelName;
    private int importance;
    private String channelDesc;
    private boolean enableVibration;
    private int lockScreenVisibility;

    public ZLNotificationChannelEntity(String channelId, String channelName, int importance, String channelDesc, boolean enableVibration, int lockScreenVisibility) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.importance = importance;
        this.channelDesc = channelDesc;
        this.enableVibration = enableVibration;
        this.lockScreenVisibility = lockScreenVisibility;
    }

    /**
     * Reads in exactly the order writeToParcel writes: string, string, int, string, int, int.
     * Adding a field means changing both places together, or every later field is read from the
     * wrong position.
     */
    protected ZLNotificationChannelEntity(Parcel in) {
        channelId = in.readString();
        channelName = in.readString();
        importance = in.readInt();
        channelDesc = in.readString();
        // The boolean travels as an int, 1 or 0, and any non-zero value reads back as true.
        enableVibration = in.readInt() != 0;
        lockScreenVisibility = in.readInt();
    }

    /**
     * The Parcelable contract requires this static CREATOR, which rebuilds an entity from a
     * Parcel, for example when the entity is read out of an Intent extra.
     */
    public static final Creator<ZLNotificationChannelEntity> CREATOR = new Creator<ZLNotificationChannelEntity>() {
        @Override
        public ZLNotificationChannelEntity createFromParcel(Parcel in) {
            return new ZLNotificationChannelEntity(in);
        }

        @Override
        public ZLNotificationChannelEntity[] newArray(int size) {
            return new ZLNotificationChannelEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelId);
        dest.writeString(channelName);
        dest.writeInt(importance);
        dest.writeString(channelDesc);
        dest.writeInt(enableVibration ? 1 : 0);
        dest.writeInt(lockScreenVisibility);
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getImportance() {
        return importance;
    }

    public String getChannelDesc() {
        return channelDesc;
    }

    public boolean getEnableVibration() {
        return enableVibration;
    }

    public int getLockScreenVisibility() {
        return lockScreenVisibility;
    }
}
