/*
 * A bottom-sheet dialog that shows a point of interest with its name, description, an optional
 * call action, a navigate action and a cancel action. newInstance packs the POI and a flag that
 * hides navigation into the fragment arguments. onCreate unpacks them, onCreateView builds and
 * binds the views from them, and onStart sizes the dialog window. Every action dismisses the
 * sheet.
 */
package com.tordevio.app.loads

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.tordevio.app.R
import com.tordevio.app.analytics.Analytics
import com.tordevio.app.navigation.NavigationUtil
import com.tordevio.app.search.Poi
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class PoiDetailsDialog : BottomSheetDialogFragment() {

    /**
     * Tag for the debug logs below, taken from the class's canonical name.
     */
    private val LOG_TAG = this.javaClass.canonicalName

    /**
     * Stays null if the fragment has no arguments; the name and description views are then left
     * empty.
     */
    var poi: Poi? = null
    var preventNavigation: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Values are read back from arguments rather than kept only in fields, because arguments
        // are kept when the system recreates the fragment.
        arguments?.let {
            poi = it.getParcelable(POI_KEY)
            preventNavigation = it.getBoolean(PREVENT_NAV_KEY, false)
        }
    }

    override fun onStart() {
        super.onStart()
        // With no dialog there is no window to size, so sizing is skipped.
        if (dialog == null) {
            return
        }

        // On tablets the sheet gets a fixed width from a dimension resource; elsewhere it fills
        // the width. Height always wraps the content.
        val isTablet = resources.getBoolean(R.bool.is_tablet)
        val width = if (isTablet) {
            val width = resources.getDimension(R.dimen.tablet_dialog_width).toInt()
            Log.d(LOG_TAG, "Tablet width: $width")
            width
        } else {
            ViewGroup.LayoutParams.MATCH_PARENT
        }

        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.poi_details, container, false)

        val name: TextView = view.findViewById(R.id.poi_name)
        name.text = poi?.name
        val description: TextView = view.findViewById(R.id.poi_description)
        description.text = poi?.description

        val call: TextView = view.findViewById(R.id.poi_info_call)
        // The comparison with true counts a null phone as absent, so the call row is hidden for
        // both null and empty numbers.
        if (poi?.phone?.isNotEmpty() == true) {
            Log.d(LOG_TAG, "Phone: ${poi?.phone}")
            call.visibility = View.VISIBLE
            call.text = poi?.phone

            call.setOnClickListener {
                dismiss()
                // The number goes into the tel: URI unchanged, with no formatting or validation.
                val telUri = "tel:${poi?.phone}"
                val ctx = context!!
                // Make sure the device can make calls
                if (ctx.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                    Analytics.logEvent(Analytics.TripPlannerEvent.POI_CALL)
                    // Launch the phone app
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse(telUri)
                    ctx.startActivity(intent)
                } else {
                    Toast.makeText(context, resources.getString(R.string.error_no_telephony), Toast.LENGTH_LONG).show()
                }
            }
        } else {
            call.visibility = View.GONE
        }

        val navigateTo = view.findViewById<View>(R.id.poi_info_navigate)
        // Only visibility depends on the flag; the click listener is attached in both cases.
        navigateTo.visibility = if (preventNavigation) View.GONE else View.VISIBLE
        navigateTo.setOnClickListener {
            Analytics.logEvent(Analytics.TripPlannerEvent.POI_NAVIGATE)
            // Passes the POI as it stands, which is null if no arguments were given.
            NavigationUtil.createStopFromPoi(poi)
            dismiss()
        }

        val cancel = view.findViewById<View>(R.id.poi_info_cancel)
        cancel.setOnClickListener { dismiss() }

        return view
    }

    companion object {
        const val POI_KEY = "POI_KEY"
        const val PREVENT_NAV_KEY = "PREVENT_NAV_KEY"
        const val TAG = "PoiDetailsDialog"

        /**
         * Use this instead of the constructor so the POI and flag are stored in arguments, which
         * onCreate reads.
         */
        fun newInstance(poi: Poi, preventNavigation: Boolean): PoiDetailsDialog {
            val fragment = PoiDetailsDialog()

            val args = Bundle()
            args.putParcelable(POI_KEY, poi)
            args.putBoolean(PREVENT_NAV_KEY, preventNavigation)
            fragment.arguments = args

            return fragment
        }
    }
}
