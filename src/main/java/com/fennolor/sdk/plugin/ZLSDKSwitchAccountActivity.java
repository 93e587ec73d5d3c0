/*
 * Sets up the switch-account screen. It inflates a layout and resolves three button ids by name at
 * runtime, then sends all their clicks to one handler. Back returns to the previous screen, close
 * calls finishAll, and the third button opens ZLSDKSwitchFennolorAccountActivity.
 */
package com.fennolor.sdk.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 切换账号页：网通行证进入已保存的网通行证列表（ZLSDKSwitchFennolorAccountActivity）
 */
public class ZLSDKSwitchAccountActivity extends ZLSDKActivity implements View.OnClickListener {

	/**
	 * Ids are looked up with getIdentifier in onCreate rather than taken from R, so onClick
	 * compares against these fields.
	 */
	private int backIdentifier;
	private int closeIdentifier;
	private int fennolorIdentifier;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("zl_sdk_switch_account_layout", "layout", getPackageName()));

		backIdentifier = getResources().getIdentifier("zl_sdk_switch_account_back_btn", "id", getPackageName());
		closeIdentifier = getResources().getIdentifier("zl_sdk_switch_account_close_btn", "id", getPackageName());
		fennolorIdentifier = getResources().getIdentifier("zl_sdk_switch_account_fennolor", "id", getPackageName());

		findViewById(backIdentifier).setOnClickListener(this);
		findViewById(closeIdentifier).setOnClickListener(this);
		findViewById(fennolorIdentifier).setOnClickListener(this);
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
		}
	}
}
