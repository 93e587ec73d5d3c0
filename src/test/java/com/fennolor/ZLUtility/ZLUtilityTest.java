/*
 * Robolectric tests of ZLUtility's action entry point, with ZLUtility and ZLPermission shadowed so
 * that callbacks to the engine arrive as strings such as "onBattery(90,315,2)" in
 * ShadowZLUtility.callbacks. Each test fakes system state or a user's answer through shadows,
 * calls an action or helper, runs the main looper, and compares the recorded callback or the
 * returned string. fromEngineThread calls an action from its own thread as the engine does, and
 * last drains the looper before reading the newest callback. Native graphics mode lets the tests
 * encode and decode real bitmaps.
 */
package com.fennolor.ZLUtility;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.fennolor.example.EngineActivity;
import com.fennolor.example.ShadowZLPermission;
import com.fennolor.example.ShadowZLUtility;
import com.fennolor.sdk.ZLPermission;
import com.tencent.slugsdk.webview.X5WebViewAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The two packages are instrumented so that the custom shadows can replace methods of classes in
 * them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.fennolor.ZLUtility", "com.fennolor.sdk"},
        shadows = {ShadowZLUtility.class, ShadowZLPermission.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZLUtilityTest {

    // A static list shared by all tests, so setUp clears it before each new activity is built.
    private final List<String> engine = ShadowZLUtility.callbacks;
    private EngineActivity activity;
    private ZLUtility zl;

    @Before
    public void setUp() {
        engine.clear();
        activity = Robolectric.setupActivity(EngineActivity.class);
        zl = activity.zlUtility;
    }

    private static HashMap<String, String> params(String... keyValues) {
        HashMap<String, String> map = new HashMap<>();
        // Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException
        // when the last key has no value.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** Adds an image to Robolectric's media store, as the camera, gallery or screenshot tool would. */
    private Uri insertImage(String folder, String name) {
        ContentValues image = new ContentValues();
        // The folder and name set here reappear in the path the action reports, for example
        // DCIM/Camera/ and cat.jpg in the album test.
        image.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        image.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
    }

    /** Calls the action from a thread of its own, as the game engine does. */
    private String fromEngineThread(String name, HashMap<String, String> params) throws InterruptedException {
        String[] answer = new String[1];
        // The one-element array carries the answer out of the lambda, and join makes the write
        // visible to the read below.
        Thread engineThread = new Thread(() -> answer[0] = zl.action(name, params));
        engineThread.start();
        engineThread.join();
        return answer[0];
    }

    private String last() {
        // Runs posted main-thread work first, so callbacks delivered through the UI thread are
        // recorded. It throws if nothing was recorded.
        shadowOf(getMainLooper()).idle();
        return engine.get(engine.size() - 1);
    }

    @Test
    public void batteryChangeReportsOnBattery() {
        zl.action("getBattery", params());
        // getBattery registered for battery broadcasts. A level of 45 out of a scale of 50 must
        // arrive as 90, with temperature 315 unchanged and the charging status as 2.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        assertEquals("onBattery(90,315,2)", last());
    }

    @Test
    public void brightnessIsReadAndSet() {
        zl.action("getBrightness", params());
        zl.action("setScreenBrightness", params("brightness", "0.5", "cbId", "7"));
        shadowOf(getMainLooper()).idle();
        // getBrightness answers only through onAsyncActionEnd. The set call echoes the previous
        // value -1.0, the window's no-override value, then the new value 0.5 and cbId 7.
        assertEquals(Arrays.asList("onAsyncActionEnd(getBrightness)", "onSetScreenBrightness(-1.0,0.5,7)"), engine);
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals("-1.0", zl.action("getOldBrightness", params()));
    }

    @Test
    public void safeAreaIsDetectedThenRead() {
        // Declares a system feature that the detection checks for, so the action takes that
        // branch.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        int bar = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));

        zl.action("getSafeArea", params("begin", "true"));
        assertEquals("onAsyncActionEnd(getSafeArea)", last());
        // begin=true starts detection and answers by callback. begin=false then returns the stored
        // result: 1, the status bar height, 0, the height again, and 0.
        assertEquals("1," + bar + ",0," + bar + ",0", zl.action("getSafeArea", params("begin", "false")));
    }

    @Test
    public void networkStateAnswersWifiAndMobileCodes() {
        ShadowConnectivityManager cm = shadowOf(activity.getSystemService(ConnectivityManager.class));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        cm.setActiveNetworkInfo(wifi);
        // A connected Wi-Fi network as the active one gives "100".
        assertEquals("100", zl.action("getNetworkState", params()));

        NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        // Wi-Fi is marked disconnected before mobile becomes active, so the action cannot still
        // see it as connected; connected LTE gives "204".
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, lte);
        cm.setActiveNetworkInfo(lte);
        assertEquals("204", zl.action("getNetworkState", params()));

        // No active network gives "-1".
        cm.setActiveNetworkInfo(null);
        assertEquals("-1", zl.action("getNetworkState", params()));
    }

    @Test
    public void networkCallbacksReportTheirCodes() {
        ShadowConnectivityManager cm = shadowOf(activity.getSystemService(ConnectivityManager.class));
        zl.action("initNetworkCheck", params());
        // Takes the callback that initNetworkCheck registered, so the test can call its methods
        // directly.
        ConnectivityManager.NetworkCallback callback = cm.getNetworkCallbacks().iterator().next();
        Network wifi = ShadowNetwork.newInstance(7);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        cm.setNetworkCapabilities(wifi, caps);
        // Capabilities are tied to network 7 before the callbacks run. The list is then cleared so
        // that only the callback output is compared.
        engine.clear();

        callback.onAvailable(wifi);
        callback.onCapabilitiesChanged(wifi, caps);
        callback.onLosing(wifi, 30);
        callback.onLost(wifi);
        callback.onUnavailable();
        // a network gone before its capabilities are read
        callback.onAvailable(ShadowNetwork.newInstance(8));
        // Network 7 with Wi-Fi transport reports 1, while network 8, which has no capabilities
        // set, reports 0.
        assertEquals(Arrays.asList("onNetworkAvailable(1)", "onNetworkCapabilitiesChanged(1)", "onNetworkLosing()",
                "onNetworkLost()", "onNetworkUnavailable()", "onNetworkAvailable(0)"), engine);
    }

    @Test
    public void messageBoxReportsTheButtonPressed() {
        zl.showMessageBox("Leave the match?", "Game", 9, "Stay", "Leave");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The id 9 comes back as the second value. The negative button, labelled with the second
        // text, reports 2.
        assertEquals("onMessageBoxClick(2,9)", last());
    }

    @Test
    public void albumPhotoReportsOnGetImage() {
        zl.action("getImage", params());
        // Item 1 of the chooser starts an ACTION_PICK album request, and item 0 in the camera test
        // starts a capture.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        Uri picked = insertImage("DCIM/Camera/", "cat.jpg");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked Uri must be resolved to a file path ending in the folder and name inserted
        // above. The pattern allows extra characters before the extension.
        assertTrue(last(), last().matches("onGetImage\\(0,/.+/DCIM/Camera/cat.*\\.jpg\\)"));
    }

    @Test
    public void getImageFromTheEngineThreadShowsTheChooser() throws Exception {
        fromEngineThread("getImage", params());
        // The action was called off the main thread, so the chooser shows only after the looper
        // runs the posted work.
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void cameraPhotoReportsOnGetImage() {
        zl.action("getImage", params());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The result intent is null, so the reported path must be one the action chose before
        // starting the camera: under DCIM/Camera, with a zl_Camera_ prefix followed by digits.
        assertTrue(last(), last().matches("onGetImage\\(0,/.+/DCIM/Camera/zl_Camera_\\d+.*\\.jpg\\)"));
    }

    @Test
    public void communityReturnLinkReachesTheEngine() throws Exception {
        zl.action("openIngameCommunityByUrl", params("url", "https://community.example/board"));
        shadowOf(getMainLooper()).idle();
        // the X5 page comes back through the activity it was given, with the return link as data
        ComponentName jump = new ComponentName(activity, X5WebViewAdapter.jumpActivityClassName);
        // getActivityInfo throws NameNotFoundException if the jump activity is not declared, so
        // the test fails early when it is missing.
        activity.getPackageManager().getActivityInfo(jump, 0);
        // Only creating the jump activity with a data Uri is needed: it must pass the Uri to the
        // engine and finish itself.
        Activity back = Robolectric.buildActivity(X5WebViewJumpActivity.class,
                new Intent().setComponent(jump).setData(Uri.parse("fennolorgame://community?post=3"))).create().get();
        assertEquals("onMicroCommunityReturn(fennolorgame://community?post=3)", last());
        assertTrue(back.isFinishing());
    }

    @Test
    public void openUrlStartsAViewIntent() throws Exception {
        fromEngineThread("openUrl", params("url", "https://fennolor.example/news"));
        // The view intent is started through the main thread, hence the idle before reading it.
        shadowOf(getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://fennolor.example/news", view.getDataString());
    }

    @Test
    public void hostLookUpsAnswerTheAddressesOrZero() throws Exception {
        String localhost = fromEngineThread("getHostByName", params("domain", "localhost"));
        assertTrue(localhost, Arrays.asList(localhost.split(";")).contains("127.0.0.1"));
        assertEquals("0", fromEngineThread("getHostByName", params("domain", "nowhere.invalid")));

        fromEngineThread("getHostByNameAsync", params("domain", "localhost"));
        fromEngineThread("getHostByNameAsync", params("domain", "nowhere.invalid"));
        // The async answers come from other threads, so the test polls up to 1000 times at 10 ms,
        // about 10 s, until both answers arrive.
        for (int i = 0; engine.size() < 2 && i < 1000; i++) {
            Thread.sleep(10);
        }
        // Compared as sets because the two answers can arrive in either order. The resolved host
        // reports 0 with the same address list as the synchronous call, and the unknown host
        // reports 1 and "0".
        assertEquals(new HashSet<>(Arrays.asList("onGetHostByNameAsync(0,localhost," + localhost + ")",
                "onGetHostByNameAsync(1,nowhere.invalid,0)")), new HashSet<>(engine));
    }

    @Test
    public void savingABitmapReportsOnSaveImageToAlbum() throws Exception {
        File png = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Real PNG bytes are written to the cache directory, which native graphics mode
            // allows.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        zl.action("saveImageToAlbum", params("filename", png.getPath(), "nameInAlbum", "Victory"));
        // Success reports 0 with the source path and the album name exactly as they were given.
        assertEquals("onSaveImageToAlbum(0," + png.getPath() + ",Victory)", last());
    }

    @Test
    public void permissionRequestReportsOnPermissionResult() {
        zl.action("requestPermissions", params("permission", Manifest.permission.CAMERA, "requestCode", "5"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The requestCode parameter 5 must be used for the system request itself.
        assertEquals(5, request.requestCode);
        activity.onRequestPermissionsResult(5, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // The denied answer is reported as 0, together with code 5 and the permission name.
        assertEquals("onPermissionResult(5,android.permission.CAMERA,0)", last());
    }

    /** The user answers the system's permission prompt, which the activity then hands on. */
    private void answerPrompt(String permission, int result) {
        // Takes the next activity started for a result, treated as the system prompt, and answers
        // it with one permission and its result in the platform's extras.
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
    }

    @Test
    public void permissionQueueReportsOnRequestPermissionsResult() {
        ZLPermission permission = new ZLPermission(activity);
        ZLPermission.AlterDialogStr ask = new ZLPermission.AlterDialogStr("Access", "The game needs it", "Allow", "Not now");
        List<ZLPermission.AlterDialogStr> dialogs = Arrays.asList(ask, ask, ask);
        // Only the first request starts at once and returns 0. The other three return -1, and the
        // later steps show they are handled in order after it.
        assertEquals(0, permission.GetPermission(true, Manifest.permission.CAMERA, dialogs));
        assertEquals(-1, permission.GetPermission(true, Manifest.permission.RECORD_AUDIO, dialogs));
        assertEquals(-1, permission.GetPermission(true, Manifest.permission.READ_CONTACTS, true, ask, ask, ask));
        assertEquals(-1, permission.GetPermission(true, Manifest.permission.ACCESS_FINE_LOCATION, dialogs));

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The explanation dialog's positive button leads to a system request with code 410.
        assertEquals(410, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Granting at application level first means the check made after the prompt finds the
        // permission held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answerPrompt(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        assertEquals("OnRequestPermissionsResult(true,android.permission.CAMERA)", last());

        // each request starts when the one before ends; cancelling its dialog denies it
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("OnRequestPermissionsResult(false,android.permission.RECORD_AUDIO)", last());
        // the critical one is denied for good; cancelling the settings dialog ends it too
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        answerPrompt(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_DENIED);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("OnRequestPermissionsResult(false,android.permission.READ_CONTACTS)", last());
        // The last queued request is location; cancelling its dialog reports false for it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("OnRequestPermissionsResult(false,android.permission.ACCESS_FINE_LOCATION)", last());
    }

    @Test
    public void screenShotListenerReportsOnScreenShotRaw() {
        // With the listener on, a new image under Pictures/Screenshots/ followed by a change
        // notice on the images Uri must be reported with its file path.
        zl.action("ToggleScreenShotListener", params("bActive", "true"));
        insertImage("Pictures/Screenshots/", "Screenshot_1.png");
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        assertTrue(last(), last().matches("onScreenShotRaw\\(/.+/Pictures/Screenshots/Screenshot_1.*\\.png\\)"));
    }

    @Test
    public void unknownActionReturnsEmpty() {
        // Unknown action names return an empty string, not null.
        assertEquals("", zl.action("noSuchAction", params()));
    }
}
