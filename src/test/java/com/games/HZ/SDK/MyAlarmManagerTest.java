package com.games.HZ.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MyAlarmManagerTest {

    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyAlarmManager.Init(activity, activity);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void delayedPushIsScheduledAndRemoved() {
        long now = SystemClock.elapsedRealtime();
        MyAlarmManager.PushMessageDelay(7, 60000, "ticker", "title", "text");

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(now + 60000, alarm.triggerAtTime);
        Intent push = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyAlarmManager.FreeStaminaPushAction, push.getAction());
        assertEquals(7, push.getIntExtra("Type", -1));
        assertEquals("title", push.getStringExtra("Title"));

        MyAlarmManager.RemovePush(7);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void timedPushRepeatsDailyAtTheTimeInGmtPlus8() {
        MyAlarmManager.PushMessageTiming(3, 20, 30, 0, "ticker", "title", "text");

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(0, at.get(Calendar.SECOND));
        assertEquals(MyAlarmManager.FreeStaminaPushAction, shadowOf(alarm.operation).getSavedIntent().getAction());
    }
}
