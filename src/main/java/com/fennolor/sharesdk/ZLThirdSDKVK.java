/*
 * Wraps the VK SDK behind the ZLThirdSDKBase interface for login, logout and sharing.
 * ApplicationOnCreate initializes VKSdk with the Application, and init then starts a tracker that
 * reports token changes to the inherited mTokenExpiredCallback. login starts VK's login activity
 * and stores the callback, which onActivityResult answers once and then clears. share accepts only
 * share info of type 2006. When the user is not logged in, share logs in first and opens the VK
 * share dialog after a successful login.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

public class ZLThirdSDKVK extends ZLThirdSDKBase {

    private static final String TAG_HEAD = "ZLThirdSDKVK ";

    private static final String[] sMyScope = new String[]{
    };

    /**
     * Set by login and cleared once onActivityResult delivers a result. A result arriving with no
     * pending login is only logged.
     */
    private ZLThirdSDKLoginCallback mLoginCallBack;

    /**
     * Fires when VK's current token changes. A new token passes its access token and user id, and
     * a removed token is reported as two nulls.
     */
    VKAccessTokenTracker vkAccessTokenTracker = new VKAccessTokenTracker() {
        @Override
        public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {

            if (newToken != null) {
                ZLThirdLogUtil.logI(TAG_HEAD + "accessToken invalid new token=" + newToken.toString());

                if (null != mTokenExpiredCallback) {
                    mTokenExpiredCallback.onExpired(newToken.accessToken, newToken.userId);
                }
            } else {
                ZLThirdLogUtil.logI(TAG_HEAD + "accessToken invalid new token=" + newToken);

                if (null != mTokenExpiredCallback) {
                    mTokenExpiredCallback.onExpired(null, null);
                }
            }
        }
    };

    @Override
    public void init(Activity activity, String appId, String appKey, ZLThirdSDKInitCallBack callback) {
        super.init(activity, appId, appKey, callback);

        // Tracking starts here, so token changes before init are not reported. appId and appKey
        // are not used in this method, and it always reports success.
        vkAccessTokenTracker.startTracking();

        callback.onSuccess("init success");
    }

    @Override
    public void share(final Activity activity, final ZLThirdSDKShareInfo shareinfo,
                      final ZLThirdSDKShareCallback callback) {
        super.share(activity, shareinfo, callback);
        // Missing arguments are only logged, and the callback is never called.
        if (null == activity || null == shareinfo || null == callback) {
            ZLThirdLogUtil.logE(TAG_HEAD + "share param error");
            return;
        }

        // Only info reporting type 2006, which ZLThirdSDKVKShareInfo returns, reaches the casts
        // below. Anything else is logged and dropped.
        if(shareinfo.getType() != 2006)
        {
            ZLThirdLogUtil.logE(TAG_HEAD + "unsupported shareinfo type");
            return;
        }

        if(!VKSdk.isLoggedIn())
        {
            // The login result arrives later through onActivityResult. Failure and cancel are only
            // logged, so the share callback hears nothing in those cases.
            login(activity, new ZLThirdSDKLoginCallback() {
                @Override
                public void onSuccess(String token, String secret, String userid, String extendinfo) {
                    //login完成后，开始分享
                    VKShareDialogBuilder vkShareBuilder = ((ZLThirdSDKVKShareInfo) shareinfo).getVkShareBuilder();
                    if(null != vkShareBuilder)
                    {
                        // The dialog listener was installed by ZLThirdSDKVKShareInfo.share, so the
                        // share outcome reaches the caller's callback from there.
                        vkShareBuilder.show(activity.getFragmentManager(), "VK_SHARE_DIALOG");
                    }
                }

                @Override
                public void onFailed(String error) {
                    ZLThirdLogUtil.logE(TAG_HEAD + "share login fail!");
                }

                @Override
                public void onCancel() {
                    ZLThirdLogUtil.logE(TAG_HEAD + "share login cancel!");
                }
            });
        }
        else
        {
            //已经登录，直接分享
            VKShareDialogBuilder vkShareBuilder = ((ZLThirdSDKVKShareInfo) shareinfo).getVkShareBuilder();
            if(null != vkShareBuilder)
            {
                vkShareBuilder.show(activity.getFragmentManager(), "VK_SHARE_DIALOG");
            }
        }
    }

    @Override
    public void logout(Activity activity, final ZLThirdSDKLogoutCallback callback) {
        VKSdk.logout();
        callback.onSuccess("logout success");
    }

    @Override
    public void login(Activity activity, ZLThirdSDKLoginCallback callback) {
        // VKSdk.login starts an activity, so the stored callback is answered later, from
        // onActivityResult.
        VKSdk.login(activity);
        mLoginCallBack = callback;
    }

    /**
     * Static hook for the Application's onCreate. VKSdk has to be initialized here before login,
     * logout or share are used.
     */
    public static void ApplicationOnCreate(Application application){
        VKSdk.initialize(application);

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // VKSdk checks whether this result belongs to its login and, if it does, calls back with
        // the new token or an error.
        VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                ZLThirdLogUtil.logI(TAG_HEAD + "token pass result callback");
                if(res != null)
                {
                    ZLThirdLogUtil.logI(TAG_HEAD + "token" + res.accessToken + ", userid" + res.userId);
                }

                if(null != mLoginCallBack)
                {
                    if(res != null)
                    {
                        // The user id goes in the first (token) slot and the access token in the
                        // second, and the last two arguments are null.
                        mLoginCallBack.onSuccess(res.userId, res.accessToken, null, null);
                    }
                    else
                    {
                        mLoginCallBack.onFailed("return result is null");
                    }
                    // Clearing makes the callback single-use, so a later VK result cannot report
                    // to a finished login.
                    mLoginCallBack = null;
                }
            }

            @Override
            public void onError(VKError error) {
                ZLThirdLogUtil.logI(TAG_HEAD + "token error result callback");
                if(error != null)
                {
                    ZLThirdLogUtil.logI(TAG_HEAD + "error:" + error.errorMessage);
                }
                if(null != mLoginCallBack)
                {
                    if(null != error)
                    {
                        mLoginCallBack.onFailed(error.toString());
                    }
                    else
                    {
                        mLoginCallBack.onFailed("error msg is null");

                    }
                    mLoginCallBack = null;

                }
            }
        });
    }

    @Override
    public int getType() {
        return 1006;
    }
}
