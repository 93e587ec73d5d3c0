// Game stand-in: runs the example game under Robolectric with the account server stand-in on the port of the shipped channel config, and plays it as a player would.
package com.fennolor.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import accountserver.AccountServer;

import com.fennolor.sdk.plugin.FennoLorSDK;

import java.net.URI;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GameRun {

    /** What the player taps on the SDK's screens: guest login on the first login screen, then going on without binding. */
    private static final String[] PLAYER_TAPS = {"button_guest_login", "button_continue_login"};

    @Test
    public void play() throws Exception {
        String config = new Scanner(RuntimeEnvironment.getApplication().getAssets().open("fennolor/channel_config.json"), "UTF-8")
                .useDelimiter("\\A").next();
        URI url = new URI(new JSONObject(config).getJSONObject("channelInitParams").getString("server_oauth_url"));
        AccountServer server = AccountServer.start(url.getPort());
        // the device grants the permissions of the manifest at install (the SDK's device id needs storage)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        await(game, "login succeeded");
        await(game, "pay ");
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Runs the main looper until the game received a line that starts so; the player taps through each SDK screen that starts. */
    private static void await(GameActivity game, String prefix) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        while (!received(game, prefix)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                System.out.println("[player] on " + screen.getClass().getSimpleName());
                for (String button : PLAYER_TAPS) {
                    if (screen.findViewById(FennoLorSDK.getResourceId(button)) != null) {
                        System.out.println("[player] taps " + button);
                        screen.findViewById(FennoLorSDK.getResourceId(button)).performClick();
                        break;
                    }
                }
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the game did not receive \"" + prefix + "\" in time: " + game.received);
            }
            Thread.sleep(10);
        }
    }

    private static boolean received(GameActivity game, String prefix) {
        synchronized (game.received) {
            for (String line : game.received) {
                if (line.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }
}
