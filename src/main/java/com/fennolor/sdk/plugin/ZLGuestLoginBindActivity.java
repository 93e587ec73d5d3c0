/*
 * Shows the guest account a choice to bind Facebook, Google or a new FennoLor account, or to leave
 * as guest. onCreate picks one of two layouts and reads the guest openid and token from the
 * launching Intent. The third-party buttons raise FennoLorSDK.is_guest_login_bind and hand off to
 * ThirdSDKUtils.thirdLogin. The register button passes the guest credentials on to
 * ZLBindRegisterActivity. The exit paths clear the guest flags, close the registered activities
 * and reopen the login dialog for the current account. Every handler first requires
 * FennoLorSDK.checkCurContext() to pass, and activity results and new intents are forwarded to
 * ZLThirdParty.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sharesdk.ZLThirdParty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Screen offered to a guest account to bind Facebook, Google or a new FennoLor account, or to keep
 * playing as guest. The close button, the continue button and Back all run the same exit path.
 */
public class ZLGuestLoginBindActivity extends Activity {

	private static String TAG = "ZLGuestLoginBindActivity";
	private List<RelativeLayout> thridLoginList = new ArrayList<RelativeLayout>();;
	private static String curToken ="";
	private static String curOpenId ="";
	private static int totalLenght = 300;
	private static int lastTime = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 是否显示Google登录，决定使用的布局
		boolean isNeedShowGooglePlay = FennoLorSDK.getIsNeedShowGooglePlay();
		
		// The layout name is a base name plus FennoLorSDK.getLayoutPostfix(), so each of the two
		// variants can exist once per postfix.
		String layoutStr = "sdk_activity_guest_login_flexion" + FennoLorSDK.getLayoutPostfix();
		if(isNeedShowGooglePlay){
			layoutStr = "sdk_activity_guest_login_new" + FennoLorSDK.getLayoutPostfix();
		}
		
		// The id is looked up by name at runtime, so a layout missing from the resources only
		// shows up as a non-positive id here.
		int layoutId = FennoLorSDK.getResourceId(layoutStr, "layout");

		// A missing layout resource ends the activity before setContentView, so it is never
		// registered with FennoLorSDK and no listeners are attached.
		if (layoutId <= 0) {
			finish();
			return;
		}

		super.setContentView(layoutId);
		// Registering here lets FennoLorSDK.finishActivity and clearActivitys close this screen
		// later from the exit handlers.
		FennoLorSDK.addActivity(this);
		FennoLorSDK.setActivityScreenOrientation(this);
		
		// These static fields are overwritten by every new instance. They are also copied into
		// FennoLorSDK so the guest openid and token stay available after this activity finishes.
		curToken = getIntent().getStringExtra("token");
		curOpenId = getIntent().getStringExtra("openid");
		FennoLorSDK.saveBindGuestOpenid = curOpenId;
		FennoLorSDK.saveBindGuestToken = curToken;
		
		// Both layout variants must define these ids with these widget types, because each result
		// is cast and then given a listener without a null check.
		Button btnClose =  (Button) this
				.findViewById(FennoLorSDK.getResourceId("button_close"));
		Button btnFb =  (Button) this
				.findViewById(FennoLorSDK.getResourceId("button_facebook_login"));
		Button btnCountionLogin =  (Button) this
				.findViewById(FennoLorSDK.getResourceId("button_continue_login"));
		ImageButton btnZlRegister =  (ImageButton) this
				.findViewById(FennoLorSDK.getResourceId("button_fennolor_login"));
		TextView txtBindInfo =  (TextView) this
				.findViewById(FennoLorSDK.getResourceId("txt_bind_info"));
		
		// FB SDK登录按钮事件
		btnFb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!FennoLorSDK.checkCurContext()){
					return;
				}
				
				// The flag is raised before the network check, so it is already true if thirdLogin
				// runs; only the exit paths set it back to false.
				FennoLorSDK.is_guest_login_bind = true;
				if (!DeviceUtil.isNetworkAvailable(ZLGuestLoginBindActivity.this)) {
					LogUtil.LogE(" register isNetworkAvailable error !");
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
					return;
				}
				
				// This activity is left open during the third-party login; onActivityResult and
				// onNewIntent below pass what comes back to ZLThirdParty.
				ThirdSDKUtils.thirdLogin(ZLGuestLoginBindActivity.this,ThirdSDKUtils.PLATFORM_FB);
				
			}
		});
		
		// 设置Google SDK登录按钮的点击事件
        if(isNeedShowGooglePlay){
        	Button btnGoogleLogin =  (Button) this
    				.findViewById(FennoLorSDK.getResourceId("button_google_login"));
            btnGoogleLogin.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                	if(!FennoLorSDK.checkCurContext()){
                		return;
                	}
                	
                	FennoLorSDK.is_guest_login_bind = true;
                	if (!DeviceUtil.isNetworkAvailable(ZLGuestLoginBindActivity.this)) {
                		LogUtil.LogE(" register isNetworkAvailable error !");
                		FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
                		return;
                	}
                	
                	// 调用Gp第三方登录
                	ThirdSDKUtils.thirdLogin(ZLGuestLoginBindActivity.this,ThirdSDKUtils.PLATFORM_GP);
                	
                }
            });
        }
		
		// 关闭按钮事件
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!FennoLorSDK.checkCurContext()){
					return;
				}
				
				// Without a network the exit is refused: a toast is shown and the screen stays
				// open with every flag unchanged.
				if (!DeviceUtil.isNetworkAvailable(ZLGuestLoginBindActivity.this)) {
					LogUtil.LogE(" register isNetworkAvailable error !");
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
					return;
				}
				
				// The order matters: the flags are cleared, then this screen and all registered
				// activities are closed, and only then is the login dialog opened for the current
				// account.
				FennoLorSDK.is_first_guest_login = false;
				FennoLorSDK.is_guest_login_bind = false;
				FennoLorSDK.finishActivity(ZLGuestLoginBindActivity.this);
				FennoLorSDK.clearActivitys();
				
				try {
					AccountKey accountKey = FennoLorSDK.getAccountInfo().getCurAccount();
					Map<String, String> accMap = FennoLorSDK.getAccountInfo().getAccountMap(
							accountKey);
					
					String accoutName = StringUtil.formatString(accMap.get("showname"));
					// A missing or non-numeric "showtype", or a null account map, throws inside
					// this try; the catch only logs, so no dialog appears even though the
					// activities are already closed.
					Integer showtype = Integer.valueOf(StringUtil.formatString(accMap.get("showtype")));

					FennoLorSDK.showLoginDailog(showtype, accoutName, accountKey);
					
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.LogE(TAG + "guset countion login error!");

				}
			}
		});
		
		// 祖龙账号注册绑定
		btnZlRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(!FennoLorSDK.checkCurContext()){
					return;
				}
				
				// Unlike the other buttons, this path does no network check and leaves the bind
				// flag true, carrying the guest openid and token plus netertype "guest_bind" to
				// the register screen.
				FennoLorSDK.is_guest_login_bind = true;
				Intent zlRegisterIntent = new Intent();
				zlRegisterIntent.putExtra("openid", curOpenId);
				zlRegisterIntent.putExtra("token", curToken);
				zlRegisterIntent.putExtra("netertype","guest_bind");
				zlRegisterIntent.setClass(ZLGuestLoginBindActivity.this,ZLBindRegisterActivity.class);
				startActivity(zlRegisterIntent);
				// The register screen is started before this one is finished, so the user is not
				// left without a visible activity.
				FennoLorSDK.finishActivity(ZLGuestLoginBindActivity.this);
			}
		});
		
		// 继续游客登录事件
		btnCountionLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!FennoLorSDK.checkCurContext()){
					return;
				}
				
				if(!DeviceUtil.isNetworkAvailable(ZLGuestLoginBindActivity.this)){
					LogUtil.LogE(" register isNetworkAvailable error !");
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
					return;
				}
				  
				// Continuing as guest runs the same steps as the close button.
				FennoLorSDK.is_first_guest_login = false;
				FennoLorSDK.is_guest_login_bind = false;
				FennoLorSDK.finishActivity(ZLGuestLoginBindActivity.this);
				FennoLorSDK.clearActivitys();
				
				try {
					AccountKey accountKey = FennoLorSDK.getAccountInfo().getCurAccount();
					Map<String, String> accMap = FennoLorSDK.getAccountInfo().getAccountMap(
							accountKey);
					
					String accoutName = StringUtil.formatString(accMap.get("showname"));
					Integer showtype = Integer.valueOf(StringUtil.formatString(accMap.get("showtype")));

					FennoLorSDK.showLoginDailog(showtype, accoutName, accountKey);
					
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.LogE(TAG + "guset countion login error!");
				}
			}
		});
	
		LogUtil.LogE("ZLFirstLoginActivity start!");
    	// ZLThirdParty receives onCreate only after a layout has loaded; the early return above
    	// skips it.
    	ZLThirdParty.getInstance().onCreate(this, savedInstanceState);
	}
	
	private boolean isGuestBindState() {
		return false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The finish() in onCreate still leads here, so dismiss also runs when no layout was
		// loaded.
		FennoLorSDK.dismiss();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning false leaves Back unconsumed when the context check or the network check
			// fails.
			if(!FennoLorSDK.checkCurContext()){
				return false;
			}
			
			if (!DeviceUtil.isNetworkAvailable(ZLGuestLoginBindActivity.this)) {
				LogUtil.LogE(" register isNetworkAvailable error !");
				FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
				return false;
			}
			
			FennoLorSDK.is_first_guest_login = false;
			FennoLorSDK.is_guest_login_bind = false;
			FennoLorSDK.finishActivity(ZLGuestLoginBindActivity.this);
			FennoLorSDK.clearActivitys();
			
			// 框退出
			try {
				AccountKey accountKey = FennoLorSDK.getAccountInfo().getCurAccount();
				Map<String, String> accMap = FennoLorSDK.getAccountInfo().getAccountMap(
						accountKey);
				
				String accoutName = StringUtil.formatString(accMap.get("showname"));
				Integer showtype = Integer.valueOf(StringUtil.formatString(accMap.get("showtype")));

				FennoLorSDK.showLoginDailog(showtype, accoutName, accountKey);
				
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.LogE(TAG + "guset countion login error!");
			}
			
			// Consuming the key keeps the default Back handling from also finishing the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only ACTION_DOWN is checked; FennoLorSDK.isOutOfBounds decides from the event
			// whether the touch lies outside this window.
			if (FennoLorSDK.isOutOfBounds(this, event)) {
				// 点击窗口外部时不关闭
				return true;
			}

		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	// The third-party SDK callbacks depend on these forwarded results after
    	// ThirdSDKUtils.thirdLogin.
    	ZLThirdParty.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ZLThirdParty.getInstance().onNewIntent(this, intent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Any dialog opened through FennoLorSDK is closed whenever this screen loses the
		// foreground.
		FennoLorSDK.closeDailog();
	}
}
