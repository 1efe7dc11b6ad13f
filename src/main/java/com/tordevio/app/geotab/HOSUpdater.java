package com.tordevio.app.geotab;

import com.tordevio.app.geotab.event.ActiveDriverEvent;
import com.tordevio.app.geotab.event.RequestClocksEvent;
import com.tordevio.app.geotab.event.RequestDriverEvent;
import com.tordevio.app.inmotion.HOSInfo;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

/**
 * Answers the HOS clock's requests: the clocks refreshed through the driver status manager, and
 * the driver's name from the HOS status.
 */
public class HOSUpdater {
    @Inject
    protected InMotionDetector mInMotionDetector;

    public HOSUpdater(InjectingApplication application) {
        application.getAppComponent().inject(this);
        EventBus.getDefault().register(this);
    }

    public void onEvent(RequestClocksEvent event) {
        mInMotionDetector.getDriverStatusManager().refresh();
    }

    public void onEvent(RequestDriverEvent event) {
        HOSInfo hos = mInMotionDetector.getHOS();
        EventBus.getDefault().post(new ActiveDriverEvent(hos == null ? null : hos.getDriverName()));
    }
}
