/*
 * Walks the user centre's screens as a player would: each step finds a view by resource name and
 * clicks or touches it, and next builds whichever activity that started. Steps therefore run in
 * the order the screens open. registerAndLogin gives later steps a logged-in Fennolor account,
 * saved on the device, to switch to, delete, or reach through the floating button. Results are
 * read from labels, the saved account list, dialogs and the window manager's views.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolor.sdk.plugin.floatView.SpringView;
import com.fennolor.sdk.plugin.floatView.ZLSDKDialog;
import com.fennolor.sdk.util.AccountKey;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The user centre the game opens with startUserCenter: the account screen, bind account, switch account and the
 * floating button.
 */
public class UserCenterTest extends SdkTestBase {

	/** Registers an account on the Fennolor register screen, which then logs it in. */
	private JSONObject registerAndLogin(String name) throws Exception {
		// The form is built directly rather than reached through the login screens; awaitLogin
		// waits for the code 0 that the register click leads to.
		ZLSDKRegisterFennolorAccountActivity form = Robolectric.buildActivity(ZLSDKRegisterFennolorAccountActivity.class).setup().get();
		type(form, "zl_sdk_register_fennolor_account_name", name);
		type(form, "zl_sdk_register_fennolor_account_password", "secret1");
		type(form, "zl_sdk_register_fennolor_account_repassword", "secret1");
		click(form, "zl_sdk_register_fennolor_account_register_btn");
		return awaitLogin();
	}

	/** The account screen's row for this id, lifted as a finger lifts. */
	private static void touch(Activity activity, String id) {
		// Only an ACTION_UP at (0,0) is dispatched, with no ACTION_DOWN before it, so the rows
		// must act on that event alone.
		view(activity, id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	/**
	 * Depth-first search for the first TextView whose text equals the given string, with Buttons
	 * included since they extend TextView; returns null if none matches.
	 */
	private static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// The instanceof check in the loop condition ends the loop for leaf views before any cast.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void beforeAnyLoginTheUserCentreRefuses() {
		FennoLorSDK.startUserCenter();
		assertEquals(FennoLorSDK.getResourceString("error_bind_nouser"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The refusal must be the alert alone, with no screen started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void bindAccountShowsTheBindStateAndBindsAFennolorAccount() throws Exception {
		FennoLorSDK.start(game);
		click(next(ZLFirstLoginNewActivity.class), "button_guest_login");
		// The guest bind prompt starts only after the guest login is answered; continuing past it
		// logs the guest in.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		click(next(ZLGuestLoginBindActivity.class), "button_continue_login");
		awaitLogin();
		FennoLorSDK.startUserCenter();
		touch(next(ZLSDKAccountActivity.class), "zl_sdk_account_bind_account");
		ZLSDKBindAccountActivity page = next(ZLSDKBindAccountActivity.class);
		// The label is "<account label>: " followed by the bind state, which is disconnected for a
		// fresh guest.
		String account = FennoLorSDK.getResourceString("sdk_label_account") + ": ";
		assertEquals(account + FennoLorSDK.getResourceString("plugin_bind_disconnected"), text(page, "zl_sdk_bind_account_fennolor"));

		click(page, "zl_sdk_bind_account_fennolor");
		click(next(ZLSDKBindFennolorAccountActivity.class), "zl_sdk_bind_fennolor_account_register_btn");
		ZLSDKRegisterFennolorAccountActivity form = next(ZLSDKRegisterFennolorAccountActivity.class);
		type(form, "zl_sdk_register_fennolor_account_name", "centre1");
		type(form, "zl_sdk_register_fennolor_account_password", "secret1");
		type(form, "zl_sdk_register_fennolor_account_repassword", "secret1");
		click(form, "zl_sdk_register_fennolor_account_register_btn");
		awaitCode(13);
		// page was built before the bind and is not rebuilt, so its label must update in place
		// once code 13 arrives.
		assertEquals(account + FennoLorSDK.getResourceString("plugin_bind_connected"), text(page, "zl_sdk_bind_account_fennolor"));
		assertTrue(form.isFinishing());
	}

	@Test
	public void switchAccountLogsASavedAccountInByToken() throws Exception {
		JSONObject saved = registerAndLogin("switcher1");
		FennoLorSDK.startUserCenter();
		touch(next(ZLSDKAccountActivity.class), "zl_sdk_account_switch_account");
		click(next(ZLSDKSwitchAccountActivity.class), "zl_sdk_switch_account_fennolor");
		ZLSDKSwitchFennolorAccountActivity list = next(ZLSDKSwitchFennolorAccountActivity.class);
		ListView accounts = (ListView) view(list, "zl_sdk_switch_fennolor_account_account_list");
		// One saved account is expected: the one registerAndLogin just made.
		assertEquals(1, accounts.getAdapter().getCount());
		click(list, "zl_sdk_switch_fennolor_account_user_part");
		// The row view is fetched fresh from the adapter and clicked after the user part is
		// opened; the label must then show that row's name.
		accounts.getAdapter().getView(0, null, accounts).performClick();
		assertEquals("switcher1", text(list, "zl_sdk_switch_fennolor_account_user_label"));

		clearCodes();
		click(list, "zl_sdk_switch_fennolor_account_start_game_btn");
		JSONObject login = awaitLogin();
		assertEquals(saved.getString("userid"), login.getString("userid"));
		// Both userid and token must equal the registered login's, so the switch reused the saved
		// token.
		assertEquals(saved.getString("token"), login.getString("token"));
	}

	@Test
	public void deletingTheLastSavedAccountAsksThenLeadsToTheFennolorLogin() throws Exception {
		registerAndLogin("deleter1");
		// The key is taken before deleting so the saved list can be checked both before and after
		// confirming.
		AccountKey key = FennoLorSDK.getAccountInfo().getCurAccount();
		ZLSDKSwitchFennolorAccountActivity list = Robolectric.buildActivity(ZLSDKSwitchFennolorAccountActivity.class).setup().get();
		ListView accounts = (ListView) view(list, "zl_sdk_switch_fennolor_account_account_list");
		View row = accounts.getAdapter().getView(0, null, accounts);
		row.findViewById(FennoLorSDK.getResourceId("zl_sdk_switch_fennolor_account_account_item_delete_user")).performClick();

		ZLSDKDialog dialog = (ZLSDKDialog) ShadowDialog.getLatestDialog();
		assertTrue(findText(dialog.getWindow().getDecorView(), "Delete the saved account deleter1 from this device?") != null);
		// While the dialog waits the account stays saved; only tapping plugin_tip_sure removes it.
		assertTrue(FennoLorSDK.getAccountInfo().getAccountList().contains(key));
		findText(dialog.getWindow().getDecorView(), FennoLorSDK.getResourceString("plugin_tip_sure")).performClick();
		assertFalse(FennoLorSDK.getAccountInfo().getAccountList().contains(key));
		// With no saved account left, the next started screen must be
		// ZLSDKBindFennolorAccountActivity.
		next(ZLSDKBindFennolorAccountActivity.class);
	}

	@Test
	public void afterALoginTheFloatingButtonOpensTheUserCentre() throws Exception {
		registerAndLogin("floater1");
		ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
		View button = null;
		for (View view : windows.getViews()) {
			// The last Button in the window manager's views is taken as the floating button.
			button = view instanceof Button ? view : button;
		}
		button.performClick();
		View menu = null;
		for (View view : windows.getViews()) {
			// After the click, the last top-level view whose first child is a SpringView gives the
			// menu; clicking that child must start ZLSDKAccountActivity.
			menu = view instanceof ViewGroup && ((ViewGroup) view).getChildAt(0) instanceof SpringView ? ((ViewGroup) view).getChildAt(0) : menu;
		}
		menu.performClick();
		next(ZLSDKAccountActivity.class);
	}
}
