/*
 * Shows which sign-in methods (the SDK's own account, Facebook and, when Google Play is enabled,
 * Google) are linked to the current user, and lets the user link or unlink each one. onCreate
 * reads the bind-record JSON, openid and token from the launching intent, looks up the views into
 * static fields and calls refreshShowActivity, which rebuilds bindStateMap and the connected or
 * disconnected look of each button from that JSON. Tapping a button goes through clickBtnFun: an
 * unlinked platform starts a login flow through bindThirdPlatform, and a linked one is unlinked by
 * unBindPlatform with a signed POST to the server. bindThirdPlatform writes the bind flags into
 * FennoLorSDK static state, and clearBindStateInfo resets them when the screen closes.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sharesdk.ZLThirdParty;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定账号
 */
public class ZLBindAccountActivity extends Activity {

	private static  final String TAG = "ZLBindAccountActivity";
    /**
     * Views are held in static fields so the static refreshShowActivity can redraw them; they are
     * null until onCreate has found them.
     */
    private static Button button_close;
	private static ImageButton button_bind_google;
	private static ImageButton button_bind_zalmemex;
	private static ImageButton button_bind_facebook;
	
	private static ImageView img_bind_google_lock;
	private static ImageView img_bind_zalmemex_lock;
	private static ImageView img_bind_facebook_lock;
	
	private static TextView txt_bind_google_connect;
	private static TextView txt_bind_zalmemex_connect;
	private static TextView txt_bind_facebook_connect;
	
	private static TextView txt_usercenter;
	
	/**
	 * Raw bind-record JSON, the user's openid and token; refreshShowActivity can replace them, and
	 * unBindPlatform parses curBindInfo again to find the record to remove.
	 */
	public static String curBindInfo="";
	public static String curOpenId="";
	public static String curToken="";

	/**
	 * Bind state per platform key: "1" means linked and "0" means not linked. The Google key is
	 * present only when Google Play is enabled, and clickBtnFun reads this map to choose between
	 * binding and unbinding.
	 */
	private static HashMap<String, String> bindStateMap = new HashMap<String, String>();

    /**
     * Public and static so the screen can be redrawn from outside after a bind changes. It reads
     * the static views, so it must run only after onCreate has assigned them.
     */
    public static void refreshShowActivity(String curBindInfo, String curOpenId, String curToken) {
        ZLBindAccountActivity.curBindInfo = curBindInfo;
        ZLBindAccountActivity.curOpenId = curOpenId;
        ZLBindAccountActivity.curToken = curToken;

        // Every platform is first reset to "0" and drawn as disconnected, so a platform missing
        // from the new records shows as unlinked instead of keeping its old look.
        bindStateMap.clear();
        bindStateMap.put(ThirdSDKUtils.PLATFORM_ZL, "0");
        bindStateMap.put(ThirdSDKUtils.PLATFORM_FB, "0");
        if (FennoLorSDK.getIsNeedShowGooglePlay()) {
            bindStateMap.put(ThirdSDKUtils.PLATFORM_GP, "0");
            button_bind_google.setBackground(button_bind_google.getResources().getDrawable(
                    FennoLorSDK.getResourceId("sdk_img_disconnected_blank", "drawable")));
            img_bind_google_lock.setBackground(img_bind_google_lock.getResources().getDrawable(
                    FennoLorSDK.getResourceId("sdk_img_white_unlock", "drawable")));
            txt_bind_google_connect.setText(FennoLorSDK.getResourceString("plugin_bind_disconnected"));
        }
        button_bind_facebook.setBackground(button_bind_facebook.getResources().getDrawable(
                FennoLorSDK.getResourceId("sdk_img_disconnected_blank", "drawable")));
        button_bind_zalmemex.setBackground(button_bind_zalmemex.getResources().getDrawable(
                FennoLorSDK.getResourceId("sdk_img_disconnected_blank", "drawable")));
        img_bind_zalmemex_lock.setBackground(img_bind_zalmemex_lock.getResources().getDrawable(
                FennoLorSDK.getResourceId("sdk_img_white_unlock", "drawable")));
        img_bind_facebook_lock.setBackground(img_bind_facebook_lock.getResources().getDrawable(
                FennoLorSDK.getResourceId("sdk_img_white_unlock", "drawable")));
        txt_bind_zalmemex_connect.setText(FennoLorSDK.getResourceString("plugin_bind_disconnected"));
        txt_bind_facebook_connect.setText(FennoLorSDK.getResourceString("plugin_bind_disconnected"));

        //转化为json数据处理
        try {
            //取第一项的绑定记录列表
            Map bindInfoMap = JSONUtil.getStringMap(curBindInfo);
            // Only the first entry the map's iterator returns is read; its value is a list of
            // per-account JSON strings. An empty map makes it.next() throw, and the catch below
            // turns that into a toast.
            Iterator it = bindInfoMap.entrySet().iterator();
            Map.Entry entry = (Map.Entry) it.next();
            List<String> recordValueList = JSONUtil.getStringList((String) entry.getValue());

            /*
             *   收集绑定的用户信息
             */
            for (String recordValue : recordValueList) {
                JSONObject accountInfo = new JSONObject(recordValue);
                // showtype 6 marks Facebook, 7 marks Google, and anything below 4 marks an SDK
                // account. For records with showtype 2 and 6, ZL and FB become "1" and Google
                // stays "0". Values 4 and 5, and 7 while Google is hidden, change nothing.
                int showType = Integer.valueOf(StringUtil.formatString(accountInfo.getString("showtype")));
                if (showType == 6) {
					/*
					 *  如果是FB绑定的信息
					 */
                    bindStateMap.put(ThirdSDKUtils.PLATFORM_FB, "1");
                    button_bind_facebook.setBackground(button_bind_facebook.getResources().getDrawable(
                            FennoLorSDK.getResourceId("sdk_img_connected_blank", "drawable")));
                    img_bind_facebook_lock.setBackground(img_bind_facebook_lock.getResources().getDrawable(
                            FennoLorSDK.getResourceId("sdk_img_white_lock", "drawable")));
                    txt_bind_facebook_connect.setText(FennoLorSDK.getResourceString("plugin_bind_connected"));
                } else if (showType == 7 && FennoLorSDK.getIsNeedShowGooglePlay()) {
					/*
					 *  如果是GP绑定的信息
					 */
                    bindStateMap.put(ThirdSDKUtils.PLATFORM_GP, "1");
                    button_bind_google.setBackground(button_bind_google.getResources().getDrawable(
                            FennoLorSDK.getResourceId("sdk_img_connected_blank", "drawable")));
                    img_bind_google_lock.setBackground(img_bind_google_lock.getResources().getDrawable(
                            FennoLorSDK.getResourceId("sdk_img_white_lock", "drawable")));
                    txt_bind_google_connect.setText(FennoLorSDK.getResourceString("plugin_bind_connected"));
                } else if (showType < 4) {
					/*
					 *  如果是账号登录绑定的信息
					 */
                    bindStateMap.put(ThirdSDKUtils.PLATFORM_ZL, "1");
                    button_bind_zalmemex.setBackground(button_bind_zalmemex.getResources().getDrawable(
                            FennoLorSDK.getResourceId("sdk_img_connected_blank", "drawable")));
                    img_bind_zalmemex_lock.setBackground(img_bind_zalmemex_lock.getResources().getDrawable(
                            FennoLorSDK.getResourceId("sdk_img_white_lock", "drawable")));
                    txt_bind_zalmemex_connect.setText(FennoLorSDK.getResourceString("plugin_bind_connected"));
                }
            }
        } catch (Exception e) {
            // Any bad record, such as a missing showtype or a non-numeric value, stops the loop
            // here, so records after it are never applied.
            e.printStackTrace();
            FennoLorSDK.showShortToast("ZLBindAccountActivity refreshShowActivity get bindInfo to jsondata error!");
        }

    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int resourceId;
        // When Google Play is disabled a separate layout is used, and the Google views are looked
        // up further down only in the other case.
        if (!FennoLorSDK.getIsNeedShowGooglePlay()){
            resourceId = FennoLorSDK.getResourceId("sdk_activity_bind_flexion"+FennoLorSDK.getLayoutPostfix(), "layout");
        }else {
            resourceId = FennoLorSDK.getResourceId("sdk_activity_bind"+FennoLorSDK.getLayoutPostfix(), "layout");
        }
		// A layout that cannot be resolved gives an id of 0 or less, so the activity closes before
		// setContentView can fail.
		if (resourceId <= 0) {
			finish();
			return;
		}
		super.setContentView(resourceId);
		FennoLorSDK.addActivity(this);
		FennoLorSDK.setActivityScreenOrientation(this);

        curBindInfo = getIntent().getStringExtra("userData");

        // Without bind records or an openid there is nothing to show or unlink, so the screen
        // closes and the bind flags are reset. The token is not checked here.
        if(curBindInfo == null || TextUtils.isEmpty(curBindInfo)){
            FennoLorSDK.finishActivity(this);
            FennoLorSDK.clearActivitys();
            clearBindStateInfo();
            FennoLorSDK.showShortToast("ZLBindAccountActivity curBindInfo is null! Please try again!");
            return;
        }

        curOpenId = getIntent().getStringExtra("openid");
        curToken = getIntent().getStringExtra("token");
        if (curOpenId == null || TextUtils.isEmpty(curOpenId)) {
            //openid 为空，关闭界面
            FennoLorSDK.finishActivity(this);
            FennoLorSDK.clearActivitys();
            clearBindStateInfo();
            FennoLorSDK.showShortToast("ZLBindAccountActivity userData is null! Please try again!");
            return;
        }

		
		button_close = (Button) findViewById(FennoLorSDK.getResourceId("button_close"));
		button_bind_zalmemex = (ImageButton) findViewById(FennoLorSDK.getResourceId("button_bind_zalmemex"));
		button_bind_facebook = (ImageButton) findViewById(FennoLorSDK.getResourceId("button_bind_facebook"));
		
		img_bind_zalmemex_lock = (ImageView) findViewById(FennoLorSDK.getResourceId("img_bind_zalmemex_lock"));
		img_bind_facebook_lock = (ImageView) findViewById(FennoLorSDK.getResourceId("img_bind_facebook_lock"));
		
		txt_bind_zalmemex_connect = (TextView) findViewById(FennoLorSDK.getResourceId("txt_bind_zalmemex_connect"));
		txt_bind_facebook_connect = (TextView) findViewById(FennoLorSDK.getResourceId("txt_bind_facebook_connect"));
		
		
		txt_usercenter = (TextView) findViewById(FennoLorSDK.getResourceId("txt_usercenter"));
		
		
		// Close resets the bind flags before finishing, so no later login result is treated as
		// part of a bind.
		button_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                clearBindStateInfo();
				FennoLorSDK.finishActivity(ZLBindAccountActivity.this);
				FennoLorSDK.clearActivitys();
			}
		});
		
		button_bind_zalmemex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickBtnFun(ThirdSDKUtils.PLATFORM_ZL);
			}
		});
		
		button_bind_facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickBtnFun(ThirdSDKUtils.PLATFORM_FB);
			}
		});
		
		// Seeds the map before refreshShowActivity, which clears it and fills it again anyway.
		bindStateMap.put(ThirdSDKUtils.PLATFORM_ZL, "0");
		bindStateMap.put(ThirdSDKUtils.PLATFORM_FB, "0");
		
		/*
		 *   设置下滑线
		 */
		txt_usercenter.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		txt_usercenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the user center through FennoLorSDK on the UI thread.
				ZLBindAccountActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						FennoLorSDK.startUserCenter();
					}
				});
			}
		});
		
		// The Google views exist only in the layout picked when Google Play is enabled, so they
		// are looked up and given a listener only in that case. refreshShowActivity touches them
		// under the same condition.
		if(FennoLorSDK.getIsNeedShowGooglePlay()){
			//这里需要初始化控件
			button_bind_google = (ImageButton) findViewById(FennoLorSDK.getResourceId("button_bind_google"));
			img_bind_google_lock = (ImageView) findViewById(FennoLorSDK.getResourceId("img_bind_google_lock"));
			txt_bind_google_connect = (TextView) findViewById(FennoLorSDK.getResourceId("txt_bind_google_connect"));
			
			button_bind_google.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickBtnFun(ThirdSDKUtils.PLATFORM_GP);
				}
			});
			bindStateMap.put(ThirdSDKUtils.PLATFORM_GP, "0");
		}
		
		refreshShowActivity(curBindInfo,curOpenId,curToken);
			
		LogUtil.LogE("ZLBindAccountActivity start!");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes any loading dialog still open and resets the bind flags, since the user can no
		// longer finish a bind from here.
		FennoLorSDK.dismiss();
        clearBindStateInfo();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back clears only the bind flag and closes this activity through FennoLorSDK. It returns
		// false without calling super, so the default back handling in super.onKeyDown is skipped.
		case KeyEvent.KEYCODE_BACK:
            FennoLorSDK.is_bind_account_flag = false;
			FennoLorSDK.finishActivity(ZLBindAccountActivity.class);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that starts outside the window is consumed here, so super.onTouchEvent never
		// handles it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (FennoLorSDK.isOutOfBounds(this, event)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

    /**
     * Undoes the static state that bindThirdPlatform sets, so a later login outside this screen is
     * not taken as a bind.
     */
    private void clearBindStateInfo(){
        FennoLorSDK.is_bind_account_flag = false;
        FennoLorSDK.saveBindAccountToken = "";
        FennoLorSDK.saveBindAccountOpenid = "";
    }


    /**
     * Needs a current context and a network connection; either failing leaves the bind state
     * unchanged.
     */
    private void bindThirdPlatform(final  String bindType) {
		if (!FennoLorSDK.checkCurContext()) {
			return;
		}
		if (!DeviceUtil.isNetworkAvailable(this)) {
			LogUtil.LogE(" register isNetworkAvailable error !");
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
			return;
		}
        // Marks the next login as an account bind and saves the current user's openid and token in
        // FennoLorSDK. This state stays until clearBindStateInfo runs.
        FennoLorSDK.is_guest_login_bind = false;
		FennoLorSDK.is_bind_account_flag = true;
		FennoLorSDK.saveBindAccountOpenid = curOpenId;
        FennoLorSDK.saveBindAccountToken = curToken;

		// The SDK account is bound through the login screen, with extras telling it this is a
		// user-center bind. Other platforms go through ThirdSDKUtils.thirdLogin, whose result
		// comes back through onActivityResult.
		if(bindType.equals(ThirdSDKUtils.PLATFORM_ZL)){
			//ZLLogin
			ZLBindAccountActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.putExtra("openid", curOpenId);
					intent.putExtra("bindtype", ThirdSDKUtils.PLATFORM_ZL);
					intent.putExtra("token", curToken);
					intent.putExtra("netertype", "usercenter_bind");
					intent.setClass(ZLBindAccountActivity.this, ZLLoginNewActivity.class);
					ZLBindAccountActivity.this.startActivity(intent);
				}
			});
		}else{
			//三方登陆
			ZLBindAccountActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ThirdSDKUtils.thirdLogin(ZLBindAccountActivity.this,bindType);
				}
			});
			
		}
		
	}
	
	/**
	 * Looks up the tapped platform's state: "1" leads to an unbind and "0" to a bind. Any other
	 * value does nothing.
	 */
	private void clickBtnFun(final String type){
		String isBind = bindStateMap.get(type);
		if(isBind.equals("1")){
			//清除绑定帐号操作
			int num=0;
			// Counts the other platforms that are linked, so the last remaining login method
			// cannot be removed. With ZL=1, FB=1 and GP=0, tapping FB gives num 1 and unbinds it;
			// with only FB linked, num is 0 and an error toast is shown.
			Iterator<Map.Entry<String, String>> iter = bindStateMap.entrySet().iterator(); 
			while (iter.hasNext()) { 
			   Map.Entry<String, String> entry = iter.next(); 
			   String key = entry.getKey(); 
			   String val = entry.getValue(); 
			   if(!key.equals(type)&&val.equals("1")){
				   num++;
			   } 
			}
			if(num > 0){
                if(type == null || TextUtils.isEmpty(type)){
                    FennoLorSDK.showShortToast("ZLBindAccountActivity    unBind : params info error!");
                    LogUtil.LogE(TAG + "ZLBindAccountActivity    unBind : params info error!");
                    return;
                }
				unBindPlatform(type);	
			}else if(num == 0){
				FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("unbind_last_account_error"));
				LogUtil.LogE(TAG + FennoLorSDK.getResourceString("unbind_last_account_error"));
			}
		}else if(isBind.equals("0")){
			//当前帐号没有绑定，去请求绑定帐号的操作
			bindThirdPlatform(type);
		}
	}
	
	/**
	 * Finds the openid and token of the record to remove in curBindInfo, then posts the unbind
	 * request after FennoLorSDK.checkSignature calls back.
	 */
	private void unBindPlatform(String bindType){
		//解绑当前的帐号
		final String curBindType = bindType;
		//需要解绑的 showtype：FB 为 6，GP 为 7，账号为 1（对应 1~3）
		int curShowType;

		// The button type maps to the showtype it unlinks: Facebook 6, Google 7, and anything else
		// 1, which stands for the account range 1 to 3.
		if(bindType.equals(ThirdSDKUtils.PLATFORM_FB)){
			curShowType = 6;
		}else if(bindType.equals(ThirdSDKUtils.PLATFORM_GP)){
			curShowType = 7;
		}else{
			curShowType = 1;
		}
		
		try {
			String openId = "";
            String token = "";
            String userName = "";
			//解析绑定信息
			Map bindInfoMap = JSONUtil.getStringMap(curBindInfo);
			Iterator it = bindInfoMap.entrySet().iterator();
			Map.Entry entry = (Map.Entry) it.next();
			List<String> recordValueList = JSONUtil.getStringList((String) entry.getValue());
			for (String recordValue : recordValueList) {
				JSONObject accountInfo = new JSONObject(recordValue);
				int showType = Integer.valueOf(StringUtil.formatString(accountInfo.getString("showtype")));

                // token and openid are read before the match test, so a record missing either key
                // throws JSONException even when it is not the target, and the catch below reports
                // it.
                String recordToken = StringUtil.formatString(accountInfo.getString("token"));
				String recordOpenId = StringUtil.formatString(accountInfo.getString("openid"));

                //找到需要解绑的记录，未找到时 token 与 openid 保持为空
                if(curShowType > 4 && curShowType == showType) {
                    token = recordToken;
                    openId = recordOpenId;
                    break;
                }
                if(showType > 0 && curShowType == 1 && showType < 4) {
                    token = recordToken;
                    openId = recordOpenId;
                    userName = StringUtil.formatString(accountInfo.getString("showname"));
                    break;
                }
			}
			// No matching record, or one with an empty token or openid, ends the unbind with a
			// toast and no request.
			if(token == null || TextUtils.isEmpty(token) || openId == null || TextUtils.isEmpty(openId)){
                FennoLorSDK.showShortToast("ZLBindAccountActivity    unBindPlatform : token and openid error!");
                LogUtil.LogE(TAG + "ZLBindAccountActivity    unBindPlatform : token and openid error!");
                return;
            }
            final String curBindOpenId = openId;
			final String curBindToken = token;
			final String curUserName = userName;
			//解绑绑定信息
			FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
				@Override
				public void onResponse() {
					// Built inside the callback so the signature from getLocalSignature is read
					// only after checkSignature has responded.
					final Hashtable paramsTable = StringUtil.ofTable(
							"appid", HttpConstant.getZlAppId(),
							"openid",curBindOpenId,
							"sig", FennoLorSDK.getLocalSignature(),
							"token",curBindToken,
							"bindtype",curBindType,
							"dev_id", FennoLorSDK.getDeviceId(),
							"info","");
					//显示加载框
					FennoLorSDK.showDailogLoading(ZLBindAccountActivity.this, FennoLorSDK.getResourceMsg("info_msg_loading"));
					// UnBindAccountResponse gets the account's showname, which is empty unless an
					// SDK account is being unbound.
					final UnBindAccountResponse unBindAccountResponse = new UnBindAccountResponse(ZLBindAccountActivity.this,curUserName);
					ZLBindAccountActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl()+"/account2/unbind_account", paramsTable, unBindAccountResponse);
						}
					});
				}
			});

		} catch (Exception e  ) {
			e.printStackTrace();
			FennoLorSDK.showShortToast("ZLBindAccountActivity    unBindPlatform : params info error!");
			LogUtil.LogE(TAG + "ZLBindAccountActivity    unBindPlatform : params info error!");
		}
	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to ZLThirdParty, so third-party logins started by
		// bindThirdPlatform can finish.
		ZLThirdParty.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}
	
	
	
	
}
