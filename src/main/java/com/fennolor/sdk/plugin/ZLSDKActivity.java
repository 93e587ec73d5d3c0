/*
 * Base activity that keeps every live instance in one static list: each adds itself in onCreate
 * and removes itself in onDestroy. The list is created on first use and reset to null once empty.
 * finishAll finishes every listed screen, and refreshAllActivityViews refreshes each listed
 * ZLSDKBindAccountActivity.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public abstract class ZLSDKActivity extends Activity {

	private static List<Activity> activities = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (activities == null) {
			activities = new ArrayList<Activity>();
		}

		activities.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		activities.remove(this);
		if (activities.isEmpty()) {
			activities = null;
		}
	}

	protected void refreshAllActivityViews() {
		for (Activity activity : activities) {
			if (activity instanceof ZLSDKBindAccountActivity) {
				((ZLSDKBindAccountActivity) activity).refreshViews();
			}
		}
	}

	protected void finishAll() {
		if (activities == null || activities.isEmpty()) {
			return;
		}
		for (Activity activity : activities) {
			activity.finish();
		}
	}
}
