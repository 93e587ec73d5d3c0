package com.zalmemex.firebaseplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Firebase custom actions, called on the managers as FennolorAboardSDK.customAction calls them. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseManagersTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object[]> answers = new ArrayList<>();

    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void sendFirebaseEventLogsTypedParameters() {
        FirebaseAnalyticsManager.getInstance(activity.getApplication())
                .logEventToFirebase(params("eventName", "buy", "price", "9.99", "quantity", "3", "item", "sword"));

        Map.Entry<String, Bundle> event = FirebaseAnalytics.loggedEvents.get(FirebaseAnalytics.loggedEvents.size() - 1);
        assertEquals("buy", event.getKey());
        assertEquals(9.99, event.getValue().getDouble("price"), 0);
        assertEquals(3L, event.getValue().getLong("quantity"));
        assertEquals("sword", event.getValue().getString("item"));
        assertFalse(event.getValue().containsKey("eventName"));
    }

    @Test
    public void subscribeToTopicAnswersWithCodeOne() throws Exception {
        FirebaseMessageManager.getInstance().subscribeToTopic(params("topic_name", "news"),
                (code, result) -> answers.add(new Object[]{code, result}));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, answers.get(0)[0]);
        assertEquals("true", new JSONObject((String) answers.get(0)[1]).getString("isSuccess"));
    }

    @Test
    public void refreshFirebaseTokenAnswersAToken() throws Exception {
        FirebaseMessageManager.getInstance().getFirebaseMessageToken((code, result) -> answers.add(new Object[]{code, result}));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, answers.get(0)[0]);
        assertFalse(new JSONObject((String) answers.get(0)[1]).getString("token").isEmpty());
    }

    @Test
    public void crashKeyIsSetWithItsTypeAndABadNumberIsRefused() {
        assertEquals("true", String.valueOf(FirebaseCrashManager.getInstance()
                .setCustomCrashKey(params("crashKey", "level", "crashValue", "12", "crashValueType", "2"))));
        assertEquals(12, FirebaseCrashlytics.customKeys.get("level"));

        assertEquals("false", String.valueOf(FirebaseCrashManager.getInstance()
                .setCustomCrashKey(params("crashKey", "gold", "crashValue", "many", "crashValueType", "3"))));
        assertFalse(FirebaseCrashlytics.customKeys.containsKey("gold"));
    }

    @Test
    public void checkPredictionReadsTheRemoteValueAfterLoadingTheXmlDefaults() throws Exception {
        int defaultsId = activity.getResources().getIdentifier("remote_config_defaults", "xml", activity.getPackageName());
        assertNotEquals(0, defaultsId);
        FirebaseRemoteConfig.serverValues.put("showOffer", "false");

        FirebaseRemoteManager.getInstance().setDefaultsAsync(defaultsId);
        FirebaseRemoteManager.getInstance().fetchAndActive(activity, (code, result) -> answers.add(new Object[]{code, result}));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, answers.get(0)[0]);
        assertTrue(new JSONObject((String) answers.get(0)[1]).getBoolean("isSuccess"));
        assertEquals("false", FirebaseRemoteManager.getInstance().getParam(params("paramType", "0", "paramKey", "showOffer")));
    }
}
