/*
 * Keeps one instance of each third-party platform SDK, keyed by the type the platform reports and
 * held in creation order. init builds the four platforms, reads each one's app id and key from
 * ZLThirdAppDataProvider, and initializes it while logging the outcome. The lifecycle and result
 * methods forward to every stored platform, so they do nothing until init has run.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fennolor.sharesdk.utils.dataProvider.ZLThirdAppDataProvider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 第三方平台管理：按平台id创建并保存各平台SDK，用配置的appid、appkey初始化，
 * 并把界面的生命周期和Activity结果转发给所有平台。
 */
public class ZLThirdParty {

    private static final String TAG_HEAD = "ZLThirdParty ";

    private static ZLThirdParty sInstance = null;

    /**
     * Insertion order fixes the forwarding order; a platform reporting the same type as an earlier
     * one replaces it in place.
     */
    private final Map<Integer, ZLThirdSDKBase> mThirdSDKMap = new LinkedHashMap<Integer, ZLThirdSDKBase>();

    public static synchronized ZLThirdParty getInstance() {
        if (sInstance == null) {
            sInstance = new ZLThirdParty();
        }
        return sInstance;
    }

    /**
     * 创建并初始化所有平台，没有配置数据的平台以空的appid、appkey初始化
     */
    public void init(Activity activity) {
        ZLThirdSDKBase[] thirdSDKs = new ZLThirdSDKBase[]{new ZLThirdSDKFacebook(), new ZLThirdSDKGoogle(),
                new ZLThirdSDKVK(), new ZLThirdSDKTwitter()};
        // Calling init again builds fresh instances and replaces the stored ones.
        for (final ZLThirdSDKBase thirdSDK : thirdSDKs) {
            // Stored before its init call, so getThirdSDK finds the platform even when its init
            // fails.
            mThirdSDKMap.put(thirdSDK.getType(), thirdSDK);
            Bundle appData = ZLThirdAppDataProvider.getAppData(activity, thirdSDK.getType());
            // No app data, or a missing key in the Bundle, leaves the id or key null.
            String appId = appData != null ? appData.getString(ZLThirdAppDataProvider.BUNDLE_APPID) : null;
            String appKey = appData != null ? appData.getString(ZLThirdAppDataProvider.BUNDLE_APPKEY) : null;
            thirdSDK.init(activity, appId, appKey, new ZLThirdSDKInitCallBack() {
                @Override
                public void onSuccess(String msg) {
                    ZLThirdLogUtil.logD(TAG_HEAD + "init " + thirdSDK.getType() + " " + msg);
                }

                @Override
                public void onFailed(String msg) {
                    ZLThirdLogUtil.logE(TAG_HEAD + "init " + thirdSDK.getType() + " failed " + msg);
                }
            });
        }
    }

    /**
     * @return 平台SDK，未创建时返回null
     */
    public ZLThirdSDKBase getThirdSDK(int platform) {
        return mThirdSDKMap.get(platform);
    }

    public void onCreate(Activity activity, Bundle saveInstanceState) {
        for (ZLThirdSDKBase thirdSDK : mThirdSDKMap.values()) {
            thirdSDK.onCreate(activity, saveInstanceState);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        for (ZLThirdSDKBase thirdSDK : mThirdSDKMap.values()) {
            thirdSDK.onNewIntent(activity, intent);
        }
    }

    /**
     * 登录和分享结果都从这里回到平台SDK，各平台只处理自己的请求码
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every platform receives every result, and the loop does not stop early.
        for (ZLThirdSDKBase thirdSDK : mThirdSDKMap.values()) {
            thirdSDK.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
