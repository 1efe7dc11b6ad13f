/*
 * Sends periodic location updates for loads. Each tracked load gets a repeating task on a
 * one-thread scheduler, keyed in mTimers by load id and interval in minutes. Each run reads the
 * last network location and saves a reading or an error through the conversation manager, then
 * stamps the load's locationUpdatedAt. The first timer started registers for system location
 * broadcasts and removing the last one unregisters them. checkTimers uses locationUpdatedAt to
 * find loads whose update is overdue.
 */
package com.tordevio.app.tracking

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.tordevio.app.Application
import com.tordevio.sdk.loads.Load
import com.tordevio.sdk.loads.LoadManager
import com.tordevio.sdk.messaging.ConversationManager
import com.tordevio.sdk.util.inject.InjectingApplication
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class TrackingManager(
    var application: Application
) {

    /**
     * The chosen name is sent as the update's error string in place of a reading.
     */
    enum class Error {
        UNKNOWN,
        PERMISSION_DENIED,
        MOCK_LOCATION
    }

    @Inject @JvmField var mLoadManager: LoadManager? = null

    @Inject @JvmField var mConversationManager: ConversationManager? = null

    private val LOG_TAG = javaClass.canonicalName
    var mLocationManager: LocationManager? = null
    // The timer runs change the map on the pool thread, so the methods that change or walk it are
    // synchronized.
    var mTimers = HashMap<TimerKey, ScheduledFuture<*>?>()
    var mListener: LocationUpdateListener? = null
    var mThreadPool: ScheduledExecutorService? = null

    init {
        (application as InjectingApplication).appComponent.inject(this)
        mLocationManager = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // One thread, so runs for all loads execute one after another, never in parallel.
        mThreadPool = Executors.newScheduledThreadPool(1)
    }

    fun diagnostics() {
        Log.d(LOG_TAG, "Timers running: ${mTimers.size}")
    }

    /**
     * Only loads with no timer get one; a load that already has a timer keeps it even if its
     * interval differs.
     */
    @Synchronized fun processLocationUpdates() {
        val loads = mLoadManager?.loadsWithUpdates

        if (loads != null && loads.size > 0) {
            Log.d(LOG_TAG, "Have Location updates to process...")
            for (load in loads) {
                if (getTimerKeyForLoadReference(load.id) == null) {
                    startTimer(load)
                }
            }
        } else {
            Log.d(LOG_TAG, "No Location updates to process")
        }
    }

    /**
     * With restart true an overdue load gets a fresh timer whose first run is immediate; with
     * false it only gets one extra save and its schedule stays.
     */
    @Synchronized fun checkTimers(restart: Boolean) {
        Log.d(LOG_TAG, "checkTimers() : " + mTimers.size)

        if (mTimers.size > 0) {
            try {
                // The loop works on a copy of the keys because cancelTimer and startTimer change
                // mTimers while it runs.
                for (key in mTimers.keys.toList()) {
                    val load = mLoadManager?.getLoad(key.loadReference)

                    if (load != null) {
                        val locationUpdatedAt = load.locationUpdatedAt
                        if (locationUpdatedAt != null) {
                            val now = Date()
                            val minutes = key.interval
                            // Example: last update at 10:00 with a 15-minute key gives 10:15, so a
                            // check at 10:20 finds it overdue.
                            val then = Date(locationUpdatedAt.time + (minutes * 60 * 1000))
                            if (then.before(now)) {
                                Log.d(LOG_TAG, "Timer has passed, rescheduling...")
                                if (restart) {
                                    cancelTimer(key.loadReference)
                                    startTimer(load)
                                } else {
                                    saveLocationUpdate(load.id)
                                }
                            }
                        }
                    } else {
                        // The load is no longer known to the load manager, so its timer is
                        // dropped.
                        cancelTimer(key.loadReference)
                    }
                }
            } catch (e: Exception) {
                Log.w(LOG_TAG, "Exception in checkTimers(): ", e)
            }

        }
    }

    /**
     * Called from each timer run and from checkTimers; requires mLoadManager and
     * mConversationManager to be injected.
     */
    fun saveLocationUpdate(loadReference: String) {
        Log.i(LOG_TAG, "saveLocationUpdate(): " + loadReference)
        val load = mLoadManager!!.getLoad(loadReference)

        // A missing, disabled or inactive load stops its own schedule here instead of saving.
        if (load == null || !load.isLocationUpdatesEnabled || !load.isLocationUpdatesActive) {
            cancelTimer(loadReference)
            return
        }

        // Reschedules if the load's interval no longer matches the running timer's key.
        compareIntervals(load)

        var reading: JsonElement? = null
        var error: String? = null

        // Check permission
        if (ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_COARSE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) {
            // Exactly one of reading and error ends up non-null: no cached fix gives UNKNOWN, a
            // mock fix gives MOCK_LOCATION.
            val lastKnownLocation = mLocationManager!!.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            if (lastKnownLocation == null) {
                error = Error.UNKNOWN.name
            } else if (lastKnownLocation.isFromMockProvider) {
                error = Error.MOCK_LOCATION.name
            } else {
                reading = JsonObject()
                val location = JsonObject()
                location.add("latitude", JsonPrimitive(lastKnownLocation.latitude))
                location.add("longitude", JsonPrimitive(lastKnownLocation.longitude))
                reading.add("location", location)
                reading.add("accuracy", JsonPrimitive(lastKnownLocation.accuracy))
            }
        } else {
            error = Error.PERMISSION_DENIED.name
        }

        // Saving happens off the calling thread; locationUpdatedAt is only set after the save, so
        // checkTimers measures from the last finished save.
        doAsync {
            val locationUpdate = mConversationManager!!.createLocationUpdate(loadReference, reading, error)
            mConversationManager!!.saveLocationUpdate(locationUpdate)

            load.locationUpdatedAt = Date()
            mLoadManager!!.updateLoad(load)
            uiThread { }
        }
    }

    @Synchronized fun startTimer(load: Load) {
        // toInt drops any fraction, so intervals are whole minutes; scheduleWithFixedDelay rejects
        // a delay of zero or less.
        val minutes = load.locationUpdatesInterval.toInt().toLong()
        Log.d(LOG_TAG, "Start timer with interval: " + minutes + " for " + load.id)

        // Location broadcasts are registered only when going from no timers to one.
        if (mTimers.size == 0) {
            startLocationUpdates()
        }

        // The key is in place before the first run, which runs at once and looks it up.
        mTimers[TimerKey(load.id, minutes)] = null
        // Initial delay 0 runs the first save at once; later runs start the given minutes after
        // the previous run ends.
        val future = mThreadPool?.scheduleWithFixedDelay(
            LocationUpdateRunnable(load),
            0,
            minutes,
            TimeUnit.MINUTES
        )
        mTimers[TimerKey(load.id, minutes)] = future
    }

    /**
     * An unknown reference finds no key, so nothing is removed or cancelled, but updates still
     * stop if the map is empty.
     */
    @Synchronized fun cancelTimer(loadReference: String) {
        Log.d(LOG_TAG, "Cancel timer for: $loadReference")
        val tk = getTimerKeyForLoadReference(loadReference)
        val future = mTimers.remove(tk)

        if (mTimers.size == 0) {
            stopLocationUpdates()
        }

        // cancel(true) may interrupt a run already in progress.
        future?.cancel(true)
    }

    fun startLocationUpdates() {
        Log.d(LOG_TAG, "startLocationUpdates()")

        // mListener is not registered with the location manager; it only marks that
        // startLocationUpdates has run, which stopLocationUpdates checks.
        mListener = LocationUpdateListener()

        if (ActivityCompat.checkSelfPermission(
                application,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED) {
            // Network provider, at most one update per 5 minutes (300000 ms), no minimum distance,
            // delivered as a broadcast to LocationReceiver.
            mLocationManager?.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5 * 60 * 1000.toLong(), 0F, pendingIntent)
        } else {
            Log.w(LOG_TAG, "Don't have permission to start location updates")
        }
    }

    /**
     * Provide a pending intent.
     *
     * @return A pending intent.
     */
    val pendingIntent: PendingIntent
        get() = PendingIntent.getBroadcast(
            application,
            1876,
            Intent(application, LocationReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT
        )

    /**
     * A fresh pendingIntent with the same request code and intent matches the registered one, so
     * removeUpdates finds it.
     */
    fun stopLocationUpdates() {
        Log.d(LOG_TAG, "stopLocationUpdates()")
        if (mListener != null) {
            mLocationManager?.removeUpdates(pendingIntent)
        }
    }

    /**
     * Cancels every future, including the null placeholders skipped by the safe call, then stops
     * location broadcasts.
     */
    @Synchronized fun cancelAllTimers() {
        for (future in mTimers.values) {
            future?.cancel(true)
        }
        mTimers.clear()
        stopLocationUpdates()
    }

    /**
     * Example: a key for 10 minutes with the load now at 15 removes the old key, cancels its
     * future and starts a 15-minute timer; a missing key just starts one.
     */
    @Synchronized fun compareIntervals(load: Load) {
        val loadReference = load.id

        val tk = getTimerKeyForLoadReference(loadReference)
        val minutes = load.locationUpdatesInterval.toInt().toLong()
        val timerInterval = tk?.interval

        Log.d(LOG_TAG, "Intervals: $minutes, scheduled interval: $timerInterval")

        if (timerInterval == null || minutes != timerInterval) {
            // time interval has changed
            Log.d(LOG_TAG, "Timer interval has changed on load, reschduling...")
            // Unlike cancelTimer this does not stop location updates, so startTimer may register
            // them again if the map became empty.
            val future = mTimers.remove(tk)
            future?.cancel(true)
            startTimer(load)
        }
    }

    /**
     * Linear scan because keys also hold the interval; returns the first key for the load, or
     * null.
     */
    @Synchronized fun getTimerKeyForLoadReference(loadReference: String): TimerKey? {
        var tk: TimerKey? = null

        for (key in mTimers.keys) {
            if (key.loadReference == loadReference) {
                tk = key
                break
            }
        }
        return tk
    }

    fun destroy() {
        Log.d(LOG_TAG, "destroy()")
        cancelAllTimers()
    }

    /**
     * Equality uses both fields, so the same load with two intervals gives two distinct keys.
     */
    inner class TimerKey(var loadReference: String, var interval: Long) {

        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (javaClass != o?.javaClass) return false

            val timerKey = o as TimerKey

            if (loadReference != timerKey.loadReference) return false
            return interval == timerKey.interval
        }

        override fun hashCode(): Int {
            val result = loadReference.hashCode()
            return 31 * result + interval.hashCode()
        }
    }

    /**
     * Keeps the Load but passes only its id, so each run fetches the load again.
     */
    inner class LocationUpdateRunnable(var load: Load) : Runnable {

        override fun run() {
            saveLocationUpdate(load.id)
        }
    }

    inner class LocationUpdateListener : LocationListener {

        /**
         * A new fix triggers an overdue check that saves without rescheduling.
         */
        override fun onLocationChanged(location: Location?) {
            Log.d(LOG_TAG, "onLocationChanged(): " + location?.latitude + ", " + location?.longitude)
            checkTimers(false)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            Log.d(LOG_TAG, "onStatusChanged: " + provider)
        }

        override fun onProviderEnabled(provider: String?) {
            Log.d(LOG_TAG, "onProviderEnabled(): " + provider)
        }

        override fun onProviderDisabled(provider: String?) {
            Log.d(LOG_TAG, "onProviderDisabled(): " + provider)
        }
    }
}
