/*
 * A compound view that shows the location-update status of one load and lets the user switch it.
 * updateView stores the load and picks one of three states from the fine-location permission and
 * the load's active flag. setState then rewrites the button label, colour and click handler, the
 * description, the subtext and the icon visibility for that state. A click in OFF or ENABLED flips
 * the flag, saves the load, starts or cancels its tracking timer, logs an analytics event and
 * redraws in the opposite state. In NEEDS_CONSENT the click opens this app's system settings page
 * instead.
 */
package com.tordevio.app.loads

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.tordevio.app.R
import com.tordevio.app.analytics.Analytics
import com.tordevio.app.tracking.TrackingManager
import com.tordevio.sdk.loads.Load
import com.tordevio.sdk.loads.LoadManager
import com.tordevio.sdk.util.inject.InjectingApplication

import java.text.SimpleDateFormat

import javax.inject.Inject

class LocationUpdateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0)
    : LinearLayout(context, attrs, defStyle, defStyleRes) {

    /**
     * Both managers are filled by appComponent.inject in init; being lateinit, reading them before
     * injection throws.
     */
    @Inject lateinit var mLoadManager: LoadManager
    @Inject lateinit var mTrackingManager: TrackingManager

    /**
     * Set by updateView; setState and every click handler read it, and the OFF and ENABLED
     * handlers change its active flag.
     */
    var load: Load? = null

    enum class State { OFF, ENABLED, NEEDS_CONSENT }

    lateinit var button: Button
    lateinit var icon: ImageView
    lateinit var description: TextView
    lateinit var subText: TextView

    /**
     * Injection runs before inflation. The layout is inflated into this view itself, so the four
     * findViewById calls below find their children.
     */
    init {
        (context.applicationContext as InjectingApplication).appComponent.inject(this)
        inflate(context, R.layout.view_load_update, this)

        button = findViewById(R.id.load_update_button)
        icon = findViewById(R.id.load_update_icon)
        description = findViewById(R.id.load_update_text)
        subText = findViewById(R.id.load_update_subtext)
    }

    fun updateView(l: Load) {
        load = l

        // Permission is tested first, so a load whose updates are active still shows NEEDS_CONSENT
        // while fine location is not granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            setState(State.NEEDS_CONSENT)
        } else if (l.isLocationUpdatesActive) {
            setState(State.ENABLED)
        } else {
            setState(State.OFF)
        }
    }

    fun setState(state: State) {
        // Uses the load's location-updates display name, falling back to the customer name; with
        // no load both are null, and null goes into the message format.
        val displayName = load?.locationUpdatesDisplayName ?: load?.customerName
        // Abbreviated month, two-digit day, the literal word "at", then 24-hour hours and minutes,
        // in the default locale.
        val dateFormat = SimpleDateFormat("MMM dd 'at' HH:mm")

        when (state) {
            State.OFF -> {
                button.text = resources.getString(R.string.location_updates_button_start_label)
                description.text = HtmlCompat.fromHtml(resources.getString(R.string.location_updates_start_message, displayName), 0)
                subText.text = resources.getString(R.string.location_updates_start_subtext)
                icon.visibility = View.GONE
                // The flag is set before updateLoad so the saved load is marked active; the view
                // then redraws itself as ENABLED without calling updateView.
                button.setOnClickListener {
                    load?.isLocationUpdatesActive = true
                    mLoadManager.updateLoad(load)
                    mTrackingManager.startTimer(load!!)

                    Analytics.logEvent(Analytics.TripPlannerEvent.LOAD_LOCATION_TRACKING_STARTED)
                    setState(State.ENABLED)
                }
                button.setBackgroundColor(ContextCompat.getColor(context, R.color.green))
            }

            State.ENABLED -> {
                button.text = resources.getString(R.string.location_updates_button_stop_label)
                // A missing or zero interval is shown as 30: null gives 30, 0 gives 30, 15 gives
                // 15.
                val updateInterval: Int = load?.locationUpdatesInterval?.takeUnless { it == 0 } ?: 30
                description.text = HtmlCompat.fromHtml(
                        resources.getString(R.string.location_updates_stop_message, displayName, updateInterval), 0)
                // With no update timestamp yet, the subtext says nothing has been sent; otherwise
                // it shows the formatted time of the last update.
                if (load?.locationUpdatedAt == null) {
                    subText.text = resources.getString(R.string.location_updates_stop_not_sent)
                } else {
                    val subtext = dateFormat.format(load?.locationUpdatedAt!!)
                    subText.text = resources.getString(R.string.location_updates_stop_subtext, subtext)
                }
                icon.visibility = View.VISIBLE
                // Mirror of the OFF handler: it clears the flag, saves the load, cancels the timer
                // by load id and redraws as OFF.
                button.setOnClickListener {
                    load?.isLocationUpdatesActive = false
                    mLoadManager.updateLoad(load)
                    mTrackingManager.cancelTimer(load!!.id)
                    Analytics.logEvent(Analytics.TripPlannerEvent.LOAD_LOCATION_TRACKING_STOPPED)
                    setState(State.OFF)
                }
                button.setBackgroundColor(ContextCompat.getColor(context, R.color.red))
            }

            // Shows the same description as OFF, but the button opens the app-details settings for
            // this package. The view only changes when updateView is called again.
            State.NEEDS_CONSENT -> {
                button.text = resources.getString(R.string.location_updates_button_settings_label)
                description.text = HtmlCompat.fromHtml(resources.getString(R.string.location_updates_start_message, displayName), 0)
                subText.text = resources.getString(R.string.location_updates_settings_subtext)
                icon.visibility = View.GONE
                button.setOnClickListener {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                    context.startActivity(intent)
                }
                button.setBackgroundColor(ContextCompat.getColor(context, R.color.blue))
            }
        }
    }
}
