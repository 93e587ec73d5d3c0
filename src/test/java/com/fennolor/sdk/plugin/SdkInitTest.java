/*
 * Tests FennoLorSDK's start-up on top of SdkTestBase, whose setup has already run init against the
 * local account server and waited for listener code 10000. One test runs init again against a
 * closed port. One forces the saved signature's life to -1 and expects checkSignature to bring a
 * new signature. One reads the shipped channel config through FennolorConfigReader.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.unisdk.FennolorConfigReader;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The SDK's start: FennoLorSDK.init as the channel adapter calls it, the signature it keeps, and the channel config.
 */
public class SdkInitTest extends SdkTestBase {

	@Test
	public void initReportsOnceAndSavesTheSignature() {
		// codes must then hold only the 10000 from setup, so any listener call other than 20000
		// would break the equality.
		waitFor(() -> !FennoLorSDK.getLocalSignature().isEmpty());
		assertEquals(Collections.singletonList(10000), codes);
	}

	@Test
	public void initFailsAfterTheFallbackUrlFailedToo() throws Exception {
		int port;
		// Port 0 gets a free port, which is released when the block closes, so the URL names a
		// port with no listener.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String url = "https://127.0.0.1:" + port;
		// Drops setup's 10000 so the final check sees only this init's calls.
		clearCodes();
		FennoLorSDK.init(game, FennoLorSDK.getCommonLinstener(), config.getString("appId"), config.getString("appKey"),
				new ArrayList<>(Arrays.asList(url, url)), new ArrayList<>(Arrays.asList("127.0.0.1", "127.0.0.1")));
		awaitCode(-9999);
		assertFalse(codes.contains(10000));
	}

	@Test
	public void anExpiredSignatureIsFetchedAgain() {
		waitFor(() -> !FennoLorSDK.getLocalSignature().isEmpty());
		String first = FennoLorSDK.getLocalSignature();
		FennoLorSDK.getAccountInfo().SaveSignLife("-1");
		boolean[] checked = {false};
		// checked is a one-element array because the lambda can't assign a local variable.
		FennoLorSDK.checkSignature(() -> checked[0] = true);
		waitFor(() -> checked[0]);
		assertNotEquals(first, FennoLorSDK.getLocalSignature());
	}

	@Test
	public void configReaderReadsTheShippedAsset() throws Exception {
		ConfigReader reader = new FennolorConfigReader(game);
		reader.readConfig();
		assertEquals("10001", reader.getAppId());
		assertEquals(9, reader.getInitParams().size());
		assertEquals(config.getString("server_oauth_url"), reader.getInitParams().get("server_oauth_url").getStringValue());
		assertEquals(0, reader.getLoginParams().size());
		assertEquals("0", reader.getPayParams().get("is_flexion").getStringValue());
	}
}
