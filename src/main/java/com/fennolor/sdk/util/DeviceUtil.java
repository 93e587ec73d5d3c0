/*
 * Gathers device and environment facts for the SDK: network state and carrier, IP and MAC
 * addresses, memory, OS version, model, screen-size class, language and the advertising ID. It
 * also manages a persistent unique device ID. Most static getters read a system service or a Build
 * field inside try/catch and fall back to an empty string, zero or a default when something fails
 * or a permission is missing. Permission checks go through hasPermission and the SDK's current
 * context. The callback form of getDeviceId records the activity in mCurActivity, asks for storage
 * permission if it is not held, and then runs the synchronous getDeviceId. That method reconciles
 * the ID kept in local account info with the copy kept through ZLOperateImageUtils, creates a new
 * ID when both are empty, writes back whichever copy is missing or different, and caches the
 * result in SAVE_UNIQUEID for later calls.
 */
package com.fennolor.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.fennolor.sdk.plugin.FennoLorSDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Holds static helpers plus two instance methods, the getDeviceId pair, which callers reach
 * through the lazily created singleton from getInstance.
 */
public final class DeviceUtil {
    private static final String TAG = "DeviceUtil";
    private static DeviceUtil instance = null;
    // sdcard 文件夹
    protected static final String SAVE_FILE_DIR = Environment.DIRECTORY_DCIM;
    // sdcard 文件名
    protected static final String SAVE_FILE_NAME_OLD = "";
    // sdcard 文件名
    protected static final String SAVE_FILE_NAME = "";
    /**
     * Returned by getDeviceType when the computed diagonal is under 6 inches, and whenever that
     * computation throws.
     */
    protected static final String DEVICE_TYPE_PHONE = "android_phone";
    /**
     * Returned by getDeviceType when the diagonal is 6 inches or more.
     */
    protected static final String DEVICE_TYPE_PAD = "android_pad";

    /**
     * Caches the advertising ID after the first successful lookup; a failed lookup leaves it
     * empty, so the next call tries again.
     */
    private static String GOOGLE_AD_ID = "";

    /**
     * Key under which the unique ID is saved in and read from the local account info.
     */
    private static String SDK_UNIQUE_ID = "uniqueid";
    /**
     * Process-wide cache of the resolved unique ID; once it is non-empty, both getDeviceId methods
     * return it without checking context, permission or storage.
     */
    private static String SAVE_UNIQUEID = "";

    /**
     * Creates the singleton on the first call; the second null check inside the lock stops two
     * threads that both passed the outer check from each building an instance.
     */
    public static DeviceUtil getInstance() {
        if (instance == null) {
            synchronized (DeviceUtil.class) {
                if (instance == null) {
                    instance = new DeviceUtil();
                }
            }
        }
        return instance;
    }

    /**
     * isNetworkAvailable 网络是有效连接
     *
     * @param activity 当前activity
     * @return
     */
    public static boolean isNetworkAvailable(Activity activity) {
        // Starts as true, so a null activity, a missing ACCESS_NETWORK_STATE permission or an
        // exception all report the network as available; only a granted permission with no active
        // network, or an unavailable one, gives false.
        boolean isAvailable = true;
        try {
            if (activity == null)
                return true;

            if (hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
                ConnectivityManager conn = (ConnectivityManager) activity.getSystemService(Service.CONNECTIVITY_SERVICE);
                // A null active NetworkInfo means no network is up at all, which counts as
                // unavailable.
                isAvailable = conn.getActiveNetworkInfo() != null ? conn.getActiveNetworkInfo().isAvailable() : false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogE(TAG + "isNetworkAvailable Exception ", e);
        }
        return isAvailable;
    }

    /**
     * 得到设备联网方式
     *
     * @param activity 当前activity
     * @return
     */
    public static String getNetworkAccess(Activity activity) {
        // Stays empty when ACCESS_NETWORK_STATE is not held, when the activity is null, or on an
        // exception.
        String result = "";
        try {
            if (hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
                if (activity == null)
                    return "";
                ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                String netTypeName = "";
                if (activeNetInfo != null) {
                    // Wi-Fi returns the bare type name with no carrier prefix; every other case
                    // goes on to build carrier + "_" + type name below.
                    if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        netTypeName = "wifi";
                        return netTypeName;
                    } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // Mobile subtypes are sorted into three groups (GPRS/EDGE/CDMA,
                        // UMTS/HSDPA/EVDO, LTE), with a fallback branch for any other subtype.
                        int subType = activeNetInfo.getSubtype();
                        if (subType == TelephonyManager.NETWORK_TYPE_GPRS || subType == TelephonyManager.NETWORK_TYPE_EDGE || subType == TelephonyManager.NETWORK_TYPE_CDMA) {
                            netTypeName = "";
                        }
                        else if (subType == TelephonyManager.NETWORK_TYPE_UMTS || subType == TelephonyManager.NETWORK_TYPE_HSDPA || subType == TelephonyManager.NETWORK_TYPE_EVDO_0 || subType == TelephonyManager.NETWORK_TYPE_EVDO_A || subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                            netTypeName = "";
                        } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                            netTypeName = "";
                        } else {
                            netTypeName = "";
                        }
                    } else {
                        netTypeName = "";
                    }
                }
                // With no active network the type name stays empty, so the result is the SIM
                // operator followed by a bare "_".
                result = getDeviceCarrier(activity) + "_" + netTypeName;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogE(TAG + "isNetworkAvailable Exception ", e);
        }
        return result;
    }

    /**
     * 获取设备的IPv4地址
     *
     * @return
     */
    public static String getPhoneIp() {
        return getIPAddress(true);
    }

    /**
     * 获取设备的IP地址
     *
     * @param useIPv4 是否使用IPv4
     * @return
     */
    private static String getIPAddress(boolean useIPv4) {
        // Walks every interface and each of its addresses in enumeration order and returns the
        // first non-loopback address of the requested family; returns empty if none matches or
        // enumeration throws.
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : interfaces) {
                List<InetAddress> addrs = Collections.list(ni.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        // Upper-casing only changes IPv6 hex digits; IPv4 dotted strings come out
                        // unchanged.
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                // For example, "FE80::1%WLAN0" is returned as "FE80::1".
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.LogE(TAG + "getIPAddress Exception ", e);
        }
        return "";
    }

    public static String getPhoneNum(Context activity) {
        return "";
    }

    public static String getSubscriberId(Context activity) {
        return "";
    }

    /**
     * 谷歌广告id GAID
     *
     * @param activity 当前activity
     * @return
     */
    public static String getGoogleAdId(Context activity) {
        try {
            // A previously fetched ID is returned at once, so the blocking lookup below runs only
            // until it first succeeds.
            if (GOOGLE_AD_ID != null && !TextUtils.isEmpty(GOOGLE_AD_ID))
                return GOOGLE_AD_ID;

            // No lookup is tried below API 23 (M), even though the ID is not cached.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                LogUtil.LogE(TAG + "getAdvertisingId sdkversion error");
                return "";
            }

            // getAdvertisingIdInfo blocks and throws when called on the main thread; the catch
            // then returns empty and leaves the cache unset.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
            GOOGLE_AD_ID =  adInfo.getId();
            return GOOGLE_AD_ID;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogE(TAG + "getAdvertisingId Exception", e);
            return "";
        }
    }

    /**
     * 获取设备编号
     */

    public static String getSerialNo() {

        // Below Gingerbread the property is not read at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
            return "";

        String serial = "";
        try {
            // Reads the ro.serialno system property through reflection on the hidden
            // SystemProperties class; the second argument is the default returned when the
            // property is unset.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            serial = (String) (get.invoke(c, "ro.serialno", ""));

            if (TextUtils.isEmpty(serial)) {
                return "";
            }

            // The serial is lower-cased; any reflection failure is swallowed and leaves serial
            // empty.
            serial = serial.toLowerCase();
        } catch (Exception e) {
        }
        return serial;
    }

    /**
     * 获取设备唯一标识  Mac地址
     *
     * @param context 当前activity
     * @return
     */
    public static String getMac(Context context) {
        // From Android 10 (Q) on, no MAC is read and the result is always empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return "";

        // Below API 23 the MAC comes from the Wi-Fi connection info; for example
        // "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF". If ACCESS_WIFI_STATE is not held, control
        // falls through to the empty return at the end.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            try {
                if (hasPermission(Manifest.permission.ACCESS_WIFI_STATE)) {
                    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    //得到当前手机，连接了Wifi，的Mac地址。
                    if (wifi == null)
                        return "";

                    WifiInfo info = wifi.getConnectionInfo();
                    String mac = info.getMacAddress();
                    if (TextUtils.isEmpty(mac))
                        return "";

                    String macStr = mac.replace(":", "");
                    if (!TextUtils.isEmpty(macStr)) {
                        return macStr.toUpperCase();
                    } else
                        return "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.LogE(TAG + "getMac Exception ", e);
                return "";
            }
        } else {
            try {
                // From API 23 up to Q, only the interface named wlan0 is used; without it, or with
                // a null hardware address, the result is empty.
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    if (nif.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = nif.getHardwareAddress();
                        if (macBytes == null)
                            return "";

                        StringBuilder res = new StringBuilder();
                        for (byte b : macBytes) {
                            res.append(String.format("", b));
                        }
                        if (res.length() > 0) {
                            // Removes the last character appended by the loop before colons are
                            // stripped.
                            res.deleteCharAt(res.length() - 1);
                        }
                        return res.toString().replace(":", "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.LogE(TAG + "getMac Exception ", e);
                return "";
            }
        }
        return "";
    }

    /**
     *
     获取运营商
     * @param context 当前activity
     * @return
     */
    public static String getDeviceCarrier(Context context) {
        String result = "";
        try {
            // getSimOperator gives the SIM's MCC+MNC digits, or an empty string when no SIM is
            // ready; a null context throws and is caught, which also yields empty.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            result = tm.getSimOperator();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogE(TAG + "getDeviceCarrier Exception ", e);
        }
        return result;
    }

    public static long getSystemTotalMemory(Context context) {
        return 0L;
    }

    /**
     *
     获取设备可用内存
     * @param context 当前activity
     * @return
     */
    public static long getSystemAvailableMemory(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            MemoryInfo memoryInfo = new MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // Converts bytes to megabytes by two integer divisions; for example 3,221,225,472
            // bytes becomes 3072.
            return memoryInfo.availMem / 1024 / 1024;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     *
     获取设备总内存和已用内存
     * @param context 当前activity
     * @return
     */
    public static String getSystemMemory(Context context) {
        String result = "";
        try {
            // Both values are turned into strings and parsed back to Integer. Since
            // getSystemTotalMemory returns 0, an available value of 3072 gives use = -3072, the
            // available <= total test fails, and result stays empty.
            String total_memory = String.valueOf(getSystemTotalMemory(context));
            String available_memory = String.valueOf(getSystemAvailableMemory(context));
            if (total_memory != null && available_memory != null && !"".equals(total_memory) && !"".equals(available_memory)) {
                Integer use_memory = Integer.valueOf(total_memory) - Integer.valueOf(available_memory);
                if (Integer.valueOf(available_memory) <= Integer.valueOf(total_memory)) {
                    result = total_memory + "_" + use_memory;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogE(TAG + "getSystemMemory Exception ", e);
        }
        return result;
    }

    /**
     *
     获取Android系统版本
     * @return
     */
    public static String getAndroidSysVersion() {
        try {
            // RELEASE is the user-visible version string, such as "10".
            return Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogE(TAG + "getAndroidSysVersion Exception ", e);
            return "";
        }
    }


    /**
     *
     手机型号
     * @return
     */
    public static String getDeviceModel() {
        try {
            return Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogE(TAG + "getDeviceModel Exception ", e);
            return "";
        }
    }

    public static String getDeviceName() {
        return "";
    }

    /**
     *
     根据长宽来计算phone还是pad(android_pad/android_phone)
     * @param activity 当前activity
     * @return
     */
    public static String getDeviceType(Activity activity) {
        // Works out the physical diagonal in inches from pixels divided by dpi. For 1080x1920 at
        // 440 dpi the sides are about 2.45 and 4.36 inches, giving a diagonal of about 5.0, so
        // phone. For 1200x1920 at 320 dpi they are 3.75 and 6.0, giving about 7.08, so pad.
        try {
            //屏幕尺寸按对角线长度计算，单位inch（英寸），6寸及以上视为pad
            //分别表示出高度和宽度，然后勾股定理得出屏幕的对角线长
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            // widthPixels is an int and xdpi a float, so the division is floating point and keeps
            // fractional inches.
            double x = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2);
            double y = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2);
            double screenInches = Math.sqrt(x + y);//屏幕尺寸
            if (screenInches >= 6) {
                return DEVICE_TYPE_PAD;
            }
            return DEVICE_TYPE_PHONE;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogE(TAG + "getDeviceType Exception ", e);
        }
        // Reached only through the catch, for example with a null activity, so failures default to
        // phone.
        return DEVICE_TYPE_PHONE;
    }

    /**
     *
     获取手机的语言
     * @return
     */
    public static String getCurLanguage() {
        // Starts from the default locale's language code, such as "en"; the branches below can
        // replace it with values chosen by the locale's country.
        String language = Locale.getDefault().getLanguage();
        if (language.contains("")) {
            Locale locale = Locale.getDefault();
            if (locale.getCountry().contains("")) {
                return "";
            } else {
                return "";
            }
        }
        return language;
    }


    /**
     * 获取uniqueid：先取内存缓存，再对比本地保存值与图片中保存值，都没有时新建
     * */

    public String getDeviceId() {
        //find in memory
        if (SAVE_UNIQUEID != null && !SAVE_UNIQUEID.equals("")) {
            // A non-empty cached ID ends the call here, before context and permission are checked.
            LogUtil.LogI(TAG + "DeviceUtil getDeviceId return SAVE_UNIQUEID!");
            return SAVE_UNIQUEID;
        }

        // Returns empty when the SDK has no current context.
        if (!FennoLorSDK.checkCurContext()) {
            LogUtil.LogE(TAG + "DeviceUtil getDeviceId activity error!");
            return "";
        }

        // An activity recorded by the callback form replaces the SDK's current context, so the
        // permission check and the picture read and write below use that activity.
        if (mCurActivity != null) {
            FennoLorSDK.setCurContext(mCurActivity);
        }

        //check permission
        if (!ZLPermissionUtils.getInstance().checkSelfPermission(FennoLorSDK.getCurContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Without write-external-storage permission nothing is read or created; the callback
            // form asks for the permission before calling this method.
            LogUtil.LogE(TAG + "DeviceUtil getDeviceId permission error!");
            return "";
        }

        boolean needSaveLocal = false;
        boolean needSaveCard = false;
        String localUniqueId;
        String sdCardUniqueId;
        // Nulls from either store are turned into "" so that the emptiness checks and equals below
        // never see null.
        localUniqueId = FennoLorSDK.getAccountInfo().getLocalSaveInfo(SDK_UNIQUE_ID);
        localUniqueId = (localUniqueId == null ? "" : localUniqueId);
        sdCardUniqueId = ZLOperateImageUtils.getInstance().getDeviceIdFromPictures(FennoLorSDK.getCurContext());
        sdCardUniqueId = (sdCardUniqueId == null ? "" : sdCardUniqueId);
        // Four cases. Picture copy empty but local present: use local and rewrite the picture.
        // Both empty: create a new ID and save it to both. Picture present but different from
        // local (local empty included): the picture copy wins and overwrites local. Both equal:
        // nothing is saved.
        if (TextUtils.isEmpty(sdCardUniqueId)) {
            if (!TextUtils.isEmpty(localUniqueId)) {
                LogUtil.LogE(TAG + "DeviceUtil getDeviceId sdCardUniqueId error use localUniqueId!");
                needSaveCard = true;
                sdCardUniqueId = localUniqueId;
            } else {
                LogUtil.LogE(TAG + "DeviceUtil getDeviceId sdCardUniqueId error use localUniqueId!");
                sdCardUniqueId = getNewCreateUniqueId();
                needSaveLocal = true;
                needSaveCard = true;
                localUniqueId = sdCardUniqueId;
            }
        } else {
            if (!localUniqueId.equals(sdCardUniqueId)) {
                // Reports the winning picture value together with the replaced local value; the
                // equal case below passes an empty string as the second argument instead.
                FennoLorSDK.changedSavedDeveiceId(sdCardUniqueId, localUniqueId);
                LogUtil.LogE(TAG + "DeviceUtil getDeviceId localUniqueId != sdCardUniqueId ! need save localUniqueId!");
                needSaveLocal = true;
                localUniqueId = sdCardUniqueId;
            } else {
                LogUtil.LogE(TAG + "DeviceUtil getDeviceId localUniqueId == sdCardUniqueId ! need send bilog!");
                FennoLorSDK.changedSavedDeveiceId(sdCardUniqueId, "");
            }
        }

        // Writes only when local was empty or disagreed with the picture copy.
        if (needSaveLocal) {
            FennoLorSDK.getAccountInfo().saveLocalInfo(SDK_UNIQUE_ID, localUniqueId);
        }

        if (needSaveCard) {
            // A failed picture write is only logged; the ID is still cached and returned.
            if (!ZLOperateImageUtils.getInstance().saveDeviceIdToPictures(FennoLorSDK.getCurContext(), sdCardUniqueId)) {
                LogUtil.LogE(TAG + "DeviceUtil getDeviceId saveDeviceIdToPictures error!");
            }
        }

        //save memory
        SAVE_UNIQUEID = localUniqueId;

        // Every branch above leaves localUniqueId equal to sdCardUniqueId, so the cache and the
        // return agree with what was written; an empty result leaves the cache empty, so the next
        // call redoes the lookup.
        return localUniqueId;
    }


    /**
     * Last activity passed to the callback form of getDeviceId; it is static and stays referenced
     * after the call, and the synchronous getDeviceId installs it as the SDK context.
     */
    protected static Activity mCurActivity = null;

    public void getDeviceId(Activity curActivity, final ZLGetDeveiceIdCallBack getDeveiceIdCallBack) {
        //find in memory
        if (SAVE_UNIQUEID != null && !SAVE_UNIQUEID.equals("")) {
            LogUtil.LogI(TAG + "DeviceUtil getDeviceId return SAVE_UNIQUEID!");
            // The cached path answers synchronously on the caller's thread and never touches
            // curActivity.
            getDeveiceIdCallBack.onSuccess(SAVE_UNIQUEID);
            return;
        }

        // A null activity ends the call without notifying the callback.
        if (curActivity == null) {
            LogUtil.LogE(TAG + "DeviceUtil getDeviceId getDeveiceIdCallBack activity error!");
            return;
        }

        // Recorded before the callback null check, so a call with a null callback still stores the
        // activity.
        mCurActivity = curActivity;

        if (getDeveiceIdCallBack == null) {
            LogUtil.LogE(TAG + "DeviceUtil getDeviceId getDeveiceIdCallBack error!");
            return;
        }

        //check permission
        if (!ZLPermissionUtils.getInstance().checkSelfPermission(FennoLorSDK.getCurContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The check runs against the SDK's current context, while the request below uses
            // curActivity.
            LogUtil.LogE(TAG + "DeviceUtil getDeviceId permission error!");

            // Resource keys for the request, settings and refusal prompts, passed in that order to
            // ZLPermissionUtils.
            List<String> messageIds = Arrays.asList("permission_external_storage_request"
                    , "permission_external_storage_setting"
                    , "permission_external_storage_disagree");
            ZLPermissionUtils.getInstance().requestPermissions(curActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , messageIds, new ZLPermissionUtils.ZLGetPermissionCallBack() {
                        @Override
                        public void onFail(String permission) {
                            // Ordinary denial only logs; the caller's callback receives neither
                            // onSuccess nor onFail.
                            LogUtil.LogE(TAG + "requestPermissions onFail! permission = " + permission);
                        }

                        @Override
                        public void onCriticalPermissionFail(String permission) {
                            LogUtil.LogE(TAG + "requestPermissions onCriticalPermissionFail! permission = " + permission);
                            AlertDialog.Builder builder = new AlertDialog.Builder(curActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                            // The dialog cannot be dismissed, and its only button ends the whole
                            // process with System.exit(0).
                            builder.setCancelable(false)
                                    .setMessage(ZLPermissionUtils.getInstance().getPermissionTipStr(ZLPermissionUtils.getInstance().getResourceString("permission_deny_close_game")))
                                    .setTitle(ZLPermissionUtils.getInstance().getResourceString(ZLPermissionUtils.getInstance().permission_title_request));
                            builder.setPositiveButton(ZLPermissionUtils.getInstance().getResourceString(ZLPermissionUtils.getInstance().permission_btn_sure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    System.exit(0);
                                }
                            });

                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }

                        @Override
                        public void onSuccess(String permission) {
                            // Once the permission is granted, runs the synchronous lookup; an
                            // empty ID is reported through onFail with an empty code.
                            String uniqueId = getDeviceId();
                            if (uniqueId == null || TextUtils.isEmpty(uniqueId)) {
                                getDeveiceIdCallBack.onFail("");
                            } else {
                                getDeveiceIdCallBack.onSuccess(uniqueId);
                            }
                        }
                    }, true);
        } else {
            // Permission already held: same lookup and reporting without any prompt.
            String uniqueId = getDeviceId();
            if (uniqueId == null || TextUtils.isEmpty(uniqueId)) {
                getDeveiceIdCallBack.onFail("");
            } else {
                getDeveiceIdCallBack.onSuccess(uniqueId);
            }
        }
    }

    public static String getNewDeviceId(Context context) {
        return "";
    }

    public static String getAndroidId(Context context) {
        return "";
    }

    public static String getKernelVersion() {
        return "";
    }

    public static String getUniqueId(Context context) {
        return "";
    }

    public static String getUniqueIdOld(Context context) {
        return "";
    }

    /**
     * Builds len characters from a-z and 0-9 with java.util.Random. nextInt(36) already returns 0
     * to 35, so each loop pass adds exactly one character; len 3 gives something like "k7q", and
     * len 0 or below returns "".
     */
    public static String getRandomStr(int len) {
        String strReturn = "", strOne, strRandom;
        int iAsc, iTimes;
        StringBuffer sb = new StringBuffer("");
        Random rd = new Random();
        char[] ch = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
                'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        iTimes = 0;
        while (iTimes < len) {
            int x = Math.abs(rd.nextInt(36));
            if (x >= 0 && x < 36) {
                strOne = Character.toString(ch[x]);
                ++iTimes;
                sb.append(strOne);
            }
        }
        strRandom = sb.toString();
        strReturn = strRandom;
        return strReturn;
    }

    /**
     * ****************************SDCard操作相关***************************
     */
    public static void saveUniqueIdToSDCard(String uniqueId) {
        // Does nothing without an SDK context; missing permission or unmounted storage is only
        // logged.
        if (!FennoLorSDK.checkCurContext()) {
            return;
        }
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            try {
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {

                    // Directory is the external storage root plus "/" plus the DCIM folder name;
                    // mkdir below creates only that last level.
                    String file = Environment.getExternalStorageDirectory()
                            .getAbsolutePath()
                            + "/"
                            + SAVE_FILE_DIR;
                    String path = Environment.getExternalStorageDirectory()
                            .getAbsolutePath()
                            + SAVE_FILE_NAME;
                    File dirFile = new File(file);
                    if (!dirFile.exists()) {
                        dirFile.mkdir();
                    }
                    File sdkUniqueidFile = new File(file, SAVE_FILE_NAME);
                    if (!sdkUniqueidFile.exists()) {
                        sdkUniqueidFile.createNewFile(); // it's create a new file
                    }

                    // Reads the first line and returns early if it already equals the Base64 form
                    // of uniqueId, so an unchanged ID causes no rewrite.
                    FileReader reader = new FileReader(sdkUniqueidFile);
                    BufferedReader br = new BufferedReader(reader);
                    String tmpId = null;
                    tmpId = br.readLine(); // don't use br.read(),it's read a int number but a string number
                    br.close();
                    reader.close();

                    // if writen same thing then return no need order write
                    if (tmpId != null && (!TextUtils.isEmpty(tmpId) && tmpId.equals(Base64.encode(uniqueId.getBytes())))) {
                        return;
                    }

                    // FileWriter without the append flag truncates, so the file ends up holding
                    // only the encoded ID, with no trailing newline.
                    FileWriter writer = new FileWriter(sdkUniqueidFile); // as a clear way
                    writer.write(Base64.encode(uniqueId.getBytes()));
                    writer.flush();
                    writer.close();
                } else {
                    LogUtil.LogE(TAG + "saveUniqueIdToSDCard sdk error!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.LogE(TAG + "saveUniqueIdToSDCard error!");
            }
        } else {
            LogUtil.LogE(TAG + "saveUniqueIdToSDCard not hasPermission!");
        }
    }

    /*Android 10 以上通过 MediaStore.Files.getContentUri 查询文件，需要先得到文件id，
    然后再拼接生成对应的ContentUri。*/
    public static String readOldUniqueIdFromSDCard() {
        //Android 10以上适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 on, the file is found through MediaStore rather than a path: rows
            // whose display name matches the fixed name, newest modified first.
            try {
                String sdCardId = "";
                Cursor cursor = FennoLorSDK.getCurContext().getContentResolver().query(
                        MediaStore.Files.getContentUri("external"),
                        new String[]{
                                //id 字段
                                "",
                                //文件名 字段
                                MediaStore.Images.Media.DISPLAY_NAME
                        },
                        //按文件名过滤
                        MediaStore.Images.Media.DISPLAY_NAME + "='zlsdk.bin'",
                        null,
                        MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                if (cursor != null) {
                    // Takes the first row whose name starts with SAVE_FILE_NAME_OLD, opens it by a
                    // content URI built from the row id, decodes its first line from Base64, and
                    // stops; a null descriptor stops the search with an empty result.
                    if (cursor.moveToFirst()) {
                        do {
                            int id = cursor.getInt(cursor.getColumnIndex(""));
                            Uri fileUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id );

                            String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                            if (!TextUtils.isEmpty(fileName) && fileName.startsWith(SAVE_FILE_NAME_OLD)) {

                                AssetFileDescriptor descriptor = FennoLorSDK.getCurContext().getContentResolver().openAssetFileDescriptor(fileUri, "");
                                if (descriptor == null) {
                                    LogUtil.LogE(TAG + "readOldUniqueIdFromSDCard file not exists!");
                                    break;
                                }
                                FileReader reader = new FileReader(descriptor.getFileDescriptor());
                                BufferedReader br = new BufferedReader(reader);
                                String tmpId = br.readLine(); // don't use br.read(),it's read a int number but a string number
                                br.close();
                                reader.close();
                                descriptor.close();
                                // The decoded bytes become a string in the platform default
                                // charset, matching the getBytes call used when the ID is saved.
                                sdCardId = new String(Base64.decode(tmpId));
                                break;
                            }
                        } while (cursor.moveToNext());
                    }
                }
                // With no cursor or no matching row, sdCardId stays empty.
                if (cursor != null) {
                    cursor.close();
                }
                return sdCardId;
            } catch (Exception e) {
                LogUtil.LogE(TAG + "ZLOperateImageUtils getDeviceIdGreaterAndroidQ Exception error!");
                e.printStackTrace();
                return "";
            }
        } else {
            try {
                // Below Android 10 the file is read directly at the storage root path plus
                // SAVE_FILE_NAME_OLD; a missing file returns empty.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    String sdCardId = "";
                    String fileStr = Environment.getExternalStorageDirectory()
                            .getAbsolutePath()
                            + SAVE_FILE_NAME_OLD;
                    File sdkUniqueidFile = new File(fileStr);
                    if (!sdkUniqueidFile.exists()) {
                        LogUtil.LogE(TAG + "readUniqueIdFromSDCard file not exists!");
                        return sdCardId;
                    }
                    FileReader reader = new FileReader(fileStr);

                    BufferedReader br = new BufferedReader(reader);
                    String tmpId = br.readLine(); // don't use br.read(),it's read a int number but a string number
                    br.close();
                    reader.close();

                    sdCardId = new String(Base64.decode(tmpId));
                    return sdCardId;
                } else {
                    LogUtil.LogE(TAG + "readUniqueIdFromSDCard sdkCard error!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.LogE(TAG + "readUniqueIdFromSDCard error!");
            }
            // Reached when storage is not mounted or reading throws.
            return "";
        }
    }

    /**
     * Returns empty without an SDK context. Otherwise the ID is the 36-character UUID string, then
     * the current time in milliseconds as decimal digits, then 3 random characters from
     * getRandomStr.
     */
    public static String getNewCreateUniqueId() {
        if (!FennoLorSDK.checkCurContext()) {
            return "";
        }
        //新老都没有就创建新的
        String newCreateUniqueid = UUID.randomUUID().toString() + System.currentTimeMillis() + getRandomStr(3);

        return newCreateUniqueid;
    }

    /**
     * onSuccess receives the device ID; in this class onFail is only ever called with an empty
     * string.
     */
    public interface ZLGetDeveiceIdCallBack {
        void onSuccess(String code);

        void onFail(String code);
    }

    /**
     * The AES key bytes are a message digest of the password, so the digest length must be 16, 24
     * or 32 bytes for SecretKeySpec to make a valid AES key. Cipher "AES" with no mode uses the
     * provider's default mode and padding. Content bytes use the default charset, and the
     * ciphertext is returned in Base64.
     */
    public static String aesEncode(String content, String password) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            byte[] raw = messageDigest.digest(password.getBytes());
            SecretKeySpec keySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] encodeReturn = cipher.doFinal(content.getBytes());

            return new String(Base64.encode(encodeReturn).getBytes(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reverses aesEncode: it derives the same key from the password, Base64-decodes the content,
     * decrypts it and reads the plaintext as UTF-8. A wrong password or damaged input makes
     * doFinal throw, and the method then returns empty.
     */
    public static String aesDecode(String content, String password) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            byte[] raw = messageDigest.digest(password.getBytes());
            SecretKeySpec keySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] decodeReturn = cipher.doFinal(Base64.decode(content));

            return new String(decodeReturn, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 是否有对应权限
     * @param permission 权限
     * @return boolean
     */
    public static boolean hasPermission(String permission) {
        // Always false without an SDK context, whatever the permission.
        if (!FennoLorSDK.checkCurContext()) {
            return false;
        }
        boolean result = false;
        // Below API 23 permissions are granted at install, so the result is true; from 23 on, the
        // runtime grant is checked against the SDK's current context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (FennoLorSDK.getCurContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }
}
