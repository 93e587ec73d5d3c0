// Game stand-in: the game's Activity; creates the channel adapter, drives init, login, pay and custom actions, forwards its calls and prints all it receives.
package com.fennolor.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.unisdk.FennolorAboardSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as both result callback and custom action callback for one adapter instance; every event
 * is printed and kept in received, and each lifecycle and result event of the activity is
 * forwarded to the adapter with a null extra argument.
 */
public class GameActivity extends Activity implements SDKInterface.SDKCallBack, SDKInterface.CustomActionCallBack {

    /** Every callback and ext event the game received, in order, as printed. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    /**
     * One adapter per activity, created with the activity object, before onCreate runs.
     */
    private final FennolorAboardSDK sdk = new FennolorAboardSDK();

    /**
     * Appends to the synchronized list before printing, so a reader polling received on another
     * thread sees lines in the order they were printed.
     */
    private void print(String line) {
        received.add(line);
        System.out.println("[game] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init is handed this activity both as the Activity and as the result callback, and runs
        // before the adapter's onCreate.
        sdk.init(this, this);
        sdk.onCreate(savedInstanceState, null);
    }

    @Override
    public void onInitSucceed(String msg) {
        print("init succeeded: " + msg);
        // Login is requested only from here, so it always follows a successful init.
        sdk.login();
    }

    @Override
    public void onLoginSucceed(String userId, String token, String msg) {
        print("login succeeded: userId=" + userId + " token=" + token + " msg=" + msg);
        // Each query gets a fresh empty map and this activity as callback; its return value is
        // printed as is, so a null answer prints as null.
        for (String action : new String[] {"isInit", "getChannelId", "getAppId", "getChannelType"}) {
            print("customAction " + action + " returned " + sdk.customAction(action, new HashMap<String, String>(), this));
        }
        // The order is built and paid only after login succeeded; the order number takes the
        // current time in milliseconds so each run gets a different one, e.g. order-1700000000000.
        OrderParams order = new OrderParams();
        order.setProductId("com.fennolor.example.gems100");
        order.setOrderNum("order-" + System.currentTimeMillis());
        order.setPrice(99);
        order.setServerId(1);
        order.setRoleId("role-1");
        // ext is a JSON string carrying NotifyUrl, which OrderParams.getExt documents as required.
        order.setExt("{\"NotifyUrl\":\"https://127.0.0.1/notify\"}");
        sdk.pay(order);
    }

    @Override
    public void onLoginFailed(String msg) {
        print("login failed: " + msg);
    }

    @Override
    public void onLogoutSucceed() {
        print("logout succeeded");
    }

    @Override
    public void onPaySucceed(String msg) {
        print("pay succeeded: " + msg);
    }

    @Override
    public void onPayFailed(String msg) {
        print("pay failed: " + msg);
    }

    @Override
    public void onPayCancelled(String msg) {
        print("pay cancelled: " + msg);
    }

    @Override
    public void onExtCallBackAction(String name, HashMap<String, String> params) {
        print("ext event " + name + " " + params);
    }

    @Override
    public void onAction(String name, HashMap<String, String> params) {
        print("customAction callback " + name + " " + params);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk.onStart(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(intent, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The adapter gets the key first; the activity's default handling runs only when the
        // adapter returns false.
        return sdk.onKeyDown(keyCode, event, null) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(requestCode, resultCode, data, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults, null);
    }
}
