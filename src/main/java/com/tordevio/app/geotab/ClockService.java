/*
 * Runs a foreground service that keeps an ongoing, minimum-priority notification, which opens
 * HOSActivity when tapped. It also hands bound clients a binder that returns this service
 * instance. onStartCommand gets the NotificationManager, ensures the channel exists, then promotes
 * the service to the foreground, in that order.
 */
package com.tordevio.app.geotab;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.tordevio.app.R;

public class ClockService extends Service {
    private static final String LOG_TAG = ClockService.class.getCanonicalName();
    private static final int NOTIFICATION_ID = 9083100;

    protected final IBinder mBinder = new ClockBinder();
    protected NotificationManager mNotificationManager;

    public ClockService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "onCreate()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d(LOG_TAG, "onStartCommand()");

        // This must be assigned before createNotificationChannel, which uses it on Android O and
        // later.
        mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        createNotificationChannel();
        // The channel must exist first, because on O and later the notification refers to it by
        // CHANNEL_ID.
        startForeground(NOTIFICATION_ID, createNotification());

        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy()");
        super.onDestroy();
    }

    private Notification createNotification() {
        String contentText = getString(R.string.hos_notification_message);
        String contentTitle = getString(R.string.hos_notification_title);

        Intent hosIntent = new Intent(this, HOSActivity.class);
        PendingIntent pendHOS = PendingIntent.getActivity(this, 0, hosIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.ic_av_timer);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setOngoing(true);
        builder.setContentIntent(pendHOS);
        builder.setPriority(Notification.PRIORITY_MIN);
        builder.setCategory("service");
        // Channels exist only from API 26, so the id is applied only there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }

        return builder.build();
    }

    private void createNotificationChannel() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.hos_channel_name);
            String description = getString(R.string.hos_channel_description);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            mChannel.setShowBadge(false);
            // This runs on every start command; reusing the same id keeps a single channel rather
            // than adding new ones.
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * This is the same string as HOSService.CHANNEL_ID, so notifications from both services share
     * one channel.
     */
    private static final String CHANNEL_ID = "HOS Notifications Channel";

    public class LocalBinder extends Binder {
        public ClockService getService() {
            return ClockService.this;
        }
    }

    /**
     * onBind returns this binder type; getService is package-private, so only classes in this
     * package can reach the service through it.
     */
    class ClockBinder extends Binder {
        ClockService getService() {
            return ClockService.this;
        }
    }
}
