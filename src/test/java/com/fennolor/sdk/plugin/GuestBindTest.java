package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import accountserver.AccountServer;

import com.fennolor.sdk.util.AccountKey;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * A guest binds a new account when it is offered one, and the bind screen binds and unbinds login methods.
 */
public class GuestBindTest extends SdkTestBase {

	/** The first guest login on this device, up to the bind offer it gets. */
	private ZLGuestLoginBindActivity firstGuestLogin() {
		FennoLorSDK.start(game);
		click(next(ZLFirstLoginNewActivity.class), "button_guest_login");
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next(ZLGuestLoginBindActivity.class);
	}

	private static String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	@Test
	public void guestBindsANewAccountThatThenLogsInByPassword() throws Exception {
		ZLGuestLoginBindActivity offer = firstGuestLogin();
		String guestUser = FennoLorSDK.getAccountInfo().getAccountMap(FennoLorSDK.getAccountInfo().getCurAccount()).get("uni_userid");
		click(offer, "button_fennolor_login");
		ZLBindRegisterActivity form = next(ZLBindRegisterActivity.class);
		type(form, "txt_email", "kept@example.com");
		click(form, "button_get_captcha");
		waitFor(() -> AccountServer.captcha("kept@example.com") != null);
		type(form, "txt_captcha", AccountServer.captcha("kept@example.com"));
		type(form, "txt_email_pwd", "secret1");
		click(form, "button_register");

		JSONObject account = awaitLogin();
		JSONObject refresh = new JSONObject(awaitCode(13));
		JSONObject guestBind = new JSONObject(awaitCode(14));
		assertEquals(account.getString("userid"), refresh.getString("openid"));
		assertEquals(account.getString("userid"), guestBind.getString("openid"));
		assertEquals(account.getString("token"), guestBind.getString("token"));
		assertEquals(offer.getIntent().getStringExtra("openid"), guestBind.getString("guestOpenid"));
		assertEquals(offer.getIntent().getStringExtra("token"), guestBind.getString("guestToken"));
		// the account keeps the guest's progress, and logs in by its password
		assertEquals(guestUser, account.getString("uni_userid"));
		clearCodes();
		ZLLoginNewActivity login = Robolectric.buildActivity(ZLLoginNewActivity.class,
				new Intent().putExtra("netertype", "first_login")).setup().get();
		type(login, "txt_username", "kept@example.com");
		type(login, "txt_password", "secret1");
		click(login, "button_login");
		assertEquals(guestUser, awaitLogin().getString("uni_userid"));
	}

	@Test
	public void bindScreenBindsAndUnbindsButKeepsTheLastMethod() throws Exception {
		click(firstGuestLogin(), "button_continue_login");
		awaitLogin();
		// the user centre's bind page opens the bind screen for Facebook
		ZLSDKBindAccountActivity page = Robolectric.buildActivity(ZLSDKBindAccountActivity.class).setup().get();
		page.findViewById(page.getResources().getIdentifier("zl_sdk_bind_account_facebook", "id", page.getPackageName())).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		ZLBindAccountActivity screen = next(ZLBindAccountActivity.class);
		String bound = FennoLorSDK.getResourceString("plugin_bind_connected");
		String unbound = FennoLorSDK.getResourceString("plugin_bind_disconnected");
		assertEquals(unbound, text(screen, "txt_bind_zalmemex_connect"));
		assertEquals(unbound, text(screen, "txt_bind_facebook_connect"));

		// own account: registered from the login screen it leads to
		click(screen, "button_bind_zalmemex");
		click(next(ZLLoginNewActivity.class), "button_register");
		ZLRegisterNewActivity register = next(ZLRegisterNewActivity.class);
		click(register, "button_register_normal");
		type(register, "txt_username", "binder1");
		type(register, "txt_user_pwd", "secret1");
		type(register, "txt_user_repwd", "secret1");
		click(register, "button_register");
		waitFor(() -> bound.equals(text(screen, "txt_bind_zalmemex_connect")));

		// Facebook: bound through its sign-in, then unbound
		click(screen, "button_bind_facebook");
		ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
		waitFor(() -> bound.equals(text(screen, "txt_bind_facebook_connect")));
		// unbinding Facebook, the current login, makes the account that remains current and tells the game (13)
		clearCodes();
		click(screen, "button_bind_facebook");
		waitFor(() -> unbound.equals(text(screen, "txt_bind_facebook_connect")));
		assertEquals(bound, text(screen, "txt_bind_zalmemex_connect"));
		AccountKey current = FennoLorSDK.getAccountInfo().getCurAccount();
		assertEquals("binder1", FennoLorSDK.getAccountInfo().getAccountMap(current).get("showname"));
		assertEquals(current.getUserId(), new JSONObject(awaitCode(13)).getString("openid"));

		// the reopened user centre shows it, and its login still opens the bind screen
		ZLSDKBindAccountActivity reopened = Robolectric.buildActivity(ZLSDKBindAccountActivity.class).setup().get();
		assertEquals(FennoLorSDK.getResourceString("sdk_label_facebook") + ": " + unbound, text(reopened, "zl_sdk_bind_account_facebook"));
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		click(reopened, "zl_sdk_bind_account_facebook");
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		ZLBindAccountActivity again = next(ZLBindAccountActivity.class);

		// the account is now the only login method
		click(again, "button_bind_zalmemex");
		waitFor(() -> FennoLorSDK.getResourceString("unbind_last_account_error").equals(ShadowToast.getTextOfLatestToast()));
	}
}
