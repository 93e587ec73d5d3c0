/*
 * A list adapter that shows saved account names, one row each, and reports taps through two
 * callback interfaces. Names and keys are two parallel lists held by reference, so position i in
 * one matches position i in the other. getCount follows the name list, so the key list must be at
 * least as long. Rows are inflated by resource name and reuse their cached child views through
 * ViewHolder.
 */
package com.fennolor.sdk.plugin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.sdk.plugin.UI.ZLUIConfig;
import com.fennolor.sdk.plugin.FennoLorSDK;

import java.util.List;

public class ZLSDKSwitchFennolorAccountListAdapter extends BaseAdapter {

	private List<String> accountNameData;
	private List<Object> accountKeyData;
	private Context context;
	private ItemClickListener itemClickListener;
	private ItemDeleteClickListener itemDeleteClickListener;
	
	public ZLSDKSwitchFennolorAccountListAdapter(Context context,List<String> accountNameData,List<Object> accountKeyData){
		this.context=context;
		this.accountNameData = accountNameData;
		this.accountKeyData = accountKeyData;
	}
	
	
	/**
	 * A null argument is ignored and any earlier listener is kept. Both listeners must be set
	 * before a row or its delete icon is tapped, because the click handlers call them without
	 * checking.
	 */
	public void setItemClickListener(ItemClickListener clickListener) {
		 if (clickListener!=null) {
			 this.itemClickListener =clickListener;
		}
	}
	
	public void setItemDeleteClickListener(ItemDeleteClickListener clickListener) {
		 if (clickListener!=null) {
	         this.itemDeleteClickListener =clickListener;
	    }
 }
	/**
	 * 删除接口
	 * @param postion
	 */
	public void deleteAccountData(int postion) {
		
		// Removes the same position from both lists, which also changes the caller's lists. A
		// position out of range throws IndexOutOfBoundsException. notifyDataSetChanged runs even
		// when a list is null.
		if (this.accountKeyData!=null&&this.accountNameData!=null) {
		 this.accountNameData.remove(postion);
		 this.accountKeyData.remove(postion);
		}
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {

		return this.accountNameData == null ? 0 : this.accountNameData.size();
	}

	@Override
	public Object getItem(int position) {
		return accountNameData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// The data is read before the recycle check because the listeners below capture these
		// values.
		final String userName = this.accountNameData.get(position);
		final Object accountKey = this.accountKeyData.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					context.getResources().getIdentifier("zl_sdk_switch_fennolor_account_item_layout", "layout", context.getPackageName()),
					parent, false);
			holder = new ViewHolder();
			holder.userName = (TextView) convertView.findViewById(context.getResources().
					getIdentifier("zl_sdk_switch_fennolor_account_account_item_user_name","id",context.getPackageName()));
			holder.deleteUser = (ImageView) convertView.findViewById(context.getResources().
					getIdentifier("zl_sdk_switch_fennolor_account_account_item_delete_user","id",context.getPackageName()));

			holder.userIcon = (ImageView)convertView.findViewById(context.getResources().
					getIdentifier("zl_sdk_switch_fennolor_account_item_icon","id",context.getPackageName()));
			// The icon is swapped only when a row view is first inflated; reused rows keep the
			// image that was set then.
			ZLUIConfig.getInstance().setSZNImageIcon(FennoLorSDK.getCurContext(),holder.userIcon);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listeners are bound again on every call because a recycled row may now show a
		// different position and key.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				itemClickListener.itemClick(accountKey);
			}
		});
		holder.userName.setText(userName);
		holder.deleteUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemDeleteClickListener.itemDeleteClick(position, accountKey);

			}
		});
		
		return convertView;
	}

	class ViewHolder {
		TextView userName;
		ImageView deleteUser;
		ImageView userIcon;
	}
	
	public interface  ItemClickListener{
		void  itemClick(Object returnKey);
	}
	
	public interface ItemDeleteClickListener {
		
		void itemDeleteClick(int index,Object returnKey);
	}
}
