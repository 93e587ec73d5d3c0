// Stand-in for the IronSource ads SDK: plays no ads; once initialised, a show reports opened, rewarded or credited, and closed at once.
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {

    /** What the SDK was given, for a test to read. */
    public static String appKey;
    public static String userId;
    public static IronSourceSegment segment;
    public static Boolean consent;

    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;
    private static OfferwallListener offerwallListener;
    private static boolean interstitialReady;
    private static int totalCredits;

    public static void init(Activity activity, String key) {
        appKey = key;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setSegment(IronSourceSegment ironSourceSegment) {
        segment = ironSourceSegment;
    }

    public static void setConsent(boolean given) {
        consent = given;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    /**
     * True as soon as init gave a key, with no load; the real SDK reports availability only once
     * an ad has loaded.
     */
    public static boolean isRewardedVideoAvailable() {
        return appKey != null;
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static boolean isOfferwallAvailable() {
        return appKey != null;
    }

    /** A null placement name stands for the default placement. */
    public static void showRewardedVideo(String placementName) {
        if (rewardedVideoListener == null) {
            return;
        }
        if (!isRewardedVideoAvailable()) {
            rewardedVideoListener.onRewardedVideoAdShowFailed(notInitialised());
            return;
        }
        // Opened, rewarded and closed fire synchronously inside this call, in that order; the real
        // SDK reports them later as the ad plays.
        rewardedVideoListener.onRewardedVideoAdOpened();
        // The reward is a fixed amount of 1.
        rewardedVideoListener.onRewardedVideoAdRewarded(new Placement(placementName == null ? "DefaultRewardedVideo" : placementName, 1));
        rewardedVideoListener.onRewardedVideoAdClosed();
    }

    public static void loadInterstitial() {
        if (interstitialListener == null) {
            return;
        }
        if (appKey == null) {
            interstitialListener.onInterstitialAdLoadFailed(notInitialised());
            return;
        }
        interstitialReady = true;
        interstitialListener.onInterstitialAdReady();
    }

    public static void showInterstitial(String placementName) {
        if (interstitialListener == null) {
            return;
        }
        if (!interstitialReady) {
            interstitialListener.onInterstitialAdShowFailed(new IronSourceError(509, "No interstitial loaded"));
            return;
        }
        interstitialReady = false;
        interstitialListener.onInterstitialAdOpened();
        interstitialListener.onInterstitialAdClosed();
    }

    /** Each show credits one. */
    public static void showOfferwall(String placementName) {
        if (offerwallListener == null) {
            return;
        }
        if (!isOfferwallAvailable()) {
            offerwallListener.onOfferwallShowFailed(notInitialised());
            return;
        }
        offerwallListener.onOfferwallOpened();
        // Credits add up across shows for the life of the process: the third show reports 1 credit
        // and a total of 3.
        totalCredits++;
        offerwallListener.onOfferwallAdCredited(1, totalCredits);
        offerwallListener.onOfferwallClosed();
    }

    public static IronSourceBannerLayout createBanner(Activity activity) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
        if (banner.bannerListener == null) {
            return;
        }
        if (appKey == null) {
            banner.bannerListener.onBannerAdLoadFailed(notInitialised());
            return;
        }
        banner.bannerListener.onBannerAdLoaded();
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroyed = true;
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    private static IronSourceError notInitialised() {
        return new IronSourceError(508, "IronSource is not initialised");
    }
}
