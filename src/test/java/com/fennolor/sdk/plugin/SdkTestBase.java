package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import accountserver.AccountServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * The game's side for tests through the SDK: the account server stand-in on a free port, a game activity, and
 * FennoLorSDK.init with the shipped channel config pointed at that server. Keeps what the game's listener gets.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

	protected AccountServer server;
	protected Activity game;
	protected JSONObject config;
	/** listener codes and their data, in order (the connection-state code 20000 left out) */
	protected final List<Integer> codes = new ArrayList<>();
	protected final List<String> data = new ArrayList<>();

	@Before
	public void initSdk() throws Exception {
		server = AccountServer.start(0);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("fennolor/channel_config.json")) {
			config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("channelInitParams");
		}
		String url = "https://127.0.0.1:" + server.port();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		FennoLorSDK.sdk_getsign_flag = false;
		FennoLorSDK.init(game, (code, msg) -> {
			if (code != 20000) {
				codes.add(code);
				data.add(msg);
			}
		}, config.getString("appId"), config.getString("appKey"), new ArrayList<>(Arrays.asList(url, url)),
				new ArrayList<>(Arrays.asList("127.0.0.1", "127.0.0.1")));
		FennoLorSDK.setAgreementUrl(config.getString("agreementurl"));
		awaitCode(10000);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Runs the main looper until the condition holds (HTTP answers come from background threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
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

	protected void clearCodes() {
		codes.clear();
		data.clear();
	}

	/** The data of the latest listener call with this code, once it came. */
	protected String awaitCode(int code) {
		waitFor(() -> codes.contains(code));
		return data.get(codes.lastIndexOf(code));
	}

	/** The accountinfo of the latest login (code 0) the game got. */
	protected JSONObject awaitLogin() throws Exception {
		return new JSONObject(new JSONObject(awaitCode(0)).getString("accountinfo"));
	}

	/** Creates the activity that was started last; it must be of this class. */
	protected static <T extends Activity> T next(Class<T> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static View view(Activity activity, String id) {
		View view = activity.findViewById(FennoLorSDK.getResourceId(id));
		assertNotNull(id, view);
		return view;
	}

	protected static void click(Activity activity, String id) {
		view(activity, id).performClick();
	}

	protected static void type(Activity activity, String id, String text) {
		((TextView) view(activity, id)).setText(text);
	}
}
