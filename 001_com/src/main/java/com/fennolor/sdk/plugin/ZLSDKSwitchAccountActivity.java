package com.fennolor.sdk.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sharesdk.ZLThirdParty;

/**
 * 切换账号页：网通行证进入已保存的网通行证列表（ZLSDKSwitchFennolorAccountActivity），
 * Facebook、Google直接登录对应的三方账号
 */
public class ZLSDKSwitchAccountActivity extends ZLSDKActivity implements View.OnClickListener {

	private int backIdentifier;
	private int closeIdentifier;
	private int fennolorIdentifier;
	private int facebookIdentifier;
	private int googleIdentifier;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("zl_sdk_switch_account_layout", "layout", getPackageName()));

		backIdentifier = getResources().getIdentifier("zl_sdk_switch_account_back_btn", "id", getPackageName());
		closeIdentifier = getResources().getIdentifier("zl_sdk_switch_account_close_btn", "id", getPackageName());
		fennolorIdentifier = getResources().getIdentifier("zl_sdk_switch_account_fennolor", "id", getPackageName());
		facebookIdentifier = getResources().getIdentifier("zl_sdk_switch_account_facebook", "id", getPackageName());
		googleIdentifier = getResources().getIdentifier("zl_sdk_switch_account_google", "id", getPackageName());

		((ImageView) findViewById(backIdentifier)).setOnClickListener(this);
		((ImageView) findViewById(closeIdentifier)).setOnClickListener(this);
		((TextView) findViewById(fennolorIdentifier)).setOnClickListener(this);
		((TextView) findViewById(facebookIdentifier)).setOnClickListener(this);
		TextView googleBtn = (TextView) findViewById(googleIdentifier);
		googleBtn.setOnClickListener(this);
		googleBtn.setVisibility(FennoLorSDK.getIsNeedShowGooglePlay() ? View.VISIBLE : View.GONE);
		ZLThirdParty.getInstance().onCreate(this, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == backIdentifier) {
			onBackPressed();
		} else if (id == closeIdentifier) {
			finishAll();
		} else if (id == fennolorIdentifier) {
			startActivity(new Intent(this, ZLSDKSwitchFennolorAccountActivity.class));
		} else if (id == facebookIdentifier || id == googleIdentifier) {
			if (!DeviceUtil.isNetworkAvailable(this)) {
				FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
				return;
			}
			// 切换为三方账号登录，不是绑定
			FennoLorSDK.is_guest_login_bind = false;
			FennoLorSDK.is_bind_account_flag = false;
			ThirdSDKUtils.thirdLogin(this, id == facebookIdentifier ? ThirdSDKUtils.PLATFORM_FB : ThirdSDKUtils.PLATFORM_GP);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ZLThirdParty.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}
}
