// Stand-in for the IronSource ads SDK: the user segment, kept as given for a test to read.
package com.ironsource.mediationsdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class IronSourceSegment {

    public String segmentName;
    public Integer level;
    public Boolean isPaying;
    public Double iapTotal;
    public final Map<String, String> custom = new LinkedHashMap<>();

    public void setSegmentName(String segmentName) {
        this.segmentName = segmentName;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setIsPaying(boolean isPaying) {
        this.isPaying = isPaying;
    }

    public void setIapTotal(double iapTotal) {
        this.iapTotal = iapTotal;
    }

    public void setCustom(String key, String value) {
        custom.put(key, value);
    }
}
