package com.tordevio.app.drivewyze;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tordevio.app.drivewyze.event.StopDrivewyzeEvent;

import de.greenrobot.event.EventBus;

/**
 * The bypass notification's cancel action: asks for the bypass service to stop.
 */
public class CancelDrivewyzeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new StopDrivewyzeEvent());
    }
}
