/*
 * Builds a title-less confirm dialog from a layout the caller supplies. The Builder collects the
 * message, the two button texts and their listeners. create inflates the layout, finds the message
 * view and both buttons by resource name through FennoLorSDK.getResourceId, and makes each button
 * dismiss the dialog before calling its listener.
 */
package com.fennolor.sdk.plugin;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * SDK确认框：布局由调用方传入（sdk_alert_dialog），点按钮先关闭再回调
 */
public class SDKAlertDialog extends Dialog {

	public SDKAlertDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context mContext;
		private int mLayoutResId;
		/**
		 * Texts default to empty strings, so a button whose setter is never called still gets
		 * setText with an empty label.
		 */
		private String mAlertMessage = "";
		private String mPositiveText = "";
		private String mNegativeText = "";
		private View.OnClickListener mPositiveListener;
		private View.OnClickListener mNegativeListener;

		public Builder(Context context, int layoutResId) {
			this.mContext = context;
			this.mLayoutResId = layoutResId;
		}

		public Builder setAlertMessage(String message) {
			this.mAlertMessage = message;
			return this;
		}

		public Builder setPositiveButton(String text, View.OnClickListener listener) {
			this.mPositiveText = text;
			this.mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, View.OnClickListener listener) {
			this.mNegativeText = text;
			this.mNegativeListener = listener;
			return this;
		}

		public SDKAlertDialog create() {
			final SDKAlertDialog dialog = new SDKAlertDialog(mContext);
			// This must run before setContentView, because Android rejects window feature requests
			// once content has been added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The layout must contain views named txt_alert_message, button_alert_positive and
			// button_alert_negative. If one is missing, findViewById returns null and create
			// throws.
			dialog.setContentView(mLayoutResId);
			((TextView) dialog.findViewById(FennoLorSDK.getResourceId("txt_alert_message"))).setText(mAlertMessage);
			setButton(dialog, "button_alert_positive", mPositiveText, mPositiveListener);
			setButton(dialog, "button_alert_negative", mNegativeText, mNegativeListener);
			return dialog;
		}

		private void setButton(final SDKAlertDialog dialog, String idName, String text, final View.OnClickListener listener) {
			Button button = (Button) dialog.findViewById(FennoLorSDK.getResourceId(idName));
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the listener runs, and a null listener just
					// closes it.
					dialog.dismiss();
					if (listener != null) {
						listener.onClick(v);
					}
				}
			});
		}
	}
}
