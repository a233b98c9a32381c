/*
 * Hosts a single preference view taken from its layout, and sends back presses to that view
 * instead of handling them itself.
 */
package com.renrirel.knownuggetssdk.activities.availability

import android.os.Bundle

import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity
import com.renrirel.knownuggetssdk.views.availability.AvailabilityCreatePreferenceView

class AvailabilityCreateActivity: BaseToolbarActivity() {

    private var preferenceView: AvailabilityCreatePreferenceView? = null

    /**
     * Back presses go only to the preference view and super is not called, so nothing happens when
     * the view is absent.
     */
    override fun onBackPressed() {
        // Check if we have a preference view
        preferenceView?.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_availability_create)
        preferenceView =
            findViewById<AvailabilityCreatePreferenceView?>(R.id.availabilityCreateView)

    }
}
