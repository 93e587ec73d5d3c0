package com.zalmemex.ads.listeners;

import java.util.Map;

/**
 * type is the ad type: RewardedVideo, Interstitial, OfferWall or Banner. result holds the ad event
 * under "event" and its values; it is never null.
 */
public interface ZLIronSourceAdsListener {
    void onAdsListener(String type, Map<String, String> result);
}
