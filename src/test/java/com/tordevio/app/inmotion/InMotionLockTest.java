/*
 * Robolectric tests for the lock that covers the app while the vehicle moves. drive feeds a GPS
 * fix with a given speed and mock flag through the shadow LocationManager and idles the looper.
 * The tests then read the InMotionLockDialog fragment's message and positive button, and the
 * activity's InMotionState. At rest the dialog offers the passenger override; at speed it shows
 * the lock text and hides the button. Mock fixes, GPS turned off and denied permission each lead
 * to their own locked state or text. Accepting the override posts an agreement that is deleted
 * once the vehicle stops.
 */
package com.tordevio.app.inmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tordevio.app.R;
import com.tordevio.app.TestSupport;
import com.tordevio.app.navigation.NavigationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class InMotionLockTest extends TestSupport {
    /**
     * Dialog messages expected in each mode. OVERRIDE is also the agreement text posted to the
     * backend.
     */
    private static final String LOCK = "Stop the truck to use the app.";
    private static final String OVERRIDE = "I am a passenger and not driving.";

    private BackendServer mBackend;
    private LocationManager mLocationManager;

    @Before
    public void setUp() {
        mBackend = TestSupport.backend();
        TestSupport.storeIdentity("mover");
        // Permission and an enabled GPS provider let fixes from drive reach the activity.
        // untrustedLocationsLock removes each of these in turn to reach the other locked states.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        mLocationManager = (LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private void drive(float speed, boolean mock) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(41.88);
        location.setLongitude(-87.63);
        location.setTime(System.currentTimeMillis());
        location.setSpeed(speed);
        location.setMock(mock);
        shadowOf(mLocationManager).simulateLocation(location);
        // Idling runs the location callback and any dialog change before the caller asserts.
        TestSupport.idle();
    }

    /**
     * Returns null when no fragment with that tag exists. Tests use the null to assert that the
     * app is unlocked.
     */
    private static AlertDialog dialog(AppCompatActivity activity) {
        InMotionLockDialog fragment = (InMotionLockDialog) activity.getSupportFragmentManager().findFragmentByTag("InMotionLockDialog");
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void drivingLocksAndStoppingUnlocks() {
        AppCompatActivity activity = (AppCompatActivity) TestSupport.launch();
        // Right after launch, before any fix arrives, the dialog already shows the override text.
        assertEquals(OVERRIDE, message(dialog(activity)));

        // Location speed is in metres per second, so 20 counts as moving and 1 (below) counts as
        // stopped.
        drive(20, false);
        AlertDialog dialog = dialog(activity);
        assertEquals(LOCK, message(dialog));
        // The positive button is hidden while locked, so the override cannot be accepted at speed.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(InMotionState.LOCKED, ((com.tordevio.app.InjectingActionBarMotionActivity) activity).getInMotionState());

        drive(1, false);
        // Unlocking removes the dialog fragment altogether, not just its lock text.
        assertNull(dialog(activity));
    }

    @Test
    public void consentSavesTheAgreementUntilTheVehicleStops() {
        AppCompatActivity activity = (AppCompatActivity) TestSupport.launch();
        AlertDialog dialog = dialog(activity);
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

        // The count is taken before the click. The test treats a new conversations sync after it
        // as the sign that the click's follow-up work has run.
        int syncs = mBackend.received("GET /conversations/sync").size();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> mBackend.received("GET /conversations/sync").size() > syncs);
        // The posted agreement text equals the override message shown in the dialog.
        assertEquals(OVERRIDE, mBackend.received("POST /motion_agreements").get(0).getAsJsonObject().get("agreement").getAsString());
        assertNull(dialog(activity));

        // With an agreement saved, moving no longer brings the lock back.
        drive(20, false);
        assertNull(dialog(activity));

        // A fix at speed 0 deletes the agreement on the backend, and after that moving locks
        // again.
        drive(0, false);
        TestSupport.waitFor(() -> !mBackend.received("DELETE /motion_agreements").isEmpty());
        drive(20, false);
        assertEquals(LOCK, message(dialog(activity)));
    }

    @Test
    public void untrustedLocationsLock() {
        AppCompatActivity activity = (AppCompatActivity) TestSupport.launch();
        // A mocked fix locks even at speed 0.
        drive(0, true);
        assertEquals(InMotionState.LOCKED_MOCK_LOCATIONS, ((com.tordevio.app.InjectingActionBarMotionActivity) activity).getInMotionState());
        assertEquals(LOCK, message(dialog(activity)));

        // Turning the provider off moves the same activity to LOCKED_GPS_OFF without a new fix.
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        TestSupport.idle();
        assertEquals(InMotionState.LOCKED_GPS_OFF, ((com.tordevio.app.InjectingActionBarMotionActivity) activity).getInMotionState());

        // With permission denied, the test launches twice and checks the second activity's dialog
        // for the denied-GPS text.
        shadowOf(TestSupport.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestSupport.launch();
        AppCompatActivity second = (AppCompatActivity) TestSupport.launch();
        assertEquals(activity.getString(R.string.inmotion_gps_denied_text), message(dialog(second)));
    }

    @Test
    public void lockWhileNavigatingReturnsToNavigation() {
        // Navigation is started first. Locking then starts NavigationActivity again with
        // ARG_APP_LOCKED set to true.
        TestSupport.start(new Intent(TestSupport.app(), NavigationActivity.class));
        AppCompatActivity activity = (AppCompatActivity) TestSupport.launch();
        drive(20, false);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("ARG_APP_LOCKED", false));

        // Unlocking starts no further activity, because the earlier intent was already taken from
        // the queue.
        drive(1, false);
        assertEquals(InMotionState.UNLOCKED, ((com.tordevio.app.InjectingActionBarMotionActivity) activity).getInMotionState());
        assertNull(dialog(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
