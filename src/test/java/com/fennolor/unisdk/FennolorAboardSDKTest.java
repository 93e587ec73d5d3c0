package com.fennolor.unisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import accountserver.AccountServer;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.plugin.FennoLorSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * The adapter as the game drives it: the game's activity and SDKCallBack, the account server stand-in on the port
 * the shipped channel config names.
 */
@RunWith(RobolectricTestRunner.class)
public class FennolorAboardSDKTest {

	private AccountServer server;
	private Activity game;
	private final FennolorAboardSDK sdk = new FennolorAboardSDK();
	/** what the game's callback got, as "name arg arg" */
	private final List<String> got = Collections.synchronizedList(new ArrayList<String>());

	private final SDKInterface.SDKCallBack callBack = new SDKInterface.SDKCallBack() {
		public void onInitSucceed(String msg) { got.add("init"); }
		public void onLoginSucceed(String userId, String token, String msg) { got.add("login " + userId + " " + token); }
		public void onLoginFailed(String msg) { got.add("loginFailed"); }
		public void onLogoutSucceed() { got.add("logout"); }
		public void onPaySucceed(String msg) { got.add("paySucceed"); }
		public void onPayFailed(String msg) { got.add("payFailed"); }
		public void onPayCancelled(String msg) { got.add("payCancelled"); }
		public void onExtCallBackAction(String name, HashMap<String, String> params) { got.add("ext " + name + " " + params); }
	};

	@Before
	public void startServer() throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("fennolor/channel_config.json")) {
			String url = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
					.getJSONObject("channelInitParams").getString("server_oauth_url");
			server = AccountServer.start(new URI(url).getPort());
		}
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		FennoLorSDK.sdk_getsign_flag = false;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > deadline) {
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private String await(String prefix) {
		waitFor(() -> find(prefix) != null);
		return find(prefix);
	}

	private String find(String prefix) {
		synchronized (got) {
			for (String line : got) {
				if (line.startsWith(prefix)) {
					return line;
				}
			}
		}
		return null;
	}

	private void init() {
		sdk.init(game, callBack);
		await("init");
	}

	/** Shows the SDK screen that was started last and taps the button. */
	private static void tap(String button) throws Exception {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		screen.findViewById(FennoLorSDK.getResourceId(button)).performClick();
	}

	@Test
	public void initReachesTheGameOnce() {
		init();
		long until = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > until);
		assertEquals(1, Collections.frequency(got, "init"));
		assertTrue(sdk.isInit());
	}

	@Test
	public void failingServerGivesOneRetryThenNoSuccess() {
		server.stop();
		sdk.init(game, callBack);
		ZLCallbackListener first = FennoLorSDK.mListener;
		waitFor(() -> FennoLorSDK.mListener != first);
		long until = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > until);
		assertFalse(got.contains("init"));
		assertFalse(sdk.isInit());
	}

	@Test
	public void loginEndsInLoginSucceedWithSuffixedIds() throws Exception {
		init();
		sdk.login();
		tap("button_guest_login");
		// the first guest login on this device is offered the bind screen; the player goes on
		tap("button_continue_login");
		String login = await("login ");
		assertTrue(login, login.matches("login [^$ ]+\\$fennolor [^$ ]+\\$sdk\\$1\\.0\\$10001"));
		assertNotNull(find("ext onGuestLogin"));
	}

	@Test
	public void logoutReportsLogout() {
		init();
		sdk.logout();
		assertTrue(got.contains("logout"));
	}

	@Test
	public void payWithoutNotifyUrlFails() {
		init();
		OrderParams order = new OrderParams();
		order.setProductId("gems");
		order.setOrderNum("o1");
		order.setPrice(99);
		order.setRoleId("r1");
		order.setExt("{}");
		sdk.pay(order);
		assertTrue(got.contains("payFailed"));
	}

	@Test
	public void customActionRoutesSubmitUserInfoAndUnknownNames() {
		init();
		AppEventsLogger.loggedEvents.clear();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "levelUp");
		params.put("level", "12");
		params.put("zoneId", "3");
		assertEquals("", sdk.customAction("submitUserInfo", params, null));
		shadowOf(Looper.getMainLooper()).idle();
		AppEventsLogger.Event event = AppEventsLogger.loggedEvents.get(AppEventsLogger.loggedEvents.size() - 1);
		assertEquals("LevelAchieved", event.name);
		assertEquals("12", event.parameters.getString("level"));
		assertNull(sdk.customAction("noSuchAction", new HashMap<String, String>(), null));
	}

	@Test
	public void backKeyIsNotHandled() {
		final boolean[] completed = {false};
		assertFalse(sdk.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK),
				() -> completed[0] = true));
		assertFalse(completed[0]);
	}

	@Test
	public void deleteNotificationWithNonNumericIdReturnsNull() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("notificationId", "abc");
		assertNull(sdk.customAction("deleteNotificationOrAlarmByNotificationId", params, null));
	}

	@Test
	public void adjustPayEventTracksRevenueAndCurrency() {
		Adjust.trackedEvents.clear();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("eventName", "buy");
		params.put("eventType", "pay");
		params.put("price", "4.99");
		params.put("currency", "EUR");
		sdk.customAction("sendAdjustEvent", params, null);
		AdjustEvent event = Adjust.trackedEvents.get(0);
		assertEquals(4.99, event.revenue, 0);
		assertEquals("EUR", event.currency);
	}

	@Test
	public void getAdjustIdAnswersThroughItsCallback() {
		final List<String> answers = new ArrayList<String>();
		String adid = sdk.customAction("getAdjustId", new HashMap<String, String>(),
				(name, params) -> answers.add(name + " " + params.get("adjustId")));
		assertFalse(adid.isEmpty());
		assertEquals(Collections.singletonList("onGetAdjustId " + adid), answers);
	}

	@Test
	public void checkPredictionWithoutANameReturnsOne() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sendEventName", "shown");
		assertEquals("1", sdk.customAction("checkPrediction", params, null));
	}

	@Test
	public void ironSourceAdsShowBeforeInitReturnsNull() {
		assertNull(sdk.customAction("ironSourceAdsShow", new HashMap<String, String>(), null));
	}
}
