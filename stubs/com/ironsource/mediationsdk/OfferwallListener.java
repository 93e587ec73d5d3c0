// Stand-in for the IronSource ads SDK: offer wall events.
package com.ironsource.mediationsdk;

public interface OfferwallListener {
    void onOfferwallOpened();

    void onOfferwallShowFailed(IronSourceError error);

    void onOfferwallAdCredited(int credits, int totalCredits);

    void onOfferwallClosed();
}
