/*
 * Shows a draggable floating clock over other apps and a matching foreground notification. Both
 * display the first hours-of-service line item flagged important, or a not-available message.
 * onStartCommand builds the overlay once, registers with the event bus and the driver status
 * manager, and starts a loop that every ten seconds posts driver and clock requests and redraws.
 * New data arrives through updateStatus, which replaces the shared mHOSInfo, and through
 * onEventMainThread, which sets the driver name. onDestroy undoes the registrations, and
 * dismissing the floating view stops the service.
 */
package com.tordevio.app.geotab;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.tordevio.app.R;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.geotab.event.ActiveDriverEvent;
import com.tordevio.app.geotab.event.RequestClocksEvent;
import com.tordevio.app.geotab.event.RequestDriverEvent;
import com.tordevio.app.inmotion.DriverStatusManager;
import com.tordevio.app.inmotion.HOSInfo;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.payroll.PaycheckHelper;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.dao.LineItem;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import jp.co.recruit_lifestyle.android.floatingview.FloatingViewListener;
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewManager;

public class HOSService extends Service implements FloatingViewListener, DriverStatusManager.Callback {
    public static final String CHANNEL_ID = "HOS Notifications Channel";
    private static final String LOG_TAG = HOSService.class.getCanonicalName();
    /**
     * 10 * 1000 gives 10000 ms, the delay between runs of refreshValues.
     */
    private static final int REFRESH_INTERVAL = 10 * 1000;// in milliseconds
    /**
     * This differs from ClockService's id, so the two notifications do not replace each other.
     */
    private static final int NOTIFICATION_ID = 9083150;

    @Inject
    protected SessionManager mSessionManager;
    @Inject
    protected EventBus mEventBus;
    @Inject
    protected InMotionDetector mInMotionDetector;

    private FloatingViewManager mFloatingViewManager;

    protected TextView mUsername;
    protected TextView mType;
    protected TextView mClock;
    protected Handler mHandler;
    protected Runnable mRefreshValues;
    protected NotificationManager mNotificationManager;

    protected HOSInfo mHOSInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context must be an InjectingApplication, or this cast throws. Injection
        // happens here so that the fields are set before onStartCommand uses them.
        InjectingApplication app = (InjectingApplication) getApplicationContext();
        app.getAppComponent().inject(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(LOG_TAG, "onStartCommand()");

        // A non-null manager means setup has already run. Repeat start commands return here, so no
        // second overlay, callback or refresh loop is created; this path returns START_STICKY,
        // while a first start returns START_REDELIVER_INTENT.
        if (mFloatingViewManager != null) {
            return Service.START_STICKY;
        }

        // The guard keeps the service from registering with EventBus twice.
        if (!mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }

        mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // Screen density converts the dp offsets below into pixels. For example, a density of 2.0
        // gives x = 10 and y = 40.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        LayoutInflater inflater = LayoutInflater.from(this);
        final ViewGroup clockView = (ViewGroup) inflater.inflate(R.layout.widget_hos_clock, null, false);
        clockView.setOnClickListener(v -> {
            Context ctx = HOSService.this;
            Intent tapIntent;
            // A tap opens HOSActivity only when the HOS info carries a url, and the dashboard
            // otherwise. NEW_TASK is needed because the activity is started from a service
            // context.
            if (mHOSInfo != null && mHOSInfo.url != null) {
                tapIntent = new Intent(ctx, HOSActivity.class);
            } else {
                tapIntent = new Intent(ctx, DashboardActivity.class);
            }
            tapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(tapIntent);
        });

        mUsername = (TextView) clockView.findViewById(R.id.hos_widget_username);
        mType = (TextView) clockView.findViewById(R.id.hos_widget_type);
        mClock = (TextView) clockView.findViewById(R.id.hos_widget_text);
        Authentication authentication = mSessionManager.getAuthentication();
        // With no authentication, the username keeps its layout text until an ActiveDriverEvent
        // supplies a name.
        if (authentication != null) {
            mUsername.setText(authentication.getUsername());
        }

        mFloatingViewManager = new FloatingViewManager(this, this);
        // Custom dismiss icon
        mFloatingViewManager.setActionTrashIconImage(
                R.drawable.ic_highlight_off);

        final FloatingViewManager.Options options = new FloatingViewManager.Options();
        options.floatingViewX =  (int) (5 * metrics.density);
        options.floatingViewY =  (int) (20 * metrics.density);
        options.moveDirection = 3;
        mFloatingViewManager.addViewToWindow(clockView, options);

        // The no-argument Handler uses the current thread's looper, and onStartCommand runs on the
        // main thread.
        mHandler = new Handler();
        mRefreshValues = () -> refreshValues();

        mInMotionDetector.getDriverStatusManager().addCallback(this, "HOSService");
        // begin() is called only when the status manager is not already active.
        if (!mInMotionDetector.getDriverStatusManager().isActive()) {
            mInMotionDetector.getDriverStatusManager().begin();
        }
        // Seeding with the detector's cached HOS lets the first draw show data without waiting for
        // a callback.
        if (mInMotionDetector.getHOS() != null) {
            mHOSInfo = mInMotionDetector.getHOS();
        }
        // This draws at once and schedules the next run. It also calls updateNotification, so
        // mNotificationManager must be assigned before this call.
        refreshValues();

        createNotificationChannel();
        startForeground(NOTIFICATION_ID, createNotification());

        mEventBus.post(new RequestDriverEvent());

        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        destroyFloatingView();
        Log.d(LOG_TAG, "onDestroy()");
        // Removing the pending run stops the refresh loop once the service is gone.
        mHandler.removeCallbacks(mRefreshValues);
        mInMotionDetector.getDriverStatusManager().removeCallback(this);
        // The end event is posted before unregistering; mHOSInfo is cleared after posting.
        mEventBus.post(new HOSServiceEndedEvent());
        mHOSInfo = null;
        if (mEventBus.isRegistered(this)) {
            mEventBus.unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients can only start this service.
        return null;
    }

    @Override
    public void onFinishFloatingView() {
        // When the floating view finishes, the whole service stops, which leads to onDestroy and
        // its cleanup.
        stopSelf();
        Log.d(LOG_TAG, "onFinishFloatingView()");
    }

    @Override
    public void onTouchFinished(boolean isFinishing, int x, int y) {
        if (isFinishing) {
            Log.d(LOG_TAG, "FloatingView will be deleted soon.");
        } else {
            Log.d(LOG_TAG, "Touch position: , " + x + "," + y);
        }
    }

    /**
     * Destroy view.
     */
    private void destroyFloatingView() {
        Log.d(LOG_TAG, "destroy()");
        if (mFloatingViewManager != null) {
            mFloatingViewManager.removeAllViewToWindow();
            mFloatingViewManager = null;
        }
    }

    /**
     * With the greenrobot EventBus onEventMainThread convention, delivery happens on the main
     * thread, so the view update below runs there. A null driver leaves the current name
     * unchanged.
     */
    public void onEventMainThread(ActiveDriverEvent activeDriverEvent) {
        Log.d(LOG_TAG, "Received ActiveDriverEvent: " + activeDriverEvent.getDriver());
        if (activeDriverEvent.getDriver() != null)
            mUsername.setText(activeDriverEvent.getDriver());
    }

    private void updateClocks() {
        // If the data is missing or expired, only the clock text changes, and mType keeps its
        // previous label.
        if (mHOSInfo == null || mHOSInfo.getState() == HOSInfo.State.EXPIRED) {
            mClock.setText(getString(R.string.hos_not_available));
        } else {
            LineItem top = getImportantClock();
            if (top != null) {
                mClock.setText(PaycheckHelper.formatValue(top));
                mType.setText(top.getLabel());
            } else {
                Log.d(LOG_TAG, "Important clock is null.");
                // With no important item, the two views together read "Tap to View".
                mType.setText("Tap");
                mClock.setText("to View");
            }
        }
        // The notification is rebuilt on every redraw so it matches the overlay.
        updateNotification();
    }

    private void refreshValues() {
        Log.d(LOG_TAG, "refreshValues()");

        // Replies to these requests are not awaited. This pass draws whatever mHOSInfo holds right
        // now.
        mEventBus.post(new RequestDriverEvent());
        mEventBus.post(new RequestClocksEvent());

        updateClocks();
        // Removing before posting keeps at most one pending run, even when refreshValues is called
        // outside the loop, as in onStartCommand.
        mHandler.removeCallbacks(mRefreshValues);
        mHandler.postDelayed(mRefreshValues, REFRESH_INTERVAL);
    }

    @Override
    public void updateStatus(Boolean active, HOSInfo info) {
        Log.d(LOG_TAG, "HOSService.updateStatus: " + active + ", " + (info == null ? null : info.getState()));
        // Null or FAILED info keeps the previous mHOSInfo but still redraws. Info with neither an
        // important clock nor a url stops the service without being stored.
        if ((info != null) && (info.getState() != HOSInfo.State.FAILED)) {
            if ((!info.hasImportant()) && (info.url == null)) {
                Log.w(LOG_TAG, "No important clocks, stopping...");
                stopSelf();
                return;
            }
            mHOSInfo = info;
        }
        updateClocks();
    }

    private LineItem getImportantClock() {
        if ((mHOSInfo != null) && (mHOSInfo.hosItems != null)) {
            for (LineItem lineItem : mHOSInfo.hosItems) {
                // getImportant is a Boolean, so null counts as not important. The first match in
                // list order wins.
                if ((lineItem.getImportant() != null) && (lineItem.getImportant())) {
                    return lineItem;
                }
            }
        }
        return null;
    }

    private Notification createNotification() {
        // These defaults remain when data is missing, expired or has no important item. For
        // example, expired data gives the hos_clock title with the not-available text.
        String contentText = getString(R.string.hos_not_available);
        String contentTitle = getString(R.string.hos_clock);

        if ((mHOSInfo != null) && (mHOSInfo.getState() != HOSInfo.State.EXPIRED)) {
            LineItem top = getImportantClock();
            if (top != null) {
                contentText = PaycheckHelper.formatValue(top);
                contentTitle = top.getLabel();
            }
        }

        Intent intent;
        // Uses the same target rule as the overlay tap.
        if (mHOSInfo != null && mHOSInfo.url != null) {
            intent = new Intent(this, HOSActivity.class);
        } else {
            intent = new Intent(this, DashboardActivity.class);
        }

        PendingIntent pendHOS = PendingIntent.getActivity(this, 0, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.ic_av_timer);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setOngoing(true);
        builder.setContentIntent(pendHOS);
        builder.setPriority(Notification.PRIORITY_MIN);
        builder.setCategory("service");
        // Channels exist only from API 26, so the channel id is set only there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }

        return builder.build();
    }

    private void updateNotification() {
        // Reusing NOTIFICATION_ID from startForeground replaces the foreground notification in
        // place instead of adding a new one.
        mNotificationManager.notify(NOTIFICATION_ID, createNotification());
    }

    private void createNotificationChannel() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.hos_channel_name);
            String description = getString(R.string.hos_channel_description);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            mChannel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }
}
