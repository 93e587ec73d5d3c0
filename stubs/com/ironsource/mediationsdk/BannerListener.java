// Stand-in for the IronSource ads SDK: banner events.
package com.ironsource.mediationsdk;

public interface BannerListener {
    void onBannerAdLoaded();

    void onBannerAdLoadFailed(IronSourceError error);
}
