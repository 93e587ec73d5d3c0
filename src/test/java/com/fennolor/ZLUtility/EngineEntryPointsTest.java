/*
 * Robolectric tests that start the engine activity and drive its entry points from outside. They
 * cover the splash logo dialog and its timed callback, cellular and Wi-Fi levels from SUSDKCore,
 * FunctionInterface queries for the package name and installed apps, the restart action's relaunch
 * alarm, and immersive mode. Each test fakes system state through shadows, calls the code, and
 * advances the main looper where the code posts delayed work.
 */
package com.fennolor.ZLUtility;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennolor.example.EngineActivity;
import com.fennolor.sdk.CInterface.FunctionInterface;
import com.fennolor.sdk.core.util.Logo;
import com.fennolor.susdk.SUSDKCore;
import com.fennolor.utils.ImmersiveModeUtil;

import java.security.Permission;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class EngineEntryPointsTest {

    /**
     * The three flags that immersive mode must set. Tests mask the decor view's visibility with
     * these flags so that unrelated flags do not affect the comparison.
     */
    private static final int HIDDEN_BARS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    private EngineActivity activity;

    @Before
    public void setUp() {
        // setupActivity takes a new activity through create, start and resume, so each test begins
        // with a fresh, visible instance.
        activity = Robolectric.setupActivity(EngineActivity.class);
    }

    @Test
    public void logoShowsTheSplashAndCallsBackWhenTimeIsUp() {
        // A one-element array lets the lambda set a flag that the test reads afterwards.
        final boolean[] completed = {false};
        Logo.getInstance().setLogo("splash_logo.png", "splash_logo.png", 2000, Color.BLACK);
        Logo.getInstance().setActivity(activity);
        Logo.getInstance().showLogo(() -> completed[0] = true);

        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // The splash image is expected as the first child of the dialog's content view, and it
        // must hold a decoded bitmap.
        ImageView image = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        // Nothing delayed has run yet, because the looper has not advanced, so the callback must
        // not have fired when the dialog appeared.
        assertFalse(completed[0]);

        // Advances by the same 2000 passed to setLogo, after which the callback has run and the
        // dialog is closed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(completed[0]);
        assertFalse(splash.isShowing());
    }

    @Test
    public void susdkAnswersTheSignalLevel() {
        SUSDKCore core = new SUSDKCore(activity);
        // A new core has no reading yet, so it reports unknown before any signal strength is set.
        assertEquals(SUSDKCore.NETLEVEL_STRENGTH_NONE_OR_UNKNOWN, core.getSingnalLevel());
        // rssi -95 dBm is asu 9; only every second change is taken
        SignalStrength strength = new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-95, 0, Integer.MAX_VALUE),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr());
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSignalStrength(strength);
        assertEquals(SUSDKCore.NETLEVEL_STRENGTH_NONE_OR_UNKNOWN, core.getSingnalLevel());
        shadowOf(telephony).setSignalStrength(strength);
        assertEquals(SUSDKCore.NETLEVEL_STRENGTH_GOOD, core.getSingnalLevel());
        // no GSM reading is asu 99, unknown
        SignalStrength unknown = new SignalStrength();
        shadowOf(telephony).setSignalStrength(unknown);
        // Sent twice for the same reason as above, so the level really moves back from GOOD to
        // unknown.
        shadowOf(telephony).setSignalStrength(unknown);
        assertEquals(SUSDKCore.NETLEVEL_STRENGTH_NONE_OR_UNKNOWN, core.getSingnalLevel());
    }

    @Test
    public void susdkAnswersTheWifiLevel() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(-75);
        shadowOf((WifiManager) activity.getSystemService(WifiManager.class)).setConnectionInfo(info);
        // A Wi-Fi RSSI of -75 dBm from the shadowed WifiManager's connection info must come out as
        // MODERATE.
        assertEquals(SUSDKCore.NETLEVEL_STRENGTH_MODERATE, new SUSDKCore(activity).getWifiLevel());
    }

    @Test
    public void functionInterfaceAnswersThePackageName() {
        // An empty map is passed because this query takes no parameters.
        assertEquals(activity.getPackageName(), FunctionInterface.action("getPackageName", new HashMap<String, String>()));
    }

    @Test
    public void functionInterfaceAnswersTheInstalledApps() throws Exception {
        PackageManager pm = activity.getPackageManager();
        PackageInfo chess = new PackageInfo();
        chess.packageName = "org.example.chess";
        chess.applicationInfo = new ApplicationInfo();
        chess.applicationInfo.packageName = chess.packageName;
        chess.applicationInfo.nonLocalizedLabel = "Chess";
        // Installing a labelled package ensures the list has an entry besides the test app. apps
        // is read after installing, so it matches what the action sees.
        shadowOf(pm).installPackage(chess);
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);

        String count = FunctionInterface.action("getInstalledAppNum", new HashMap<String, String>());
        assertEquals(String.valueOf(apps.size()), count);
        HashMap<String, String> range = new HashMap<>();
        // With start 1 and end equal to the count, the answer holds every app but the first. For 3
        // apps that is indices 1 and 2, two entries, so start is inclusive, end is exclusive, and
        // the order follows getInstalledApplications.
        range.put("start", "1");
        range.put("end", count);
        JSONArray list = new JSONArray(FunctionInterface.action("getInstalledApps", range));
        assertEquals(apps.size() - 1, list.length());
        for (int i = 0; i < list.length(); i++) {
            JSONObject app = list.getJSONObject(i);
            assertEquals(apps.get(i + 1).packageName, app.getString("packageName"));
            assertEquals(apps.get(i + 1).loadLabel(pm).toString(), app.getString("label"));
        }
        // The exact JSON text is checked, so the keys must be packageName then label with these
        // spellings.
        assertTrue(list.toString(), list.toString().contains("{\"packageName\":\"org.example.chess\",\"label\":\"Chess\"}"));
    }

    @Test
    public void restartSchedulesAnImmutableRelaunch() {
        // the game's launcher activity; System.exit is refused so that the test goes on
        ComponentName game = new ComponentName(activity, EngineActivity.class);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering the activity with a launcher filter lets the restart action find a launch
        // intent for the package.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, launcher);
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so installing this manager and the rest of the test
        // go through; only checkExit refuses.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.zlUtility.action("restart", new HashMap<String, String>());
        } finally {
            // Restored in finally, so a failing action never leaves the refusing manager in place
            // for later tests.
            System.setSecurityManager(before);
        }
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        // The PendingIntent of the next scheduled alarm must have been created immutable.
        assertTrue(shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).isImmutable());
    }

    @Test
    public void immersiveModeHidesTheSystemBars() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Makes the display's real height 120 px larger than its app height before immersive mode
        // starts.
        shadowOf(display).setRealHeight(display.getHeight() + 120);
        View decor = activity.getWindow().getDecorView();

        ImmersiveModeUtil.start(activity);
        assertEquals(HIDDEN_BARS, decor.getSystemUiVisibility() & HIDDEN_BARS);

        // Clearing the flags mimics the bars coming back. onResume must set them again once the
        // looper has run 1000 ms of posted work.
        decor.setSystemUiVisibility(0);
        ImmersiveModeUtil.onResume(activity);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(HIDDEN_BARS, decor.getSystemUiVisibility() & HIDDEN_BARS);
    }
}
