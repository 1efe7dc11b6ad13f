/*
 * A broadcast receiver that the notification's tap intent targets. Each broadcast posts a
 * DrivewyzeDashboardEvent on the default EventBus, and DriveManagerService shows the dashboard
 * screen if its manager is ready.
 */
package com.tordevio.app.drivewyze;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tordevio.app.drivewyze.event.DrivewyzeDashboardEvent;

import de.greenrobot.event.EventBus;

public class DrivewyzeDashboardReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = DrivewyzeDashboardReceiver.class.getCanonicalName();

    public DrivewyzeDashboardReceiver() {
        Log.d(LOG_TAG, "Constructor...");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOG_TAG, "onReceive()");
        EventBus.getDefault().post(new DrivewyzeDashboardEvent());

    }
}
