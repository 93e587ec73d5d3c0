/*
 * Describes share content that knows its own content type and target platform id and carries out
 * the share itself through share(), which reports through the callback.
 */
package com.fennolor.sharesdk;

import android.app.Activity;

/**
 * 分享信息，由各平台的Builder创建，share()交给getPlatform()对应的平台SDK分享
 */
public abstract class ZLThirdSDKShareInfo {

    /**
     * 分享信息类型，平台SDK只接受自己的类型
     */
    public abstract int getType();

    public abstract int getPlatform();

    public abstract void share(Activity activity, ZLThirdSDKShareCallback callback);
}
