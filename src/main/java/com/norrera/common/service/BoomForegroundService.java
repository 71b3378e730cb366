/*
 * Keeps the app in the foreground by posting an ongoing, low-importance notification as soon as
 * the service is created. onCreate builds the notification, creating its channel on Android O and
 * later, and passes it to startForeground with NOTICE_ID. Tapping the notification opens
 * MainActivity. onDestroy takes it down again. The service only runs when started, because binding
 * is refused.
 */
package com.norrera.common.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.norrera.MainActivity;
import com.norrera.MainApplication;
import com.norrera.R;

public class BoomForegroundService extends Service {
    public static final int NOTICE_ID = 100;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("******BoomForeg","onCreate");
        // The channel is registered through the application context's NotificationManager.
        // Creating a channel with an id that already exists does not add a second one.
        NotificationManager notificationManager = (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID = "";
        // Below JELLY_BEAN_MR2 an empty Notification is passed to startForeground instead of the
        // built one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "BoomRun";
                String channelName = "BoomRun";
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
                notificationManager.createNotificationChannel(notificationChannel);
                // NOTIFICATION_CHANNEL_ID stays empty below O, but setChannelId is called only on
                // O and later, so the empty value is never applied.
                NOTIFICATION_CHANNEL_ID = channelId;
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_meeting_launcher)
                    .setContentTitle("Boom")
                    .setWhen(System.currentTimeMillis())
                    .setContentText("Boom运行中")
                    .setAutoCancel(false)
                    .setOngoing(true);

            //设置点击动作，跳转回Activity
            Intent tapIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent = null;
            // Android 12 (S) and later require a PendingIntent's mutability to be declared, so
            // FLAG_IMMUTABLE is used there. Older versions use FLAG_UPDATE_CURRENT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 0, tapIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            builder.setContentIntent(pendingIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            }
            Notification notification = builder.build();
            startForeground(NOTICE_ID, notification);
        } else {
            startForeground(NOTICE_ID, new Notification());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("******BoomForeg", "onStartCommand()");
        // Returns Service's default restart behaviour; the incoming intent is not read.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("******BoomForeg", "onDestroy()");
        // Passing true also removes the notification posted in onCreate.
        stopForeground(true);
    }
}
