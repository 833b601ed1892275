/*
 * Starts ClockService when a broadcast with action "aaa" arrives, using the foreground-start call
 * on Android O and later and a plain start call on older versions.
 */
package com.welrinor.shietoo.weatherclock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welrinor.shietoo.weatherclock.service.ClockService;

public class ClockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any other action matches no case and the receiver does nothing.
        switch (intent.getAction()) {
            case "aaa": {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context, ClockService.class));
                } else {
                    context.startService(new Intent(context, ClockService.class));
                }


                break;
            }
        }
    }
}
