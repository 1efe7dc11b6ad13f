/*
 * Base activity that locks the UI while the device is moving. Between onResume and onPause it
 * listens on the event bus and runs the motion detector with a speed threshold taken from the
 * stored identity. Each InMotionEvent then either sends the user back to navigation or shows,
 * updates or dismisses a single tagged lock dialog. The current lock state lives in
 * mInMotionState; handleLockDialog sets it, and the instance-state bundle carries it across
 * recreation as an ordinal. Consent from the dialog goes to ConversationManager, and saved or
 * cleared agreement events trigger a sync or a clear.
 */
package com.tordevio.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.inmotion.InMotionEvent;
import com.tordevio.app.inmotion.InMotionLockDialog;
import com.tordevio.app.inmotion.InMotionState;
import com.tordevio.app.inmotion.MotionAgreementClearedEvent;
import com.tordevio.app.navigation.NavigationActivity;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.event.MotionAgreementSavedEvent;
import com.tordevio.sdk.util.IConfig;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

public abstract class InjectingActionBarMotionActivity
    extends AppCompatActivity
    implements InMotionLockDialog.Callback, ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String LOG_TAG = InjectingActionBarMotionActivity.class.getCanonicalName();
    /**
     * Request code attached to the location permission request that checkPermissions issues.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 106;
    /**
     * Bundle key under which the lock state is saved as its enum ordinal.
     */
    protected static final String STATE_IN_MOTION_STATE = "STATE_IN_MOTION_STATE";
    protected boolean mIsTablet;
    /**
     * True from onPause until the next onResume; InMotionEvent handling is skipped while it is
     * set.
     */
    protected boolean mIsPaused;
    /**
     * Starts UNLOCKED and changes only in handleLockDialog or when a saved bundle is restored.
     */
    protected InMotionState mInMotionState = InMotionState.UNLOCKED;
    /**
     * Filled by beginInMotionDetection from the identity, falling back to the driving text; null
     * until that runs with an identity present.
     */
    protected String mLockMessage;
    protected String mOverrideMessage;

    @Inject
    protected IConfig mConfig;

    @Inject
    protected EventBus mEventBus;

    @Inject
    protected InMotionDetector mInMotionDetector;

    @Inject
    protected ConversationManager mConversationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Determine device type and set
        // mIsTablet to true if the device is a tablet.
        mIsTablet = this.getResources().getBoolean(R.bool.is_tablet);
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        // Stored as an int ordinal, so reordering the InMotionState constants changes what an
        // existing saved bundle restores to.
        savedState.putInt(STATE_IN_MOTION_STATE, mInMotionState.ordinal());
        super.onSaveInstanceState(savedState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        int motionOrdinal = savedState.getInt(STATE_IN_MOTION_STATE);
        // Only ordinals from 1 to values().length - 1 are restored; 0, negatives and values past
        // the end keep the current state. getInt returns 0 for a missing key, so a bundle without
        // it changes nothing. With eight constants, for example, 3 restores values()[3] and 8 is
        // ignored.
        if (motionOrdinal > 0 && motionOrdinal < InMotionState.values().length) {
            mInMotionState = InMotionState.values()[motionOrdinal];
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The isRegistered check stops a resume without a matching pause from registering this
        // subscriber twice.
        if (!mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
        mIsPaused = false;
        beginInMotionDetection();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before unregistering, so any event delivered in between is dropped by onEvent.
        mIsPaused = true;
        if (mEventBus.isRegistered(this)) {
            mEventBus.unregister(this);
        }
        suspendInMotionDetection();
    }

    public InMotionState getInMotionState() {
        return mInMotionState;
    }

    /**
     * With no stored identity nothing happens: detection does not start and the messages keep
     * their old values. A threshold of zero or below leaves the detector idle, but the messages
     * are still set.
     */
    protected void beginInMotionDetection() {
        Authentication auth = Prefs.getIdentity(this);
        if (auth != null) {
            float inMotionSpeedThreshold = auth.getInMotionSpeedThreshold();
            this.mLockMessage = auth.getInMotionLockMessage();
            this.mOverrideMessage = auth.getInMotionOverrideMessage();
            if (mLockMessage == null) mLockMessage = getString(R.string.inmotion_driving_text);
            if (mOverrideMessage == null) mOverrideMessage = getString(R.string.inmotion_driving_text);
            // begin is called whatever checkPermissions returns, so detection can start while the
            // location request is still pending.
            if (inMotionSpeedThreshold > 0) {
                checkPermissions();
                mInMotionDetector.begin(inMotionSpeedThreshold);
            }
        }
    }

    /**
     * Returns false only when it has just asked for ACCESS_FINE_LOCATION. It returns true when the
     * permission is granted, and also when shouldShowRequestPermissionRationale is true; in that
     * second case nothing is requested and the permission is still missing.
     */
    public boolean checkPermissions() {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        Log.d(LOG_TAG, "Permission: " + permission);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // Do not have permission
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // No rationale to show; request the permission directly
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                return false;
            }
            return true;
        } else {
            Log.d(LOG_TAG, "Permission granted!");
            return true;
        }
    }

    protected void suspendInMotionDetection() {
        mInMotionDetector.suspend();
    }

    /**
     * While navigation runs and the state is not UNLOCKED, the user is sent to NavigationActivity
     * with ARG_APP_LOCKED instead of seeing the dialog. The state checked is the one from an
     * earlier event, because only handleLockDialog records the new one; an UNLOCKED event always
     * reaches it, so the lock can end while navigating.
     */
    public void onEvent(InMotionEvent event) {
        if (mIsPaused) {
            return;
        }

        // Assumes getApplication() returns this package's Application class; the cast fails for
        // any other application object.
        boolean isNavRunning = ((Application) getApplication()).isNavigating();
        // All three conditions must hold. For example, navigating with a previous LOCKED state and
        // a LOCKED_GPS_OFF event redirects, while the same event after a previous UNLOCKED state
        // goes to handleLockDialog.
        if (isNavRunning && mInMotionState != InMotionState.UNLOCKED && event.getState() != InMotionState.UNLOCKED) {
            // Return to navigation screen immediately if locked
            Log.v(LOG_TAG, "Return to nav - isNavRunning: " + isNavRunning + ", motion status: " + mInMotionState.name());
            Intent intent = new Intent(this, NavigationActivity.class);
            intent.putExtra("ARG_APP_LOCKED", true);
            startActivity(intent);
        } else {
            handleLockDialog(event);
        }
    }

    // Called when a motion agreement has been saved
    public void onEvent(MotionAgreementSavedEvent event) {
        Log.d(LOG_TAG, "Received MotionAgreementSavedEvent");
        mConversationManager.sync(true);
    }

    // Called when motion agreements have been cleared
    public void onEvent(MotionAgreementClearedEvent event) {
        mConversationManager.clearMotionAgreements();
    }

    // Called from dialog when agreement consented
    @Override
    public void agreementConsent(String agreement) {
        mConversationManager.saveMotionAgreement(agreement);
    }

    /**
     * Handle all InMotion locking states
     * @param event states to handle
     */
    public void handleLockDialog(InMotionEvent event) {
        // The state is recorded before the switch, so getInMotionState and later onEvent calls see
        // it even when no dialog change follows.
        mInMotionState = event.getState();
        FragmentManager fm = getSupportFragmentManager();
        // Looking the dialog up by tag means repeated lock events update one dialog instead of
        // stacking new ones.
        InMotionLockDialog dlg = (InMotionLockDialog) fm.findFragmentByTag("InMotionLockDialog");
        switch (mInMotionState) {
            case LOCKED:
            case LOCKED_STATUS_UNKNOWN:
            case LOCKED_ALL_UNKNOWN:
            case LOCKED_MOCK_LOCATIONS:
            case LOCKED_GPS_OFF:
                Log.v(LOG_TAG, "LOCKED Event received: " + mInMotionState);
                if (dlg == null) {
                    dlg = InMotionLockDialog.newInstance(mInMotionState, mLockMessage);
                    // The callback routes the user's consent back to agreementConsent on this
                    // activity.
                    dlg.setCallback(this);
                    dlg.show(fm, "InMotionLockDialog");
                    break;
                } else {
                    dlg.updateMessage(mInMotionState, mLockMessage);
                    break;
                }
            // GPS-unknown uses the override message rather than the lock message.
            case LOCKED_GPS_UNKNOWN:
                Log.v(LOG_TAG, "LOCKED Event received: " + mInMotionState);
                if (dlg == null) {
                    dlg = InMotionLockDialog.newInstance(mInMotionState, mOverrideMessage);
                    dlg.setCallback(this);
                    dlg.show(fm, "InMotionLockDialog");
                    break;
                } else {
                    dlg.updateMessage(mInMotionState, mOverrideMessage);
                    break;
                }
            case LOCKED_GPS_DENIED:
                Log.v(LOG_TAG, "LOCKED Event received: " + mInMotionState);
                if (dlg == null) {
                    // A new GPS-denied dialog gets no message, but an existing one is updated with
                    // the override message.
                    dlg = InMotionLockDialog.newInstance(mInMotionState, null);
                    dlg.setCallback(this);
                    dlg.show(fm, "InMotionLockDialog");
                    break;
                } else {
                    dlg.updateMessage(mInMotionState, mOverrideMessage);
                    break;
                }
            // Dismisses only if a dialog is found. Any InMotionState constant not named in this
            // switch changes no dialog.
            case UNLOCKED:
                Log.v(LOG_TAG, "UNLOCKED Event received");
                if (dlg != null) {
                    dlg.dismiss();
                }
                break;
        }
    }
}
