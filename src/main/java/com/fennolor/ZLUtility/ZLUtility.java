/*
 * Bridges a native engine to Android device services, including battery, brightness, network type,
 * DNS lookups, notch safe areas, permissions, images, dialogs, screenshot listening and analytics
 * calls. The native side calls action(name, params) with string keys and gets back a string, which
 * is "" for actions that report nothing. Work that must touch the UI runs through runOnUiThread,
 * and so do the DNS lookup thread, broadcast receivers and network callbacks; their results come
 * back later through the native static callbacks declared at the top of the class. A ZLUtility
 * must be built with the host activity before any action runs. The activity must forward
 * onActivityResult and onRequestPermissionsResult to the static methods here, which route through
 * currentZLUtility. Results of asynchronous reads are cached in static fields, such as the
 * brightness and the safe-area string, and read back by later calls.
 */
package com.fennolor.ZLUtility;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Debug;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.qq.gdt.action.GDTAction;
import com.tencent.slugsdk.webview.X5WebViewAdapter;
import com.fennolor.photoutil.ImageFilePath;
import com.fennolor.sdk.photo.ZLPhotoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZLUtility
{
	/**
	 * Feature flags passed as the int argument of isFeatureSupportInVIVO when getSafeArea probes
	 * the rounded-corner and notch cases.
	 */
	public static final int ROUNDED_IN_SCREEN_VOIO_MARK = 0x00000008;
    public static final int NOTCH_IN_SCREEN_VOIO_MARK  = 0x00000020;
    /**
     * Points at the most recently constructed instance. The static activity-result and
     * permission-result entry points reach the activity and instance state only through it, so
     * they need a constructed instance.
     */
    public static ZLUtility currentZLUtility = null;
    private static String TAG="zlutility";
	
    /**
     * Implemented on the native side. Each callback reports the result of work started by an
     * action, usually from the UI thread or a worker thread rather than the caller's thread.
     */
    public native static void onMicroCommunityReturn(String scheme);    
    /**
     * Called by the battery receiver with the computed percentage (or -1), the temperature extra
     * and the status extra, in that order.
     */
    public native void onBattery(int molecular,int denominator,int state);
	public native static void onGetPictureData(int state,String uri,Bitmap bmp);
	public native static void onMessageBoxClick(int action, int request);
	public native static void onGetImage(int state, String path);
	public native static void onSaveImageToAlbum(int state, String uri, String displayName);
	public native static void onMsg(String Msg);
    public native static void onPermissionResult(int requestCode, String permission, int result);    
    public native static void onAsyncActionEnd(String action);
    public native static void onDestroy();
    public native static void onSetScreenBrightness(float oldBrightness, float newBrightness, int cbId);
    public native static void onScreenShotRaw(String filename);
    public native static void onGetHostByNameAsync(int httpResult, String domain, String result);
    public native static void onNetworkAvailable(int netDataType);
    public native static void onNetworkLost();
    public native static void onNetworkUnavailable();
    public native static void onNetworkCapabilitiesChanged(int netDataType);
    public native static void onNetworkLosing();
    public native static void onLowMemory(int level);
    
	//获取电量
	private BroadcastReceiver batteryLevelRcvr;
	private IntentFilter batteryLevelFilter;
	/**
	 * Cached by getBrightness and read back by getOldBrightness. The initial -1 is the window
	 * value that means no override, so the system brightness applies.
	 */
	private static float screenBrightness = -1;
	/**
	 * Comma-separated "type,a,b,c,d" string built by getSafeArea. Until the first detection
	 * finishes it reads as type 0 with all sizes 0.
	 */
	private static String safeAreaString = "0,0,0,0,0";
    private Activity mActivity;
    /**
     * First field of the safe-area string: NORMAL when a notch or cutout was detected, UNSPECIFIC
     * when none was. NOSIZE is declared but no branch here produces it.
     */
    static final int SAFEAREA_TYPE_UNSPECIFIC = 0;
	static final int SAFEAREA_TYPE_NORMAL = 1;
	static final int SAFEAREA_TYPE_NOSIZE = 2;
	
	/**
	 * Return codes of getNetworkState. Mobile results add the generation from getNetworkClass to
	 * MOBILE, giving 200, 202, 203 or 204.
	 */
	static final int CONNECT_TYPE_UNAVAILABLE = -1;
	static final int CONNECT_TYPE_UNKNOWN = 0;
	static final int CONNECT_TYPE_WIFI = 100;
	static final int CONNECT_TYPE_MOBILE = 200;

    /**
     * Set up once in the constructor. When the reflective lookup fails both are null, and
     * dumpRefTables does nothing.
     */
    static Method dumpRefTablesFunc;
    static Object dumpRefTablesParam;

    public ScreenShotListenManager ssListener;
	
	/**
	 * Stores the activity that every helper uses for system services, resources and runOnUiThread.
	 * The new instance also replaces currentZLUtility, so the last one built receives the static
	 * callbacks.
	 */
	public ZLUtility(Activity activity) {
		Log.i(TAG, "ZLUtility Constructor called with currentActivity = " + activity);
	    mActivity = activity;
	    currentZLUtility = this;
	    // dumpReferenceTables
	    try {
	        // Looks up the no-argument dumpReferenceTables on android.os.Debug by reflection. Any
	        // failure lands in the catch and leaves the feature off without failing construction.
	        Class debugClass = Class.forName("android.os.Debug"); // get android.os.Debug class by reflection
	        dumpRefTablesFunc = debugClass.getDeclaredMethod("dumpReferenceTables");

            // The Debug constructor is not public, so setAccessible is needed before newInstance.
            // A failure here also nulls both fields.
            Constructor constructor = debugClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            dumpRefTablesParam = constructor.newInstance();
	    } catch (Exception e) {
	        dumpRefTablesFunc = null;
	        dumpRefTablesParam = null;
	        Log.d(TAG, "failed to get dumpReferenceTables func");
	    }
	}

    // 反射避免编译刘海屏sdk
    // 小米
    public static boolean isXiaomi() {
        // Exact, case-sensitive match on Build.MANUFACTURER. It gates the system-property read in
        // getInt.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }
    /**
     * Reads an int system property through the hidden android.os.SystemProperties.getInt(String,
     * int), looked up by reflection. It returns 0 when the manufacturer check fails, when the
     * property is absent (0 is also the default passed below), or when any reflective step throws.
     */
    public static int getInt(String key, Activity context)
    {

        int ret= 0;

        if(isXiaomi()){
            try {
                @SuppressWarnings("rawtypes")
                Class SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");

                //参数类型
                @SuppressWarnings("rawtypes")
                Class[] typeArgs = new Class[2];
                typeArgs[0] =String.class;
                typeArgs[1] = int.class;

                Method getInt = SystemProperties.getMethod("getInt", typeArgs);

                //参数
                Object[] valueArgs = new Object[2];
                valueArgs[0] = new String(key);
                valueArgs[1] = new Integer(0);

                // getInt is static, so the receiver passed to invoke is ignored. The boxed Integer
                // is unboxed into ret.
                ret = (Integer) getInt.invoke(SystemProperties, valueArgs);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }


    private void monitorBatteryState()
    {
        // Handles every ACTION_BATTERY_CHANGED broadcast for as long as it stays registered,
        // converting the extras and forwarding them to the native onBattery.
        batteryLevelRcvr = new BroadcastReceiver()
        {
            public void onReceive(Context context, Intent intent)
            {
                if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
                {
                    int rawlevel = intent.getIntExtra("level", -1);
                    int scale = intent.getIntExtra("scale", -1);
                    intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);

                    // Percentage stays -1 if level or scale is missing or scale is 0, which also
                    // avoids dividing by zero. For example, a level of 45 on a scale of 50 gives
                    // 4500 / 50 = 90.
                    int level = -1;
                    if(rawlevel >= 0 && scale > 0)
                    {
                        level = (rawlevel * 100) / scale;
                    }

                    // Determine charging situation
                    boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL || status == BatteryManager.BATTERY_STATUS_DISCHARGING || status == BatteryManager.BATTERY_STATUS_NOT_CHARGING);

                    // Create the battery event
                    if (!isCharging)
                    	level = -1;
                    // A missing status (-1) or BATTERY_STATUS_UNKNOWN fails all four status
                    // checks, so level is replaced by -1 before this call. Any of the four listed
                    // states keeps the computed percentage.
                    onBattery(level, temperature, status);
                }
            }
        };
        batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
        // at once and later changes follow.
        mActivity.registerReceiver(batteryLevelRcvr, batteryLevelFilter);
    }
    
    /**
     * Registers the receiver only while batteryLevelRcvr is null. Repeated getBattery actions are
     * therefore no-ops once monitoring has started, and the native side keeps receiving updates
     * from the first registration.
     */
    private void getBattery()
    {
    	if(batteryLevelRcvr == null)
    		mActivity.runOnUiThread(new Runnable() {
    			public void run() {
    				monitorBatteryState();
    			}
        	});
    }
    /**
     * Reads the window's brightness override on the UI thread and caches it in screenBrightness.
     * The native side should wait for onAsyncActionEnd("getBrightness") and then call
     * getOldBrightness to read the value.
     */
    private void getBrightness()
    {
   	   mActivity.runOnUiThread(new Runnable() {
           public void run() 
           {
        	   try
			   {
				   WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
				   if(params != null)
				   {
					   // -1 here means the window follows the system setting. Values from 0 to 1
					   // are an explicit override.
					   screenBrightness = params.screenBrightness;
					   Log.d(TAG, String.format("get android brightness %f", screenBrightness));
					   onAsyncActionEnd("getBrightness");
				   }
			   }
			   catch(Exception e)
			   {
				   e.printStackTrace();
			   }
           }
   	   });
    }
    /**
     * Sets the window override without reporting back. Use setScreenBrightness when the caller
     * needs the old value or a completion callback.
     */
    private void setBrightness(final float brightness)
    {
   	   mActivity.runOnUiThread(new Runnable() {
           public void run() 
           {
        	   try
			   {
				   WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
				   params.screenBrightness = brightness;
				   mActivity.getWindow().setAttributes(params);
				   Log.d(TAG, String.format("set android brightness %f", brightness));
			   }
			   catch(Exception e)
			   {
				   e.printStackTrace();
			   }
           }
   	   });
    }

    // 获取记录的窗口亮度
	private float getOldBrightness(){
        Log.d(TAG, String.format("get android old brightness %f", screenBrightness));
		// Returns only the value cached by the last getBrightness run, or -1 before the first one.
		// The set methods do not update this cache.
		return screenBrightness;
	}

    // 设置窗口亮度
    private void setScreenBrightness(final float brightness , final int cbId){
        // Swaps the window brightness on the UI thread and reports the previous and new values
        // with the caller's cbId, so the native side can match the reply to its request and
        // restore the old level later.
        mActivity.runOnUiThread(new Runnable() {
            public void run()
            {
                try
                {
                    WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
                    float oldBrightness = params.screenBrightness;
                    params.screenBrightness = brightness;
                    mActivity.getWindow().setAttributes(params);
                    Log.d(TAG, String.format("set android brightness %f", brightness));
                    onSetScreenBrightness(oldBrightness, params.screenBrightness, cbId);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
	}
    
    /**
     * Returns the first five characters of the subscriber ID, or the whole ID when it is shorter,
     * and "" when the telephony manager returns null for it.
     */
    private String getNetworkProviderID()
    {    	
   	   TelephonyManager tm = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
       String NetProId = tm.getSubscriberId();
       if(NetProId == null)
       {
    	   NetProId = "";
       }
       else
       {
           Log.d(TAG, String.format("getNetworkProviderID: [%s].", NetProId));
           // For example, a subscriber ID of "123456789012345" yields "12345".
           if(NetProId.length() >= 5)
           {
               NetProId = NetProId.substring(0,5);
           }
       }
       return NetProId;
    }

    /**
     * Classifies the active network. It returns UNAVAILABLE (-1) when there is no active or
     * available network, WIFI (100) when the Wi-Fi network is connected, MOBILE plus a generation
     * for a connected mobile network, and UNKNOWN (0) when neither is connected.
     */
    private int getNetworkState()
    {   	
    	int netWorkState = CONNECT_TYPE_UNKNOWN;
	    ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    if(activeNetwork != null && activeNetwork.isAvailable()) 
	    {
	        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            
            // Wi-Fi is checked first, so a device with both links connected reports 100.
            if(wifiNetwork.getState() == NetworkInfo.State.CONNECTED) 
            {
                netWorkState = CONNECT_TYPE_WIFI;
            } 
            else if(mobileNetwork.getState() == NetworkInfo.State.CONNECTED) 
            {
                // The generation comes from the active network's subtype. For example, LTE gives
                // 200 + 4 = 204, and a subtype not listed in getNetworkClass gives 200.
                netWorkState = CONNECT_TYPE_MOBILE + getNetworkClass(activeNetwork.getSubtype());
            }             
	    }
	    else
	    {
	    	netWorkState = CONNECT_TYPE_UNAVAILABLE;
	    }
		return netWorkState;
    }    
    
    /**
     * Maps a TelephonyManager network subtype to 2, 3 or 4 for 2G, 3G and 4G.
     */
    protected int getNetworkClass(int subtype)
    {
    	int networkClass = 0;
        switch (subtype) 
        {
	        case TelephonyManager.NETWORK_TYPE_1xRTT:
	        case TelephonyManager.NETWORK_TYPE_CDMA:
	        case TelephonyManager.NETWORK_TYPE_EDGE:
	        case TelephonyManager.NETWORK_TYPE_IDEN:
	        case TelephonyManager.NETWORK_TYPE_GPRS:
	        {        	
	        	networkClass = 2;//2g
                break;
	        }
	        case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA: 
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            {	        	
	        	networkClass = 3;//3g
            	break;
	        }   

            case TelephonyManager.NETWORK_TYPE_LTE:  
	        {       	
	        	networkClass = 4;//4g
	        	break;
            }
        }
        
        // Subtypes with no case, including any newer generation, fall through with networkClass
        // still 0.
        return networkClass;
    }

    private void startHttpDns(String qqAppKey)
    {
    }
    
    private String getHostByName(String domain)
    {	 
    	String ret = "0";  
    	try
    	{
    		// Every address of the domain, joined by ";". A name that does not resolve keeps "0".
    		InetAddress[] addresses = InetAddress.getAllByName(domain);
    		// getAllByName returns at least one address or throws, so index 0 is present whenever
    		// this line runs.
    		ret = addresses[0].getHostAddress();
    		for (int i = 1; i < addresses.length; i++)
    		{
    			ret += ";" + addresses[i].getHostAddress();
    		}
    	}
    	catch (UnknownHostException e)
    	{
    		Log.e(TAG, "getHostByName failed: " + domain);
    	}
    	return ret;
    }
    
    private void getHostByNameAsync(final String domain)
    {	 
    	// Resolves on its own thread, neither the UI nor the engine thread, and reports 0 and the
    	// addresses, or 1 and "0" when the name does not resolve.
    	new Thread(new Runnable() {
            public void run() 
            {
            	String result = getHostByName(domain);
            	onGetHostByNameAsync(result.equals("0") ? 1 : 0, domain, result);
            }
    	}).start();
    }
    
    /**
     * Returns "" on API levels above 28 and when READ_PHONE_STATE is not granted on API 23 and
     * later. On API 26 to 28 it reads getImei, on older levels getDeviceId, and it falls back to
     * ANDROID_ID when getDeviceId is null.
     */
    private String getIMEI()
    {	    
		Context appContext = mActivity.getApplicationContext();
        String strIMEI = "";
        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.P) {

            TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

            // Returns before any telephony call that needs the permission, because those calls
            // would throw without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && appContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return strIMEI;
            }
            if (telephonyManager != null) {
                if (telephonyManager.getDeviceId() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        strIMEI = telephonyManager.getImei();
                    } else {
                        strIMEI = telephonyManager.getDeviceId();
                    }
                } else
                    strIMEI = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        Log.d(TAG, "getIMEI:" + strIMEI);
        return strIMEI;
    }
    
    /**
     * Reads Settings.Secure.ANDROID_ID through the activity's content resolver. The value is
     * returned as is, so it may be null.
     */
    private String getAndroidID()
    {
    	String id = Settings.Secure.getString(mActivity.getContentResolver(), 
                Settings.Secure.ANDROID_ID);
    	Log.d(TAG, "getAndroidID:" + id);
        return id;
    }
    
    /**
     * Scans /proc/cpuinfo for the first line containing "Hardware" and returns the text after its
     * first colon. A leading space is kept, so "Hardware : X" gives " X".
     */
    private String getCpuName()
    {
    	String ret = "";
    	try
    	{
    		FileReader fr = new FileReader("/proc/cpuinfo");
    		BufferedReader br = new BufferedReader(fr);
    		String text;
    		while ((text = br.readLine()) != null)
    		{
    			if(text.contains("Hardware"))
    			{
    				br.close();
    				// A matching line with no colon throws at index 1. The catch then takes the
    				// fallback path.
    				return text.split(":")[1];
    			}
    		}
    		br.close();
    	}
    	catch(Exception ex)
    	{
    		// The "$" prefix tells the caller the name came from Build.HARDWARE and not from
    		// /proc/cpuinfo. The same fallback applies when no line matches.
    		return "$" + Build.HARDWARE;
    	}
    	
    	return "$" + Build.HARDWARE;
    }
	
	 /**
	  * Reads cpuinfo_max_freq for cpu0, cpu1 and so on and returns the largest value, which the
	  * kernel reports in kHz. It returns 0 when even cpu0 has no readable file.
	  */
	 private int getCpuMaxFrequency()
    {
		int max = 0;
		String currentCpuFreq;
		int CpuIndex=0;
        while(true){
        	try
			{
				// The index is formatted into the sysfs path, for example cpu3 for index 3.
				currentCpuFreq = String.format("/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq",CpuIndex);
				File current_cpu = new File(currentCpuFreq);
				if(current_cpu.isFile()&&current_cpu.exists())
				{

					FileReader fr = new FileReader(currentCpuFreq);
					BufferedReader br = new BufferedReader(fr);

					String text = br.readLine();

                    if (text != null){
                        int cur_fre = Integer.parseInt(text);
                        if (cur_fre > max){
                            max = cur_fre;
                        }
                    }
					br.close();
				}
				else{
                    // The scan stops at the first index with no file, so a gap in the numbering
                    // hides every core after it.
                    break;
                }
				CpuIndex++;
			}
			catch(Exception ex)
			{
				// A parse or read error also ends the scan, keeping the maximum found so far.
				ex.printStackTrace();
				break;
			}
        }
        return max;
    }
	
	/**
	 * Calls a vendor notch-size utility loaded by class name and returns the second element of the
	 * int array it gives, which is used as the notch height. It returns 0 when the class or method
	 * is missing or when any call fails.
	 */
	private int getNotchHeightAtHuawei()
	{
    	int[] ret = new int[] { 0, 0 };
    	try 
		{
    		ClassLoader cl = mActivity.getClassLoader();
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("getNotchSize");
			ret = (int[]) get.invoke(HwNotchSizeUtil);
		} catch (ClassNotFoundException e) {
			Log.i(TAG, "getNotchSize class not found, maybe not Huawei devices, or Huawei api changed");
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "getNotchSize NoSuchMethodException");
		} catch (Exception e) {
			Log.e(TAG, "getNotchSize Exception");
		} catch (Throwable e) {
		}
        // An array shorter than two elements also gives 0.
        return ret.length >= 2 ? ret[1] : 0;
	} 
	
	/**
	 * Asks the same vendor utility class whether the screen has a notch. Every failure, including
	 * a missing class on other devices, is logged and returns false.
	 */
	public static boolean hasNotchAtHuawei(Context context)
    {
        boolean ret = false;
    	try 
		{
    		ClassLoader cl = context.getClassLoader();
			@SuppressWarnings("rawtypes")
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			@SuppressWarnings("unchecked")
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
			ret = (boolean) get.invoke(HwNotchSizeUtil);
		}
		catch (ClassNotFoundException e) {
			Log.i(TAG, "getNotchSize class not found, maybe not Huawei devices, or Huawei api changed");
		} 
    	catch (NoSuchMethodException e) {
			Log.e(TAG, "hasNotchAtHuawei NoSuchMethodException");
    	}
		catch (Exception e) {
			Log.e(TAG, "hasNotchAtHuawei Exception");
		} 
		catch (Throwable e) {
		}
        return ret;
	}
	
	/**
	 * Queries the vendor FtFeature.isFeatureSupport(int) with one of the VOIO mark flags. It
	 * returns false whenever the class or method is absent or the call fails.
	 */
	public static boolean isFeatureSupportInVIVO(Context context, int feature)
    {
        boolean ret = false;
    	try 
		{
    		ClassLoader cl = context.getClassLoader();
			@SuppressWarnings("rawtypes")
			Class ftFeature = cl.loadClass("android.util.FtFeature");
			@SuppressWarnings("unchecked")
			Method isFeatureSupport = ftFeature.getMethod("isFeatureSupport", new Class[]{ int.class });
			ret = (boolean) isFeatureSupport.invoke(ftFeature, feature);
		}
		catch (ClassNotFoundException e) {
			Log.i(TAG, "isFeatureSupportInVIVO ClassNotFoundException");
		} 
    	catch (NoSuchMethodException e) {
			Log.e(TAG, "isFeatureSupportInVIVO NoSuchMethodException");
    	}
		catch (Exception e) {
			Log.e(TAG, "isFeatureSupportInVIVO Exception");
		}
		catch (Throwable e) {
		}
        return ret;
	}

    /**
     * True only when the "ro.miui.notch" property read by getInt equals 1. Devices that fail the
     * manufacturer check always read 0.
     */
    private boolean hasNotchAtXiaomi()
    {
        boolean ret = false;
        if (1 == getInt("ro.miui.notch", mActivity))
        {
            ret = true;
        }
        return ret;
    }

    /**
     * Returns the system "notch_height" dimension in pixels, or 0 when the platform defines no
     * such resource.
     */
    private int getNotchHeightAtXiaomi()
    {
        int result = 0;
        int resourceId = mActivity.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0)
        {
            result = mActivity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Only works once the decor view is attached. Before that, getRootWindowInsets returns null
     * and this reports false even on a device with a cutout.
     */
    private boolean isNotchInAndroidP()
    {
        View decorView = mActivity.getWindow().getDecorView();

        if (decorView != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                WindowInsets insets = decorView.getRootWindowInsets();
                if (insets != null)
                {
                    DisplayCutout displayCutout = insets.getDisplayCutout();
                    if (displayCutout != null)
                    {
                        List<Rect> rects = displayCutout.getBoundingRects();
                        if (rects != null && rects.size() != 0)
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    // Android P专用
    private int[] getSafeAreaInAndroidP()
    {
        // Holds the left, top, right and bottom safe insets in pixels. It stays all zeros when the
        // API level, the insets or the cutout is unavailable.
        int[] result = new int[] { 0, 0, 0, 0 };
        View decorView = mActivity.getWindow().getDecorView();

        if (decorView != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                WindowInsets insets = decorView.getRootWindowInsets();
                if (insets != null)
                {
		            DisplayCutout displayCutout = insets.getDisplayCutout();
		            if (displayCutout != null) {
		              result[0] = displayCutout.getSafeInsetLeft();
		              result[1] = displayCutout.getSafeInsetTop();
		              result[2] = displayCutout.getSafeInsetRight();
		              result[3] = displayCutout.getSafeInsetBottom();
		            }
                }
            }
        }
        return result;
    }

    /**
     * Checks for a vendor system feature flag through PackageManager.hasSystemFeature, with no
     * reflection needed.
     */
    private boolean hasNotchInOppo()
    {
        return mActivity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Status bar height in pixels from the system "status_bar_height" dimension, or 0 if that
     * resource is missing. Several vendor branches of getSafeArea use it as the notch size.
     */
    private int getStatusBarHeight()
    {
        int result = 0;
        int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            result = mActivity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Two-phase call. With begin true it posts the detection to the UI thread and immediately
     * returns the old cached string. The native side should wait for
     * onAsyncActionEnd("getSafeArea") and then call again with begin false to read the fresh
     * result.
     */
    private String getSafeArea(final boolean begin)
    {
        if(!begin)
        {
            Log.i(TAG, "ZLUtility getSafeArea = " + safeAreaString);
        }
        else
        {
            mActivity.runOnUiThread(new Runnable() {
                public void run()
                {
                    String safeArea = "";
                    // The checks run in this order and the first match wins. The platform cutout
                    // API is tried first, then each vendor probe, and UNSPECIFIC applies when none
                    // match.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isNotchInAndroidP())
                    {
                        Log.i(TAG, "android p notch");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                        {
                            int[] area = getSafeAreaInAndroidP();
                            // Fields are the type followed by the left, top, right and bottom
                            // insets. For example, a 90-pixel top cutout gives "1,0,90,0,0".
                            safeArea = String.format("%d,%d,%d,%d,%d", SAFEAREA_TYPE_NORMAL, area[0], area[1], area[2], area[3]);
                        }
                    }
                    else if (hasNotchAtHuawei(mActivity))
                    {
                        Log.i(TAG, "ZLUtility huawei notch");
                        int notchHeight = getNotchHeightAtHuawei();
                        // The vendor branches put the same height into the second and fourth
                        // fields and zeros into the others. A height of 80 gives "1,80,0,80,0".
                        safeArea = String.format("%d,%d,0,%d,0", SAFEAREA_TYPE_NORMAL, notchHeight, notchHeight);
                    }
                    else if (hasNotchInOppo())
                    {
                        int statusBarHeight = getStatusBarHeight();
                        Log.i(TAG, String.format("ZLUtility oppo statusBar %d", statusBarHeight));
                        safeArea = String.format("%d,%d,0,%d,0", SAFEAREA_TYPE_NORMAL, statusBarHeight, statusBarHeight);
                    }
                    else if (isFeatureSupportInVIVO(mActivity, NOTCH_IN_SCREEN_VOIO_MARK))
                    {
                        int statusBarHeight = getStatusBarHeight();
                        Log.i(TAG, String.format("ZLUtility vivo notch size using statusBar %d", statusBarHeight));
                        safeArea = String.format("%d,%d,0,%d,0", SAFEAREA_TYPE_NORMAL, statusBarHeight, statusBarHeight);
                    }
                    else if (isFeatureSupportInVIVO(mActivity, ROUNDED_IN_SCREEN_VOIO_MARK))
                    {
                        int statusBarHeight = getStatusBarHeight();
                        Log.i(TAG, String.format("ZLUtility vivo round corner size using statusBar %d", statusBarHeight));
                        safeArea = String.format("%d,%d,0,%d,0", SAFEAREA_TYPE_NORMAL, statusBarHeight, statusBarHeight);
                    }
                    else if (hasNotchAtXiaomi())
                    {
                        int notchHeight = getNotchHeightAtXiaomi();
                        Log.i(TAG, String.format("ZLUtility xiaomi notch %d", notchHeight));
                        safeArea = String.format("%d,%d,0,%d,0", SAFEAREA_TYPE_NORMAL, notchHeight, notchHeight);
                    }
                    else
                    {
                        Log.i(TAG, "ZLUtility not detect notch screen");
                        safeArea = String.format("%d,0,0,0,0", SAFEAREA_TYPE_UNSPECIFIC);
                    }
                    // The cache is replaced before the completion callback fires, so a begin=false
                    // read made after the callback sees the new value.
                    safeAreaString = safeArea;

                    onAsyncActionEnd("getSafeArea");
                }
            });
        }
        return safeAreaString;
    }

    private void setDnsOpenId(String openId)
    {
    }

    /**
     * True only for PERMISSION_GRANTED. The permission name comes straight from the action's
     * "permission" parameter.
     */
    private boolean checkSelfPermission(String permission)
    {
        int result = ActivityCompat.checkSelfPermission(mActivity, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Wraps shouldShowRequestPermissionRationale for the activity. The action maps its result to
     * "true" or "false".
     */
    private boolean shouldShowRequestPermission(String permission)
    {
        return ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
    }
    
    /**
     * Opens the system app-details screen for this package on the UI thread, where the user can
     * grant permissions by hand.
     */
    private void showPermissionSettings()
    {
    	mActivity.runOnUiThread(new Runnable() {
            public void run() 
            {
            	Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	intent.setData(Uri.fromParts("package", mActivity.getApplicationContext().getPackageName(), null));
            	mActivity.startActivity(intent);
            }
 
    	});
    }
    
    /**
     * Requests a single permission on the UI thread. The outcome arrives later through
     * onRequestPermissionsResult with the same requestCode.
     */
    private void requestPermissions(final String permission, final int requestCode)
    {
    	mActivity.runOnUiThread(new Runnable() {
            public void run() 
            {
            	ActivityCompat.requestPermissions(mActivity, new String[] { permission }, requestCode);
            }
 
    	});
    }
    
    /**
     * Decodes the file path given as imageUriStr into an ARGB_8888 bitmap on the UI thread and
     * reports state 0 with the bitmap, 1 when decoding returns null, or 2 when decoding throws.
     */
    private void getPictureData(final String imageUriStr)
    {
    	mActivity.runOnUiThread(new Runnable() {
            public void run() 
            {
	        	try
	        	{        	
		        	BitmapFactory.Options options = new BitmapFactory.Options();
		        	options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		        	Bitmap bitmap = BitmapFactory.decodeFile(imageUriStr, options);
		        	if(bitmap == null)
		        	{
		        		Log.e("getUriBitmap","decodeStream data error filename:"+imageUriStr);
		        		onGetPictureData(1, imageUriStr, null);
		        	}
		        	else
		        	{
		        		onGetPictureData(0, imageUriStr, bitmap);
		        	}
	        	}
	        	catch(Exception ex)
	        	{
	        		Log.e("getUriBitmap", "getUriBitmap data error！ info:" + ex.getMessage());
	        		onGetPictureData(2, imageUriStr, null);
	        	}
            }
    	});
    }

    /**
     * When ZLPhotoUtils already has a pick in progress, it only calls checkNeedReSetGetImage and
     * starts nothing new. Otherwise it opens the picker on the UI thread, and the result comes
     * back through onActivityResult and onGetImage.
     */
    private void getImage(HashMap<String, String> params)
    {
        if (ZLPhotoUtils.getInstance().isGetImage()){
            ZLPhotoUtils.getInstance().checkNeedReSetGetImage();
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            public void run()
            {
                ZLPhotoUtils.getInstance().getImage(mActivity);
            }
        });
    }

    /**
     * Copies the image file into the media store on the UI thread, then broadcasts a media scan
     * for the new URI. It reports 0 with the file and album names, or 1 with an empty name when
     * anything throws.
     */
    private void saveImageToAlbum(final String imageUriStr, final String nameInAlbum)
    {
        mActivity.runOnUiThread(new Runnable() {
            public void run()
            {
                try
                {
                    Uri uri = AzureInsertImage(mActivity.getContentResolver(), imageUriStr, nameInAlbum, null);

                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(uri);
                    mActivity.sendBroadcast(mediaScanIntent);

                    onSaveImageToAlbum(0, imageUriStr, nameInAlbum);
                }
                catch(Exception ex)
                {
                    Log.e("saveImageToAlbum", imageUriStr);
                    Log.e("saveImageToAlbum", "saveImageToAlbum error！ info:" + ex.getMessage());
                    onSaveImageToAlbum(1, imageUriStr, "");
                }
            }
        });
    }

    /**
     * Returns defValue only when the key is absent or mapped to null. An empty string is returned
     * as is.
     */
    private static String getValue(HashMap<String, String> params, final String key, final String defValue){
		String value = params.get(key);
    	if (value != null){
    		return value;
    	}
    	return defValue;
	}
	
	/**
	 * Dispatches on the exact action name. It returns "" for unknown names, for actions that only
	 * start work (their results come through callbacks), and whenever a helper throws, such as on
	 * a bad number in a parameter.
	 */
	public String action(final String name, final HashMap<String, String> params)
	{		

		try
		{
			if(name.equals("getBattery"))
			{
				getBattery();
			}
			else if(name.equals("setBrightness"))
			{
				// The brightness value is read from the key "1" and defaults to "1" when that key
				// is absent.
				String brightess = getValue(params, "1", "1");
				setBrightness(Float.parseFloat(brightess));
			}
			else if(name.equals("getBrightness"))
			{
				getBrightness();
			}
			else if (name.equals("getOldBrightness"))
			{
			    // Returns the value cached by the last getBrightness action, not a fresh read.
			    return Float.toString(getOldBrightness());
			}
			else if (name.equals("setScreenBrightness"))
			{
				String brightness = getValue(params, "brightness", "1");
				String cbId = getValue(params, "cbId", "-2");
				// A missing cbId defaults to "-2", and the reply to onSetScreenBrightness carries
				// that value.
				setScreenBrightness(Float.parseFloat(brightness), Integer.parseInt(cbId));
			}
			else if (name.equals("getNetworkState"))
			{
				return Integer.toString(getNetworkState());
			}
			else if (name.equals("getNetworkProviderID"))
			{
				 return getNetworkProviderID();
			}
			else if(name.equals("openUrl"))
			{
				// Without a "url" parameter, the default string is parsed as a URI for
				// ACTION_VIEW.
				startWebView(getValue(params, "url","www.163.com"));
			}
			else if (name.equals("restart"))
			{
				restart();
			}
			else if (name.equals("getCpuName"))
			{
				return getCpuName();
			}
			else if (name.equals("getCpuMaxFrequency"))
			{
				return Integer.toString(getCpuMaxFrequency());
			}
			else if (name.equals("isAllowed"))
			{
				// With no "op" parameter, op stays -1 and the action falls through to "".
				int op = Integer.parseInt(getValue(params, "op", "-1"));
				if (op != -1) {
					if (!isAllowed(mActivity, op)) {
					    return "false";
                    }
					return "true";
				}
			}
			else if (name.equals("getImage"))
			{
                getImage(params);
			}
			else if (name.equals("getPictureData"))
			{
				getPictureData(params.get("filename"));
			}
			else if (name.equals("startHttpDns"))
			{
				startHttpDns(params.get("qqAppKey"));
				return "true";
			}
			else if (name.equals("getHostByName"))
			{
				return getHostByName(params.get("domain"));
			}
			else if (name.equals("getHostByNameAsync"))
			{
				getHostByNameAsync(params.get("domain"));
				return "true";
			}
			else if (name.equals("setDnsOpenId"))
			{
				setDnsOpenId(params.get("openId"));
				return "true";
			}
			else if (name.equals("saveImageToAlbum"))
			{
				saveImageToAlbum(params.get("filename"), params.get("nameInAlbum"));
				return "true";
			}
			else if(name.equals("isUseHTTPProxy"))
			{
				return isUseHTTPProxy();
			}
			else if(name.equals("getSafeArea"))
			{
			    // Boolean.parseBoolean turns a missing or non-"true" begin into false, which is
			    // the read-only phase.
			    return getSafeArea(Boolean.parseBoolean(params.get("begin")));
			}
			else if(name.equals("checkSelfPermission"))
			{
			    if(!checkSelfPermission(params.get("permission")))
			        return "false";
			    return "true";
			}
			else if(name.equals("shouldShowRequestPermission"))
			{
			    if(!shouldShowRequestPermission(params.get("permission")))
			        return "false";
			    return "true";
			}
			else if(name.equals("requestPermissions"))
			{
				// A missing requestCode defaults to 0, which is then echoed back in
				// onPermissionResult.
				int requestCode = Integer.parseInt(getValue(params, "requestCode", "0"));
				requestPermissions(params.get("permission"), requestCode);
			}
			else if(name.equals("showPermissionSettings"))
			{
				showPermissionSettings();
			}
			else if (name.equals("initNetworkCheck"))
			{
				initNetworkCheck();
			}
			else if (name.equals("getTotalPss"))
			{
				Debug.MemoryInfo info = getMemInfo();
				// Total PSS of this process as reported by Debug.MemoryInfo, which is in
				// kilobytes.
				return Integer.toString(info.getTotalPss());
			}
            else if (name.equals("ToggleScreenShotListener"))
            {
                // A missing bActive parses as false and stops listening.
                ToggleScreenShotListener(Boolean.parseBoolean(params.get("bActive")));
            }
            else if (name.equals("initIngameCommunityConfig"))
            {
                String configUrl = params.get("configUrl");
                initIngameCommunityConfig(configUrl);
            }
            else if (name.equals("openIngameCommunityByUrl"))
            {
                String url = params.get("url");
                String qqAppid = params.get("qqAppid");
                String wxAppid = params.get("wxAppid");
                String bgColor = params.get("webviewBackground");
                openIngameCommunityByUrl(url, qqAppid, wxAppid, bgColor);
            }
            else if (name.equals("gdtActionInit"))
            {
                gdtActionInit(params.get("setId"), params.get("secretKey"));
            }
            else if (name.equals("gdtActionLogAction"))
            {
                gdtActionLogAction(params.get("actionType"));
            }
            else if (name.equals("gdtActionLogAction2"))
            {
                gdtActionLogAction2(params.get("actionKey"), params.get("actionValue"));
            }
            else if (name.equals("getAndroidID"))
            {
                return getAndroidID();
            }
            else if (name.equals("getIMEI"))
            {
                return getIMEI();
            }
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Also reached when an isAllowed action has no op parameter.
		return "";
	}
	
	/**
	 * Returns "true" only when both the http.proxyHost and http.proxyPort system properties are
	 * set.
	 */
	private String isUseHTTPProxy()
    {
    	String host = System.getProperty("http.proxyHost");
		String port = System.getProperty("http.proxyPort");
		if(host!=null && port!=null)
		{
	        return "true";
		}
		else
		{
	        return "false";
		}
    }
	
	/**
	 * Relaunches the app by scheduling its launch intent on AlarmManager and then killing the
	 * process. Each null step is logged instead, and the process keeps running.
	 */
	private void restart() {
    	Context context = mActivity;

        try {
            if (context != null) {

                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    Intent mStartActivity = pm.getLaunchIntentForPackage(context.getPackageName());
                    if (mStartActivity != null) {

                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        int mPendingIntentId = 1105218881;
                        // FLAG_CANCEL_CURRENT replaces any pending intent with this request code,
                        // so only the latest restart intent is kept; targets 31+ need FLAG_IMMUTABLE.
                        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity,
                                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        // The alarm fires 100 ms of wall-clock time after now. That delay lets
                        // System.exit run first, so the relaunch starts a fresh process.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        Log.i(TAG, "Restart application...");
                        // The process ends here, so nothing after this call runs.
                        System.exit(0);
                    } else {
                        Log.e(TAG, "Was not able to restart application, mStartActivity null");
                    }
                } else {
                    Log.e(TAG, "Was not able to restart application, PM null");
                }
            } else {
                Log.e(TAG, "Was not able to restart application, Context null");
            }
        } catch (Exception ex) {
            Log.e(TAG, "Was not able to restart application");
        }
    }
	
    public static class ExceptionHandler implements Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread thread, Throwable e) {
		}
    }

    public static Thread.UncaughtExceptionHandler getOnDestroyObj() {
        return new ExceptionHandler();
    }

    /** Called when the activity is first created. */
    public static void onActivityCreate(Activity activity) {
    }
    
    public static void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only these two request codes are handled. Any other code returns without resetting
		// ZLPhotoUtils. Other result codes send no callback but still reach the reset below.
		switch(requestCode) {		
		case ZLPhotoUtils.GETIAMGE_WITH_ALBUM:
		{
			if (resultCode == Activity.RESULT_OK) {
                // For the album pick, the result intent's data URI is turned into a file path
                // before the path goes to native code.
                Uri imageUri = data.getData();
				String filename = ImageFilePath.getPath(currentZLUtility.mActivity, imageUri);
                onGetImage(0, filename);
			} else if (resultCode == Activity.RESULT_CANCELED) {
                onGetImage(1, "failed");
            }
			break;
		}
		case ZLPhotoUtils.GETIAMGE_WITH_CAMERA:
		{
			if (resultCode == Activity.RESULT_OK){
				// For the camera, the image URI is taken from ZLPhotoUtils rather than from the
				// result intent.
				Uri targetUri  = ZLPhotoUtils.getInstance().getImageUri();
				String filename = ImageFilePath.getPath(currentZLUtility.mActivity,targetUri);
				onGetImage(0,filename);
			} else if (resultCode == Activity.RESULT_CANCELED) {
                onGetImage(1, "failed");
            }
			break;
		}
		default:
			return;
		}
        // Both handled request codes end here, whatever the result code, so a new pick can start
        // afterwards.
        ZLPhotoUtils.getInstance().reSetGetImage();
    }
    
    /**
     * Does nothing if no ZLUtility has been built yet, so a result that arrives before
     * construction is dropped.
     */
    public static void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) 
    {
    	if(currentZLUtility != null)
    	{
    		currentZLUtility._onRequestPermissionsResult(requestCode, permissions, grantResults);
    	}
    }
    
    /**
     * Reports each permission on its own, with 1 for granted and 0 otherwise. It treats
     * permissions and grantResults as parallel arrays, and an empty result array sends no
     * callback.
     */
    private void _onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) 
    {    	
    	for(int i=0; i < grantResults.length; i++)
    	{
        	if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
        	{
        		onPermissionResult(requestCode, permissions[i], 1);
        	}
        	else
        	{
        		onPermissionResult(requestCode, permissions[i], 0);
        	}
    	}
    }

	/**
	 * If a file named force-anr exists in the app's external files directory, it sends SIGQUIT to
	 * this process and deletes the file, so the trigger fires only once. On Android, SIGQUIT makes
	 * the runtime dump thread stacks.
	 */
	public static void checkForceANR(Context context) {
        File externalFileDir = context.getExternalFilesDir(null);
        if (externalFileDir != null) {
            String filePathString = externalFileDir.getAbsolutePath() + "/force-anr";
            File file = new File(filePathString);
            if (file.exists()) {
                Log.i("ForceANR", "force anr flag detected");
                // The file is deleted after the signal, and only when the external files directory
                // is available.
                android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_QUIT);
                file.delete();
            }
        }
        return;
    }

    /**
     * Calls the hidden AppOpsManager.checkOpNoThrow(op, uid, package) through reflection. It
     * returns true only for MODE_ALLOWED, and false for any other mode, a non-Integer result or a
     * reflection error.
     */
    private static boolean isAllowed(Context context, int op) {
        Log.d("msdk", "api level: " + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String pkg = context.getApplicationContext().getPackageName();
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Class<?> appOpsCls = appOps.getClass();
                Method method = appOpsCls.getDeclaredMethod(
                        "checkOpNoThrow", int.class, int.class, String.class);
                // Outside an incoming binder call, Binder.getCallingUid returns this process's own
                // uid.
                Object ret = method.invoke(appOps, op, Binder.getCallingUid(), pkg);
                Log.d("msdk", "invoke checkOpNoThrow: " + ret);
                if (ret instanceof Integer) {
                    Integer r = (Integer) ret;
                    if ((r.intValue()) == AppOpsManager.MODE_ALLOWED) {
                        Log.d("msdk", "allowed");
                        return true;
                    }
                }
            } catch (Exception e) {
                Log.e("msdk", "invoke error: " + e);
                e.printStackTrace();
            }
            return false;
        }
        // API levels below 19 have no app-ops check, so every op counts as allowed.
        return true;
    }
    
    /**
     * Shows a one-button dialog on the UI thread. A click reports 1 with the caller's request
     * code.
     */
    public void showMessageBox(final String msg, final String title, final int request, final String button0)
    {
    	mActivity.runOnUiThread(new Runnable() {
            public void run() 
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                builder.setMessage(msg).setTitle(title);
                builder.setPositiveButton(button0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) 
                    {
                        ZLUtility.onMessageBoxClick(1, request);
                    }
                });
                // No cancel listener is set, so closing the dialog with back or an outside touch
                // sends no onMessageBoxClick.
                AlertDialog ad = builder.create();
                ad.show();
            }
    	});
    }

    /**
     * Two-button version: the positive button reports 1 and the negative button reports 2.
     */
    public void showMessageBox(final String msg, final String title, final int request, final String button0, final String button1)
    {
    	mActivity.runOnUiThread(new Runnable() {
            public void run() 
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                builder.setMessage(msg).setTitle(title);
                builder.setPositiveButton(button0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) 
                    {
                        ZLUtility.onMessageBoxClick(1, request);
                    }
                });
                builder.setNegativeButton(button1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) 
                    {
                        ZLUtility.onMessageBoxClick(2, request);
                    }
                });
                AlertDialog ad = builder.create();
                ad.show();
            }
    	});
    }
    
    /**
     * Three-button version: positive reports 1, neutral reports 2 and negative reports 3. The
     * button order in the arguments maps to positive, neutral, then negative.
     */
    public void showMessageBox(final String msg, final String title, final int request, final String button0, final String button1,final String button2)
    {
    	mActivity.runOnUiThread(new Runnable() {
            public void run() 
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                builder.setMessage(msg).setTitle(title);
                builder.setPositiveButton(button0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) 
                    {
                        ZLUtility.onMessageBoxClick(1, request);
                    }
                });
                builder.setNeutralButton(button1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) 
                    {
                        ZLUtility.onMessageBoxClick(2, request);
                    }
                });
                builder.setNegativeButton(button2, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) 
                    {
                        ZLUtility.onMessageBoxClick(3, request);
                    }
                });
                AlertDialog ad = builder.create();
                ad.show();
            }
    	});
    }

	public void finishActivity(){
    	mActivity.finish();
	}

	/**
	 * Fills a new MemoryInfo for this process on each call. Nothing is cached.
	 */
	public static Debug.MemoryInfo getMemInfo()    
	{  
		Debug.MemoryInfo info = new Debug.MemoryInfo();
		Debug.getMemoryInfo(info);  
		return info;  
	}
	
	 // dumpReferenceTables
    public static void dumpRefTables() {
        try {
            // A static method ignores the receiver, so passing the constructed Debug instance has
            // no effect on the call.
            if (dumpRefTablesFunc != null) {
                dumpRefTablesFunc.invoke(dumpRefTablesParam);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
	
	public int getOSSdkVersion()
	{
	    return android.os.Build.VERSION.SDK_INT;
	}

    /**
     * Converts the display's Surface rotation constant to degrees. An unrecognized value is
     * reported as 0.
     */
    public int getDisplayRotationAngle()
    {
        int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0: return 0;
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default: return 0;
        }
    }
	
	public int getTargetSdkVersion()
	{
		// Stays 0 if the package lookup fails.
		int targetVersion = 0;
		try {
			targetVersion = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).applicationInfo.targetSdkVersion;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return targetVersion;
	}
	
	public int getAndroidVersionCode(){
		// Stays 1 if the package lookup fails. It reads the int versionCode field.
		int versionCode = 1;
		try {
			PackageInfo pi = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionCode;
	}
	
	/**
	 * Runs on the UI thread. The first call creates one listener from the application context and
	 * keeps it in ssListener, and every call then starts or stops that same listener.
	 */
	public void ToggleScreenShotListener(final boolean bActive)
	{
	    Log.i(TAG, "ZLUtility ToggleScreenShotListener:" + (bActive ? "true" : "false"));
	    mActivity.runOnUiThread(new Runnable() {
            public void run()
            {
                try
                {
                    if(ssListener == null)
                    {
                        if(mActivity != null)
                        {
                            ssListener= ScreenShotListenManager.newInstance(mActivity.getApplicationContext());
                            if(ssListener != null)
                            {
                                ssListener.setListener(new ScreenShotListenManager.OnScreenShotListener() {
                                    public void onShot(String imagePath) {
                                        Log.i(TAG, "ZLUtility ToggleScreenShotListener onShot:" + imagePath);
                                        // Forwards the screenshot path to native code on whatever
                                        // thread the listener calls back on.
                                        onScreenShotRaw(imagePath);
                                    }
                                });
                            }
                            Log.i(TAG, "ZLUtility ToggleScreenShotListener create ScreenShotListenManager:" + (ssListener != null ? ssListener.toString() : "null"));
                        }
                    }

                    if (ssListener != null)
                    {
                        if (bActive)
                        {
                            ssListener.startListen();
                        }
                        else
                        {
                            ssListener.stopListen();
                        }
                    }
                    else
                    {
                        Log.i(TAG, "ToggleScreenShotListener: ssListener is null");
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
    	});
	}
	
	/**
	 * Registers a default-network callback on API 24 and later, and does nothing on older levels.
	 * Each call registers one more callback, so every network event then reaches native code once
	 * per registration.
	 */
	public void initNetworkCheck() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);//获取系统的连接服务

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback(){
				@Override
				public void onAvailable(Network network) {
					super.onAvailable(network);

					// Availability and capability changes carry the transport code from
					// getNetworkType. Losing, lost and unavailable events carry no code.
					onNetworkAvailable(getNetworkType(network));
					Log.i(TAG, "onAvailable: " + network);
				}

				@Override
				public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
					super.onCapabilitiesChanged(network, networkCapabilities);

					onNetworkCapabilitiesChanged(getNetworkType(network));
					Log.i(TAG, "onCapabilitiesChanged: " + network);
				}

				@Override
				public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
					super.onLinkPropertiesChanged(network, linkProperties);

					Log.i(TAG, "onLinkPropertiesChanged: " + network);
				}

				@Override
				public void onLosing(Network network, int maxMsToLive) {
					super.onLosing(network, maxMsToLive);

					onNetworkLosing();
					Log.i(TAG, "onLosing: " + network);
				}

				@Override
				public void onLost(Network network) {
					super.onLost(network);

					onNetworkLost();
					Log.i(TAG, "onLost: " + network);
				}

				@Override
				public void onUnavailable() {
					super.onUnavailable();

					onNetworkUnavailable();
					Log.i(TAG, "onUnavailable: ");
				}
			});
		}
	}

	int getNetworkType(Network network) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);

		// Uses its own codes: 1 for Wi-Fi, 2 for cellular, 0 otherwise. These differ from the
		// 100/200 codes of getNetworkState.
		// A network that is gone already has no capabilities, and counts as 0.
		int netType = 0;
		if (networkCapabilities == null) {
			return netType;
		}
		if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
			netType = 1;
		} else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
			netType = 2;
		}

		return netType;
	}
	
	/**
	 * Passes the config URL to the web-view adapter's cache setup on the UI thread.
	 */
	public void initIngameCommunityConfig(final String configUrl)
	{
	    Log.i(TAG, "call initIngameCommunityConfig, configUrl:" + configUrl);
            
        mActivity.runOnUiThread(new Runnable() {
            public void run () {
      	        X5WebViewAdapter.initIngameCommunityCache(mActivity, configUrl);
            }
        });
	}
	
	public void openIngameCommunityByUrl(final  String url, final String qqAppid, final String wxAppid, final String webviewBackground)
	{
	    Log.i(TAG, "call openIngameCommunityByUrl");
	       	    
		mActivity.runOnUiThread(new Runnable() {
	       	public void run () {
				String curActivity = mActivity.getClass().getName();
        		Log.i(TAG, "openIngameCommunityByUrl: " +
		        	"curActivity=" + curActivity +
		        	", url=" + url +
		        	", qqAppid=" + qqAppid +
		        	", wxAppid" + wxAppid);
				
                // The web view is opened with the named jump activity class and the caller's app
                // ids and background. The other fixed arguments are passed unchanged.
                X5WebViewAdapter.openIngameCommunityByUrl(mActivity, url, 1, qqAppid, wxAppid, "com.fennolor.ZLUtility.X5WebViewJumpActivity", false, webviewBackground);
		    }
        });
    }
	
	/**
	 * Opens the URL with ACTION_VIEW. When no app can handle it, the error is logged and no
	 * callback is sent.
	 */
	private void startWebView(final String url){
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					Log.e(TAG, "startWebView error! url=" + url);
				}
			}
		});
	}
	
	/**
	 * Initializes GDTAction on the UI thread with the id and key from the action's parameters.
	 */
	public void gdtActionInit(String id, String secretKey)
	{
	    Log.i(TAG, "call gdtActionInit id="+id);
	    
        mActivity.runOnUiThread(new Runnable() {
            public void run () {
               GDTAction.init(mActivity, id, secretKey);
            }
        });
	}
	
	public void gdtActionLogAction(String actionType)
	{
	    Log.i(TAG, "call gdtActionLogAction, actionType:"+actionType);
	    
        mActivity.runOnUiThread(new Runnable() {
            public void run () {
               GDTAction.logAction(actionType);
            }
        });
	}
	
	/**
	 * actionValue must be JSON object text. On a parse error nothing is logged to GDTAction, and
	 * only a local error line is written.
	 */
	public void gdtActionLogAction2(String actionKey, String actionValue)
	{
	    Log.i(TAG, "call gdtActionLogAction2, actionKey="+actionKey+", actionValue="+actionValue);
	    
        mActivity.runOnUiThread(new Runnable() {
            public void run () { 
                try {
                    // A string that is not a JSON object, such as an array, throws JSONException
                    // and takes the catch path.
                    JSONObject jsonVal = new JSONObject(actionValue);
                    GDTAction.logAction(actionKey, jsonVal);
                }catch (JSONException e){
                    Log.e(TAG, "gdtActionLogAction2, json parse error! actionValue="+actionValue);
                }
            }
        });
	}

    /**
     * Decodes the image file into a bitmap and inserts it through the bitmap overload, then
     * returns the resulting content URI.
     */
    public static final Uri AzureInsertImage(ContentResolver resolver, String imagePath, String title, String description) throws FileNotFoundException
    {
        Uri url = null;
        // Opening the stream makes a missing file throw FileNotFoundException before any decoding.
        // The stream itself is only closed in the finally block.
        FileInputStream image_stream = new FileInputStream(imagePath);

        try{

            Bitmap source = BitmapFactory.decodeFile(imagePath);
            String stringUrl = AzureInsertImage(resolver, source, title, description);
            // Frees the bitmap's pixel memory right after it has been written out.
            source.recycle();
            url = Uri.parse(stringUrl);
        }
        finally
        {
            try {
                image_stream.close();
            } catch (IOException e) {

            }
        }
        return url;
    }

    /**
     * Inserts the bitmap into the MediaStore as a PNG with the date meta data
     * (DATE_TAKEN, DATE_ADDED, DATE_MODIFIED) populated.
     */
    public static final String AzureInsertImage(ContentResolver cr, Bitmap source, String title, String description)
    {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Add the date meta data
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis());

        Uri url = null;

        String stringUrl = null;    /* value to be returned */

        try {
            // Creates the media-store row first, which gives the content URI that the PNG bytes
            // are then written to.
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (source != null) {
                OutputStream imageOut = cr.openOutputStream(url);
                try {
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    source.compress(Bitmap.CompressFormat.PNG, 100, imageOut);
                } finally {
                    imageOut.close();
                }

                long id = ContentUris.parseId(url);
                // Requesting both thumbnail sizes makes the media store generate them now rather
                // than on first view.
                MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
            } else {
                Log.e(TAG, "Failed to create thumbnail, removing original");
                // Without a bitmap, the empty row is removed so the gallery shows no blank entry.
                cr.delete(url, null, null);
                url = null;
            }
        } catch (Exception e) {
            // On any failure after the insert, the partial row is deleted and url is cleared, so
            // the method returns null.
            Log.e(TAG, "Failed to insert image", e);
            if (url != null) {
                cr.delete(url, null, null);
                url = null;
            }
        }

        // Returns the new row's content URI as a string, or null when the insert or write failed.
        return (url != null) ? url.toString() : stringUrl;
    }


}
