/*
 * Reports cellular and Wi-Fi signal strength as levels 0 to 4, using the activity passed to the
 * constructor. The cellular level is pushed: the first getSingnalLevel call registers a
 * PhoneStateListener, its callbacks write singnalLevel, and each later call just returns the
 * latest value. The Wi-Fi level is pulled: each getWifiLevel call reads the current RSSI and maps
 * it to a level.
 */
package com.fennolor.susdk;

import android.app.Activity;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

public class SUSDKCore {
    public static final int NETLEVEL_STRENGTH_POOR = 1;
    public static final int NETLEVEL_STRENGTH_MODERATE = 2;
    public static final int NETLEVEL_STRENGTH_GOOD = 3;
    public static final int NETLEVEL_STRENGTH_GREAT = 4;
    public static final int NETLEVEL_STRENGTH_NONE_OR_UNKNOWN = 0;
    /**
     * Both fields stay null until the first getSingnalLevel call; Tel also stays null if the
     * service lookup fails, so the lookup is retried on the next call.
     */
    TelephonyManager Tel = null;
    SPhoneStateLisener PhoneListener = null;
    private int singnalLevel = 0;
    private WifiInfo wifiInfo = null;
    private WifiManager wifiManager = null;
    private int wifiLevel = 0;
    private Activity mGameAct = null;

    public SUSDKCore(Activity mGameAct) {
        if (mGameAct == null) {
            Log.i("SUSDK", "act not find.");
        } else {
            this.mGameAct = mGameAct;
        }
    }

    /**
     * Returns 0 until the listener has processed a callback, and only every second callback is
     * processed, so early calls read NONE_OR_UNKNOWN.
     */
    public int getSingnalLevel() {
        if (Tel == null) {
            Tel = (TelephonyManager) mGameAct.getSystemService(Activity.TELEPHONY_SERVICE);
            PhoneListener = new SPhoneStateLisener();
            if (Tel == null) {
                Log.i("SUSDK", "tel not find.");
            } else {
                Tel.listen(PhoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        }
        return singnalLevel;
    }

    public int getWifiLevel() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) mGameAct.getSystemService(Activity.WIFI_SERVICE);
            if (wifiManager == null) {
                Log.i("SUSDK", "wifiManager not find.");
                return wifiLevel;
            }
        }
        wifiInfo = wifiManager.getConnectionInfo();
        // adb shell dumpsys wifi 看rssi值
        int rssi = wifiInfo.getRssi();
        // RSSI bands in dBm: 0 to -50 GREAT, -51 to -70 GOOD, -71 to -80 MODERATE, -81 to -100
        // POOR, and anything positive or below -100 gives 0; for example -65 lands in the second
        // band and yields GOOD (3).
        if (rssi <= 0 && rssi >= -50) {
            wifiLevel = NETLEVEL_STRENGTH_GREAT;
        } else if (rssi < -50 && rssi >= -70) {
            wifiLevel = NETLEVEL_STRENGTH_GOOD;
        } else if (rssi < -70 && rssi >= -80) {
            wifiLevel = NETLEVEL_STRENGTH_MODERATE;
        } else if (rssi < -80 && rssi >= -100) {
            wifiLevel = NETLEVEL_STRENGTH_POOR;
        } else {
            wifiLevel = NETLEVEL_STRENGTH_NONE_OR_UNKNOWN;
        }

        Log.i("SUSDK", "wifiLevel/Str :" + wifiLevel + "/" + rssi);
        return wifiLevel;
    }

    public class SPhoneStateLisener extends PhoneStateListener {
        /**
         * 0 means the next callback is skipped and sets this to 1; 1 means the next callback is
         * processed and resets it to 0.
         */
        private int _count = 0;

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // 每隔一次回调才更新信号等级
            if (_count < 1) {
                _count++;
                return;
            }
            // Example: an ASU of 10 is not at most 2 or 99, not 12 or more, but is at least 8, so
            // the level becomes GOOD (3).
            int asu = signalStrength.getGsmSignalStrength();
            Log.i("SUSDK", "asu =" + asu);
            // ASU bands: at most 2 or 99 (unknown) is 0, 3 to 4 POOR, 5 to 7 MODERATE, 8 to 11
            // GOOD, 12 and above GREAT.
            if (asu <= 2 || asu == 99) {
                singnalLevel = NETLEVEL_STRENGTH_NONE_OR_UNKNOWN;
            } else if (asu >= 12) {
                singnalLevel = NETLEVEL_STRENGTH_GREAT;
            } else if (asu >= 8) {
                singnalLevel = NETLEVEL_STRENGTH_GOOD;
            } else if (asu >= 5) {
                singnalLevel = NETLEVEL_STRENGTH_MODERATE;
            } else {
                singnalLevel = NETLEVEL_STRENGTH_POOR;
            }
            _count = 0;
        }
    }
}
