/*
 * Only sets the content layout after the base activity's setup in super.onCreate; all further
 * behaviour lives in the views that layout declares.
 */
package com.renrirel.knownuggetssdk.activities.availability

import android.os.Bundle

import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity

/**
 * Hosts AvailabilityPreferenceView, which reads the "availabilityItem" extra itself.
 */
class AvailabilityPreferenceActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_availability_preference)
    }
}
