/*
 * Drives third-party login and bind through the SDK's screens: a screen is started, a platform
 * button is clicked, and answerSignIn returns the sign-in activity's own intent as an OK result.
 * The static testUserName fields on LoginManager and GoogleSignIn pick which platform user signs
 * in and keep their value across loginWith calls, so tests set them before clicking. Results are
 * compared through the accountinfo that the game's listener receives.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareVideoContent;
import com.fennolor.sharesdk.ZLThirdSDKFacebookShareInfo;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Third-party login and binds from the SDK's screens against the account server stand-in.
 */
public class ThirdPartyTest extends SdkTestBase {

	/** The user signs in on the sign-in screen that the platform started from this activity. */
	private static void answerSignIn(Activity screen) {
		ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
		// The intent that started the sign-in is itself sent back as the result data.
		shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
	}

	/** Logs in with a platform's button on the first login screen; the accountinfo the game gets. */
	private JSONObject loginWith(String button) throws Exception {
		// Without clearing, awaitCode would return at once on a code 0 from an earlier login.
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
		// The same Facebook user must get the same userid on a second login, while another user
		// must get a different uni_userid.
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
		// The bind prompt starts only after the guest login is answered, so the test waits for any
		// queued activity before next checks its class.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		ZLGuestLoginBindActivity prompt = next(ZLGuestLoginBindActivity.class);
		LoginManager.testUserName = "fb_dave";
		click(prompt, "button_facebook_login");
		answerSignIn(prompt);
		// Code 13's data holds the bound account; code 14's data holds guestOpenid, which must
		// equal the openid extra the prompt was started with.
		JSONObject bound = new JSONObject(awaitCode(13));
		assertEquals(prompt.getIntent().getStringExtra("openid"), new JSONObject(awaitCode(14)).getString("guestOpenid"));
		// the Facebook user now logs in to the guest's account
		assertEquals(bound.getString("userid"), loginWith("button_facebook_login").getString("uni_userid"));
	}

	@Test
	public void bindScreenBindsGoogle() throws Exception {
		LoginManager.testUserName = "fb_erin";
		JSONObject erin = loginWith("button_facebook_login");
		// Clears codes so that awaitCode(13) below waits for this bind and not for a code 13 from
		// before.
		clearCodes();
		// opened as GetAccountBindInfoResponse opens it from the user centre
		ZLBindAccountActivity screen = Robolectric.buildActivity(ZLBindAccountActivity.class, new Intent()
				.putExtra("userData", erin.getString("userData")).putExtra("openid", erin.getString("userid"))
				.putExtra("token", erin.getString("token"))).setup().get();
		GoogleSignIn.testUserName = "gp_erin";
		click(screen, "button_bind_google");
		answerSignIn(screen);
		// The bind's userid is the Facebook account's uni_userid, and the later gp_erin Google
		// login must land on that same uni_userid.
		assertEquals(erin.getString("uni_userid"), new JSONObject(awaitCode(13)).getString("userid"));
		assertEquals(FennoLorSDK.getResourceString("plugin_bind_connected"),
				((TextView) view(screen, "txt_bind_google_connect")).getText().toString());
		assertEquals(erin.getString("uni_userid"), loginWith("button_google_login").getString("uni_userid"));
	}

	@Test
	public void facebookVideoShareTakesTheLocalPathAsAFile() {
		ZLThirdSDKFacebookShareInfo info = new ZLThirdSDKFacebookShareInfo.Builder().setActivityContent(game)
				.setContentType(3004).setTitle("Fennolor").setDescription("Come and play")
				.setVideoLocalUri("/sdcard/Movies/match.mp4").create();
		ShareVideoContent video = (ShareVideoContent) info.getContent();
		assertEquals("file:///sdcard/Movies/match.mp4", video.video.localUrl.toString());
	}
}
