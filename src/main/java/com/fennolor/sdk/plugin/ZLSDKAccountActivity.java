/*
 * Account menu screen with a back button, a close button, a bind-account row and a switch-account
 * row. Every layout, view, color and drawable is resolved by name through getIdentifier in the
 * host package. The ids of the four interactive views are kept in fields so the click and touch
 * handlers can compare them against v.getId(). Extending ZLSDKActivity places the screen in the
 * shared activity list, which the close button uses to finish every registered SDK screen. The
 * bind row opens its screen only for a logged-in user with a current account, while the switch row
 * opens its screen with no check.
 */
package com.fennolor.sdk.plugin;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolor.sdk.plugin.UI.ZLUIConfig;
import com.fennolor.sdk.util.LogUtil;

public class ZLSDKAccountActivity extends ZLSDKActivity implements View.OnClickListener, View.OnTouchListener {

	private ImageView mBackBtn;
	private ImageView mCloseBtn;

	/**
	 * These are runtime ids resolved by name in initViews. A name missing from the resources
	 * yields 0, which no clicked view's id would match.
	 */
	private int backIdentifier;
	private int closeIdentifier;
	private int bindAccountIdentifier;
	private int switchAccountIdentifier;

	private RelativeLayout mBindAccountBtn;
	private TextView mBindAccountLabel;

	private ImageView mBindAccountNext;

	private RelativeLayout mSwitchAccountBtn;
	private TextView mSwitchAccountLabel;
	private ImageView mSwitchAccountNext;

	private ImageView mLogoImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is looked up by name in the application's own package rather than through a
		// generated R constant.
		setContentView(getResources().getIdentifier("zl_sdk_account_layout", "layout", getPackageName()));
		// initViews must run first because initListeners attaches handlers to the views it finds.
		initViews();
		initListeners();
	}

	private void initListeners() {
		mBackBtn.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);
		mBindAccountBtn.setOnTouchListener(this);
		mSwitchAccountBtn.setOnTouchListener(this);
	}

	private void initViews() {
		/* 支持刘海屏 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}

		View decorView = getWindow().getDecorView();

		// Context.getColor exists only from API 23, so older devices fall back to
		// Resources.getColor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			decorView.setBackgroundColor(this.getColor(getResources().getIdentifier("zl_sdk_white", "color", getPackageName())));
		} else {
			decorView.setBackgroundColor(getResources().getColor(getResources().getIdentifier("zl_sdk_white", "color", getPackageName())));
		}

		backIdentifier = getResources().getIdentifier("zl_sdk_account_back_btn", "id", getPackageName());
		closeIdentifier = getResources().getIdentifier("zl_sdk_account_close_btn", "id", getPackageName());
		bindAccountIdentifier = getResources().getIdentifier("zl_sdk_account_bind_account", "id", getPackageName());
		switchAccountIdentifier = getResources().getIdentifier("zl_sdk_account_switch_account", "id", getPackageName());

		mBackBtn = (ImageView) findViewById(backIdentifier);
		mCloseBtn = (ImageView) findViewById(closeIdentifier);
		mBindAccountBtn = (RelativeLayout) findViewById(bindAccountIdentifier);

		mBindAccountLabel = (TextView) findViewById(getResources().getIdentifier("zl_sdk_account_bind_account_label", "id", getPackageName()));
		mBindAccountNext = (ImageView) findViewById(getResources().getIdentifier("zl_sdk_account_bind_account_next", "id", getPackageName()));

		mSwitchAccountBtn = (RelativeLayout) findViewById(switchAccountIdentifier);

		mSwitchAccountLabel = (TextView) findViewById(getResources().getIdentifier("zl_sdk_account_switch_account_label", "id", getPackageName()));
		mSwitchAccountNext = (ImageView) findViewById(getResources().getIdentifier("zl_sdk_account_switch_account_next", "id", getPackageName()));

		mLogoImageView = (ImageView) findViewById(getResources().getIdentifier("zl_sdk_account_logo", "id", getPackageName()));
		// The logo image is supplied by the ZLUIConfig singleton instead of the layout.
		ZLUIConfig.getInstance().setSZNImageLogo(this, mLogoImageView);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == backIdentifier) {
			onBackPressed();
		} else if (id == closeIdentifier) {
			// finishAll walks the static list shared by every ZLSDKActivity, so it closes the
			// other open SDK screens as well as this one.
			finishAll();
		}
	}

	/**
	 * Pressing down highlights a row, and lifting restores its colors and opens the target screen.
	 * A cancelled touch only restores the colors.
	 * Every path returns true except the not-logged-in one, so these touches never turn into
	 * clicks.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		// Colors and drawables are resolved again on every touch event, including moves.
		int normalColor = getResources().getColor(getResources().getIdentifier("zl_sdk_text_normal", "color", getPackageName()));
		int selectColor = getResources().getColor(getResources().getIdentifier("zl_sdk_text_select", "color", getPackageName()));
		Drawable normalDraw = getResources().getDrawable(getResources().getIdentifier("zl_sdk_account_next_normal", "drawable", getPackageName()));
		Drawable pressDraw = getResources().getDrawable(getResources().getIdentifier("zl_sdk_account_next_press", "drawable", getPackageName()));

		// A row is highlighted on ACTION_DOWN; ACTION_MOVE matches no branch and leaves the
		// highlight as it is.
		if (id == bindAccountIdentifier && event.getAction() == MotionEvent.ACTION_DOWN) {// 绑定与切换文本颜色的修改
			mBindAccountLabel.setTextColor(selectColor);
			mBindAccountNext.setImageDrawable(pressDraw);
		} else if (id == bindAccountIdentifier && event.getAction() == MotionEvent.ACTION_UP) {
			mBindAccountLabel.setTextColor(normalColor);
			mBindAccountNext.setImageDrawable(normalDraw);

			// 检查是否有登陆，没有的话，不进行跳转
			if (FennoLorSDK.getAccountInfo() == null || !FennoLorSDK.getAccountInfo().isLogined() || FennoLorSDK.getAccountInfo().getCurAccount() == null) {
				FennoLorSDK.showDailogError(this, FennoLorSDK.getResourceString("error_bind_nouser"), "", null);
				LogUtil.LogE("ZLSDKAccountActivity onTouchFennoLorSDK.getAccountInfo() error!");
				return false;
			}
			Intent intent = new Intent(this, ZLSDKBindAccountActivity.class);
			startActivity(intent);
		} else if (id == switchAccountIdentifier && event.getAction() == MotionEvent.ACTION_DOWN) {
			mSwitchAccountLabel.setTextColor(selectColor);
			mSwitchAccountNext.setImageDrawable(pressDraw);
		} else if (id == switchAccountIdentifier && event.getAction() == MotionEvent.ACTION_UP) {
			mSwitchAccountLabel.setTextColor(normalColor);
			mSwitchAccountNext.setImageDrawable(normalDraw);
			Intent intent = new Intent(this, ZLSDKSwitchAccountActivity.class);
			startActivity(intent);
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			mBindAccountLabel.setTextColor(normalColor);
			mBindAccountNext.setImageDrawable(normalDraw);
			mSwitchAccountLabel.setTextColor(normalColor);
			mSwitchAccountNext.setImageDrawable(normalDraw);
		}
		return true;

	}
}
