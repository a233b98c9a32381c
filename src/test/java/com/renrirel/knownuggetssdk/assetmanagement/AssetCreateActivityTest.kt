/*
 * Robolectric tests for the asset wizard, reached from the asset detail screen's Edit and from the
 * main screen's New asset action. They seed Firestore through AssetData and drive the Compose
 * screens through their semantics nodes. Between steps they advance the main looper, so debounces
 * and step changes finish. The edit test reads back the saved asset and its sync request, and the
 * values test restores the default time zone in finally. Tests that build the wizard destroy it
 * and run a final frame.
 */
package com.renrirel.knownuggetssdk.assetmanagement

import com.renrirel.knownuggets.service.tap
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import com.google.firebase.Timestamp
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggetssdk.activities.assetManagement.AssetDetailActivity
import com.renrirel.knownuggetssdk.assetmanagement.ui.create.AssetCreateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

/** The asset wizard, opened from the detail screen's Edit (it walks its steps and saves) or the "+" New asset. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AssetCreateActivityTest {

    @Test
    fun editingAnAssetWalksTheStepsAndWritesTheAssetAndItsSyncRequest() {
        AssetData.signInWithAssetsTab()
        AssetData.online()
        // Sync requests outlive a test, so they are cleared here, letting single() below see only
        // this test's request.
        AssetData.clear(AssetData.SYNC_REQUESTS)
        AssetData.asset("a1", "Water pump", "SN-100", extra = mapOf("clientAssetId" to "WP-1",
            "currentLocationId" to "l1", "updatedAt" to Timestamp(1_700_000_000, 0)))

        // The ASSETS tab's row opens the asset; its Edit opens the wizard.
        val (main, list) = AssetData.openAssetsTab()
        AssetData.click(list, "Water pump")
        val detail = MainScreen.start<AssetDetailActivity>(shadowOf(main).nextStartedActivity)
        AssetData.advance(1000)
        // Edit both starts the wizard and finishes the detail screen, as checked below.
        AssetData.click(AssetData.layout(detail.window.decorView), "Edit")
        AssetData.advance(1000)
        val editIntent = shadowOf(detail).nextStartedActivity
        assertEquals(AssetCreateActivity::class.java.name, editIntent.component!!.className)
        assertTrue(detail.isFinishing)

        val wizard = Robolectric.buildActivity(AssetCreateActivity::class.java, editIntent).setup().get()
        AssetData.advance(1000)
        val root = AssetData.layout(wizard.window.decorView)
        // Without an index, type() fills the first text field, here the name.
        AssetData.type(root, "Water pump XL")
        AssetData.advance(500)
        // Three Next presses reach the last step, whose button reads Update Asset.
        repeat(3) {
            AssetData.click(AssetData.layout(root), "Next")
            AssetData.advance(1500)
        }
        AssetData.click(AssetData.layout(root), "Update Asset")
        AssetData.advance(1500)

        // get().result reads the finished task directly and throws if it has not completed, so the
        // advance above must have let the save land.
        val doc = AssetData.collection(AssetData.ASSETS).document("a1").get().result
        assertEquals("Water pump XL", doc.getString("name"))
        // A field the wizard never touched keeps its stored value through the update.
        assertEquals("WP-1", doc.getString("clientAssetId"))
        val sync = AssetData.collection(AssetData.SYNC_REQUESTS).get().result.documents.single()
        // The save queues one sync request naming the asset with action UPDATE.
        assertEquals(listOf("a1", "UPDATE"), listOf(sync.get("assetId"), sync.get("action")))
        assertTrue(wizard.isFinishing)
    }

    /** The values step, west of UTC, shows a stored date on its own day and an amount as typed. */
    @Test
    fun theValuesStepShowsTheStoredDayAndTheAmountAsTyped() {
        AssetData.signInWithAssetsTab()
        AssetData.online()
        // The default zone is saved and restored in finally, so later tests keep it.
        val zone = TimeZone.getDefault()
        // West of UTC, a UTC midnight falls on the previous local evening, so a local reading
        // would show the day before.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            // A picked day is stored as its UTC midnight.
            AssetData.asset("a1", "Water pump", "SN-100", extra = mapOf("clientAssetId" to "WP-1", "currentLocationId" to "l1",
                "receivedDate" to Timestamp(1_797_465_600, 0)))
            val (main, list) = AssetData.openAssetsTab()
            AssetData.click(list, "Water pump")
            val detail = MainScreen.start<AssetDetailActivity>(shadowOf(main).nextStartedActivity)
            AssetData.advance(1000)
            AssetData.click(AssetData.layout(detail.window.decorView), "Edit")
            AssetData.advance(1000)
            val wizard = Robolectric.buildActivity(AssetCreateActivity::class.java, shadowOf(detail).nextStartedActivity).setup()
            AssetData.advance(1000)
            val root = AssetData.layout(wizard.get().window.decorView)
            AssetData.click(root, "Next")
            AssetData.advance(1500)
            // The asserted day is the stored UTC day, not the local day before it.
            assertTrue(AssetData.texts(root).contains("Dec 17, 2026"))
            // Nodes are read again on each call, because typing recomposes the fields.
            fun fields() = AssetData.nodes(root).filter { it.config.getOrNull(SemanticsActions.SetText) != null }
            // 1200.5 is the purchaseValue that AssetData.asset writes by default; its field's
            // position is kept for later lookups.
            val amount = fields().indexOfFirst { AssetData.text(it) == "1200.5" }
            AssetData.type(root, "1250", amount)
            AssetData.advance(500)
            // The amount reads exactly as typed, with no decimal places added.
            assertEquals("1250", AssetData.text(fields()[amount]))
            wizard.pause().stop().destroy()
            AssetData.advance(100)
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    /** The main screen's "+" New asset, offered when the org allows it, opens the wizard for a new asset. */
    @Test
    fun theNewAssetActionOpensTheWizardForANewAsset() {
        // isNewAsset lets the main screen offer the New asset action.
        MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("isNewAsset" to true))
        val main = MainScreen.open()
        main.findViewById<View>(com.renrirel.knownuggets.service.AppResources.id.fabPlus).tap()
        Session.idle()
        // The "+" button reveals the New asset row before it can be tapped.
        assertEquals(View.VISIBLE, main.findViewById<View>(com.renrirel.knownuggets.service.AppResources.id.llFabNewAsset).visibility)
        main.findViewById<View>(com.renrirel.knownuggets.service.AppResources.id.fabNewAsset).tap()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(AssetCreateActivity::class.java.name, intent.component!!.className)
        val wizard = Robolectric.buildActivity(AssetCreateActivity::class.java, intent).setup()
        AssetData.advance(1000)
        // A new asset opens the wizard titled Create Asset.
        assertTrue(AssetData.texts(AssetData.layout(wizard.get().window.decorView)).contains("Create Asset"))
        // Closed, and its last frame run, so that Compose's frame dispatcher (kept in statics) is free for the next test.
        wizard.pause().stop().destroy()
        AssetData.advance(100)
    }
}
