/*
 * Three tests drive the Nearby screen under different radio conditions. Two of them enter through
 * the drawer's "Admin and tools" screen with permissions granted and Bluetooth and GPS on. In the
 * first, the phone sees three beacons and only the org's active one is listed, by its place. In
 * the second, no beacon is set and the screen must show its empty message. The third enters
 * through settings with Bluetooth off and checks the prompt's wording with location off and then
 * on.
 */
package com.renrirel.knownuggets.service.activities.nearby

import com.renrirel.knownuggets.service.tapRow
import com.renrirel.knownuggets.service.tap
import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.activities.tools.ToolsActivity
import com.renrirel.knownuggetssdk.AppResources
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Tools -> Nearby lists the org's active beacons among those the phone's radio sees
 * (system property knownuggets.beacons, read by the radio stand-in).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class NearByActivityTest {

    @After
    fun radioOff() {
        // System properties are shared by the whole JVM, so without this the beacons set by one
        // test would still be seen by the next.
        System.clearProperty("knownuggets.beacons")
    }

    /** Starts the main screen and opens Tools from its drawer. */
    private fun openTools(): ToolsActivity {
        // Session.idle lets the drawer fill from the database before its rows are read.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Session.idle()
        val drawer = main.findViewById<ListView>(com.renrirel.knownuggets.service.AppResources.id.nav_list_view)
        // Each row is inflated fresh with a null convertView just to read its label; single fails
        // the test if no row, or more than one row, reads "Admin and tools".
        val row = (0 until drawer.adapter.count).single {
            drawer.adapter.getView(it, null, drawer).findViewById<TextView>(com.renrirel.knownuggets.service.AppResources.id.nav_menu_name).text == "Admin and tools"
        }
        // The drawer is opened first, so the row tap lands on a visible list.
        MainScreen.openDrawer(main)
        drawer.tapRow(row)
        // The tap only records an intent, so Tools is built from that intent and then idled like
        // the main screen.
        val tools = Robolectric.buildActivity(ToolsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        Session.idle()
        return tools
    }

    @Test
    fun toolsNearbyListsTheOrgsBeaconsThePhoneSees() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("isBeaconEnabled" to true))
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        // One beacon is active and one is inactive; the keys are the ids that the property below
        // lists.
        org.child("config/beacons").setValue(mapOf("0000000001AB" to mapOf("place" to "Front desk", "isActive" to true),
            "0000000002CD" to mapOf("place" to "Loading bay", "isActive" to false)))
        org.child("users/${MainScreen.UID}/isBeaconDemo").setValue(true)
        val app = RuntimeEnvironment.getApplication()
        // Granted permissions, an enabled adapter and a live GPS provider keep the screen from
        // prompting, which the Bluetooth-off test shows it does otherwise.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The phone sees an active beacon of the org, an inactive one and one the org does not know.
        System.setProperty("knownuggets.beacons", "0000000001AB:-60,0000000002CD:-70,0000000003EF:-80")

        val tools = openTools()
        val list = tools.findViewById<ListView>(AppResources.id.toolsList)
        // Picks the tools entry whose item text is "Nearby"; single throws if it is missing or
        // appears twice.
        val nearby = (0 until list.adapter.count).single { list.adapter.getItem(it).toString() == "Nearby" }
        list.tapRow(nearby)
        val screen = Robolectric.buildActivity(NearByActivity::class.java, shadowOf(tools).nextStartedActivity).setup().get()
        // Moves the main looper's clock forward six seconds so the screen's delayed work runs
        // before the results are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))

        assertEquals(View.GONE, screen.findViewById<View>(AppResources.id.beaconUserProgress).visibility)
        val users = screen.findViewById<RecyclerView>(AppResources.id.beaconUserRecyclerView)
        Session.idle()
        // Of the three ids seen, 0000000002CD is dropped as inactive and 0000000003EF as unknown
        // to the org, which leaves one row.
        assertEquals(1, users.adapter!!.itemCount)
        assertEquals("Front desk", users.getChildAt(0).findViewById<TextView>(AppResources.id.beaconUserName).text.toString())
    }

    /** Tools -> Nearby with no beacon around says that no one is nearby. */
    @Test
    fun toolsNearbyWithNoBeaconAroundSaysSo() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("isBeaconEnabled" to true))
        db.reference.child("clientOrganizations/${Session.ORG}/users/${MainScreen.UID}/isBeaconDemo").setValue(true)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)

        val tools = openTools()
        val list = tools.findViewById<ListView>(AppResources.id.toolsList)
        list.tapRow((0 until list.adapter.count).single { list.adapter.getItem(it).toString() == "Nearby" })
        val controller = Robolectric.buildActivity(NearByActivity::class.java, shadowOf(tools).nextStartedActivity).setup()
        // No beacon property is set, so the radio reports nothing; the clock runs sixteen seconds
        // before the empty state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))

        // The visibility, the message view and whether it is shown are all captured while the
        // screen is open, because it is torn down before the assertions run.
        val progress = controller.get().findViewById<View>(AppResources.id.beaconUserProgress).visibility
        val message = controller.get().findViewById<TextView>(AppResources.id.errorMessageTextView)
        val shown = message.isShown
        // Closed, the screen stops its scan.
        controller.pause().stop().destroy()
        assertEquals(View.GONE, progress)
        assertTrue(shown)
        assertEquals("No one is nearby", message.text.toString())
    }

    /** Settings -> Nearby with the phone's Bluetooth off asks to turn it on (and location, when that is off too). */
    @Test
    fun settingsNearbyWithBluetoothOffAsksToTurnItOn() {
        MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("isBeaconNearby" to true), supervisor = true)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // Bluetooth is off, and GPS and network are both disabled, so location counts as off for
        // the first prompt.
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(false)
        val location = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        val settings = MainScreen.openSettings()

        // Each call starts a new NearByActivity from the same settings row, reads the latest
        // dialog's title, message and button text, and taps Close, which must dismiss the dialog.
        fun prompt(): List<String> {
            MainScreen.start<NearByActivity>(MainScreen.settingsRow(settings, "Nearby")!!)
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            val texts = listOf(AppResources.id.tvTitle, AppResources.id.tvMessage, AppResources.id.tvClose)
                .map { dialog.findViewById<TextView>(it).text.toString() }
            dialog.findViewById<View>(AppResources.id.tvClose).tap()
            assertFalse(dialog.isShowing)
            return texts
        }
        assertEquals(listOf("Bluetooth and location are turned off", "Turn on Bluetooth and location to mark your attendance.", "Close"), prompt())
        // Turning on GPS alone is enough for the second prompt to drop location and name only
        // Bluetooth.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        assertEquals(listOf("Bluetooth is turned off", "Turn on Bluetooth to mark your attendance.", "Close"), prompt())
    }
}
