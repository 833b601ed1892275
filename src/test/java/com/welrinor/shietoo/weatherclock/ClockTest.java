/*
 * Checks the daily alarm that MainActivity sets on launch, the test alarm that replaces it, and
 * the broadcast-to-service chain that follows. The receiver must start ClockService, and the
 * service must post a foreground notification, fetch the forecast, speak it and stop itself.
 * Through WebTest, a MockWebServer stands in for the weather and speech services and answers in
 * the order responses are queued.
 */
package com.welrinor.shietoo.weatherclock;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;

import com.welrinor.shietoo.weatherclock.activity.MainActivity;
import com.welrinor.shietoo.weatherclock.receiver.ClockReceiver;
import com.welrinor.shietoo.weatherclock.service.ClockService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClockTest extends WebTest {

    @Test
    public void launchSetsTheDailyAlarmAndTheTestAlarmReplacesIt() {
        // Launched at noon, after 8 o'clock: the alarm is tomorrow's.
        TimeZone zone = TimeZone.getDefault();
        // Shifts the default zone so that local time reads hour 12 with the current UTC minutes;
        // for example, at 15:xx UTC the offset is (12 - 15) * 3600000 = -3 h. The offset stays
        // within -11 h to +12 h.
        TimeZone.setDefault(new SimpleTimeZone((12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) * 3600000, "noon"));
        MainActivity activity;
        // Created while the noon zone is still the default, so it keeps that zone and the launch
        // time's minutes and seconds. Setting hour 8 and adding one day then gives tomorrow's
        // expected trigger.
        Calendar eight = Calendar.getInstance();
        try {
            // The finally block restores the real zone even if launching fails, so later tests
            // don't run at a forced noon.
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        } finally {
            TimeZone.setDefault(zone);
        }
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Exactly one alarm after launch; a second registration would show up as another entry
        // here.
        assertEquals(1, scheduled.size());
        ScheduledAlarm daily = scheduled.get(0);
        eight.set(Calendar.HOUR_OF_DAY, 8);
        eight.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(AlarmManager.RTC_WAKEUP, daily.type);
        assertTrue(Math.abs(eight.getTimeInMillis() - daily.triggerAtTime) < 1000);
        // The alarm repeats every 24 h.
        assertEquals(24 * 3600 * 1000L, daily.interval);
        ShadowPendingIntent pending = shadowOf(daily.operation);
        assertTrue(pending.isBroadcast());
        assertEquals("aaa", pending.getSavedIntent().getAction());
        // The saved PendingIntent is an explicit broadcast to ClockReceiver, carrying the same
        // action string that receiverStartsTheService sends by hand.
        assertEquals(ClockReceiver.class.getName(), pending.getSavedIntent().getComponent().getClassName());

        // setClockTest re-arms with an elapsed-realtime alarm about 10 s ahead. The count stays 1
        // and the operation matches, so it replaces the daily alarm instead of adding one.
        new Clock(activity).setClockTest();
        scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, scheduled.get(0).type);
        assertTrue(Math.abs(SystemClock.elapsedRealtime() + 10000 - scheduled.get(0).triggerAtTime) < 1000);
        assertEquals(daily.operation, scheduled.get(0).operation);
    }

    @Test
    public void receiverStartsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        new ClockReceiver().onReceive(app, new Intent("aaa"));
        assertEquals(ClockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void serviceNotifiesSpeaksTheForecastAndStops() throws Exception {
        // Queue order matters: the forecast answers the first request and the audio the second.
        server.enqueue(forecast("Rain"));
        server.enqueue(new MockResponse().setBody("AUDIO"));

        ClockService service = Robolectric.buildService(ClockService.class).create().get();
        ShadowService shadow = shadowOf(service);
        // The service's onCreate must go to the foreground with notification id 123 on channel
        // "AAA".
        assertEquals(123, shadow.getLastForegroundNotificationId());
        assertEquals("AAA", shadow.getLastForegroundNotification().getChannelId());

        assertEquals("F-C0032-023", takeUrl().queryParameter("dataid"));
        HttpUrl speech = takeUrl();
        // The spoken text is the forecast's "today" value, sent with tl "Zh-gb".
        assertEquals("Rain", speech.queryParameter("q"));
        assertEquals("Zh-gb", speech.queryParameter("tl"));
        // Polls the main looper until the service calls stopSelf, so the download has finished
        // before the file check.
        waitFor(shadow::isStoppedBySelf);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Download/Rain.mp3").length() > 0);
    }
}
