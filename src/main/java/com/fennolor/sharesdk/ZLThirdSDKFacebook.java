/*
 * Adapts the Facebook SDK to the shared third-party SDK interface. init sets the app id and starts
 * SDK initialization; only once the SDK reports ready are the callback manager and access-token
 * tracker created, and the rest of the class depends on both. Login and share register their
 * Facebook callbacks on that callback manager, so their results arrive only when the host activity
 * forwards onActivityResult here. The token from a successful login is kept in curAccessToken and
 * reused by the user-info Graph request in customAction. Token tracking runs between onResume and
 * onPause, and tracked token changes go to the inherited expiry callback when one is set.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ZLThirdSDKFacebook extends ZLThirdSDKBase{
    /**
     * Read permission requested at login; it is the only entry in the list passed to
     * logInWithReadPermissions.
     */
    private static final String PERMISSION_DEFAULT = "public_profile";
    private static final String TAG = ZLThirdSDKFacebook.class.getSimpleName();
    private static final String TAG_HEAD = TAG+" ";

    /**
     * Created inside the SDK init callback. Both the login callback and the share dialog callback
     * register on it, and it must receive the host's onActivityResult for either to fire.
     */
    private CallbackManager mCallbackManager = null;
    private AccessTokenTracker mAccessTokenTracker = null;
    /**
     * Set only by a successful login in this instance, and read by the requestFacebookUserInfo
     * custom action.
     */
    private AccessToken curAccessToken = null;

    /**
     * Platform code 1004, the same value ZLThirdSDKFacebookShareInfo reports as its platform and
     * uses to look this adapter up in ZLThirdParty.
     */
    @Override
    public int getType() {
        // Facebook 平台
        return 1004;
    }

    @Override
    public void init(Activity activity, String appId, String appKey, final ZLThirdSDKInitCallBack callback)
    {
        super.init(activity, appId, appKey, callback);
        FacebookSdk.setApplicationId(appId);

        // Initialization may finish after init returns. The callback manager and tracker stay null
        // until onInitialized runs, and that is what isInitted checks.
        FacebookSdk.sdkInitialize(activity.getApplicationContext(), new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                mCallbackManager = CallbackManager.Factory.create();
                mAccessTokenTracker = new AccessTokenTracker()
                {
                    @Override
                    protected void onCurrentAccessTokenChanged(
                            AccessToken oldAccessToken,
                            AccessToken currentAccessToken)
                    {
                        onLoginStateChange(oldAccessToken, currentAccessToken);
                    }
                };

                // Success is reported only from inside the SDK callback, so the caller hears of it
                // after both mCallbackManager and mAccessTokenTracker exist.
                callback.onSuccess("init success");
            }
        });

        // Runs right after initialization is requested, without waiting for onInitialized.
        AppEventsLogger.activateApp(activity.getApplication(), appId);
    }

    @Override
    public boolean isInitted() {
        // True only after onInitialized has assigned both fields.
        return mAccessTokenTracker != null && mCallbackManager != null;
    }

    @Override
    public void login(Activity activity, final ZLThirdSDKLoginCallback _callback)
    {
        super.login(activity, _callback);
        ZLThirdLogUtil.logD(TAG_HEAD + "stat facebook login!");
        // When no login manager is available, the method returns without calling the callback.
        if (getLoginManager() == null) {
            ZLThirdLogUtil.logE(TAG_HEAD + "uninitted");
            return;
        }

        //接口回调
        getLoginManager().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult _result)
            {
                ZLThirdLogUtil.logI(TAG_HEAD + "login success");
                // The token is stored for later Graph requests before it is reported. The callback
                // receives the user id, the token string, the token's toString form and an empty
                // fourth value.
                curAccessToken = _result.getAccessToken();
                if(curAccessToken != null && _result != null)
                {
                    _callback.onSuccess(curAccessToken.getUserId(), curAccessToken.getToken(), curAccessToken.toString(), "");
                }
                else
                {
                    _callback.onFailed("return result error");
                }
            }

            @Override
            public void onCancel()
            {
                ZLThirdLogUtil.logI(TAG_HEAD + "login cancel");
                _callback.onCancel();
            }

            @Override
            public void onError(FacebookException _error)
            {
                // A failed login also logs out of the Facebook session before the failure is
                // reported.
                getLoginManager().logOut();
                ZLThirdLogUtil.logI(TAG_HEAD + "login failed");
                if (_error != null){
                    _callback.onFailed(_error.getMessage());
                }else {
                    _callback.onFailed("error code is null");
                }
            }
        });

        List<String> perList = new ArrayList<String>();
        perList.add(PERMISSION_DEFAULT);
        // Starts the Facebook login UI. The result returns through onActivityResult and the
        // callback registered above.
        getLoginManager().logInWithReadPermissions(activity, perList);
    }

    @Override
    public void logout(Activity activity, ZLThirdSDKLogoutCallback _callback)
    {
        super.logout(activity, _callback);

        Log.e(TAG_HEAD, "facebook will logout!");
        if (getLoginManager() == null) {
            ZLThirdLogUtil.logE(TAG_HEAD + "uninitted");
            // Unlike login, a missing login manager here still reports a failure to the caller.
            _callback.onFailed("logout fail!");
            return;
        }
        getLoginManager().logOut();
        // Success is reported directly after logOut, without waiting on any result.
        _callback.onSuccess("logout success!");
    }

    @Override
    public void getUserInfo(Activity activity, ZLThirdSDKLoginCallback _callback){
        super.getUserInfo(activity, _callback);
    }

    @Override
    public void share(Activity activity, ZLThirdSDKShareInfo shareInfo, final ZLThirdSDKShareCallback _callback)
    {
        super.share(activity, shareInfo, _callback);

        // With missing arguments, the share ends after logging and no callback is invoked.
        if (activity == null || shareInfo == null || _callback == null) {
            ZLThirdLogUtil.logE(TAG_HEAD + "share param error");
            return;
        }
        // 只支持 Facebook 分享信息类型
        if (shareInfo.getType() != 2005) {
            ZLThirdLogUtil.logE(TAG_HEAD + "unsupported shareinfo type");
            return;
        }

        // 2005 is the type ZLThirdSDKFacebookShareInfo reports, and this cast relies on it.
        ZLThirdSDKFacebookShareInfo fbShareInfo = (ZLThirdSDKFacebookShareInfo)shareInfo;
        // Only link, photo and video content that ShareDialog can show reach the dialog. Any other
        // case is logged and the callback is not called.
        if (canShowShareDialog(fbShareInfo.getContent())) {
            ShareDialog shareDialog = new ShareDialog(activity);
            // Share results also travel through mCallbackManager, so they depend on
            // onActivityResult being forwarded too.
            shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    _callback.onSuccess(result != null ? result.toString() : "share success");
                }
                @Override
                public void onCancel() {
                    _callback.onCancel();
                }
                @Override
                public void onError(FacebookException error) {
                    _callback.onFailed(error != null ? error.getMessage() : "share failed");
                }
            });
            shareDialog.show(fbShareInfo.getContent());

        } else {
            ZLThirdLogUtil.logE(TAG_HEAD + "unsupported facebook share type");
        }
    }

    @Override
    public void customAction(Activity activity, String functionName, Map<String, String> params,
                             final ZLThirdSDKCustomActionCallback _callback){
        // functionName must not be null. Names other than the two handled here get no callback.
        if(functionName.equals("invite"))
        {
            Map<String, String> paramsMap = new HashMap<String, String>();
            // Invite always answers with state -1 and an errorMessage, without making any request.
            paramsMap.put("state", "-1");
            paramsMap.put("errorMessage", "该接口已被 Facebook 弃用，不再支持");
            if (_callback != null) {
                _callback.onCustomActionCallback(paramsMap);
            } else {
                Log.e(TAG, "customAction invite _callback is null！");
            }

        }else if (functionName.equals("requestFacebookUserInfo"))
        {
            try
            {
                // A null params map throws here, and the catch below turns that into a state -1
                // callback.
                final  String fields = params.get("fields");

                //判断graphResponse.getError() == null算成功。
                //GraphRequest 在主线程中创建和执行。
                if(curAccessToken != null)
                {
                    // The request is built and executed on the UI thread. The catch below covers
                    // only exceptions thrown before this post, not ones raised inside run.
                    activity.runOnUiThread(new Runnable(){
                        public void run() {
                            GraphRequest request = GraphRequest.newMeRequest(
                                    curAccessToken,
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(JSONObject object, GraphResponse graphResponse) {
                                            // Success means a response with no error. The JSON
                                            // object's text goes back under msg with state 0, and
                                            // failure uses state -1 with a fixed msg.
                                            if (graphResponse != null && graphResponse.getError() == null) {
                                                Log.i(TAG, "customAction Faceboook 获取用户信息成功！");
                                                Map<String, String> paramsMap = new HashMap<String, String>();
                                                paramsMap.put("state", "0");
                                                paramsMap.put("msg", object.toString());
                                                _callback.onCustomActionCallback(paramsMap);
                                            } else {
                                                Log.e(TAG, "customAction Faceboook 获取用户信息失败！");
                                                Map<String, String> paramsMap = new HashMap<String, String>();
                                                paramsMap.put("state", "-1");
                                                paramsMap.put("msg", "customAction requestFacebookUserInfo error!");
                                                _callback.onCustomActionCallback(paramsMap);
                                            }
                                        }
                                    });
                            Bundle parameters = new Bundle();
                            // fields is sent as given, for example "id,name,email". When it is
                            // absent or empty, no fields parameter is added.
                            if (fields != null && !TextUtils.isEmpty(fields)) {
                                parameters.putString("fields", fields);
                            }

                            request.setParameters(parameters);
                            request.executeAsync();
                        }
                    });
                }

            }
            catch (Exception e)
            {
                // This failure path reports under the key errorMessage, while the asynchronous
                // failure path uses msg.
                e.printStackTrace();
                Log.e(TAG, "customAction Faceboook 获取用户信息失败！");
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("state", "-1");
                paramsMap.put("errorMessage", "Faceboook 获取用户信息失败！");
                _callback.onCustomActionCallback(paramsMap);
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);

        // The tracker is null until SDK initialization completes. Once created, it tracks only
        // while the activity is resumed.
        if (mAccessTokenTracker != null){
            mAccessTokenTracker.startTracking();
        }
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);

        if (mAccessTokenTracker != null){
            mAccessTokenTracker.stopTracking();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(activity, requestCode, resultCode, data);

        // Delivers login and share-dialog results to the callbacks registered in login and share.
        if (mCallbackManager != null){
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Maps a token change to the inherited expiry callback. A new token passes its token and user
     * id; a removed token passes null and the old user id; if neither token is present, both
     * values are null.
     */
    private void onLoginStateChange(
            AccessToken oldAccessToken,
            AccessToken currentAccessToken)
    {
        if (mTokenExpiredCallback == null){
            return;
        }

        if (currentAccessToken != null) {
            mTokenExpiredCallback.onExpired(currentAccessToken.getToken(), currentAccessToken.getUserId());
        }
        else if (oldAccessToken != null) {
            mTokenExpiredCallback.onExpired(null, oldAccessToken.getUserId());
        }
        else {
            mTokenExpiredCallback.onExpired(null, null);
        }
    }

    /**
     * LoginManager.getInstance returns the SDK's shared instance, so callbacks registered in login
     * are registered on that one manager.
     */
    private LoginManager getLoginManager()
    {
        return LoginManager.getInstance();
    }

    /**
     * Compares the content's subclass with ShareDialog.canShow for the same class. Null content or
     * any other content type returns false.
     */
    private boolean canShowShareDialog(ShareContent content)
    {
        if (content == null) {
            return false;
        }
        if (content instanceof ShareLinkContent) {
            return ShareDialog.canShow(ShareLinkContent.class);
        }
        else if (content instanceof SharePhotoContent) {
            return ShareDialog.canShow(SharePhotoContent.class);
        }
        else if (content instanceof ShareVideoContent) {
            return ShareDialog.canShow(ShareVideoContent.class);
        }
        
        return false;
    }
}
