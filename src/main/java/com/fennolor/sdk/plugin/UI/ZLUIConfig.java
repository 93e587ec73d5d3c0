/*
 * Decides which login-platform buttons are shown and how the remaining ones are sized, and swaps
 * in alternate images when FennoLorSDK.isSznFlag() is set. One shared instance holds the list of
 * platform names to hide. setHidePlatformList fills that list, and setSupportPlatformByServer and
 * checkHideThirdLogin read it later, so it must be filled before those calls have any effect.
 * setSupportPlatformByServer turns names into slot numbers through getHideIndices and
 * getPlatformIndex, turns slots into view ids through getHideIds, then hides those views and
 * resizes the others.
 */
package com.fennolor.sdk.plugin.UI;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class ZLUIConfig {

	private static ZLUIConfig mInstance = null;
	private List<String> mHidePlatformList = null;

	/**
	 * Creates the instance lazily under the class lock and gives it an empty hide list, so
	 * mHidePlatformList is not null for callers that come through here.
	 */
	public static ZLUIConfig getInstance(){

		if (mInstance == null){
			synchronized (ZLUIConfig.class){
				if (mInstance == null){
					mInstance = new ZLUIConfig();
					mInstance.mHidePlatformList = new ArrayList<String>();
				}
			}
		}
		return mInstance;
	}
	
	
	/**
	 * If every id is marked hidden, all views that are found are set GONE and nothing is resized.
	 * Otherwise each shown view at an odd position among the shown ones (first, third, and so on)
	 * gets width widthDp and height everyLenght dp. Views at even positions keep their layout
	 * params, and ids with no matching view are skipped.
	 */
	public void setSupportPlatformByServer(boolean isPortrait, LinearLayout linearLayout, ArrayList<Integer> viewIds, int dpWidth){

		int count = viewIds.size();

		List<Integer> copyIds = new ArrayList<>();
		copyIds.addAll(viewIds);

		 List<Integer> hideIds = getHideIds(isPortrait, viewIds);
		 int index = count - hideIds.size();
		 if (index < 1) {

			 for (Integer viewId : copyIds) {
				 View showView = linearLayout.findViewById(viewId);
				 if (showView == null){
					 continue;
				 }
				 showView.setVisibility(View.GONE);
			 }

			 return;
		 }

		// two views per row; width is split across the rows with 1dp gaps
		int rows = (index + 1) / 2;
		// Example with 5 shown views and dpWidth 300: rows = 3, and widthDp = (300 - 2) / 3 = 99.
		int widthDp = (dpWidth - (rows -1)) / rows;

		index = 0;
		for (Integer viewId : copyIds) {

			View showView = linearLayout.findViewById(viewId);
			if (showView == null){
				continue;
			}
			// Each found view is reset to VISIBLE first, so a view hidden by an earlier call
			// reappears if it is no longer in hideIds.
			showView.setVisibility(View.VISIBLE);

			if (hideIds.contains(viewId)) {
				LogUtil.LogD("ZLUIConfig setSupportPlatformByServerhide view id :" + viewId);
				showView.setVisibility(View.GONE);
				continue;
			}

			index++;
			if (index % 2 == 0) {
				continue;
			}
			ViewGroup.LayoutParams params = showView.getLayoutParams();
			// The dp values are converted to pixels with the current context's display metrics,
			// and the int cast truncates the result.
			params.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, FennoLorSDK.getCurContext().getResources().getDisplayMetrics());

			params.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, everyLenght, FennoLorSDK.getCurContext().getResources().getDisplayMetrics());
			showView.setLayoutParams(params);
		}
	}

	/**
	 * Appends rather than replaces, so repeated calls accumulate names and keep duplicates.
	 */
	public synchronized void setHidePlatformList(List<String> hidePlatformList) {

		mHidePlatformList.addAll(hidePlatformList);
	}

	/**
	 * Returns the live list itself rather than a copy, so changes made by the caller affect later
	 * hiding.
	 */
	public List<String> getSdkCheckHidePlatformList() {

		return mHidePlatformList;
	}
	
	private static int everyLenght = 40;
	/**
	 * Treats viewId as pairs in which positions 2k and 2k+1 form slot k, and returns the ids of
	 * each pair whose slot is hidden. count tracks the last position and index the one before it.
	 * When a slot's first position is the last one, the id at index is taken instead and both
	 * values move back by two. Example with 6 ids and slot 1: ids[3] and ids[2] are returned.
	 * Positions out of range are skipped, and a slot shared by several names adds the same ids
	 * again.
	 */
	public synchronized List<Integer> getHideIds(boolean isPortrait, ArrayList<Integer> viewId) {
		
		ArrayList<Integer> hideIds = new ArrayList<>();
		int index = viewId.size() - 2;
		int count = viewId.size() - 1;
		List<Integer> hindIndexs = getHideIndices(isPortrait);
		
		for (Integer hideIndex : hindIndexs) {
			
			int rallyIndex = hideIndex.intValue() * 2;
			int cloumIndex = rallyIndex + 1;
			if (rallyIndex == count) {
				if (index >= 0 && index < viewId.size()) {
					hideIds.add(viewId.get(index));
				}
				count = count - 2;
				index = index - 2;
			} else {
				LogUtil.LogD("ZLUiConfig hide index:"+cloumIndex);
				if (cloumIndex >= 0 && cloumIndex < viewId.size()) {
					hideIds.add(viewId.get(cloumIndex));
				}
			}
			
			if (cloumIndex == index) {
				index = index - 2;
			}
			LogUtil.LogD("ZLUiConfig hide index:"+rallyIndex);
			if (rallyIndex >= 0 && rallyIndex < viewId.size()) {
				hideIds.add(viewId.get(rallyIndex));
			}
			
		}
		
		return hideIds;
	}
	
	private List<Integer> getHideIndices(boolean isPortrait) {
		
		ArrayList<Integer> hideIndices = new ArrayList<>();
		
		List<String> hideList = this.mHidePlatformList;
		
		if (hideList != null) {
			
			for (String platform : hideList) {
				int index = getPlatformIndex(isPortrait, platform);
				if (index != -1) {
					hideIndices.add(index);
				}
			}
			
		}else {
			
			LogUtil.LogE("ShowPlatformList Is Null");
		}
		
		return hideIndices;
	}
	
	/**
	 * In landscape each known slot moves up by one, so a name at slot 0 hides positions 2 and 3
	 * instead of 0 and 1.
	 */
	private int getPlatformIndex (boolean isPortrait, String platform) {
		
		int index = getPlatformIndex(platform);
		if (index == -1) {
			
			return index;
		}
		
		if (!isPortrait) {
			
			index = index+1;
		}
		
		return index;
	}

	/**
	 * Several names share a slot: three map to 0, two to 1 and two to 2. Any other name gives -1,
	 * and a null name throws NullPointerException from equals.
	 */
	private int getPlatformIndex(String platform){
		if (platform.equals("fennolor")) {

			return 0;
		}else if (platform.equals("wechat")) {

			return 0;
		}else if (platform.equals("facebook")) {

			return 0;
		}else if (platform.equals("qq")) {

			return 1;
		}else if (platform.equals("googleplay")) {

			return 1;
		}else if (platform.equals("weibo")) {

			return 2;
		}else if (platform.equals("vk")) {

			return 2;
		}

		return -1;
	}
	
	/**
	 * loginMap is keyed by platform name. All of its views are made VISIBLE first, and then each
	 * view whose key is in the hide list becomes INVISIBLE, which keeps its space in the layout.
	 * Nothing changes if either the hide list or the map is empty.
	 */
	public void checkHideThirdLogin(HashMap<String, View> loginMap) {

		if (mHidePlatformList == null || mHidePlatformList.isEmpty()) {
			LogUtil.LogI("ZLUIConfig checkHideThirdLogin mHidePlatformList is empty!");
			return;
		}

		if (loginMap == null || loginMap.isEmpty()) {
			LogUtil.LogE("ZLUIConfig checkHideThirdLogin thirdLoginViews is empty!");
			return;
		}

		Collection<View> views = loginMap.values();
		for (View view : views) {
			view.setVisibility(View.VISIBLE);
		}

		for (String hidePlatform : mHidePlatformList) {
			if (hidePlatform == null && !TextUtils.isEmpty(hidePlatform)) {
				continue;
			}
			if (!loginMap.containsKey(hidePlatform)) {
				continue;
			}
			loginMap.get(hidePlatform).setVisibility(View.INVISIBLE);
		}

		return;
	}

	/**
	 * Acts only when isSznFlag() is true. The drawable is looked up by name in the activity's
	 * package; if no such resource exists, getIdentifier yields 0, getDrawable throws, and the
	 * catch logs the error while the image stays unchanged.
	 */
	public void setSZNImageLogo(Activity activity, ImageView logoImage) {

		if (!FennoLorSDK.isSznFlag()) {
			LogUtil.LogI("setSZNImageLogo not szn not need to set logo!");
			return;
		}

		if (activity == null || logoImage == null) {

			LogUtil.LogE("setSZNImageLogo mActivity or logoImage error!");
			return;
		}

		try {
			Drawable sznDrawable = activity.getResources().getDrawable(activity.getResources().getIdentifier("zl_sdk_szn_logo_icon", "drawable", activity.getPackageName()));

			if (sznDrawable != null) {
				logoImage.setImageDrawable(sznDrawable);
			} else {
				LogUtil.LogE("setSZNImageLogo error sznDrawable is null!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.LogE("setSZNImageLogo error!");
		}
	}

	/**
	 * Uses the same lookup as setSZNImageLogo, with a different drawable name.
	 */
	public void setSZNImageIcon(Activity activity, ImageView needSetImage){

		if (!FennoLorSDK.isSznFlag()) {
			LogUtil.LogI("setSZNImageIcon not szn not need to set logo!");
			return;
		}

		if (activity == null || needSetImage == null) {
			LogUtil.LogE("setSZNImageIcon mActivity or logoImage error!");
			return;
		}

		try {
			Drawable sznDrawable = activity.getResources().getDrawable(activity.getResources()
											.getIdentifier("zl_sdk_szn_icon","drawable",activity.getPackageName()));
			if (sznDrawable != null){
				needSetImage.setImageDrawable(sznDrawable);
			}else{
				LogUtil.LogE("setSZNImageIcon error sznDrawable is null!");
			}
		}catch (Exception e){
			e.printStackTrace();
			LogUtil.LogE("setSZNImageIcon error!");
		}
	}
}
