/*
 * Calls the SDK's reply handlers directly through onResponse with hand-written JSON that lacks a
 * code, a message or a life field. It then checks the callbacks they call, collected in answers,
 * or the alert they show.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fennolor.sdk.http.HttpResponseListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SDK's handlers of the account server's replies, given replies that lack a field the server may leave out.
 */
public class ServerRepliesTest extends SdkTestBase {

	/** "code msg" of every callback a handler calls */
	private final List<String> answers = new ArrayList<>();

	@Test
	public void repliesWithoutTheirCodeEndQuietly() {
		ZLPayInfo payInfo = new ZLPayInfo("com.fennolor.example.gems100", "order-1", "6", "USD", "1", "", "", "", "");
		// Of these handlers only GetCaptchaResponse gets the answers callback, so the empty-list
		// check means it stays silent on "{}"; the others only have to return without throwing.
		for (HttpResponseListener handler : Arrays.asList(new GetAccountBindInfoResponse(game, "token", "openid"),
				new GetCaptchaResponse(game, (code, msg) -> answers.add(code + " " + msg), "email"),
				new GetCaptchaRandKeyResponse(game, "", "p@example.com", "email", "/api/get_email_captcha", "register", null),
				new GuestBindThirdAccountResponse(game), new ReSetPasswordNewResponse(game, "p@example.com", "md5"),
				new GetUIConfigResponse(game),
				new GetGooglePayBindInfoResponse(game, payInfo), new GetFlexionPayBindInfoResponse(game, payInfo))) {
			handler.onResponse("{}");
		}
		assertEquals(new ArrayList<String>(), answers);
		// an update check, failed or refused, is still answered
		new CheckUpdateResponse(game, 5, (code, msg) -> answers.add(code + " " + msg)).onResponse("{}");
		new CheckUpdateResponse(game, 5, (code, msg) -> answers.add(code + " " + msg)).onResponse("{\"retcode\":\"10001\"}");
		// The empty reply and the retcode 10001 reply each call back with code 0 and an empty
		// message, which gives "0 " twice.
		assertEquals(Arrays.asList("0 ", "0 "), answers);
	}

	@Test
	public void forbiddenAccountWithoutItsOwnMessageShowsTheKnownOne() {
		String forbidden = FennoLorSDK.getResourceString("account_forbid_login");
		for (HttpResponseListener handler : Arrays.asList(new GetAccountBindInfoResponse(game, "token", "openid"),
				new GuestBindThirdAccountResponse(game), new ThirdSDKLoginResponse(game, "code", "token", "facebook"),
				new UserCenterBindFennolorAccountResponse(game))) {
			handler.onResponse("{\"rescode\":\"10072\"}");
			// The looper is idled so the alert shows before it is read; every handler here must
			// show the resource string account_forbid_login, and each alert is dismissed before
			// the next handler runs.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(forbidden, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
	}

	@Test
	public void captchaSentWithoutAMessageStillReachesItsCallback() {
		new GetCaptchaResponse(game, (code, msg) -> answers.add(code + " " + msg), "email").onResponse("{\"retcode\":0}");
		assertEquals(Arrays.asList("0 "), answers);
	}

	@Test
	public void signatureWithoutItsLifeStillLetsTheWaitingRequestGoOn() {
		// The reply has sig but no life field, yet the runnable must still run once.
		new GetSignResponse(game, () -> answers.add("signed")).onResponse("{\"retcode\":0,\"sig\":\"abc\"}");
		assertEquals(Arrays.asList("signed"), answers);
	}
}
