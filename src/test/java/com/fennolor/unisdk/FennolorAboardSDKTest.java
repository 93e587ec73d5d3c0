/*
 * Tests FennolorAboardSDK as a game drives it, without SdkTestBase. Setup starts the local account
 * server on the port named by the shipped config's server_oauth_url, builds a plain activity and
 * sets FennoLorSDK.sdk_getsign_flag to false. Each SDKCallBack call and each customAction answer
 * becomes one line in got, which await and find search by prefix while waitFor pumps the main
 * looper. Most tests call init, then one adapter method or customAction, and then check got or the
 * static recorded lists and fields on the Adjust, Facebook, Firebase and VK classes.
 */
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
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import accountserver.AccountServer;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.vk.sdk.VKSdk;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/**
 * The adapter as the game drives it: the game's activity and SDKCallBack, the account server stand-in on the port
 * the shipped channel config names.
 */
@RunWith(RobolectricTestRunner.class)
public class FennolorAboardSDKTest {

	private AccountServer server;
	private Activity game;
	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own adapter and
	 * its own got.
	 */
	private final FennolorAboardSDK sdk = new FennolorAboardSDK();
	/** what the game's callback got, as "name arg arg" */
	private final List<String> got = Collections.synchronizedList(new ArrayList<String>());

	private final SDKInterface.SDKCallBack callBack = new SDKInterface.SDKCallBack() {
		public void onInitSucceed(String msg) { got.add("init"); }
		// userId and token are kept in the line so that the login test can match their format.
		public void onLoginSucceed(String userId, String token, String msg) { got.add("login " + userId + " " + token); }
		public void onLoginFailed(String msg) { got.add("loginFailed"); }
		public void onLogoutSucceed() { got.add("logout"); }
		public void onPaySucceed(String msg) { got.add("paySucceed"); }
		public void onPayFailed(String msg) { got.add("payFailed"); }
		public void onPayCancelled(String msg) { got.add("payCancelled"); }
		// params prints through HashMap's toString, whose key order is unspecified; the only check
		// on these lines matches the "ext onGuestLogin" prefix.
		public void onExtCallBackAction(String name, HashMap<String, String> params) { got.add("ext " + name + " " + params); }
	};

	@Before
	public void startServer() throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("fennolor/channel_config.json")) {
			String url = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
					.getJSONObject("channelInitParams").getString("server_oauth_url");
			// The adapter is given no URL by init, so the server must listen on the port that the
			// config's server_oauth_url names.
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
		// The condition is checked before the first idle, so a condition that is already true
		// returns without pumping the looper, unlike SdkTestBase.waitFor.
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
		// got only grows, so the second find returns the same first match that the wait saw.
		waitFor(() -> find(prefix) != null);
		return find(prefix);
	}

	/**
	 * The earliest line with the prefix wins: "login " with its space skips "loginFailed", while
	 * "init" would also match any later line starting with it.
	 */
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
		// The screen opens only after the server replies, so the test waits;
		// getNextStartedActivity then removes the intent, so successive taps use screens in the
		// order they were started.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The activity class is loaded by name from the intent and built with that intent, so its
		// extras reach the screen.
		Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		screen.findViewById(FennoLorSDK.getResourceId(button)).performClick();
	}

	/** customAction as the game calls it; the callback's answers go to got as "name {sorted params}". */
	private String action(String name, String... keyValues) {
		HashMap<String, String> params = new HashMap<String, String>();
		// keyValues are read in pairs, key then value; an odd count throws
		// ArrayIndexOutOfBoundsException at the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		// The answer's map is copied into a TreeMap so its toString lists keys sorted, for example
		// {b=2, a=1} prints as {a=1, b=2}; customAction's own return value is passed back for the
		// test to check.
		return sdk.customAction(name, params, (answer, result) -> got.add(answer + " " + new TreeMap<String, String>(result)));
	}

	@Test
	public void initReachesTheGameOnce() {
		init();
		// A further 300 ms of looper pumping gives a second init callback time to arrive before
		// the count is checked.
		long until = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > until);
		assertEquals(1, Collections.frequency(got, "init"));
		assertTrue(sdk.isInit());
	}

	@Test
	public void failingServerGivesOneRetryThenNoSuccess() {
		server.stop();
		sdk.init(game, callBack);
		// FennoLorSDK.mListener as it stands right after init is kept; the wait ends once it has
		// been replaced, which the test takes as the retry.
		ZLCallbackListener first = FennoLorSDK.mListener;
		waitFor(() -> FennoLorSDK.mListener != first);
		// Another 500 ms of pumping leaves time for any late success before the test checks that
		// none came.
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
		// userId must end in $fennolor and token in $sdk$1.0$10001, with no space or $ before
		// those suffixes; for example "login 42$fennolor abc$sdk$1.0$10001" matches.
		assertTrue(login, login.matches("login [^$ ]+\\$fennolor [^$ ]+\\$sdk\\$1\\.0\\$10001"));
		// The guest login must also reach the game as an onGuestLogin ext callback.
		assertNotNull(find("ext onGuestLogin"));
	}

	@Test
	public void logoutReportsLogout() {
		init();
		sdk.logout();
		// Checked with no wait, so logout must be reported before sdk.logout returns.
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
		// No notify URL is set on the order, and payFailed must already be in got when pay
		// returns.
		sdk.pay(order);
		assertTrue(got.contains("payFailed"));
	}

	@Test
	public void customActionRoutesSubmitUserInfoAndUnknownNames() {
		init();
		AppEventsLogger.loggedEvents.clear();
		// submitUserInfo returns "" at once; the logged event is read only after the looper is
		// idled.
		assertEquals("", action("submitUserInfo", "type", "levelUp", "level", "12", "zoneId", "3"));
		shadowOf(Looper.getMainLooper()).idle();
		AppEventsLogger.Event event = AppEventsLogger.loggedEvents.get(AppEventsLogger.loggedEvents.size() - 1);
		assertEquals("LevelAchieved", event.name);
		assertEquals("12", event.parameters.getString("level"));
		// without a zoneId nothing is submitted, and the game goes on
		action("submitUserInfo", "type", "levelUp", "level", "13");
		shadowOf(Looper.getMainLooper()).idle();
		// The last event is still the level 12 one, so the call without zoneId logged nothing.
		assertEquals(event, AppEventsLogger.loggedEvents.get(AppEventsLogger.loggedEvents.size() - 1));
		// Unknown action names get null.
		assertNull(action("noSuchAction"));
	}

	@Test
	public void backKeyIsNotHandled() {
		final boolean[] completed = {false};
		assertFalse(sdk.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK),
				() -> completed[0] = true));
		// onKeyDown returns false and never runs the given completion.
		assertFalse(completed[0]);
	}

	@Test
	public void deleteNotificationWithNonNumericIdReturnsNull() {
		// Called without init; "abc" is not a number, and the answer is null.
		assertNull(action("deleteNotificationOrAlarmByNotificationId", "notificationId", "abc"));
	}

	@Test
	public void adjustPayEventTracksRevenueAndCurrency() {
		Adjust.trackedEvents.clear();
		action("sendAdjustEvent", "eventName", "buy", "eventType", "pay", "price", "4.99", "currency", "EUR");
		AdjustEvent event = Adjust.trackedEvents.get(0);
		// No init is needed: "4.99" becomes revenue 4.99 and currency EUR on the first tracked
		// event.
		assertEquals(4.99, event.revenue, 0);
		assertEquals("EUR", event.currency);
		// without a price the event is tracked with no revenue
		action("sendAdjustEvent", "eventName", "buy", "eventType", "pay", "currency", "EUR");
		// The second tracked event, sent without a price, has null revenue.
		assertNull(Adjust.trackedEvents.get(1).revenue);
	}

	@Test
	public void getAdjustIdAnswersThroughItsCallback() {
		String adid = action("getAdjustId");
		assertFalse(adid.isEmpty());
		// The id returned must equal the one sent to onGetAdjustId, and that callback must be the
		// only line in got.
		assertEquals(Collections.singletonList("onGetAdjustId {adjustId=" + adid + "}"), got);
	}

	@Test
	public void checkPredictionWithoutANameReturnsOne() {
		// Without checkPredictionName the answer is "1", and no init is done first.
		assertEquals("1", action("checkPrediction", "sendEventName", "shown"));
	}

	@Test
	public void checkPredictionSendsItsEventUnlessRemoteConfigSaysFalse() {
		init();
		FirebaseAnalytics.loggedEvents.clear();
		for (String value : new String[] {"false", "true"}) {
			FirebaseRemoteConfig.serverValues.put("showOffer", value);
			// Both runs answer "0"; the remote value decides only whether sendEventName is logged,
			// so offer_false is skipped and offer_true is logged.
			assertEquals("0", action("checkPrediction", "checkPredictionName", "showOffer", "sendEventName", "offer_" + value));
			shadowOf(Looper.getMainLooper()).idle();
		}
		// serverValues is static, so it is emptied for later tests.
		FirebaseRemoteConfig.serverValues.clear();
		assertEquals(1, FirebaseAnalytics.loggedEvents.size());
		assertEquals("offer_true", FirebaseAnalytics.loggedEvents.get(0).getKey());
	}

	@Test
	public void sendFirebaseEventLogsTypedParameters() {
		init();
		FirebaseAnalytics.loggedEvents.clear();
		// Parameter types follow the values: "9.99" is read back as double 9.99, "3" as long 3 and
		// "sword" as a string, and eventName is not copied into the bundle.
		action("sendFirebaseEvent", "eventName", "buy", "price", "9.99", "quantity", "3", "item", "sword");
		assertEquals("buy", FirebaseAnalytics.loggedEvents.get(0).getKey());
		Bundle logged = FirebaseAnalytics.loggedEvents.get(0).getValue();
		assertEquals(9.99, logged.getDouble("price"), 0);
		assertEquals(3L, logged.getLong("quantity"));
		assertEquals("sword", logged.getString("item"));
		assertFalse(logged.containsKey("eventName"));
	}

	@Test
	public void firebaseSubscribeToTopicAnswersOnFirebaseSubscribeToTopic() {
		init();
		action("firebaseSubscribeToTopic", "topic_name", "news");
		assertEquals("onFirebaseSubscribeToTopic {result={\"isSuccess\":\"true\"}}", await("onFirebaseSubscribeToTopic"));
		// remove both checks that the topic was subscribed and takes it out of the static set.
		assertTrue(FirebaseMessaging.subscribedTopics.remove("news"));
	}

	@Test
	public void refreshFirebaseTokenAnswersAToken() {
		init();
		action("refreshFirebaseToken");
		String answer = await("onRefreshFirebaseToken");
		assertTrue(answer, answer.matches("onRefreshFirebaseToken \\{result=\\{\"token\":\"[^\"]+\"}}"));
	}

	@Test
	public void crashKeyIsSetWithItsTypeAndABadNumberIsRefused() {
		init();
		FirebaseCrashlytics.customKeys.clear();
		// Type 2 with "12" stores Integer 12 and answers "true"; type 3 with "many" cannot be
		// parsed, so it answers "false" and sets no key, which leaves only level in the map.
		assertEquals("true", action("setCrashObjectValue", "crashKey", "level", "crashValue", "12", "crashValueType", "2"));
		assertEquals("false", action("setCrashObjectValue", "crashKey", "gold", "crashValue", "many", "crashValueType", "3"));
		assertEquals(Collections.singletonMap("level", 12), FirebaseCrashlytics.customKeys);
	}

	@Test
	public void ironSourceAdsShowBeforeInitReturnsNull() {
		// Before ironSourceInit, and even without the SDK's init, showing an ad answers null.
		assertNull(action("ironSourceAdsShow"));
	}

	@Test
	public void ironSourceRewardedVideoAfterInitReportsItsReward() {
		init();
		assertEquals("", action("ironSourceInit"));
		action("ironSourceAdsShow", "adsType", "ironSourceRewardedVideo");
		shadowOf(Looper.getMainLooper()).idle();
		// The reward line's keys print sorted because action copies them into a TreeMap.
		assertTrue(got.toString(), got.contains(
				"onIronSourceRewardedVideo {event=onAdRewarded, placementName=DefaultRewardedVideo, rewardAmount=1}"));
	}

	private File picture() throws Exception {
		File file = new File(game.getFilesDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// An 8x8 PNG written to the files dir gives the share tests a real picture file to
			// load.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void share2FacebookSharesTheLinkWithItsFourFieldsAndNothingWithoutOne() {
		init();
		ShareDialog.lastShared = null;
		action("share2Facebook", "imageUrl", "https://game.example/icon.png", "title", "Fennolor", "targetUrl",
				"https://game.example/download");
		// Without description nothing is shared; with all four fields, the link content holds each
		// one.
		assertNull(ShareDialog.lastShared);
		action("share2Facebook", "imageUrl", "https://game.example/icon.png", "title", "Fennolor", "description",
				"Come and play", "targetUrl", "https://game.example/download");
		ShareLinkContent link = (ShareLinkContent) ShareDialog.lastShared;
		assertEquals("https://game.example/download", link.contentUrl.toString());
		assertEquals("Fennolor", link.contentTitle);
		assertEquals("Come and play", link.contentDescription);
		assertEquals("https://game.example/icon.png", link.imageUrl.toString());
	}

	@Test
	public void sharePictureToFacebookSharesThePhotoFile() throws Exception {
		init();
		ShareDialog.lastShared = null;
		// picture_path here is a plain file path.
		action("SharePicture", "platform", "facebook", "picture_path", picture().getPath(), "title", "Fennolor",
				"describe", "Come and play", "linkUrl", "https://game.example/download");
		SharePhotoContent photos = (SharePhotoContent) ShareDialog.lastShared;
		assertEquals(1, photos.photos.size());
		assertEquals("Fennolor", photos.photos.get(0).caption);
		assertNotNull(photos.photos.get(0).bitmap);
	}

	@Test
	public void sharePictureToVkSignsInThenPosts() throws Exception {
		init();
		VKSdk.logout();
		VKShareDialogBuilder.lastShared = null;
		action("SharePicture", "platform", "vk", "picture_path", Uri.fromFile(picture()).toString(), "title", "Fennolor",
				"describe", "Come and play", "linkUrl", "https://game.example/download");
		// VK first signs its user in; the game hands the answer to the adapter
		ShadowActivity.IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
		// The game passes the sign-in result on to onActivityResult with its request code; the
		// post is read only after this, so it must come from handling that result.
		sdk.onActivityResult(signIn.requestCode, Activity.RESULT_OK, signIn.intent, null);
		VKShareDialogBuilder post = VKShareDialogBuilder.lastShared;
		assertEquals("Come and play", post.text.toString());
		assertEquals("Fennolor", post.linkTitle);
		assertEquals("https://game.example/download", post.linkUrl);
		assertNotNull(post.attachmentImages[0].image);
	}

	@Test
	public void sendFacebookEventLogsTheEventWithItsParameters() {
		init();
		AppEventsLogger.loggedEvents.clear();
		// Apart from eventName, the key step is expected to appear as an event parameter.
		action("sendFacebookEvent", "eventName", "tutorial_done", "step", "3");
		AppEventsLogger.Event event = AppEventsLogger.loggedEvents.get(0);
		assertEquals("tutorial_done", event.name);
		assertEquals("3", event.parameters.getString("step"));
	}

	@Test
	public void submitAdsInfoLogsItsEventWithThePrice() {
		init();
		AppEventsLogger.loggedEvents.clear();
		action("submitAdsInfo", "type", "ad_watched", "price", "0.5");
		// type becomes the event name, and price stays the string "0.5" in the parameters.
		AppEventsLogger.Event event = AppEventsLogger.loggedEvents.get(0);
		assertEquals("ad_watched", event.name);
		assertEquals("0.5", event.parameters.getString("price"));
	}
}
