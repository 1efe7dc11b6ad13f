/*
 * Runs one navigation session to a single stop. onCreate reads the destination and builds the
 * router. onResume subscribes to the bus and to GPS. Each fix either ends the screen with a result
 * on arrival or starts a fresh route, whose length and traffic time fill the two text views.
 * onPause drops both subscriptions.
 */
package com.tordevio.app.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.routing.CoreRouter;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteWaypoint;
import com.here.android.mpa.routing.RoutingError;
import com.tordevio.app.Application;
import com.tordevio.app.R;
import com.tordevio.app.navigation.event.StopNavigationEvent;
import com.tordevio.app.navigation.event.StopServiceEvent;
import com.tordevio.sdk.loads.Stop;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Turn-by-turn navigation to ARG_BUNDLE's destination: each location routes there again and
 * shows the distance and time left. Within ARRIVAL_DISTANCE of it, the stop's number goes back
 * as STOP_NUMBER_ARRIVED. The app counts as navigating while it runs; ARG_APP_LOCKED opens it
 * while the app is locked in motion.
 */
public class NavigationActivity extends AppCompatActivity implements LocationListener {
    /**
     * In metres, the unit GeoCoordinate.distanceTo returns.
     */
    private static final double ARRIVAL_DISTANCE = 100;

    private Stop mDestination;
    private CoreRouter mRouter;
    private TextView mDistance;
    private TextView mTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        ((Application) getApplication()).setNavigating(true);
        mDistance = findViewById(R.id.navigation_distance);
        mTime = findViewById(R.id.navigation_time);
        // Without this bundle mDestination stays null, and onResume requests no location updates,
        // so no route is shown.
        Bundle bundle = getIntent().getBundleExtra("ARG_BUNDLE");
        if (bundle != null) {
            mDestination = bundle.getParcelable("ARG_DESTINATION");
            ((TextView) findViewById(R.id.navigation_destination)).setText(mDestination.getName());
        }
        mRouter = new CoreRouter();
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        if (mDestination != null) {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            try {
                // Zero minimum time and distance ask for every GPS fix. Delivering them on the
                // main looper lets the callback update views.
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
                // The last known fix is fed in at once, so the figures or an arrival appear before
                // the first new fix.
                Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (last != null) {
                    onLocationChanged(last);
                }
            } catch (SecurityException e) {
                // Thrown when location permission is missing. The distance view then shows the
                // message and no fixes arrive.
                mDistance.setText(R.string.unable_to_determine_location);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so bus events and fixes stop while the screen
        // is paused.
        EventBus.getDefault().unregister(this);
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    protected void onDestroy() {
        ((Application) getApplication()).setNavigating(false);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        GeoCoordinate here = new GeoCoordinate(location.getLatitude(), location.getLongitude());
        GeoCoordinate destination = NavigationUtil.getGeoCoordinate(mDestination);
        // Arrival is checked before routing: a fix 80 m away finishes here, while one 150 m away
        // goes on to route.
        if (here.distanceTo(destination) <= ARRIVAL_DISTANCE) {
            // The caller gets back the internal stop number, not the public one.
            setResult(RESULT_OK, new Intent().putExtra("STOP_NUMBER_ARRIVED", mDestination.getInternalStopNumber()));
            finish();
            return;
        }
        RoutePlan plan = new RoutePlan();
        plan.addWaypoint(new RouteWaypoint(here));
        plan.addWaypoint(new RouteWaypoint(destination));
        // A new fix cancels an unfinished calculation, so the views follow the latest position.
        if (mRouter.isBusy()) {
            mRouter.cancel();
        }
        mRouter.calculateRoute(plan, new CoreRouter.Listener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onCalculateRouteFinished(List<RouteResult> results, RoutingError error) {
                // A failed or empty result leaves the figures shown last in place.
                if (error == RoutingError.NONE && !results.isEmpty()) {
                    Route route = results.get(0).getRoute();
                    mDistance.setText(NavigationUtil.formatDistance(route.getLength()));
                    // The traffic-aware time for the whole route, in seconds, is shown as, e.g.,
                    // "2 h 5 min".
                    mTime.setText(NavigationUtil.formatDuration(route.getTtaIncludingTraffic(Route.WHOLE_ROUTE).getDuration()));
                }
            }
        });
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Delivered on the main thread, and only between onResume and onPause. It closes the screen
     * when navigation is stopped elsewhere.
     */
    public void onEventMainThread(StopNavigationEvent event) {
        finish();
    }

    public void onEventMainThread(StopServiceEvent event) {
        finish();
    }
}
