// Stand-in for the IronSource ads SDK: the placement a reward was earned on.
package com.ironsource.mediationsdk;

public class Placement {

    private final String placementName;
    private final int rewardAmount;

    public Placement(String placementName, int rewardAmount) {
        this.placementName = placementName;
        this.rewardAmount = rewardAmount;
    }

    public String getPlacementName() {
        return placementName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
