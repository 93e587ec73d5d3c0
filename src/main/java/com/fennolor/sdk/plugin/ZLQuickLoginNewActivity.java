/*
 * Shows a quick-login screen that preselects a saved account, lets the user switch to or delete
 * other saved accounts from a dropdown, and signs in with the selected account's saved token.
 * onCreate reads the entry mode from the intent, selects the first common or email-bound account
 * through setCurAccountInfo, and builds the dropdown with initPopuWindow, which fills list_data
 * through initDataList. curType holds the selected account and is read by the login button, the
 * dropdown click handler and close_cache. Signing in checks the network, then the signature, then
 * either posts the token to the login_with_token endpoint or falls back to the full login screen
 * when no token is saved. The return and close buttons and the back key open the first-login
 * screen again only when the entry mode is first_login.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLTimeCallbackListener;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sdk.util.TimerUtil;
import com.fennolor.sharesdk.ZLThirdParty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ZLQuickLoginNewActivity extends Activity {
	private static final String TAG = ZLQuickLoginNewActivity.class
			.getSimpleName();
	/**
	 * Static, so these are shared by every instance of this activity and keep the values from the
	 * last guest_bind entry after the activity finishes.
	 */
	private static String curOpenId = "";
	private static String curToken = "";
	/**
	 * Currently selected account; it stays null when no saved account is a common user or
	 * email-bound one.
	 */
	private AccountKey curType = null;
	private ListView listView = null;
	private SimpleAdapter simpleAdapter = null;
	/**
	 * Backing list of the dropdown adapter. It is cleared and refilled in place rather than
	 * replaced, because simpleAdapter keeps this exact list and notifyDataSetChanged only sees
	 * changes made to it.
	 */
	private List<Map<String, Object>> list_data = new ArrayList<Map<String, Object>>();
	private PopupWindow selectPopupWindow = null;
	protected TextView selecterText;
	protected ImageView img_logintype;
	protected ImageView img_arrow;
	protected String username;

	/**
	 * Entry mode from the intent: first_login, guest_bind, another value or null; several handlers
	 * branch on it.
	 */
	private String enterType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout name gets the SDK's layout postfix; if no such resource exists the id is not
		// positive and the activity finishes before any view is looked up.
		int layoutId = FennoLorSDK.getResourceId("sdk_activity_quick_login_new"
				+ FennoLorSDK.getLayoutPostfix(), "layout");
		if (layoutId <= 0) {
			finish();
			return;
		}
		super.setContentView(layoutId);
		FennoLorSDK.addActivity(this);
		FennoLorSDK.setActivityScreenOrientation(ZLQuickLoginNewActivity.this);

		Button btn_common_login = (Button) findViewById(FennoLorSDK
				.getResourceId("button_common_login"));
		final Button btn_otherlogin = (Button) findViewById(FennoLorSDK
				.getResourceId("button_otherlogin"));
		Intent it = getIntent();
		// The key "netertype" is spelled this way on every intent in this class;
		// callers must use the same spelling.
		enterType = it.getStringExtra("netertype");
		selecterText = (TextView) findViewById(FennoLorSDK
				.getResourceId("txt_selecter"));

		Button btn_return = (Button) findViewById(FennoLorSDK
				.getResourceId("button_return"));
		// first_login shows the return button and guest_bind hides it and keeps the passed token
		// and openid; any other value leaves the button as the layout defines it.
		if (enterType != null && !enterType.isEmpty()) {
			if (enterType.equals("first_login")) {
				btn_return.setVisibility(View.VISIBLE);
			} else if (enterType.equals("guest_bind")) {
				btn_return.setVisibility(View.INVISIBLE);
				curToken = it.getStringExtra("token");
				curOpenId = it.getStringExtra("openid");
			}
		}

		btn_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!FennoLorSDK.checkCurContext())
					return;

				// Only the first_login mode has a screen to return to; in other modes this button
				// does nothing.
				if (enterType != null && !enterType.isEmpty()
						&& enterType.equals("first_login")) {
					Intent it = new Intent();
					it.setClass(ZLQuickLoginNewActivity.this,
							ZLFirstLoginNewActivity.class);
					startActivity(it);
					FennoLorSDK.finishActivity(ZLQuickLoginNewActivity.this);
				}
			}
		});
		
		Button btn_close = (Button) findViewById(FennoLorSDK
				.getResourceId("button_close"));
		btn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!FennoLorSDK.checkCurContext())
					return;

				// The screen closes in every mode; only for first_login is the first-login screen
				// then opened.
				FennoLorSDK.finishActivity(ZLQuickLoginNewActivity.this);
				FennoLorSDK.clearActivitys();

				if (enterType != null && !enterType.isEmpty()
						&& enterType.equals("first_login")) {
					Intent it = new Intent();
					it.setClass(ZLQuickLoginNewActivity.this,
							ZLFirstLoginNewActivity.class);
					startActivity(it);
					FennoLorSDK.finishActivity(ZLQuickLoginNewActivity.this);
				}
			}
		});
		
		// curType is still null here, so the loop always runs: it takes the first common or
		// email-bound account in saved order. If none matches, neither the selection nor the
		// dropdown is set up.
		if (curType == null) {
			for (AccountKey type : FennoLorSDK.getAccountInfo().getAccountList()) {
				if (AccountType.isCommonUser(type.getAccountType())
						|| AccountType.isBindEmail(type.getAccountType())) {
					curType = type;
					setCurAccountInfo(type);
					initPopuWindow(curType);
					break;
				}
			}
		}

		// 点击其他方式登录
		btn_otherlogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				// The entry mode is passed on under the same key so the next screen gets it too.
				it.putExtra("netertype", enterType);
				it.setClass(ZLQuickLoginNewActivity.this,
						ZLLoginNewActivity.class);
				startActivity(it);
				FennoLorSDK.finishActivity(ZLQuickLoginNewActivity.this);
			}
		});

		// 点击快速登录
		btn_common_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network the click ends with a toast before the signature check or any
				// request.
				if (!DeviceUtil.isNetworkAvailable(ZLQuickLoginNewActivity.this)) {
					LogUtil.LogE(" register isNetworkAvailable error !");
					FennoLorSDK.showShortToast(FennoLorSDK
							.getResourceString("info_msg_has_no_network"));
					return;
				}

				// The login itself only starts from this callback, after checkSignature calls
				// onResponse.
				FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
					@Override
					public void onResponse() {
						FennoLorSDK.showDailogLoading(
								ZLQuickLoginNewActivity.this,
								FennoLorSDK
										.getResourceMsg("info_msg_signing_in"));

						// Device details sent in the info field: system memory, network access
						// type and an empty idfa.
						String infoJson = JSONUtil.toJsonString(StringUtil
								.ofTable("memory", DeviceUtil
										.getSystemMemory(FennoLorSDK.mContext),
										"network_access", DeviceUtil
												.getNetworkAccess(FennoLorSDK.mContext),
										"idfa", ""));

						String token = FennoLorSDK.getAccountInfo()
								.getSaveToken(curType);
						// A null or empty saved token means a token login cannot be tried, so the
						// user is sent to the full login screen with an expired-token message.
						if (token == null || token.equals("")) {
							if (!FennoLorSDK.checkCurContext())
								return;
							Intent it = new Intent(ZLQuickLoginNewActivity.this,
									ZLLoginNewActivity.class);
							it.putExtra("netertype", enterType);
							startActivity(it);
							FennoLorSDK
									.finishActivity(ZLQuickLoginNewActivity.this);
							FennoLorSDK
									.showShortToast(FennoLorSDK
											.getResourceString("info_msg_token_outofdate"));
						} else {
							final String openid = curType.getUserId();
							// The request carries the app id, local signature, the account's
							// openid and token and device details; info becomes "" if the JSON
							// could not be built.
							final Hashtable<String, String> paramTable = StringUtil
									.ofTable("appid", HttpConstant.getZlAppId(),
											"sig", FennoLorSDK.getLocalSignature(),
											"openid", openid, "token", token,
											"dev_id", FennoLorSDK.getDeviceId(),
											"dev_type",
											DeviceUtil
													.getDeviceType(ZLQuickLoginNewActivity.this),
											"dev_model",
											DeviceUtil.getDeviceModel(),
											"dev_sys",
											DeviceUtil.getAndroidSysVersion(),
											"dev_carrier",
											DeviceUtil.getDeviceCarrier(FennoLorSDK.mContext),
											"info", infoJson == null ? ""
													: infoJson);

							final LoginWithTokenResponse loginWithTokenResponse = new LoginWithTokenResponse(
									ZLQuickLoginNewActivity.this);
							// The async request is started on the UI thread whichever thread
							// delivers onResponse.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									HttpUtil.httpPostAsync(HttpConstant
											.getZlSvrUrl()
											+ "/account2/login_with_token",
											paramTable,
											loginWithTokenResponse);
								}
							});
						}
					}
				});
			}
		});

	}// onCreate

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For back, super is not called, so the default handling does not run; the activity is
		// closed through finishActivity by class, and first_login mode reopens the first-login
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FennoLorSDK
					.finishActivity(ZLQuickLoginNewActivity.class);
			FennoLorSDK.clearActivitys();

			if (enterType != null && !enterType.isEmpty()
					&& enterType.equals("first_login")) {
				Intent it = new Intent();
				it.setClass(this, ZLFirstLoginNewActivity.class);
				startActivity(it);
				FennoLorSDK.finishActivity(this);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return false;
	}

	/**
	 * Makes the given account current and shows it: icon, display name and the username field.
	 * Null is ignored and leaves the current selection as it is.
	 */
	private void setCurAccountInfo(AccountKey curKey) {
		if (curKey == null) {
			return;
		}
		curType = curKey;

		int showType = FennoLorSDK.getAccountInfo().getShowType(curKey);
		String iconName = "";
		// A show type of 0 takes the icon from the account type; any other value takes it from the
		// show type.
		if (showType == 0) {
			iconName = AccountType.getShowTypeIcon(curKey.getAccountType());
		} else {
			iconName = AccountType.getShowTypeIcon(showType);
		}
		ImageView parentImg = (ImageView) findViewById(FennoLorSDK
				.getResourceId("img_logintype"));
		parentImg.setImageResource(FennoLorSDK.getResourceId(iconName,
				"drawable"));

		TextView textView = (TextView) findViewById(FennoLorSDK
				.getResourceId("txt_selecter"));
		username = FennoLorSDK.getAccountInfo().getNickname(curKey);
		String showName = FennoLorSDK.getAccountInfo().getShowName(curKey);
		// Guest and other accounts both show the show name; the guest branch prefixes an empty
		// string.
		if (AccountType.isGuestUser(curKey.getAccountType())) {
			textView.setText("" + showName);
		} else {
			textView.setText(showName);
		}
	}

	/**
	 * Builds the account dropdown and wires four views to open it: the popupview area, the
	 * login-type icon, the selector text and the selector checkbox. The popup is created with
	 * width 0, so each opener sets its width to the popupview area's width before showing it below
	 * that area.
	 */
	private void initPopuWindow(final AccountKey curKey) {
		// 获取下拉账号列表的视图
		View popupWindow_view = getLayoutInflater().inflate(
				FennoLorSDK.getResourceId("sdk_options", "layout"), null);
		final ImageView parentImg = (ImageView) findViewById(FennoLorSDK
				.getResourceId("img_logintype"));
		final RelativeLayout par = (RelativeLayout) findViewById(FennoLorSDK
				.getResourceId("popupview"));
		par.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPopupWindow.setWidth(par.getWidth());
				selectPopupWindow.showAsDropDown(par, 0, 0);
			}
		});

		listView = (ListView) popupWindow_view
				.findViewById(FennoLorSDK.getResourceId("accountList"));
		list_data.clear();
		initDataList(list_data);
		int itemLayoutid = FennoLorSDK.getResourceId("sdk_item", "layout");
		int imageViewid = FennoLorSDK.getResourceId("imageview");
		int textViewid = FennoLorSDK.getResourceId("textview");
		int closeid = FennoLorSDK.getResourceId("imagedel");
		// The keys, apostrophes included, must match the constants initDataList uses, so that
		// icon, name and close image land in imageview, textview and imagedel of each sdk_item
		// row.
		simpleAdapter = new SimpleAdapter(this, list_data, itemLayoutid,
				new String[] { "'ivLogo", "applicationName", "'close" },
				new int[] { imageViewid, textViewid, closeid });
		final View view = getLayoutInflater().inflate(
				FennoLorSDK.getResourceId("sdk_item", "layout"), null);
		listView.setAdapter(simpleAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				// Each row is a HashMap built by initDataList; the AccountKey stored under
				// "'accountKey" becomes the current account.
				HashMap<String, Object> item = (HashMap<String, Object>) listView
						.getItemAtPosition(position);
				AccountKey loginKey = (AccountKey) item.get("'accountKey");

				setCurAccountInfo(loginKey);
				selectPopupWindow.dismiss();
			}
		});

		// 创建PopupWindow对象,其中：
		// 第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
		// 第三个参数是PopupWindow的高度，第四个参数指定PopupWindow能否获得焦点
		selectPopupWindow = new PopupWindow(popupWindow_view, 0,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 设置PopupWindow外部区域是否可触摸
		selectPopupWindow.setOutsideTouchable(true); // 设置非PopupWindow区域可触摸

		// On older Android versions a PopupWindow without a background drawable does not react to
		// outside touches or back, so one is set even though it draws nothing.
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		parentImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPopupWindow.setWidth(par.getWidth());
				selectPopupWindow.showAsDropDown(par, 0, 0);
			}
		});

		TextView selecterText = (TextView) findViewById(FennoLorSDK
				.getResourceId("txt_selecter"));
		selecterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPopupWindow.setWidth(par.getWidth());
				selectPopupWindow.showAsDropDown(par, 0, 0);
			}
		});

		final CheckBox comboBtn = (CheckBox) findViewById(FennoLorSDK
				.getResourceId("button_selecter"));
		comboBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPopupWindow.setWidth(par.getWidth());
				selectPopupWindow.showAsDropDown(par, 0, 0);
			}
		});

		// Unchecks the selector checkbox whenever the popup closes, however it was closed.
		selectPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				comboBtn.setChecked(false);
			}
		});
	}

	/**
	 * Deletes a saved account after confirmation. The view is one inside a dropdown row, and
	 * getPositionForView maps it back to that row's position in the adapter.
	 */
	public void close_cache(View view) {
		final SDKAlertDialog.Builder builder = new SDKAlertDialog.Builder(
				ZLQuickLoginNewActivity.this,
				FennoLorSDK.getResourceId("sdk_alert_dialog"
						+ FennoLorSDK.getLayoutPostfix(), "layout"));
		int position = listView.getPositionForView(view);
		final HashMap<String, Object> removeItemMap = (HashMap<String, Object>) simpleAdapter
				.getItem(position);

		final AccountKey removeType = (AccountKey) removeItemMap.get("'accountKey");
		// The message puts the account's show name between the left and right halves of the delete
		// prompt.
		builder.setAlertMessage(FennoLorSDK
				.getResourceString("plugin_tip_delete_left")
				+ " "
				+ FennoLorSDK.getAccountInfo().getShowName(removeType)
				+ " "
				+ FennoLorSDK.getResourceString("plugin_tip_delete_right"));

		builder.setPositiveButton(
				FennoLorSDK.getResourceString("plugin_tip_sure"),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 转化成第三方接口的value值
						int curShowType = FennoLorSDK.getAccountInfo()
								.getShowType(removeType);
						// Accounts whose show type is above GUEST_USER are also logged out of the
						// matching third-party SDK before removal.
						if (curShowType > AccountType.GUEST_USER) {
							LogUtil.LogE(ZLQuickLoginNewActivity.TAG
									+ "will logout!");
							final int thirdType = ThirdSDKUtils
									.getPlatformTypeWithUserType(curShowType);
							ThirdSDKUtils.thirdLogOut(ZLQuickLoginNewActivity.this, thirdType);
						}
						// After removal the rows are rebuilt from the saved accounts, so the list
						// shows what is still saved rather than dropping a single row.
						FennoLorSDK.getAccountInfo().removeAccountType(removeType);
						
						list_data.clear();
						initDataList(list_data);
						simpleAdapter.notifyDataSetChanged();
						List<AccountKey> accountList = FennoLorSDK.getAccountInfo()
								.getAccountList();
						// list_data is empty once no common or email-bound account remains, even
						// if other saved account types are left; then the popup closes and the
						// user moves to the first-login screen (first_login mode) or the full
						// login screen (other non-empty modes).
						if (list_data == null || list_data.isEmpty()) {
							selectPopupWindow.dismiss();
							if (!FennoLorSDK.checkCurContext())
								return;

							// With a null or empty entry mode the screen stays open with an empty
							// dropdown.
							if (enterType != null && !enterType.isEmpty()) {
								Intent it = new Intent();
								it.putExtra("netertype", enterType);
								if (enterType.equals("first_login")) {
									it.setClass(
											ZLQuickLoginNewActivity.this,
											ZLFirstLoginNewActivity.class);
									startActivity(it);
									FennoLorSDK
											.finishActivity(ZLQuickLoginNewActivity.this);
								} else {
									it.setClass(
											ZLQuickLoginNewActivity.this,
											ZLLoginNewActivity.class);
									startActivity(it);
									FennoLorSDK
											.finishActivity(ZLQuickLoginNewActivity.this);
								}
							}
						} else {
							// When the deleted account was the selected one, the first remaining
							// common or email-bound account is selected instead; deleting any
							// other account keeps the selection.
							if (removeType.equals(curType)) {
								for (AccountKey type : accountList) {
									if (AccountType.isCommonUser(type
											.getAccountType())
											|| AccountType.isBindEmail(type
													.getAccountType())) {
										setCurAccountInfo(type);
										break;
									}
								}
							}
						}
					}
				});

		builder.setNegativeButton(
				FennoLorSDK.getResourceString("plugin_tip_cancel"),
				new OnClickListener() {
					public void onClick(View v) {
						LogUtil.LogE(ZLQuickLoginNewActivity.TAG
								+ "click cancel btn!");
					}
				});

		SDKAlertDialog dialog = builder.create();
		// Touches outside do not close the dialog; a back press still cancels it, and that cancel
		// only logs.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				LogUtil.LogE(ZLQuickLoginNewActivity.TAG + "click onCancel btn!");
			}
		});

		dialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The popup is dismissed here so it does not outlive the activity's window.
		FennoLorSDK.dismiss();
		if (selectPopupWindow != null) {
			selectPopupWindow.dismiss();
		}
	}

	/**
	 * These keys must equal the from-keys passed to the SimpleAdapter in initPopuWindow, the
	 * leading apostrophes included.
	 */
	private static final String LogoTag = "'ivLogo";
	private static final String NameTag = "applicationName";
	private static final String AccountKeyTag = "'accountKey";
	private static final String CloseTag = "'close";
	private static int totalLenght = 290;

	/**
	 * Appends one row per saved account to dataList without clearing it first, so callers clear it
	 * beforehand; a null or empty account list adds nothing.
	 */
	private void initDataList(List<Map<String, Object>> dataList) {
		List<AccountKey> accountList = FennoLorSDK.getAccountInfo()
				.getAccountList();
		if (accountList == null || accountList.isEmpty()) {
			return;
		}
		for (AccountKey info : accountList) {
			Map<String, Object> dataMap = new HashMap<String, Object>();
			int showType = FennoLorSDK.getAccountInfo().getShowType(info);
			// Only COMMON_USER and BIND_EMAIL show types get a row; other saved accounts are left out
			// of the dropdown even though they stay saved.
			if (showType != AccountType.COMMON_USER && showType != AccountType.BIND_EMAIL) {
				continue;
			}
			String iconName;
			// Same icon choice as setCurAccountInfo, so a row and the selected account show the
			// same icon.
			if (showType == 0) {
				iconName = AccountType.getShowTypeIcon(info.getAccountType());
			} else {
				iconName = AccountType.getShowTypeIcon(showType);
			}
			dataMap.put(LogoTag,
					FennoLorSDK.getResourceId(iconName, "drawable"));
			if (AccountType.isGuestUser(info.getAccountType())) {
				dataMap.put(NameTag, ""
						+ FennoLorSDK.getAccountInfo().getShowName(info));
			} else {
				dataMap.put(NameTag,
						FennoLorSDK.getAccountInfo().getShowName(info));
			}
			// Every row gets the same close icon in the imagedel view.
			dataMap.put(CloseTag, FennoLorSDK.getResourceId("sdk_img_icon_close",
					"drawable"));
			// Stored under a key that has no adapter view, so it stays in the row map for the
			// click and delete handlers to read.
			dataMap.put(AccountKeyTag, info);

			dataList.add(dataMap);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch-down outside the window's bounds is consumed here and never passed to super.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& FennoLorSDK.isOutOfBounds(this, event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to the third-party login instance after the platform's own
		// handling.
		ZLThirdParty.getInstance().onActivityResult(this, requestCode,
				resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent data) {
		super.onNewIntent(data);
		// New intents are passed to the third-party login instance as well.
		ZLThirdParty.getInstance().onNewIntent(this, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the loading dialog opened when a login starts, so it does not stay up while the
		// activity is paused.
		FennoLorSDK.closeDailog();
	}

	/**
	 * Layouts whose clickability setThridLoginStatue toggles; nothing in this class adds entries.
	 */
	private List<RelativeLayout> thridLoginList = new ArrayList<RelativeLayout>();

	/**
	 * Starts a timer that makes every layout in thridLoginList unclickable when it starts and
	 * clickable again when it stops; ticks do nothing.
	 */
	private void setThridLoginStatue() {
		if (thridLoginList != null) {
			TimerUtil.startTimer(1.0F, 3.0F, new ZLTimeCallbackListener() {
				@Override
				public void onStartTimer() {
					for (RelativeLayout layout : thridLoginList) {
						layout.setClickable(false);
					}
				}

				@Override
				public void onStopTimer() {
					for (RelativeLayout layout : thridLoginList) {
						layout.setClickable(true);
					}
				}

				@Override
				public void onPerTimeChange() {
				}
			});
		}
	}
}
