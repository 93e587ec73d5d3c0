package com.zalmemex.ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The IronSource custom actions, called on the manager as FennolorAboardSDK.customAction calls it. */
@RunWith(RobolectricTestRunner.class)
public class ZLIronSourceAdsManagerTest {

    @Test
    public void initThenShowRewardedVideoReportsOpenedRewardedAndClosed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        ZLIronSourceAdsManager manager = ZLIronSourceAdsManager.getInstance(activity);
        manager.setAdsListener(activity, (String type, Map<String, String> result) ->
                events.add(type + ":" + result.get("event") + (result.containsKey("rewardAmount") ? ":" + result.get("placementName") + "x" + result.get("rewardAmount") : "")));

        manager.init(activity);
        events.clear();
        manager.showAds("RewardedVideo", null);

        assertEquals("[RewardedVideo:onAdOpened, RewardedVideo:onAdRewarded:DefaultRewardedVideox1, RewardedVideo:onAdClosed]", events.toString());
    }
}
