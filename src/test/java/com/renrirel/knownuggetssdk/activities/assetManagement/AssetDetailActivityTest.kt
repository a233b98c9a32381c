/*
 * Checks, under Robolectric, that the asset detail screen shows a seeded asset with its history
 * and saves a typed note. The test empties the history and sync-request collections, seeds one
 * asset with one note, then opens the screen from the ASSETS tab's row. It types a note and
 * presses the first clickable semantics node after the text field. It then reads both collections
 * and the re-laid-out screen.
 */
package com.renrirel.knownuggetssdk.activities.assetManagement

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import com.google.firebase.Timestamp
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggetssdk.assetmanagement.AssetData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** An asset's details and history (ASSETS tab → its row); a note added there is written with its sync request. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AssetDetailActivityTest {

    @Test
    fun theDetailScreenShowsTheAssetAndItsHistoryAndAddsANote() {
        AssetData.signInWithAssetsTab()
        // Emptying these first means the set and the single() check below count only what this
        // test writes.
        AssetData.clear("${AssetData.ASSETS}/a1/history")
        AssetData.clear(AssetData.SYNC_REQUESTS)
        AssetData.asset("a1", "Water pump", "SN-100")
        AssetData.collection("${AssetData.ASSETS}/a1/history").document("h1").set(mapOf("id" to "h1",
            "assetId" to "a1", "eventType" to "NOTES_ADDED", "createdAt" to Timestamp.now(),
            "createdBy" to mapOf("uuid" to "u2", "fullName" to "Bo Chen"), "details" to mapOf("note" to "Seal replaced")))

        // The ASSETS tab lists the asset; its row opens the screen.
        val (main, list) = AssetData.openAssetsTab()
        AssetData.click(list, "Water pump")
        // The detail screen is built from the intent that the row click left on main's shadow.
        val detail = MainScreen.start<AssetDetailActivity>(shadowOf(main).nextStartedActivity)
        AssetData.advance(1000)
        val root = AssetData.layout(detail.window.decorView)
        assertTrue(AssetData.texts(root).containsAll(listOf("Asset Details", "Water pump")))
        // The history lies below the asset's card: a swipe up shows it.
        AssetData.scroll(root, 600f)
        assertTrue(AssetData.texts(root).contains("Seal replaced"))

        AssetData.type(root, "Pump checked, no leaks")
        val nodes = AssetData.nodes(root)
        // If no node accepts SetText, indexOfFirst gives -1 and drop(0) searches from the first
        // node.
        val field = nodes.indexOfFirst { it.config.getOrNull(SemanticsActions.SetText) != null }
        nodes.drop(field + 1).first { it.config.getOrNull(SemanticsActions.OnClick) != null }
            .config[SemanticsActions.OnClick].action!!.invoke()
        AssetData.advance(1000)

        // mapNotNull skips history entries without details.note, and toSet ignores their order.
        val notes = AssetData.collection("${AssetData.ASSETS}/a1/history").get().result.documents
            .mapNotNull { it.get("details.note") }
        assertEquals(setOf("Seal replaced", "Pump checked, no leaks"), notes.toSet())
        // single() throws unless the note produced exactly one sync request.
        val sync = AssetData.collection(AssetData.SYNC_REQUESTS).get().result.documents.single()
        assertEquals(listOf("a1", Session.ORG, "UPDATE"), listOf(sync.get("assetId"), sync.get("org"), sync.get("action")))
        // The existing root is laid out again, so the new history entry is read from the refreshed
        // tree.
        AssetData.layout(root)
        assertTrue(AssetData.texts(root).contains("Pump checked, no leaks"))
    }
}
