package com.zalmemex.ads.listeners;

import java.util.Map;

/**
 * functionCode tells which setting answers (see ZLIronSourceAdsManager.advancedSettings); result
 * holds the settings that were given.
 */
public interface ZLIronSourceAdvanceSettingsListener {
    void onAdvanceSettingsListener(int functionCode, Map<String, String> result);
}
