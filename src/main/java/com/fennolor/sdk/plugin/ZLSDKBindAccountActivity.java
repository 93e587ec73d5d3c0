/*
 * Shows whether the current account is bound to the SDK password account, Facebook and Google,
 * judged only from the userData stored for that account. Tapping the password row while it is
 * unbound opens ZLSDKBindFennolorAccountActivity in usercenter_bind mode with the current openid
 * and token. Any other row tap fetches /account2/get_bind_info and hands the result to
 * GetAccountBindInfoResponse.
 */
package com.fennolor.sdk.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import org.json.JSONObject;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 绑定账号页：显示当前账号绑定的网通行证、Facebook、Google，未绑定网通行证时可绑定；
 * 已绑定的账号和三方账号在绑定界面（ZLBindAccountActivity）中管理
 */
public class ZLSDKBindAccountActivity extends ZLSDKActivity implements View.OnClickListener {

	private int backIdentifier;
	private int closeIdentifier;
	private int fennolorIdentifier;

	private TextView mFennolorState;
	private TextView mFacebookState;
	private TextView mGoogleState;

	/**
	 * 当前账号是否已绑定网通行证，由refreshViews更新
	 */
	private boolean isFennolorBind = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("zl_sdk_bind_account_layout", "layout", getPackageName()));

		backIdentifier = getResources().getIdentifier("zl_sdk_bind_account_back_btn", "id", getPackageName());
		closeIdentifier = getResources().getIdentifier("zl_sdk_bind_account_close_btn", "id", getPackageName());
		fennolorIdentifier = getResources().getIdentifier("zl_sdk_bind_account_fennolor", "id", getPackageName());

		mFennolorState = (TextView) findViewById(fennolorIdentifier);
		mFacebookState = (TextView) findViewById(getResources().getIdentifier("zl_sdk_bind_account_facebook", "id", getPackageName()));
		mGoogleState = (TextView) findViewById(getResources().getIdentifier("zl_sdk_bind_account_google", "id", getPackageName()));
		// The Google row is hidden when getIsNeedShowGooglePlay is false, but it still gets a
		// click listener.
		mGoogleState.setVisibility(FennoLorSDK.getIsNeedShowGooglePlay() ? View.VISIBLE : View.GONE);

		findViewById(backIdentifier).setOnClickListener(this);
		findViewById(closeIdentifier).setOnClickListener(this);
		mFennolorState.setOnClickListener(this);
		mFacebookState.setOnClickListener(this);
		mGoogleState.setOnClickListener(this);

		refreshViews();
	}

	/**
	 * 按当前账号保存的userData（第一项的绑定记录列表）显示绑定状态，绑定完成后由refreshAllActivityViews调用
	 */
	void refreshViews() {
		boolean isFacebookBind = false;
		boolean isGoogleBind = false;
		// This is reset first, so a failed parse shows the password row as disconnected rather
		// than keeping a stale bound state.
		isFennolorBind = false;
		try {
			Map<String, String> bindInfoMap = JSONUtil.getStringMap(getCurUserData());
			// Only the first value of the userData map is read, and it must be a JSON list of
			// records that each carry a showtype. An empty map makes next throw; the catch logs it
			// and every row shows unbound.
			List<String> recordValueList = JSONUtil.getStringList(bindInfoMap.values().iterator().next());
			for (String recordValue : recordValueList) {
				// A record whose showtype is missing or not a number throws and ends the loop, but
				// flags already set by earlier records are kept and displayed.
				int showType = Integer.valueOf(StringUtil.formatString(new JSONObject(recordValue).getString("showtype")));
				if (showType == 6) {
					isFacebookBind = true;
				} else if (showType == 7) {
					isGoogleBind = true;
				} else if (showType < 4) {
					isFennolorBind = true;
				}
			}
		} catch (Exception e) {
			LogUtil.LogE("ZLSDKBindAccountActivity refreshViews userData error!", e);
		}
		mFennolorState.setText(getStateText("sdk_label_account", isFennolorBind));
		mFacebookState.setText(getStateText("sdk_label_facebook", isFacebookBind));
		mGoogleState.setText(getStateText("sdk_label_google", isGoogleBind));
	}

	private String getCurUserData() {
		AccountKey key = FennoLorSDK.getAccountInfo().getCurAccount();
		// getAccountMap must return a map for the current key; its userData entry is what
		// refreshViews parses.
		return StringUtil.formatString(FennoLorSDK.getAccountInfo().getAccountMap(key).get("userData"));
	}

	private String getStateText(String label, boolean isBind) {
		// For example, label sdk_label_google with isBind true gives the Google label text, then
		// ": ", then the connected text.
		return FennoLorSDK.getResourceString(label) + ": "
				+ FennoLorSDK.getResourceString(isBind ? "plugin_bind_connected" : "plugin_bind_disconnected");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Back and close come first, then the password row while unbound. Every other click,
		// including the password row once it is bound, falls through to showBindActivity.
		if (id == backIdentifier) {
			onBackPressed();
		} else if (id == closeIdentifier) {
			finishAll();
		} else if (id == fennolorIdentifier && !isFennolorBind) {
			// 未绑定网通行证：登录或注册一个网通行证并绑定到当前账号
			AccountKey key = FennoLorSDK.getAccountInfo().getCurAccount();
			Intent intent = new Intent(this, ZLSDKBindFennolorAccountActivity.class);
			intent.putExtra("netertype", "usercenter_bind");
			intent.putExtra("openid", key.getUserId());
			intent.putExtra("token", FennoLorSDK.getAccountInfo().getSaveToken(key));
			startActivity(intent);
		} else {
			showBindActivity();
		}
	}

	/**
	 * 获取当前账号的绑定信息，由GetAccountBindInfoResponse打开绑定界面
	 */
	private void showBindActivity() {
		// The account is captured before the signature check, so the request targets the account
		// that was current at click time.
		final AccountKey key = FennoLorSDK.getAccountInfo().getCurAccount();
		FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
			@Override
			public void onResponse() {
				final String token = FennoLorSDK.getAccountInfo().getSaveToken(key);
				final Hashtable<String, String> paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(),
						"sig", FennoLorSDK.getLocalSignature(), "openid", key.getUserId(), "token", token,
						"dev_id", FennoLorSDK.getDeviceId());
				FennoLorSDK.showDailogLoading(ZLSDKBindAccountActivity.this, FennoLorSDK.getResourceMsg("info_msg_loading"));
				final GetAccountBindInfoResponse response = new GetAccountBindInfoResponse(ZLSDKBindAccountActivity.this,
						true, token, key.getUserId());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/get_bind_info", paramTable, response);
					}
				});
			}
		});
	}
}
