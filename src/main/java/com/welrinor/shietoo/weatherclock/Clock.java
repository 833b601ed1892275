package com.welrinor.shietoo.weatherclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.welrinor.shietoo.weatherclock.receiver.ClockReceiver;

import java.util.Calendar;

/**
 * Schedules broadcasts to ClockReceiver. Both methods reuse one PendingIntent, so AlarmManager
 * keeps only the alarm set last.
 */
public class Clock {
    private static final String TAG = Clock.class.getName();
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;

    public Clock(Context context) {
        // 取得實例
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // 建立意圖，廣播接收到這個設定定時後就會執行
        Intent intent = new Intent(context, ClockReceiver.class);
        intent.setAction("aaa");
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Only the hour becomes 8; minutes and seconds keep their current values. Past that time today,
     * the first alarm is tomorrow's. The interval is a day, 86,400,000 ms.
     */
    public void setClock() {
        // Set the time
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // 設定時間
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // 每天執行一次
        alarmMgr.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY,
                alarmIntent
        );
    }

    /**
     * Fires once, 10,000 ms later on the since-boot clock, so changing the wall clock does not
     * move it.
     */
    public void setClockTest() {
        // 設定10秒後執行一次
        alarmMgr.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 10000,
                alarmIntent
        );
    }
}
