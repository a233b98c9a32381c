/*
 * Starts the ConfigsSyncHelper location fetch and attaches an empty continuation, so the result is
 * not used here; a null task skips it.
 */
package com.renrirel.knownuggetssdk.views.attendance.view

import android.content.Context

import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper

class ShiftAttendanceStrictLocationHelper {
  companion object {
    fun fetchLocationsForShift(context: Context) {
      // Nothing to do once the locations are fetched.
      ConfigsSyncHelper.getConfigLocations(context)?.continueWith { taskLocation ->
      }
    }
  }
}
