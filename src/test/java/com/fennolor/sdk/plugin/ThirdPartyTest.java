package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.vk.sdk.VKSdk;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Third-party login and binds from the SDK's screens against the account server stand-in; share and Facebook app
 * events called on the facade as the channel adapter's custom actions call it.
 */
public class ThirdPartyTest extends SdkTestBase {

	/** The user signs in on the sign-in screen that the platform started from this activity. */
	private static void answerSignIn(Activity screen) {
		ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
	}

	/** Logs in with a platform's button on the first login screen; the accountinfo the game gets. */
	private JSONObject loginWith(String button) throws Exception {
		clearCodes();
		FennoLorSDK.start(game);
		ZLFirstLoginNewActivity screen = next(ZLFirstLoginNewActivity.class);
		click(screen, button);
		answerSignIn(screen);
		return awaitLogin();
	}

	@Test
	public void facebookLoginGivesTheAccountOfThatFacebookUser() throws Exception {
		LoginManager.testUserName = "fb_alice";
		JSONObject alice = loginWith("button_facebook_login");
		assertEquals("facebook_" + AccessToken.getCurrentAccessToken().getUserId(), alice.getString("showname"));
		assertEquals(alice.getString("userid"), loginWith("button_facebook_login").getString("userid"));
		LoginManager.testUserName = "fb_bob";
		assertNotEquals(alice.getString("uni_userid"), loginWith("button_facebook_login").getString("uni_userid"));
	}

	@Test
	public void googleLoginGivesTheAccountOfThatGoogleUser() throws Exception {
		GoogleSignIn.testUserName = "gp_carol";
		JSONObject carol = loginWith("button_google_login");
		assertEquals("7", carol.getString("showtype"));
		assertEquals(carol.getString("userid"), loginWith("button_google_login").getString("userid"));
	}

	@Test
	public void guestBindsFacebookFromTheBindPrompt() throws Exception {
		FennoLorSDK.start(game);
		click(next(ZLFirstLoginNewActivity.class), "button_guest_login");
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		ZLGuestLoginBindActivity prompt = next(ZLGuestLoginBindActivity.class);
		LoginManager.testUserName = "fb_dave";
		click(prompt, "button_facebook_login");
		answerSignIn(prompt);
		JSONObject bound = new JSONObject(awaitCode(13));
		assertEquals(prompt.getIntent().getStringExtra("openid"), new JSONObject(awaitCode(14)).getString("guestOpenid"));
		// the Facebook user now logs in to the guest's account
		assertEquals(bound.getString("userid"), loginWith("button_facebook_login").getString("uni_userid"));
	}

	@Test
	public void bindScreenBindsGoogle() throws Exception {
		LoginManager.testUserName = "fb_erin";
		JSONObject erin = loginWith("button_facebook_login");
		clearCodes();
		// opened as GetAccountBindInfoResponse opens it from the user centre
		ZLBindAccountActivity screen = Robolectric.buildActivity(ZLBindAccountActivity.class, new Intent()
				.putExtra("userData", erin.getString("userData")).putExtra("openid", erin.getString("userid"))
				.putExtra("token", erin.getString("token"))).setup().get();
		GoogleSignIn.testUserName = "gp_erin";
		click(screen, "button_bind_google");
		answerSignIn(screen);
		assertEquals(erin.getString("uni_userid"), new JSONObject(awaitCode(13)).getString("userid"));
		assertEquals(FennoLorSDK.getResourceString("plugin_bind_connected"),
				((TextView) view(screen, "txt_bind_google_connect")).getText().toString());
		assertEquals(erin.getString("uni_userid"), loginWith("button_google_login").getString("uni_userid"));
	}

	private static HashMap<String, String> shareParams(String imageUrl) {
		HashMap<String, String> params = new HashMap<>();
		params.put("imageUrl", imageUrl);
		params.put("title", "Fennolor");
		params.put("description", "Come and play");
		params.put("targetUrl", "https://game.example/download");
		return params;
	}

	private File picture() throws Exception {
		File file = new File(game.getFilesDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void share2FacebookSharesTheLinkWithItsFourFields() {
		ShareDialog.lastShared = null;
		FennoLorSDK.shareGameAppWithType(shareParams("https://game.example/icon.png"), ThirdSDKUtils.PLATFORM_FB, 3000);
		ShareLinkContent link = (ShareLinkContent) ShareDialog.lastShared;
		assertEquals("https://game.example/download", link.contentUrl.toString());
		assertEquals("Fennolor", link.contentTitle);
		assertEquals("Come and play", link.contentDescription);
		assertEquals("https://game.example/icon.png", link.imageUrl.toString());

		// a missing field shares nothing
		ShareDialog.lastShared = null;
		HashMap<String, String> params = shareParams("https://game.example/icon.png");
		params.remove("description");
		FennoLorSDK.shareGameAppWithType(params, ThirdSDKUtils.PLATFORM_FB, 3000);
		assertNull(ShareDialog.lastShared);
	}

	@Test
	public void sharePictureToFacebookSharesThePhotoFile() throws Exception {
		ShareDialog.lastShared = null;
		FennoLorSDK.shareGameAppWithType(shareParams(picture().getPath()), "facebook", 3002);
		SharePhotoContent photos = (SharePhotoContent) ShareDialog.lastShared;
		assertEquals(1, photos.photos.size());
		assertEquals("Fennolor", photos.photos.get(0).caption);
		assertNotNull(photos.photos.get(0).bitmap);
	}

	@Test
	public void sharePictureToVkSignsInThenPosts() throws Exception {
		VKSdk.logout();
		VKShareDialogBuilder.lastShared = null;
		FennoLorSDK.shareGameAppWithType(shareParams(Uri.fromFile(picture()).toString()), "vk", 3002);
		// VK first signs its user in; the answer reaches the SDK through the game activity's results
		ShadowActivity.IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
		FennoLorSDK.handleActivityResult(signIn.requestCode, Activity.RESULT_OK, signIn.intent);
		VKShareDialogBuilder post = VKShareDialogBuilder.lastShared;
		assertNotNull(post);
		assertEquals("Come and play", post.text.toString());
		assertEquals("Fennolor", post.linkTitle);
		assertEquals("https://game.example/download", post.linkUrl);
		assertNotNull(post.attachmentImages[0].image);
	}

	@Test
	public void sendFacebookEventLogsTheEventWithItsParameters() {
		AppEventsLogger.loggedEvents.clear();
		HashMap<String, String> params = new HashMap<>();
		params.put("eventName", "tutorial_done");
		params.put("step", "3");
		FennoLorSDK.sendFacebookEvent("tutorial_done", params);
		AppEventsLogger.Event event = AppEventsLogger.loggedEvents.get(0);
		assertEquals("tutorial_done", event.name);
		assertEquals("3", event.parameters.getString("step"));
	}
}
