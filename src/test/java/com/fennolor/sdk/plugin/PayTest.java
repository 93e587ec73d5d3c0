package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.fennolor.sdk.core.util.LogUtil;
import com.flexionmobile.sdk.Flexion;
import com.zalmemex.googlepay.GooglePayManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Payment as the channel adapter drives it: FennoLorSDK.pay with the adapter's listener codes (8 paid, 9 failed,
 * 10 cancelled, 21 consumed), and getProductPrice. The billing stand-ins answer unpaid unless a test sets them paid.
 */
public class PayTest extends SdkTestBase {

	/** "code billid orderid" of every pay-listener call, in order */
	private final List<String> payCodes = new ArrayList<>();

	@After
	public void unpaid() {
		BillingClient.testPaid = false;
		Flexion.testPaid = false;
		FlexionUtils.getInstance().setIsFlexion(false);
		LogUtil.setLOG(false);
	}

	/** A guest login, continuing past the bind screen that the first guest login offers. */
	private void login() throws Exception {
		FennoLorSDK.quickStart(game);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		click(next(ZLGuestLoginBindActivity.class), "button_continue_login");
		awaitLogin();
	}

	/** The game started again with is_flexion "1" in its pay config: the adapter sets the switch before init. */
	private void restartWithFlexion() throws Exception {
		FlexionUtils.getInstance().setIsFlexion(true);
		String url = "https://127.0.0.1:" + server.port();
		FennoLorSDK.init(game, FennoLorSDK.mListener, config.getString("appId"), config.getString("appKey"),
				new ArrayList<>(Arrays.asList(url, url)), new ArrayList<>(Arrays.asList("127.0.0.1", "127.0.0.1")));
	}

	private void pay(String productId, String orderId) {
		FennoLorSDK.pay(game, productId, orderId, "6", "1", "3", "https://game.example/notify", "role-7",
				"{\"NotifyUrl\":\"https://game.example/notify\"}", (code, billid, orderid) -> payCodes.add(code + " " + billid + " " + orderid));
	}

	private String awaitPay(int code) {
		waitFor(() -> payCodes.stream().anyMatch(c -> c.startsWith(code + " ")));
		return payCodes.stream().filter(c -> c.startsWith(code + " ")).findFirst().get();
	}

	@Test
	public void unpaidGooglePurchaseEndsCancelled() throws Exception {
		login();
		pay("com.fennolor.example.gems100", "order-g1");
		String cancel = awaitPay(10);
		assertTrue(cancel, cancel.matches("10 \\S+ order-g1"));
	}

	@Test
	public void unpaidFlexionPurchaseEndsCancelled() throws Exception {
		restartWithFlexion();
		login();
		pay("com.fennolor.example.gems100", "order-f1");
		String cancel = awaitPay(10);
		assertTrue(cancel, cancel.matches("10 \\S+ order-f1"));
	}

	@Test
	public void paidGooglePurchaseIsCheckedAndConsumed() throws Exception {
		LogUtil.setLOG(true);
		BillingClient.testPaid = true;
		login();
		pay("com.fennolor.example.gems100", "order-g2");
		String paid = awaitPay(8);
		assertTrue(paid, paid.matches("8 \\S+ order-g2"));
		// consumed only after the server's answer to the receipt check
		assertEquals("21" + paid.substring(1), awaitPay(21));
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("CheckGoogleReceiptResponse={\"retcode\":0")));
		assertEquals(2, payCodes.size());
	}

	@Test
	public void paidFlexionPurchaseSucceedsAfterItsReceiptCheck() throws Exception {
		Flexion.testPaid = true;
		restartWithFlexion();
		login();
		pay("com.fennolor.example.gems100", "order-f2");
		String paid = awaitPay(8);
		assertTrue(paid, paid.matches("8 \\S+ order-f2"));
		assertEquals(1, payCodes.size());
	}

	@Test
	public void payBeforeLoginIsRefusedWithItsMessage() throws Exception {
		login();
		// the game starts again: its account stays saved, and a new process starts logged out
		FennoLorSDK.getAccountInfo().setIsLogined(false);
		pay("com.fennolor.example.gems100", "order-3");
		waitFor(() -> FennoLorSDK.getResourceString("error_need_login_first").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("9  order-3"), payCodes);
	}

	@Test
	public void getProductPriceAnswersBothProducts() {
		List<Map<String, String>> answers = new ArrayList<>();
		FennoLorSDK.getProductPrice(game, Arrays.asList("com.fennolor.example.gems100", "com.fennolor.example.gems300"),
				answers::add);
		waitFor(() -> !answers.isEmpty());
		Map<String, String> prices = answers.get(0);
		assertEquals(2, prices.size());
		assertTrue(prices.toString(), prices.get("com.fennolor.example.gems100").matches("\\$\\d+\\.\\d\\d"));
		assertTrue(prices.toString(), prices.get("com.fennolor.example.gems300").matches("\\$\\d+\\.\\d\\d"));
	}

	@Test
	public void everyGooglePayInitIsAnsweredAndCallsBeforeAnyReachNoOne() throws Exception {
		LogUtil.setLOG(true);
		// the game starts again: its new init hears that Google Play is ready, and looks for purchases left over
		ShadowLog.clear();
		String url = "https://127.0.0.1:" + server.port();
		FennoLorSDK.init(game, FennoLorSDK.mListener, config.getString("appId"), config.getString("appKey"),
				new ArrayList<>(Arrays.asList(url, url)), new ArrayList<>(Arrays.asList("127.0.0.1", "127.0.0.1")));
		waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("google pay init state = 0")));
		// a manager that no init has reached has no one to tell
		Constructor<GooglePayManager> constructor = GooglePayManager.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		GooglePayManager beforeInit = constructor.newInstance();
		beforeInit.queryGooglePayPurchases(game);
		beforeInit.queryProductDetails(game, GooglePayManager.INAPP, Arrays.asList("com.fennolor.example.gems100"));
		beforeInit.pay(game, "com.fennolor.example.gems100", "account", "profile", null, null);
	}
}
