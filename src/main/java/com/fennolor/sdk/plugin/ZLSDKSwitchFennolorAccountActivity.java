/*
 * Account-switching screen: it lists the stored accounts whose show type is 1 or 3, lets the user
 * pick one, or delete one after a confirmation dialog, or go to the bind screen, and signs the
 * picked account in with its saved token. onCreate must run initViews before initListeners and
 * initData, because both use the view fields that initViews fills. The field curAccount holds the
 * selection: setUserLabelText is the only method that sets it, the list callbacks compare against
 * it, and startGame logs it in. isShowAccountList switches the screen between the expanded account
 * list and the two action buttons.
 */
package com.fennolor.sdk.plugin;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.plugin.UI.ZLUIConfig;
import com.fennolor.sdk.plugin.adapters.ZLSDKSwitchFennolorAccountListAdapter;
import com.fennolor.sdk.plugin.floatView.ZLSDKDialog;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 切换账号页
 * 
 */
public class ZLSDKSwitchFennolorAccountActivity extends ZLSDKActivity implements View.OnClickListener
{
	private ImageView mLogoImageView;
	private ImageView mIconImageView;
	
	private ImageView mBackBtn;
	private ImageView mCloseBtn;
	
	private RelativeLayout mUserPartLayout;
	private TextView mUserLabel;
	private ImageView mUserListIcon;
	
	private LinearLayout mAccountPart;
	private ListView mAccountList;

	private TextView mOtherLoginBtn;
	private TextView mStartGameBtn;
	
	/**
	 * Resource ids looked up by name in initViews; onClick compares the clicked view's id against
	 * these five.
	 */
	private int backIdentifier;
	private int closeIdentifier;
	private int userPartIdentifier;
	private int otherLoginIdentifier;
	private int startGameIdentifier;
	
	/**
	 * Flipped on each call to isShowAccountListView; true means the account list is shown and the
	 * other-login and start-game buttons are hidden.
	 */
	private boolean isShowAccountList = false;
	
	/**
	 * Currently selected account, shown in mUserLabel and used as the login identity by startGame.
	 */
	private AccountKey curAccount = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout is found by name through getIdentifier rather than an R constant, so it is
		// resolved in whatever package this runs under.
		int layoutId = getResources().getIdentifier("zl_sdk_switch_fennolor_account_layout", "layout", getPackageName());
		setContentView(layoutId);
		// Views must be bound before listeners are attached and before initData sets the label and
		// adapter.
		initViews();
		initListeners();	
		initData();
	}
	
	private void initData()
	{
		// Only the first account that passes the show-type filter becomes the initial selection.
		boolean isFirst = true;
		
		// Parallel lists handed to the adapter; each display name is added in the same step as its
		// key, so positions match.
		List<String> userName = new ArrayList<String>();
		List<Object> userKey = new ArrayList<Object>();
		for(AccountKey key : FennoLorSDK.getAccountInfo().getAccountList())
		{
			int showType = FennoLorSDK.getAccountInfo().getShowType(key);
			// 只列出 showType 为 1 或 3 的账号
			if(showType == 1 || showType == 3)
			{
				if(isFirst)
				{
					isFirst = false;
					setUserLabelText(key);
				}
				if(AccountType.isGuestUser(key.getAccountType()))
				{
					userName.add("" + FennoLorSDK.getAccountInfo().getShowName(key));
				}
				else
				{
					userName.add(FennoLorSDK.getAccountInfo().getShowName(key));
				}
				userKey.add(key);
			}
		}
		
		final ZLSDKSwitchFennolorAccountListAdapter adapter = new ZLSDKSwitchFennolorAccountListAdapter(this, userName, userKey);
		adapter.setItemClickListener(new ZLSDKSwitchFennolorAccountListAdapter.ItemClickListener() {
			
			@Override
			public void itemClick(Object obj) {
				if(obj instanceof AccountKey){
					AccountKey key = (AccountKey)obj;
					// Picking the account that is already selected leaves the label as is; in both
					// cases the list is collapsed afterwards.
					if(!key.equals(curAccount)){
						
						setUserLabelText(key);
					}
					isShowAccountListView();
				}
			}
		});
		
		adapter.setItemDeleteClickListener(new ZLSDKSwitchFennolorAccountListAdapter.ItemDeleteClickListener() {
			
			@Override
			public void itemDeleteClick(final int pos, Object obj) {
				if(obj instanceof AccountKey){
					final AccountKey accountKey = (AccountKey)obj;
					String name;
					if(AccountType.isGuestUser(accountKey.getAccountType())){
						name = "" + FennoLorSDK.getAccountInfo().getShowName(accountKey);
					}else{
						name = FennoLorSDK.getAccountInfo().getShowName(accountKey);
					}
					final ZLSDKDialog dialog = new ZLSDKDialog(ZLSDKSwitchFennolorAccountActivity.this);
					// The ${userName} placeholder in the localized text is replaced with the
					// account's display name.
					String content = getString(getResources().getIdentifier("plugin_new_dialog_switch_fennolor_account_content", "string", getPackageName())).replace("${userName}", name);
					dialog.setContent(content);
					dialog.setOnYesClickListener(new ZLSDKDialog.OnYesClickListener() {
						
						@Override
						public void onYesClick() {
							dialog.dismiss();
							// The row is removed from the adapter first, then the account from the
							// stored account info.
							adapter.deleteAccountData(pos);
							FennoLorSDK.getAccountInfo().removeAccountType(accountKey);
							// Deleting an account other than the selected one leaves the selection
							// unchanged; only deleting the selected one needs a fallback.
							if(accountKey.equals(curAccount)){
								// With no stored accounts left at all, the user is sent to the
								// bind/register screen and this screen closes.
								if(FennoLorSDK.getAccountInfo().getAccountList().size() <= 0){
									//显示绑定/注册界面
									Intent intent = new Intent(ZLSDKSwitchFennolorAccountActivity.this, ZLSDKBindFennolorAccountActivity.class);
									startActivity(intent);
									finish();
									return;
								}
								
								// Otherwise the first remaining account with show type 1 or 3
								// becomes the selection; for example, if the remaining types are 2
								// then 3, the second account is chosen.
								for(AccountKey key : FennoLorSDK.getAccountInfo().getAccountList()){
									int showType = FennoLorSDK.getAccountInfo().getShowType(key);
									if(showType == 1 || showType == 3){
										setUserLabelText(key);
										return;
									}
								}
								
								//显示绑定/注册界面
								Intent intent = new Intent(ZLSDKSwitchFennolorAccountActivity.this, ZLSDKBindFennolorAccountActivity.class);
								// Reached when accounts remain but none has a listed show type, so
								// the same bind-screen fallback applies.
								startActivity(intent);
								finish();
							}
							
						}
					});
					
					dialog.setOnNoClickListener(new ZLSDKDialog.OnNoClickListener() {
						
						@Override
						public void onNoClick() {
							dialog.dismiss();
							
						}
					});
					dialog.show();
					
				}
				
			}
		});
		
		// Setting the adapter last means both listeners are in place before any row can be tapped.
		mAccountList.setAdapter(adapter);
	}

	/*
	 * 初始化点击监听
	 */
	private void initListeners() 
	{
		mBackBtn.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);
		mUserPartLayout.setOnClickListener(this);
		mOtherLoginBtn.setOnClickListener(this);
		mStartGameBtn.setOnClickListener(this);
	}

	private void initViews() 
	{
		// On Android 9 (P) and later, the window is allowed to extend into the display cutout
		// along the short edges.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.getWindow().setAttributes(lp);
        }
        
		// Context.getColor exists only from API 23 (M); older versions use Resources.getColor with
		// the same color resource.
		View decorView = getWindow().getDecorView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			decorView.setBackgroundColor(getColor(getResources().getIdentifier("zl_sdk_white", "color", getPackageName())));
		}else{
			decorView.setBackgroundColor(getResources().getColor(getResources().getIdentifier("zl_sdk_white", "color", getPackageName())));
		}
		
		// Only the ids needed by onClick are kept in fields; the other views are looked up inline.
		backIdentifier = getResources().getIdentifier("zl_sdk_switch_fennolor_account_back_btn", "id", getPackageName());
		closeIdentifier = getResources().getIdentifier("zl_sdk_switch_fennolor_account_close_btn", "id", getPackageName());
		userPartIdentifier = getResources().getIdentifier("zl_sdk_switch_fennolor_account_user_part", "id", getPackageName());
		otherLoginIdentifier = getResources().getIdentifier("zl_sdk_switch_fennolor_account_other_login_btn", "id", getPackageName());
		startGameIdentifier = getResources().getIdentifier("zl_sdk_switch_fennolor_account_start_game_btn", "id", getPackageName());
			
		mBackBtn = (ImageView) findViewById(backIdentifier);
		mCloseBtn = (ImageView) findViewById(closeIdentifier);
		
		mUserPartLayout = (RelativeLayout) findViewById(userPartIdentifier);
		mUserLabel = (TextView) findViewById(getResources().getIdentifier("zl_sdk_switch_fennolor_account_user_label", "id", getPackageName()));
		mUserListIcon = (ImageView) findViewById(getResources().getIdentifier("zl_sdk_switch_fennolor_account_user_list", "id", getPackageName()));
		
		mAccountPart = (LinearLayout) findViewById(getResources().getIdentifier("zl_sdk_switch_fennolor_account_account_part", "id", getPackageName()));
		mAccountList = (ListView) findViewById(getResources().getIdentifier("zl_sdk_switch_fennolor_account_account_list", "id", getPackageName()));
		// A divider height of 0 removes the list's default dividers between rows.
		mAccountList.setDividerHeight(0);
		
		mOtherLoginBtn = (TextView) findViewById(otherLoginIdentifier);
		mStartGameBtn = (TextView) findViewById(startGameIdentifier);
		
		mLogoImageView = (ImageView) findViewById(getResources().getIdentifier("zl_sdk_switch_fennolor_account_logo", "id", getPackageName()));
		ZLUIConfig.getInstance().setSZNImageLogo(this, mLogoImageView);
		mIconImageView = (ImageView) findViewById(getResources().getIdentifier("zl_sdk_switch_fennolor_account_fennolor_icon", "id", getPackageName()));
		ZLUIConfig.getInstance().setSZNImageIcon(this, mIconImageView);
	}


	@Override
	public void onClick(View v) 
	{
		int btnId = v.getId();
		
		// The ids are runtime values, not constants, so an if-else chain is used instead of a
		// switch.
		if(btnId == backIdentifier)
		{
			this.onBackPressed();
		}
		else if(btnId == closeIdentifier)
		{
			// Back only leaves this screen through onBackPressed, while close calls finishAll.
			finishAll();
		}
		else if(btnId == userPartIdentifier)
		{
			isShowAccountListView();
		}
		else if(btnId == otherLoginIdentifier)
		{
			// Other-login replaces this screen with the bind screen instead of stacking on top of
			// it.
			Intent intent = new Intent(this, ZLSDKBindFennolorAccountActivity.class);
			startActivity(intent);
			finish();
		}
		else if(btnId == startGameIdentifier)
		{
			startGame();
		}		
	}
	
	
	private void startGame(){
		
		// Without a network connection the user gets a toast and no request is made.
		if (!DeviceUtil.isNetworkAvailable(this))
		{
			LogUtil.LogE(" register isNetworkAvailable error !");
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
			return;
		}
		// The token login is built and sent only inside the checkSignature callback, after it
		// responds.
		FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener()
		{	
			@Override
			public void onResponse()
			{
				FennoLorSDK.showDailogLoading(ZLSDKSwitchFennolorAccountActivity.this, FennoLorSDK.getResourceMsg("info_msg_signing_in"));
				
				// Device details sent as the info parameter: memory, network access and an empty
				// idfa, serialized to JSON.
				String info = JSONUtil.toJsonString(
	                    StringUtil.ofTable(new Object[]
	                            { "memory", DeviceUtil.getSystemMemory(FennoLorSDK.mContext), "network_access", DeviceUtil
	                                    .getNetworkAccess(FennoLorSDK.mContext), "idfa", ""}));
				
				String saveToken = FennoLorSDK.getAccountInfo().getSaveToken(curAccount);
				// A null or empty saved token cannot be used, so the user is sent back to bind
				// with a token-expired toast.
				if(saveToken == null || saveToken.equals("")){
					//显示绑定界面
					if(!FennoLorSDK.checkCurContext()){
						return;
					}
					
					Intent intent = new Intent(ZLSDKSwitchFennolorAccountActivity.this, ZLSDKBindFennolorAccountActivity.class);
					startActivity(intent);
					finish();
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_token_outofdate"));
					
				}else{
					String openId = curAccount.getUserId();
					// ofTable takes alternating keys and values; info falls back to an empty
					// string if JSON conversion returned null.
					final Hashtable<String, String> paramTable = StringUtil.ofTable(new Object[]{
							"appid", HttpConstant.getZlAppId(),
							"sig", FennoLorSDK.getLocalSignature(), 
	                        
	        				"openid", openId,
	        				"token", saveToken,
	                        "dev_id", FennoLorSDK.getDeviceId(), 
	                        "dev_type", DeviceUtil.getDeviceType(ZLSDKSwitchFennolorAccountActivity.this), 
	                        "dev_model", DeviceUtil.getDeviceModel(), 
	                        "dev_sys", DeviceUtil.getAndroidSysVersion(), 
	                        "dev_carrier", DeviceUtil.getDeviceCarrier(FennoLorSDK.mContext),
	                        "info", (info == null ? "" : info) });
					
					final LoginWithTokenResponse verifyResponse = new LoginWithTokenResponse(ZLSDKSwitchFennolorAccountActivity.this);
					
					// The POST is started on the UI thread, whatever thread the signature callback
					// arrives on, with verifyResponse as its callback.
					ZLSDKSwitchFennolorAccountActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/login_with_token", paramTable, verifyResponse);
							
						}
					});
				}
			}
		});
		
	}
	
	/**
	 * Sole setter of curAccount; guest and non-guest accounts both show their display name in the
	 * label.
	 */
	private void setUserLabelText(AccountKey key){
		curAccount = key;
		if(AccountType.isGuestUser(curAccount.getAccountType())){
			mUserLabel.setText("" + FennoLorSDK.getAccountInfo().getShowName(curAccount));
		}else{
			mUserLabel.setText(FennoLorSDK.getAccountInfo().getShowName(curAccount));
		}
		
	}
	/**
	 * Both drawables are loaded on every call; the show-list icon marks the expanded state and the
	 * close-list icon the collapsed one.
	 */
	private void isShowAccountListView(){
		Drawable closeListDrawable = getResources().getDrawable(getResources().getIdentifier("zl_sdk_switch_fennolor_account_close_list", "drawable", getPackageName()));
		Drawable showListDrawable = getResources().getDrawable(getResources().getIdentifier("zl_sdk_switch_fennolor_account_show_list", "drawable", getPackageName()));

		// The flag is flipped before the views are updated, so the first call from the initial
		// false state expands the list.
		isShowAccountList = !isShowAccountList;
		if(isShowAccountList){
			mOtherLoginBtn.setVisibility(View.GONE);
			mStartGameBtn.setVisibility(View.GONE);
			
			mAccountPart.setVisibility(View.VISIBLE);
			mUserListIcon.setImageDrawable(showListDrawable);
		}else{
			mOtherLoginBtn.setVisibility(View.VISIBLE);
			mStartGameBtn.setVisibility(View.VISIBLE);
			
			mAccountPart.setVisibility(View.GONE);
			mUserListIcon.setImageDrawable(closeListDrawable);
		}
	}
}
