/*
 * Shows the user agreement page. The layout is chosen with the SDK's layout postfix, and the
 * activity finishes at once when that layout is absent. The WebView loads the agreement URL
 * without cache and with JavaScript on. It exposes an "agreement" bridge whose close() calls
 * FennoLorSDK.clearActivitys. A chrome client turns page alerts and confirms into native dialogs.
 * A view client shows the SDK loading dialog for each page start and closes it on finish, on SSL
 * failure, or after 15 seconds. The return button, close button and back key all close the screen
 * through FennoLorSDK.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.util.LogUtil;

import java.net.URLDecoder;

/**
 * Shows the user agreement page in a WebView. It is registered with the SDK's activity list so
 * FennoLorSDK can close it along with the other SDK screens.
 */
public class ZLAgreementWebActivity extends Activity {

	private WebView mWebview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 加载布局文件
		int resource = FennoLorSDK.getResourceId(
				"sdk_agreement_webview"+FennoLorSDK.getLayoutPostfix()
				,
				"layout");
		// A non-positive id means the layout resource was not found; finishing before
		// setContentView avoids looking up views that do not exist.
		if (resource <= 0) {
			finish();
			return;
		}
		super.setContentView(resource);
		FennoLorSDK.addActivity(this);
		FennoLorSDK.setActivityScreenOrientation(this);

		// Both buttons finish the activity by class through FennoLorSDK rather than calling
		// finish() directly.
		Button returnBtn = (Button) findViewById(FennoLorSDK.getResourceId("button_return"));
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭本界面
				FennoLorSDK.finishActivity(ZLAgreementWebActivity.class);
			}
		});

		Button closeBtn = (Button) findViewById(FennoLorSDK.getResourceId("button_close"));
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭本界面
				FennoLorSDK.finishActivity(ZLAgreementWebActivity.class);
			}
		});
		// 加载 WebView
		mWebview = (WebView) findViewById(FennoLorSDK
				.getResourceId("webview_sdk_agreement"));

		// LOAD_NO_CACHE together with clearCache(true) makes each opening fetch the agreement
		// again instead of showing a stored copy.
		mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebview.clearCache(true);
		mWebview.setWebViewClient(new MyWebViewClient());
		mWebview.setWebChromeClient(new MyWebChromeClient());
		mWebview.getSettings().setJavaScriptEnabled(true);
		
		// Page scripts reach this object as "agreement", so calling agreement.close() from the
		// page runs ObjectForJS.close.
		ObjectForJS object = new ObjectForJS();
		// 新方法对象映射到 Js
		mWebview.addJavascriptInterface(object,
				"agreement");
		
		mWebview.loadUrl(HttpConstant.getAgreementUrl(), null);// 设置进入用户协议网址

		if ( FennoLorSDK.isSznFlag() ){
			// The id is looked up by name in the app package; the null check skips the text change
			// when the layout has no such view.
			int id = getResources().getIdentifier("txt_user_agreement", "id", getPackageName());  
			TextView view = (TextView) findViewById(id);
			
			if ( view != null )
				view.setText(FennoLorSDK.getResourceString("plugin_user_agreement_txt_szn"));
		}
		
		LogUtil.LogE("ZLAgreementWebActivity start!");
	}

	private class ObjectForJS {

		@JavascriptInterface
		public void close() {
			LogUtil.LogE("ZLPayWebActivity    close web pay!");
			// Closing is left to FennoLorSDK.clearActivitys instead of finishing only this
			// activity.
			FennoLorSDK.clearActivitys();
		}

	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// The result is confirmed at once, not when the dialog is dismissed, so the page
			// script continues while the dialog is still showing. Returning true stops the WebView
			// from showing its own alert.
			AlertDialog.Builder builder = new AlertDialog.Builder(ZLAgreementWebActivity.this);
			builder.setMessage(message).setPositiveButton(FennoLorSDK.getResourceString("plugin_tip_sure"),
					null);
			builder.create().show();
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			// Every way out of this dialog answers the page: OK confirms, Cancel cancels, and the
			// cancel listener covers dismissal by back or an outside touch, so the page script is
			// never left waiting.
			AlertDialog.Builder builder = new AlertDialog.Builder(ZLAgreementWebActivity.this);
			builder.setMessage(message)
					.setPositiveButton(FennoLorSDK.getResourceString("plugin_tip_sure"),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							})
					.setNegativeButton(FennoLorSDK.getResourceString("plugin_tip_cancel"),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									result.cancel();
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							result.cancel();
						}
					});

			builder.create().show();

			return true;
		}
	}

	private class MyWebViewClient extends WebViewClient {
		
		/**
		 * True from page start until finish or SSL error; the timeout runnable acts only while it
		 * is still true.
		 */
		private boolean loadingflag = true;
		private Runnable mTimer;
		private Handler mHander;
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissProgressDialog();
			loadingflag = false;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			LogUtil.LogD("ZLAgreementWebActivity" + url);
			
			showProgressDialog();
			loadingflag = true;
			// A new load replaces the timer of the one before.
			if (mHander != null) {
				// A new load removes the previous timer, so an earlier page cannot close the
				// dialog of the current one.
				mHander.removeCallbacks(mTimer);
			}
			mHander = new Handler();// 处理超时的handler
			mTimer = new Runnable() {
				@Override
				public void run() {
					// Example: a load starts at 0 ms and has not finished at 15000 ms. The
					// runnable clears its handler and itself, then closes the loading dialog. The
					// page load itself is not stopped.
					if (loadingflag) {
						if (mHander != null) {
							mHander.removeCallbacks(mTimer);
							mHander = null;
						}
						if (mTimer != null)
							mTimer = null;
						FennoLorSDK.closeDailog();
					}
				}
			};
			mHander.postDelayed(mTimer, 15 * 1000);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Clearing the flag first keeps the pending timeout from acting. handler.cancel()
			// refuses the load, and the dialog's callback finishes this activity.
			loadingflag = false;
			handler.cancel();
			String errorstr = FennoLorSDK.getResourceString("error_ssl_certificate");
			FennoLorSDK.showDailogError(ZLAgreementWebActivity.this, errorstr, "", new ZLCallbackListener(){
				@Override
				public void onResponse(int responseCode, String strValue) {
					FennoLorSDK.finishActivity(ZLAgreementWebActivity.this);
				}
			});
		}

		/**
		 * For a URL containing "order/ret.do", decodes it and splits the query on "&". It parses
		 * the first "code=" value as an int and discards the result, then stops loading and
		 * returns true. Other URLs return false. Example: "...order/ret.do?x=1&code=0" gives "x=1"
		 * and "code=0", and 0 is parsed.
		 */
		public boolean urlIntercept(WebView view, String url) {

			if (url.contains("order/ret.do")) {
				try {
					// The one-argument decode uses the platform default charset.
					url = URLDecoder.decode(url);
					String paramArray = url.substring(url.indexOf("?") + 1,
							url.length());
					String[] params = paramArray.split("\\&");
					if (params != null && params.length > 0) {
						for (String p : params) {
							if (p.contains("code=")) {
								Integer.parseInt(p.substring(
										p.indexOf("=") + 1, p.length()));
								break;
							}
						}
					}

				} catch (Exception ex) {
					// A decode or number failure is only printed; loading is still stopped below.
					ex.printStackTrace();

				}

				view.stopLoading();
				return true;
			}
			return false;
		}

	}

	/**
	 * 拦截返回键
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

		switch (keyCode) {
		// Closing through FennoLorSDK keeps the SDK's activity list in step with the screen.
		case KeyEvent.KEYCODE_BACK: // 监控/拦截/屏蔽返回键
			FennoLorSDK.finishActivity(this);
			return false;
		default:
			// Keys other than back get the default Activity handling.
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// This also runs when onCreate finished early because the layout was missing.
		FennoLorSDK.dismiss();
	}

	private void dismissProgressDialog() {
		FennoLorSDK.closeDailog();
	}

	private void showProgressDialog() {
		// The loading dialog reuses the "info_msg_paying" text resource.
		String messageStr = FennoLorSDK.getResourceMsg("info_msg_paying");
		FennoLorSDK.showDailogLoading(this, messageStr);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
