/*
 * Wraps the static IronSource API for a game. The game may give user, segment and consent
 * settings, registers one event listener, initializes with the app key from resources, and then
 * asks to show rewarded video, interstitial, offer wall or banner ads or polls whether they are
 * available. Each SDK callback becomes a map holding an "event" key plus its details, which
 * reportAdsEvent posts to the listener activity's UI thread. Interstitials load once at init and
 * again after each close. The banner view is built once and reused until destroyAndDetachBanner
 * clears it.
 */
package com.zalmemex.ads;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.BannerListener;
import com.ironsource.mediationsdk.InterstitialListener;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.IronSourceError;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.OfferwallListener;
import com.ironsource.mediationsdk.Placement;
import com.ironsource.mediationsdk.RewardedVideoListener;
import com.zalmemex.ads.listeners.ZLIronSourceAdsListener;
import com.zalmemex.ads.listeners.ZLIronSourceAdvanceSettingsListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Drives the IronSource ads SDK: advanced settings, init, showing the four ad types, and their
 * events, which reach the game through ZLIronSourceAdsListener on the game's UI thread.
 */
public class ZLIronSourceAdsManager {

    private static final String TAG = "ZLIronSourceAds";

    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile ZLIronSourceAdsManager single = null;

    /**
     * Activity from the first getInstance call. The banner is created in this activity and
     * attached to it, and showAds posts banner work to its UI thread.
     */
    private final Activity mActivity;

    /**
     * Activity whose UI thread delivers ad events. It is set together with mAdsListener, so it is
     * non-null whenever the listener is.
     */
    private Activity mListenerActivity;

    /**
     * Null until setAdsListener runs. While it is null, reportAdsEvent only logs and drops each
     * event.
     */
    private ZLIronSourceAdsListener mAdsListener;

    /**
     * Banner view created on first use. It is null when no banner is attached, and
     * destroyAndDetachBanner sets it back to null so that the next banner request builds a new
     * view.
     */
    private IronSourceBannerLayout mBannerLayout;

    private ZLIronSourceAdsManager(Activity activity){
        mActivity = activity;
    }

    /**
     * Only the first call's activity is used. Later arguments are ignored.
     */
    public static ZLIronSourceAdsManager getInstance(Activity activity){
        // The outer check skips the lock once the instance exists. The inner check, made under the
        // class lock, stops two threads that both saw null from each creating an instance.
        if (single == null) {
            synchronized (ZLIronSourceAdsManager.class) {
                if(single == null){
                    single = new ZLIronSourceAdsManager(activity);
                }
            }
        }
        return single;
    }

    /**
     * Settings that may be given before or after init. Answers with the settings given and code
     * 1000 user id set ("userId"), 1001 segment set ("segmentName", "level", "isPaying",
     * "iapTotal", any other key a custom segment value), 1002 consent set ("consent"), or -1 for
     * an unknown method or a number that does not parse.
     */
    public void advancedSettings(String methodName, Map<String, String> params, ZLIronSourceAdvanceSettingsListener advanceSettingsListener){
        int functionCode;
        // A value that does not parse, such as level "abc", or any exception from the SDK calls
        // ends in the catch, which turns the answer into -1.
        try{
            if("setUserId".equals(methodName)){
                IronSource.setUserId(params.get("userId"));
                functionCode = 1000;
            }else if("setSegment".equals(methodName)){
                IronSourceSegment segment = new IronSourceSegment();
                // Entries are applied in the map's iteration order. A level or iapTotal value that
                // does not parse throws before setSegment runs, so nothing from that call reaches
                // the SDK.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String key = entry.getKey();
                    if(key.equals("segmentName")){
                        segment.setSegmentName(entry.getValue());
                    }else if(key.equals("level")){
                        segment.setLevel(Integer.parseInt(entry.getValue()));
                    }else if(key.equals("isPaying")){
                        // parseBoolean never throws: anything but "true" in any letter case, null
                        // included, becomes false.
                        segment.setIsPaying(Boolean.parseBoolean(entry.getValue()));
                    }else if(key.equals("iapTotal")){
                        segment.setIapTotal(Double.parseDouble(entry.getValue()));
                    }else {
                        segment.setCustom(key, entry.getValue());
                    }
                }
                IronSource.setSegment(segment);
                functionCode = 1001;
            }else if("setConsent".equals(methodName)){
                // A missing "consent" key gives null, which parses to false, so consent is
                // withdrawn rather than the call failing.
                IronSource.setConsent(Boolean.parseBoolean(params.get("consent")));
                functionCode = 1002;
            }else {
                Log.e(TAG, "advancedSettings unknown methodName : " + methodName);
                functionCode = -1;
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, "advancedSettings 存在传入的数值转换问题");
            functionCode = -1;
        }
        // Runs synchronously on the caller's thread for every outcome, -1 included. The listener
        // gets a copy of params, so later changes to the caller's map do not show in its result.
        advanceSettingsListener.onAdvanceSettingsListener(functionCode, new HashMap<String, String>(params));
    }

    /**
     * Set before init. Rewarded video, interstitial and offer wall events go to adsListener.
     */
    public void setAdsListener(Activity activity, ZLIronSourceAdsListener adsListener){
        // These fields are stored before the SDK listeners are registered. The listeners below
        // reach the game only through reportAdsEvent, which reads both fields when an event
        // arrives.
        mListenerActivity = activity;
        mAdsListener = adsListener;
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {
                reportAdsEvent("RewardedVideo", "onAdOpened", new HashMap<String, String>());
            }

            @Override
            public void onRewardedVideoAdClosed() {
                reportAdsEvent("RewardedVideo", "onAdClosed", new HashMap<String, String>());
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                // Placement name and reward amount are passed as strings; a reward amount of 10
                // becomes "10".
                Map<String, String> result = new HashMap<String, String>();
                result.put("placementName", placement.getPlacementName());
                result.put("rewardAmount", String.valueOf(placement.getRewardAmount()));
                reportAdsEvent("RewardedVideo", "onAdRewarded", result);
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {
                reportAdsEvent("RewardedVideo", "onAdShowFailed", errorResult(error));
            }
        });
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                reportAdsEvent("Interstitial", "onAdReady", new HashMap<String, String>());
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) {
                reportAdsEvent("Interstitial", "onAdLoadFailed", errorResult(error));
            }

            @Override
            public void onInterstitialAdOpened() {
                reportAdsEvent("Interstitial", "onAdOpened", new HashMap<String, String>());
            }

            @Override
            public void onInterstitialAdClosed() {
                reportAdsEvent("Interstitial", "onAdClosed", new HashMap<String, String>());
                //插屏广告每次展示后需重新加载
                IronSource.loadInterstitial();
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError error) {
                reportAdsEvent("Interstitial", "onAdShowFailed", errorResult(error));
            }
        });
        IronSource.setOfferwallListener(new OfferwallListener() {
            @Override
            public void onOfferwallOpened() {
                reportAdsEvent("OfferWall", "onAdOpened", new HashMap<String, String>());
            }

            @Override
            public void onOfferwallShowFailed(IronSourceError error) {
                reportAdsEvent("OfferWall", "onAdShowFailed", errorResult(error));
            }

            @Override
            public void onOfferwallAdCredited(int credits, int totalCredits) {
                // Both counts are passed to the game as decimal strings.
                Map<String, String> result = new HashMap<String, String>();
                result.put("credits", String.valueOf(credits));
                result.put("totalCredits", String.valueOf(totalCredits));
                reportAdsEvent("OfferWall", "onAdCredited", result);
            }

            @Override
            public void onOfferwallClosed() {
                reportAdsEvent("OfferWall", "onAdClosed", new HashMap<String, String>());
            }
        });
    }

    /**
     * The app key is the string resource "ironsource_app_key". Without it IronSource stays
     * uninitialised and every show reports onAdShowFailed.
     */
    public void init(Activity activity){
        // getIdentifier returns 0 when no string resource of that name exists, which is the case
        // checked next.
        int appKeyId = activity.getResources().getIdentifier("ironsource_app_key", "string", activity.getPackageName());
        if(appKeyId == 0){
            Log.e(TAG, "init ironsource_app_key is missing");
            return;
        }
        IronSource.init(activity, activity.getString(appKeyId));
        // The first interstitial load starts right after init, so isInterstitialReady can turn
        // true before the game first asks to show one.
        IronSource.loadInterstitial();
    }

    /**
     * adsType is RewardedVideo, Interstitial, OfferWall or Banner; adsId is the placement name, or
     * null for the default placement.
     */
    public void showAds(String adsType, final String adsId){
        // Any adsType other than the three named cases, Banner or an unknown string alike, falls
        // to the banner branch. A null adsType throws NullPointerException from the string switch.
        switch (adsType){
            case "RewardedVideo":
                IronSource.showRewardedVideo(adsId);
                break;
            case "Interstitial":
                IronSource.showInterstitial(adsId);
                break;
            case "OfferWall":
                IronSource.showOfferwall(adsId);
                break;
            default:
                // Banner work creates a view and attaches it to the activity, so it is posted to
                // that activity's UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBanner(adsId);
                    }
                });
                break;
        }
    }

    //横幅广告显示在游戏界面底部
    private void showBanner(String adsId){
        // The view is built once. Later calls only load a new ad into the existing view.
        if(mBannerLayout == null){
            mBannerLayout = IronSource.createBanner(mActivity);
            mBannerLayout.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdLoaded() {
                    reportAdsEvent("Banner", "onAdLoaded", new HashMap<String, String>());
                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError error) {
                    reportAdsEvent("Banner", "onAdLoadFailed", errorResult(error));
                }
            });
            // Added on top of the activity's current content rather than into the game's own
            // layout, at full width and as tall as its content.
            mActivity.addContentView(mBannerLayout, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        // Runs on every banner request, the first one included, so each call starts a fresh load
        // for the given placement.
        IronSource.loadBanner(mBannerLayout, adsId);
    }

    /**
     * Availability queries: isRewardedVideoAvailable, isInterstitialReady and isOfferwallAvailable
     * return "true" or "false". Any other method returns null.
     */
    public String customAction(String methodName, Map<String, String> params){
        // The booleans are returned as the strings "true" or "false", so the game side gets a
        // single return type. params is not read by any branch.
        if("isRewardedVideoAvailable".equals(methodName)){
            return String.valueOf(IronSource.isRewardedVideoAvailable());
        }else if("isInterstitialReady".equals(methodName)){
            return String.valueOf(IronSource.isInterstitialReady());
        }else if("isOfferwallAvailable".equals(methodName)){
            return String.valueOf(IronSource.isOfferwallAvailable());
        }
        Log.e(TAG, "customAction unknown methodName : " + methodName);
        // An unknown method returns null, not "false", so the caller can tell the two apart.
        return null;
    }

    /**
     * Forward these from the activity's own onPause and onResume so that the SDK follows the
     * activity lifecycle.
     */
    public void onPause(Activity activity){
        IronSource.onPause(activity);
    }

    public void onResume(Activity activity){
        IronSource.onResume(activity);
    }

    /**
     * The SDK banner is destroyed before its view leaves the parent. Clearing the field lets a
     * later Banner request build and attach a new view. This method changes the view hierarchy, so
     * it belongs on the UI thread.
     */
    public void destroyAndDetachBanner(){
        if(mBannerLayout != null){
            IronSource.destroyBanner(mBannerLayout);
            ViewGroup parent = (ViewGroup) mBannerLayout.getParent();
            if(parent != null){
                parent.removeView(mBannerLayout);
            }
            mBannerLayout = null;
        }
    }

    /**
     * The error code becomes a decimal string. The message is stored as given, including null.
     */
    private Map<String, String> errorResult(IronSourceError error){
        Map<String, String> result = new HashMap<String, String>();
        result.put("errorCode", String.valueOf(error.getErrorCode()));
        result.put("errorMessage", error.getErrorMessage());
        return result;
    }

    //广告事件在游戏的 UI 线程回调
    private void reportAdsEvent(final String type, String event, final Map<String, String> result){
        // Events that arrive before setAdsListener are logged and lost, not queued.
        if(mAdsListener == null){
            Log.e(TAG, type + " " + event + " no ads listener");
            return;
        }
        // Writes into the caller's map, so result must be mutable; every caller here passes a new
        // HashMap.
        result.put("event", event);
        mListenerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdsListener.onAdsListener(type, result);
            }
        });
    }
}
