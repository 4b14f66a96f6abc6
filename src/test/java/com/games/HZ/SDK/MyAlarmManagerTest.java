/*
 * Checks MyAlarmManager scheduling under Robolectric: a one-off delayed push on elapsed realtime,
 * a daily push at a clock time in GMT+8, and removal by push id. The last test fires the scheduled
 * alarm's broadcast, idles the main looper, and reads the posted notification. Where that
 * notification's tap leads depends on the task list set on the shadow ActivityManager. setUp
 * passes one activity as both arguments to Init and keeps the shadow AlarmManager that every test
 * inspects.
 */
package com.games.HZ.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.zenretro.gplay.kowtw.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MyAlarmManagerTest {

    /**
     * Shadow of the alarm service, which records scheduled alarms instead of letting them go off.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyAlarmManager.Init(activity, activity);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void delayedPushIsScheduledAndRemoved() {
        // Read before the call; the exact match below expects the clock not to move between these
        // two lines.
        long now = SystemClock.elapsedRealtime();
        MyAlarmManager.PushMessageDelay(7, 60000, "ticker", "title", "text");

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // ELAPSED_REALTIME_WAKEUP counts from boot, so the 60000 ms delay is unaffected by changes
        // to the wall clock.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(now + 60000, alarm.triggerAtTime);
        Intent push = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyAlarmManager.FreeStaminaPushAction, push.getAction());
        // The push id travels as the "Type" extra; the default of -1 makes a missing extra fail.
        assertEquals(7, push.getIntExtra("Type", -1));
        assertEquals("title", push.getStringExtra("Title"));

        MyAlarmManager.RemovePush(7);
        // Removing id 7 must cancel the only alarm, leaving none scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void timedPushRepeatsDailyAtTheTimeInGmtPlus8() {
        // The checks below read 20, 30 and 0 as hour, minute and second in GMT+8.
        MyAlarmManager.PushMessageTiming(3, 20, 30, 0, "ticker", "title", "text");

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // Reading the trigger time in GMT+8 tests the zone whatever the default zone is; for
        // example, 20:30:00 in GMT+8 is 12:30:00 UTC.
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(0, at.get(Calendar.SECOND));
        assertEquals(MyAlarmManager.FreeStaminaPushAction, shadowOf(alarm.operation).getSavedIntent().getAction());

        // a time of day already passed today is first due tomorrow
        MyAlarmManager.RemovePush(3);
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        // The current hour and minute with second 0 is at or before now, so the first trigger must
        // move on to the next day.
        MyAlarmManager.PushMessageTiming(4, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0, "ticker", "title", "text");
        // Only requires a time later than now; it does not pin the trigger to exactly one day
        // ahead.
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime > now.getTimeInMillis());
    }

    @Test
    public void firedPushPostsItsNotificationWhoseTapOpensTheGameOrTheLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager activities = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        String game = app.getPackageName();

        // the game is not running: the tap starts the launcher
        Notification notification = fire(1, "Stamina is full", "Come back and play");
        assertEquals("Stamina is full", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back and play", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        // With no running tasks set, the tap starts AccessPermission.
        assertEquals(AccessPermission.class.getName(), tap(notification).getComponent().getClassName());

        // the game runs behind another app: the tap brings it back
        shadowOf(activities).setTasks(Arrays.asList(task("com.other.app", "com.other.app.Main"),
                task(game, UnityPlayerActivity.class.getName())));
        // The other app's task is listed first and the game second, so the game is not on top and
        // the tap starts UnityPlayerActivity.
        assertEquals(UnityPlayerActivity.class.getName(), tap(fire(2, "title", "text")).getComponent().getClassName());

        // the game is on top: nothing is posted
        shadowOf(activities).setTasks(Collections.singletonList(task(game, UnityPlayerActivity.class.getName())));
        // With the game's task alone and on top, no notification is posted, so the lookup returns
        // null.
        assertNull(fire(3, "title", "text"));
    }

    /** Schedules a push and fires its alarm's broadcast; the notification posted for it. */
    private Notification fire(int pushId, String title, String text) throws Exception {
        // Each call adds another alarm, so the loop picks the right one by its Type extra instead
        // of taking the next scheduled alarm.
        MyAlarmManager.PushMessageDelay(pushId, 60000, "ticker", title, text);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("Type", -1) == pushId) {
                alarm.operation.send();
            }
        }
        // Broadcast delivery runs on the main looper; until it is idled, no notification has been
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The lookup by push id expects the notification id to equal the push id; it gives null
        // when nothing was posted.
        return shadowOf(notifications).getNotification(pushId);
    }

    /** Taps the notification; the activity it starts. */
    private static Intent tap(Notification notification) throws PendingIntent.CanceledException {
        notification.contentIntent.send();
        // Pops the activity intent that the content intent started, or null if nothing was
        // started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Fills only topActivity, the package and class that decide which app counts as on top.
     */
    private static ActivityManager.RunningTaskInfo task(String packageName, String topActivity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, topActivity);
        return task;
    }
}
