/*
 * Schedules local notification broadcasts to RequestAlarmReceiver through AlarmManager, either
 * once after a delay or daily at a fixed clock time, and cancels them by id. Init must be called
 * first, since every method reads the static activity and context it stores. The pushId is both
 * the PendingIntent request code and the "Type" extra, so scheduling again with the same id
 * replaces the earlier alarm, and RemovePush with that id cancels it.
 */
package com.games.HZ.SDK;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Calendar;
import java.util.TimeZone;

public class MyAlarmManager extends Activity {
    /**
     * Static and set only by Init; the methods below fail with a NullPointerException until then.
     */
    public static Activity currentActivity;
    public static Context currentContext;

    public static void Init(Activity activity, Context context) {
        currentActivity = activity;
        currentContext = context;
    }

    enum PushType {
        RTC_WAKEUP_Set,
        ELAPSED_REALTIME_WAKEUP_Set,
        RTC_WAKEUP_SetRepeating,
        ELAPSED_REALTIME_WAKEUP_SetRepeating,
        RTC_WAKEUP_Timing_SetRepeating
    }

    /**
     * Set as the action on every intent here. PendingIntent matching compares action and target
     * but not extras, so RemovePush's intent without texts still finds the scheduled one.
     */
    public static String FreeStaminaPushAction = "com.Timing.FreeStamina.PushAction";
    /**
     * delay is in milliseconds on the elapsed-realtime clock, which keeps running in deep sleep
     * and ignores wall-clock changes; the alarm wakes the device.
     */
    public static void PushMessageDelay(int pushId, long delay, String ticker, String title, String content) {
        Intent intent = new Intent(currentContext, RequestAlarmReceiver.class);  //这个是将要发送的the broadcast
        intent.putExtra("StatusBar", ticker);
        intent.putExtra("Title", title);
        intent.putExtra("Content", content);
        intent.setAction(FreeStaminaPushAction);
        intent.putExtra("PackageName", currentActivity.getPackageName());
        intent.putExtra("Type", pushId);
        Push(PushType.ELAPSED_REALTIME_WAKEUP_Set, intent, null, pushId, delay, 0);
    }

    public static void PushMessageTiming(int pushId, int hour, int minute, int second, String ticker, String title, String content) {
        Intent intent = new Intent(currentContext, RequestAlarmReceiver.class);  //这个是将要发送的the broadcast
        intent.putExtra("StatusBar", ticker);
        intent.putExtra("Title", title);
        intent.putExtra("Content", content);
        intent.setAction(FreeStaminaPushAction);
        intent.putExtra("PackageName", currentActivity.getPackageName());
        intent.putExtra("Type", pushId);

        // Milliseconds since midnight, with seconds left out; hour 9 and minute 30 give (32400 +
        // 1800) * 1000 = 34,200,000.
        long time = (long) ((hour * 3600 + minute * 60) * 1000);
        intent.putExtra("Time", time);

        Calendar calendar = Calendar.getInstance();
        // The hour, minute and second are taken in GMT+8, whatever the device's own time zone is.
        // The date is today's date in that zone, or tomorrow's when that time has already passed.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        // For example, at 10:00 GMT+8 a request for 9:30:00 first fires at 9:30 the next day.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Repeats every INTERVAL_DAY, 24 hours, after the first firing.
        Push(PushType.RTC_WAKEUP_Timing_SetRepeating, intent, calendar, pushId, 0, AlarmManager.INTERVAL_DAY);
    }

    private static void Push(PushType type, Intent intent, Calendar startTime, int pushId, long delay, long
            IntervalTime) {
        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same id and a matching
        // intent before making a new one, so the new extras are used and an alarm set with the old
        // one no longer fires.
        PendingIntent sender = PendingIntent.getBroadcast(currentContext, pushId, intent, PendingIntent
                .FLAG_CANCEL_CURRENT);

        AlarmManager am;
        am = (AlarmManager) currentContext.getSystemService(Context.ALARM_SERVICE);

        switch (type) {
            case RTC_WAKEUP_Set:   //唤醒系统运行，从1970-1-1 00:00:00算起
                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, sender);
                break;

            case ELAPSED_REALTIME_WAKEUP_Set://从系统启动开算起
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, sender);
                break;

            case RTC_WAKEUP_Timing_SetRepeating://重复提醒，每天定时提醒
                // On API 19 and later setRepeating is inexact, so the firing time may drift within
                // the window the system allows.
                am.setRepeating(AlarmManager.RTC_WAKEUP, startTime.getTimeInMillis(), IntervalTime, sender);
                break;

            default:
                break;
        }
    }

    //获得之前设置的闹钟，倘若存在就取消掉之前的提醒。
    public static void RemovePush(int pushId) {
        Intent intent = new Intent(currentContext, RequestAlarmReceiver.class);  //这个是将要发送的the broadcast
        intent.setAction(FreeStaminaPushAction);
        intent.putExtra("PackageName", currentActivity.getPackageName());
        intent.putExtra("Type", pushId);

        // FLAG_NO_CREATE returns null instead of creating a PendingIntent when no matching one
        // exists, so an id that was never scheduled is skipped.
        PendingIntent sender = PendingIntent.getBroadcast(currentContext, pushId, intent, PendingIntent.FLAG_NO_CREATE);
        if (sender != null) {
            AlarmManager am;
            am = (AlarmManager) currentContext.getSystemService(Context.ALARM_SERVICE);
            am.cancel(sender);
        }
    }

}
