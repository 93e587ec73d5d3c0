/*
 * Drives the SDK's login screens under Robolectric against a local account server and checks what
 * each flow hands back to the game. A test either starts at FennoLorSDK.start and takes each
 * launched screen in turn with next, or builds one screen directly with open. Later phases of a
 * test rely on state that earlier phases leave behind: registered accounts on the server and the
 * SDK's saved account list. clearCodes separates phases, so that checks on codes see only what the
 * later phase recorded.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import accountserver.AccountServer;

import com.fennolor.sdk.util.ButtonTimerUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * The login screens from FennoLorSDK.start (or the screen a job starts from) against the account server stand-in.
 */
public class AccountLoginScreensTest extends SdkTestBase {

	/**
	 * Every screen built here gets the same "netertype" extra of "first_login", and setup runs it
	 * through create, start and resume before it is returned.
	 */
	private static <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls, new Intent().putExtra("netertype", "first_login")).setup().get();
	}

	private static String errorDialogMessage() {
		// ProgressDialog extends AlertDialog, so a spinner shown while the request is in flight
		// would otherwise count as the error dialog; the wait skips it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Registers name/password on the register screen's username tab. */
	private static void submitRegister(ZLRegisterNewActivity screen, String name, String password) {
		// The username tab is chosen before any field is filled.
		click(screen, "button_register_normal");
		type(screen, "txt_username", name);
		type(screen, "txt_user_pwd", password);
		// The repeated password always equals the first, so any refusal comes from the server and
		// not from the screen's own match check.
		type(screen, "txt_user_repwd", password);
		click(screen, "button_register");
	}

	/** Registers, and waits for the SDK to log the new account in. */
	private JSONObject register(ZLRegisterNewActivity screen, String name, String password) throws Exception {
		// Returns the account JSON that awaitLogin yields once the registration has logged in.
		submitRegister(screen, name, password);
		return awaitLogin();
	}

	@Test
	public void guestLoginGivesTheGameAGuestAccount() throws Exception {
		FennoLorSDK.start(game);
		click(next(ZLFirstLoginNewActivity.class), "button_guest_login");
		// the first guest login on this device is offered the bind screen; continuing ends the login
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		click(next(ZLGuestLoginBindActivity.class), "button_continue_login");
		JSONObject account = awaitLogin();
		assertTrue(account.getString("showname").startsWith("guest"));
		assertFalse(account.getString("token").isEmpty());
		assertFalse(account.getString("userid").isEmpty());

		// the game's quick guest login gets the same account again, without the bind screen
		clearCodes();
		FennoLorSDK.quickStart(game);
		JSONObject again = awaitLogin();
		assertEquals(account.getString("userid"), again.getString("userid"));
		assertEquals(account.getString("token"), again.getString("token"));
		// Null means no activity was queued after the bind screen was taken, so the quick start
		// never reopened it.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void registerSendsElevenThenLogsTheAccountIn() throws Exception {
		FennoLorSDK.start(game);
		click(next(ZLFirstLoginNewActivity.class), "button_fennolor_login");
		click(next(ZLLoginNewActivity.class), "button_register");
		JSONObject account = register(next(ZLRegisterNewActivity.class), "player_one", "secret12");
		// This reads the code recorded just before the first 0; for example, with codes [11, 0],
		// indexOf(0) is 1 and index 0 holds 11.
		assertEquals(Integer.valueOf(11), codes.get(codes.indexOf(0) - 1));
		assertEquals("player_one", account.getString("showname"));
	}

	@Test
	public void registeringATakenNameShowsTheServerError() throws Exception {
		// The first registration succeeds. The second uses the same name on a new screen with a
		// different password, and must be refused.
		register(open(ZLRegisterNewActivity.class), "player_two", "secret12");
		clearCodes();
		submitRegister(open(ZLRegisterNewActivity.class), "player_two", "other123");
		assertEquals(FennoLorSDK.getResourceString("account_exist"), errorDialogMessage());
		// After clearCodes, the absence of a 0 shows that no login reached the game.
		assertFalse(codes.contains(0));
	}

	@Test
	public void passwordLoginChecksThePassword() throws Exception {
		register(open(ZLRegisterNewActivity.class), "player_three", "secret12");
		clearCodes();
		ZLLoginNewActivity login = open(ZLLoginNewActivity.class);
		type(login, "txt_username", "player_three");
		type(login, "txt_password", "wrong123");
		click(login, "button_login");
		assertEquals(FennoLorSDK.getResourceString("password_error"), errorDialogMessage());
		assertFalse(codes.contains(0));

		// The same screen is reused, and only the password is retyped before the second attempt.
		type(login, "txt_password", "secret12");
		click(login, "button_login");
		assertEquals("player_three", awaitLogin().getString("showname"));
	}

	@Test
	public void passwordLoginRefusesAnEmptyFieldWithoutARequest() {
		ZLLoginNewActivity login = open(ZLLoginNewActivity.class);
		type(login, "txt_username", "player_four");
		click(login, "button_login");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// A toast with no alert dialog and a screen that stays open shows that the check happened
		// on the screen, before any request.
		assertEquals(FennoLorSDK.getResourceString("error_password_null"), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(login.isFinishing());
	}

	@Test
	public void quickLoginAndAutoLoginUseTheSavedAccount() throws Exception {
		String userid = register(open(ZLRegisterNewActivity.class), "player_five", "secret12").getString("userid");
		clearCodes();
		FennoLorSDK.start(game);
		click(next(ZLFirstLoginNewActivity.class), "button_fennolor_login");
		click(next(ZLQuickLoginNewActivity.class), "button_common_login");
		assertEquals(userid, awaitLogin().getString("userid"));

		clearCodes();
		FennoLorSDK.autoLogin();
		assertEquals(userid, awaitLogin().getString("userid"));
	}

	@Test
	public void deletingASavedAccountRowRemovesIt() throws Exception {
		register(open(ZLRegisterNewActivity.class), "player_six", "secret12");
		ZLQuickLoginNewActivity quick = open(ZLQuickLoginNewActivity.class);
		// Clicking the selector opens a popup that lists the saved accounts.
		click(quick, "txt_selecter");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = popup.getContentView().findViewById(FennoLorSDK.getResourceId("accountList"));
		// The list gets an explicit measure and layout because its rows exist only after layout,
		// and getChildAt(0) needs the first row.
		list.measure(0, 0);
		list.layout(0, 0, 500, 500);
		list.getChildAt(0).findViewById(FennoLorSDK.getResourceId("imagedel")).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirm dialog's positive button performs the delete.
		confirm.findViewById(FennoLorSDK.getResourceId("button_alert_positive")).performClick();
		assertTrue(FennoLorSDK.getAccountInfo().getAccountList().isEmpty());
		// With no saved account left, the next screen must be the first-login screen.
		next(ZLFirstLoginNewActivity.class);
	}

	@Test
	public void retrievePasswordByEmailCaptchaThenLogsInWithTheNewPassword() throws Exception {
		ZLRegisterNewActivity register = open(ZLRegisterNewActivity.class);
		type(register, "txt_email", "p7@example.com");
		click(register, "button_get_captcha");
		// The captcha for this email is readable only after the server has issued it.
		waitFor(() -> AccountServer.captcha("p7@example.com") != null);
		String registerCaptcha = AccountServer.captcha("p7@example.com");
		type(register, "txt_captcha", registerCaptcha);
		type(register, "txt_email_pwd", "secret12");
		click(register, "button_register");
		String userid = awaitLogin().getString("userid");
		clearCodes();

		ZLRetrievePasswordActivity retrieve = open(ZLRetrievePasswordActivity.class);
		type(retrieve, "txt_phonenum", "p7@example.com");
		click(retrieve, "button_getcaptcha");
		// The email still holds the registration captcha until the reset request issues a new one,
		// so the wait is for a value that differs from it.
		waitFor(() -> !AccountServer.captcha("p7@example.com").equals(registerCaptcha));
		type(retrieve, "txt_captcha", AccountServer.captcha("p7@example.com"));
		type(retrieve, "txt_password", "newpass34");
		click(retrieve, "button_getpassword");
		// the reset logs in by the new password
		assertEquals(userid, awaitLogin().getString("userid"));
	}

	@Test
	public void retrievePasswordTakesAPhoneNumberForItsCaptcha() {
		// The shared button timer is stopped first, so the button's enabled state depends only on
		// the number typed.
		ButtonTimerUtil.stopTimer();
		ZLRetrievePasswordActivity retrieve = open(ZLRetrievePasswordActivity.class);
		type(retrieve, "txt_phonenum", "+8613800138000");
		assertTrue(view(retrieve, "button_getcaptcha").isEnabled());
	}

	@Test
	public void agreementPageLoadsTheConfiguredUrlAndCloses() throws Exception {
		FennoLorSDK.start(game);
		ZLFirstLoginNewActivity first = next(ZLFirstLoginNewActivity.class);
		// the agreement starts accepted, and its box shows it
		assertTrue(((CheckBox) view(first, "checkbox_agreement")).isChecked());
		click(first, "txt_tip");
		ZLAgreementWebActivity page = next(ZLAgreementWebActivity.class);
		WebView web = (WebView) view(page, "webview_sdk_agreement");
		assertEquals(config.getString("agreementurl"), shadowOf(web).getLastLoadedUrl());
		// the page the server answers for that path (this test's server is on its own port)
		URL agreement = new URL("https", "127.0.0.1", server.port(), new URL(shadowOf(web).getLastLoadedUrl()).getPath());
		HttpURLConnection connection = (HttpURLConnection) agreement.openConnection();
		assertEquals(200, connection.getResponseCode());
		// With the \A delimiter, one Scanner token is the whole response body.
		assertTrue(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("<h1>User Agreement</h1>"));
		click(page, "button_close");
		// isFinishing being true shows the close button ended the page.
		assertTrue(page.isFinishing());
	}
}
