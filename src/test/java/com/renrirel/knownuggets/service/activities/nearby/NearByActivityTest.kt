package com.renrirel.knownuggets.service.activities.nearby

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.location.LocationManager
import android.view.View
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggetssdk.AppResources
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job 54: the nearby screen starts a beacon scan. The stand-in radio has no Bluetooth LE, so the
 * scan finds nobody and the screen stays at its scanning state (the furthest step reached here).
 */
@RunWith(RobolectricTestRunner::class)
class NearByActivityTest {

    @Test
    fun theNearbyScreenScansForBeacons() {
        Session.signIn()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)

        val screen = Robolectric.buildActivity(NearByActivity::class.java).setup().get()
        Session.idle()
        assertEquals(View.VISIBLE, screen.findViewById<View>(AppResources.id.beaconUserProgress).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(AppResources.id.errorMessageTextView).visibility)
    }
}
