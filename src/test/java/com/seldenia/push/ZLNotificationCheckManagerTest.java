/*
 * Robolectric tests that drive ZLNotificationCheckManager the way the game does and then read the
 * results from three places: the shadow NotificationManager (posted notifications), the shadow
 * AlarmManager (scheduled alarms) and ZLNotificationSQLiteManager (stored rows). setUp takes the
 * singleton manager for a fresh activity and registers a listener that records every report.
 * tearDown shuts the manager down and then clears the singletons, so each test starts clean. A
 * delayTime of 0 posts the notification at once. A future delayTime stores a row and schedules an
 * alarm, and fireAlarm replays that alarm through the alarm service.
 */
package com.seldenia.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.fennolor.unisdk.FennolorAboardSDK;
import com.seldenia.push.services.ZLNotificationAlarmService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Local notifications driven as FennolorAboardSDK drives them: the game's map, codes 1000/1002, delete, click. */
@RunWith(RobolectricTestRunner.class)
public class ZLNotificationCheckManagerTest {

    private Activity game;
    private ZLNotificationCheckManager manager;
    /**
     * Holds one "code:notificationId" entry per listener call, in call order (for example
     * "1000:1"). Tests compare the whole list, so an extra or repeated report fails them.
     */
    private final List<String> reports = new ArrayList<>();

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        manager = ZLNotificationCheckManager.getInstance(game);
        manager.setZLNotificationCheckListener((type, result) -> reports.add(type + ":" + result.get("notificationId")));
    }

    @After
    public void tearDown() throws Exception {
        // Runs before the static fields are cleared, so it shuts down this test's own instance.
        manager.shutdownResource();
        // The singletons would outlive this test's application.
        for (Class<?> c : Arrays.asList(ZLNotificationCheckManager.class, ZLNotificationManager.class, ZLNotificationSQLiteManager.class)) {
            // Each of the three classes must declare a static field named "single". Otherwise
            // getDeclaredField throws NoSuchFieldException and tearDown fails.
            Field single = c.getDeclaredField("single");
            single.setAccessible(true);
            single.set(null, null);
        }
    }

    /** The map the game hands to customAction("checkAndShowNotification"), less notificationType. */
    private HashMap<String, String> notification(String id, String title, long delayTime) {
        // Every value is a string, as the game passes them. delayTime is an absolute
        // epoch-millisecond time (the alarm tests compare it directly with triggerAtTime), and 0
        // means show now.
        HashMap<String, String> m = new HashMap<>();
        m.put("notificationId", id);
        m.put("channelId", "daily");
        m.put("channelName", "Daily");
        m.put("channelImportance", "4");
        m.put("channelDesc", "Daily rewards");
        m.put("channelEnableVibration", "true");
        m.put("channelLockScreenVisibility", "1");
        m.put("notificationTitle", title);
        m.put("notificationContent", "Text of " + title);
        m.put("notificationBigTitle", "");
        m.put("notificationBigText", "");
        m.put("notificationSummaryText", "");
        m.put("notificationSmallIconName", "zl_sdk_close");
        m.put("notificationLargeIconName", "");
        m.put("notificationPriority", "1");
        m.put("notificationIntentClassName", Activity.class.getName());
        m.put("delayTime", String.valueOf(delayTime));
        return m;
    }

    /**
     * Returns null when no notification with that id is posted, which the delete tests rely on.
     */
    private Notification posted(int id) {
        return shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private Map<String, String> row(String id) {
        // The result is keyed by notificationId, so get(id) returns null when no row exists.
        return ZLNotificationSQLiteManager.getInstance(game).selectNotificationData(ZLNotificationSQLiteManager.CONDITION_EQUAL, "notificationId", id).get(id);
    }

    private static String title(Notification n) {
        // Throws a NullPointerException if the notification has no title extra.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void withoutDelayPostsAtOnceAndReports1000() {
        manager.checkAndShowNotification(1000, notification("1", "Hello", 0));

        Notification n = posted(1);
        assertEquals("Hello", title(n));
        assertEquals("Text of Hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A notification shown at once leaves no alarm and no stored row.
        assertTrue(alarms().isEmpty());
        assertNull(row("1"));
        assertEquals(Arrays.asList("1000:1"), reports);
    }

    /** Fires the one scheduled alarm as the system would: its intent, through a parcel, starts the alarm service. */
    private void fireAlarm() throws Exception {
        // Sending the PendingIntent only records a started service in Robolectric; nothing runs
        // until the service is built below.
        alarms().get(0).operation.send();
        Intent started = shadowOf(game.getApplication()).getNextStartedService();
        assertEquals(ZLNotificationAlarmService.class.getName(), started.getComponent().getClassName());
        // Round-tripping the intent through a Parcel checks that the manager's extras survive
        // marshalling, as they must for a real alarm. The class loader is set so the extras can be
        // read back with this test's classes.
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent fired = Intent.CREATOR.createFromParcel(parcel);
        fired.setExtrasClassLoader(getClass().getClassLoader());
        ZLNotificationAlarmService service = Robolectric.buildService(ZLNotificationAlarmService.class, fired).create().get();
        // one alarm, one piece of work: the service stops itself and is not restarted without its intent
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(fired, 0, 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void customActionSchedulesAlarmAndStoresRowThenAlarmPostsAndRemovesRow() throws Exception {
        // Five minutes ahead (300000 ms), far enough in the future that nothing is posted at once.
        long at = System.currentTimeMillis() + 300_000L;
        HashMap<String, String> params = notification("2", "Later", at);
        params.put("notificationType", "addNotification");
        // The adapter hands the game's map on to this manager, made in its init (here in setUp).
        new FennolorAboardSDK().customAction("checkAndShowNotification", params, null);

        assertNull(posted(2));
        assertEquals("Later", row("2").get("notificationTitle"));
        assertEquals(1, alarms().size());
        // An exact match shows that delayTime is used as the trigger time itself, not added to the
        // current time.
        assertEquals(at, alarms().get(0).triggerAtTime);

        fireAlarm();

        assertEquals("Later", title(posted(2)));
        assertEquals("Text of Later", posted(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Firing the alarm posts the notification and deletes its stored row.
        assertNull(row("2"));
    }

    @Test
    public void updateChangesRowAlarmAndPostedTextAndReports1002() throws Exception {
        long first = System.currentTimeMillis() + 3600_000L;
        // first is one hour ahead and second is two hours ahead, so the update moves the alarm by
        // 3600000 ms.
        long second = first + 3600_000L;
        manager.checkAndShowNotification(1000, notification("3", "Old", first));
        manager.checkAndShowNotification(1002, notification("3", "New", second));

        assertEquals("New", row("3").get("notificationTitle"));
        assertEquals(String.valueOf(second), row("3").get("delayTime"));
        // Still exactly one alarm: the 1002 call replaces the earlier alarm for id 3 rather than
        // adding a second one.
        assertEquals(1, alarms().size());
        assertEquals(second, alarms().get(0).triggerAtTime);
        assertEquals(Arrays.asList("1000:3", "1002:3"), reports);

        fireAlarm();
        assertEquals("New", title(posted(3)));
        assertEquals("Text of New", posted(3).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void tapOpensGameActivityAndIsReportedOnceAs1003() throws Exception {
        manager.checkAndShowNotification(1000, notification("4", "Tap me", 0));

        // Tapping the notification sends its content intent, which Robolectric records as a
        // started activity.
        posted(4).contentIntent.send();
        Intent opened = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(Activity.class.getName(), opened.getComponent().getClassName());
        Activity reopened = Robolectric.buildActivity(Activity.class, opened).setup().get();
        // onResume is called twice with the same intent. The expected list holds "1003:4" once, so
        // the second call must not report again.
        manager.onResume(reopened.getIntent());
        manager.onResume(reopened.getIntent());

        assertEquals(Arrays.asList("1000:4", "1003:4"), reports);
    }

    @Test
    public void deleteByIdRemovesNotificationAlarmAndRowOfThatIdOnly() {
        long at = System.currentTimeMillis() + 3600_000L;
        // Id 5 is both posted now and scheduled for later, and id 6 is only scheduled. Deleting id
        // 5 must clear both of its forms and leave id 6 untouched.
        manager.checkAndShowNotification(1000, notification("5", "Now", 0));
        manager.checkAndShowNotification(1000, notification("5", "Again later", at));
        manager.checkAndShowNotification(1000, notification("6", "Other", at));

        manager.deleteNotificationOrAlarmByNotificationId(5);

        assertNull(posted(5));
        assertNull(row("5"));
        // The one remaining alarm belongs to id 6.
        assertEquals(1, alarms().size());
        assertEquals("Other", row("6").get("notificationTitle"));
    }

    @Test
    public void deleteAllRemovesNotificationsAlarmsAndRows() {
        long at = System.currentTimeMillis() + 3600_000L;
        manager.checkAndShowNotification(1000, notification("7", "Now", 0));
        manager.checkAndShowNotification(1000, notification("8", "Later", at));
        // Adding 1 ms gives the two alarms different trigger times.
        manager.checkAndShowNotification(1000, notification("9", "Later too", at + 1));

        manager.deleteAllNotificationOrAlarm();

        // Only id 7 was ever posted; ids 8 and 9 existed only as alarms and rows.
        assertNull(posted(7));
        assertTrue(alarms().isEmpty());
        // Null condition arguments select every row, so an empty result means the table was
        // emptied.
        assertTrue(ZLNotificationSQLiteManager.getInstance(game).selectNotificationData(null, null, null).isEmpty());
    }
}
