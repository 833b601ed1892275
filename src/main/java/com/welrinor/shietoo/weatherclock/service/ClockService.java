/*
 * On creation the service posts a foreground notification and, on a background thread, fetches a
 * forecast string, downloads it as a speech MP3 to a Downloads or app-specific folder, then stops
 * itself. onCreate sets the notification manager before startForegroundService reads it. getTmp is
 * launched first but runs on its own thread, so the network work and the notification proceed
 * independently. The service cannot be bound.
 */
package com.welrinor.shietoo.weatherclock.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.welrinor.shietoo.weatherclock.R;
import com.welrinor.shietoo.weatherclock.tasks.GoogleTTSTask;
import com.welrinor.shietoo.weatherclock.tasks.TemperatureTask;
import com.welrinor.shietoo.weatherclock.utils.LogUtil;

import java.io.File;

public class ClockService extends Service {
    private static final String TAG = ClockService.class.getName();

    /**
     * Set in onCreate; startForegroundService needs it to register the channel.
     */
    NotificationManager mNotificationManager;

    File file = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only through start
        // requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // The work runs on a new thread, so onCreate returns without waiting for the network
        // calls.
        getTmp();


        // On O and later a service started with startForegroundService must call startForeground
        // soon after, so the notification is posted during creation.
        startForegroundService();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Registers a high-importance channel on O and later and builds the notification on it. Older
     * versions build it without a channel. It then promotes the service to the foreground.
     */
    private void startForegroundService() {
        String clockId = "AAA";

        // Create the NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "AAA";
            String description = "AAA";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(clockId, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.

            mNotificationManager.createNotificationChannel(mChannel);
        }


        NotificationCompat.Builder clockN;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            clockN = new NotificationCompat.Builder(this, clockId);
            clockN.setPriority(NotificationCompat.PRIORITY_HIGH);
        } else {
            clockN = new NotificationCompat.Builder(this)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }
        clockN.setSmallIcon(R.drawable.ic_launcher_foreground)
                .setOngoing(false)
                .setContentTitle("起來啦");

        // startForeground requires a nonzero notification id.
        startForeground(123, clockN.build());

    }


    /**
     * Prefers the shared Downloads folder and falls back to a "file" subfolder of the app's
     * external files directory if the first cannot be created. It throws a RuntimeException only
     * when neither folder exists or can be made.
     */
    private void googleTTS(String tmp) {
        LogUtil.logString("googleTTS");


        File saveFolder = new File((Environment.getExternalStorageDirectory()
                + "/" + Environment.DIRECTORY_DOWNLOADS + "/"));
        if (!saveFolder.exists()) {
            if (!saveFolder.mkdirs()) {
                LogUtil.logString("use app store folder");
                saveFolder = new File(getExternalFilesDir(null), "file");
                if (!saveFolder.exists()) {
                    if (!saveFolder.mkdirs()) {
                        throw new RuntimeException("Unable to create save directory, " +
                                "make sure WRITE_EXTERNAL_STORAGE permission is granted.");
                    }
                }
            }
        }

        GoogleTTSTask.downloadFile(saveFolder, tmp);
    }

    private void getTmp() {

        LogUtil.logString("getTmp");
        new Thread(new Runnable() {
            @Override
            public void run() {

                String resultS = TemperatureTask.getTemperatureHelperByCity();
                googleTTS(resultS);
                // Runs after googleTTS returns, so the service ends once the download attempt is
                // over.
                stopSelf();
            }
        }).start();


    }


}
