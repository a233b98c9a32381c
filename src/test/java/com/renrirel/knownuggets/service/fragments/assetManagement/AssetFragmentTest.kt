/*
 * Robolectric tests for the assets tab of MainActivity, driven through the tab's Compose semantics
 * and its View-based filter sheet. Each test first calls openAssetsTab, which seeds two active
 * categories and three assets and stores the activity in main. The tests then check the intents
 * started from main, the list view model's state, or the texts the tab renders. The order matters:
 * main is only set inside openAssetsTab, so every shadowOf(main) or fragment lookup must come
 * after that call.
 */
package com.renrirel.knownuggets.service.fragments.assetManagement

import com.renrirel.knownuggets.service.shownRow
import com.renrirel.knownuggets.service.tap
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ItemFilterDialog
import com.renrirel.knownuggets.service.fragments.forms.MainTabs
import com.renrirel.knownuggetssdk.AppResources
import org.robolectric.shadows.ShadowDialog
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggetssdk.assetmanagement.AssetData
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getOrNull
import com.renrirel.knownuggetssdk.activities.assetManagement.AssetDetailActivity
import com.renrirel.knownuggetssdk.activities.barcode.BarCodeActivity
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import androidx.lifecycle.ViewModelProvider
import com.renrirel.knownuggetssdk.assetmanagement.ui.list.AssetListViewModel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The ASSETS tab lists the org's assets, opens a scanned asset, lists what a search finds on the server and what a filter finds. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class AssetFragmentTest {

    /**
     * Set only by openAssetsTab, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var main: MainActivity

    private fun openAssetsTab(): View {
        AssetData.signInWithAssetsTab()
        // Category documents get the ids c-Tools and c-Vehicles, and both are active; the filter
        // tests expect Tools to be shown in row 0 of the picker.
        for (name in listOf("Tools", "Vehicles")) AssetData.collection("clientOrganizations/${Session.ORG}/assetCategories")
            .document("c-$name").set(mapOf("name" to name, "isActive" to true))
        AssetData.asset("a1", "Water pump", "SN-100", minutesAgo = 30)
        AssetData.asset("a2", "Forklift", "SN-200", category = "Vehicles", minutesAgo = 20)
        // a3 is the only asset given the Tools category, so a Tools filter should leave exactly
        // Drill press.
        AssetData.asset("a3", "Drill press", "SN-300", category = "Tools", minutesAgo = 10)
        val (screen, view) = AssetData.openAssetsTab()
        main = screen
        return view
    }

    @Test
    fun theAssetsTabListsAssetsOpensAScannedOneAndSearchesTheServer() {
        val view = openAssetsTab()
        // The scanner sits in the empty search field; a scanned asset link opens that asset.
        val field = AssetData.nodes(view).first { it.config.getOrNull(SemanticsActions.SetText) != null }
        // Depth-first search through the children only, never the node itself, returning the first
        // descendant that has an OnClick action.
        fun clickable(n: SemanticsNode): SemanticsNode? =
            n.children.firstNotNullOfOrNull { if (it.config.getOrNull(SemanticsActions.OnClick) != null) it else clickable(it) }
        // Both !! fail the test if the field has no clickable descendant or that action has no
        // handler.
        clickable(field)!!.config[SemanticsActions.OnClick].action!!.invoke()
        Session.idle()
        val scan = shadowOf(main).nextStartedActivity
        assertEquals(BarCodeActivity::class.java.name, scan.component!!.className)
        val scanner = Robolectric.buildActivity(BarCodeActivity::class.java, scan).create().get()
        // onScanned is reached by reflection with isAccessible set; the link carries the org and
        // the asset id a2, which the detail intent must pass on as assetId.
        BarCodeActivity::class.java.getDeclaredMethod("onScanned", String::class.java).apply { isAccessible = true }
            .invoke(scanner, "https://app.vendor.example/dl/s-${Session.ORG}/asset/a2")
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(AssetDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("a2", detail.getStringExtra("assetId"))

        // Online, the search key sends the search to the server; the list's state holds what the
        // backend (stand-in) finds among the org's assets.
        AssetData.online()
        AssetData.type(view, "pump", ime = true)
        AssetData.advance()
        // Reads the view model scoped to main; uiState.value is its current snapshot after
        // advance() has let the search finish.
        val list = ViewModelProvider(main)[AssetListViewModel::class.java].uiState.value
        // Of the three seeded assets, only a1's name contains pump.
        assertEquals(listOf("Water pump"), list.assets.map { it.name })
        assertEquals(false, list.isLoading)
    }

    @Test
    fun aCategoryPickedInTheFilterListsItsAssets() {
        val view = openAssetsTab()
        // The filter sheet's category picker lists the org's categories; Tools is picked and saved.
        AssetData.click(view, "Filter")
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(AppResources.id.rlCategoryDropDown).tap()
        Session.idle()
        // The cast throws if no fragment carries that tag, or if it has another type.
        val picker = main.supportFragmentManager.findFragmentByTag("CategoryListDialog") as ItemFilterDialog
        val rows = MainTabs.find(picker.requireView(), RecyclerView::class.java)
        assertEquals("Tools", rows.shownRow(0).findViewById<TextView>(AppResources.id.tvName).text.toString())
        val t = SystemClock.uptimeMillis()
        // A down and an up event with the same time t at (10, 10) near the RecyclerView's top-left
        // corner, meant to land in row 0, which shows Tools.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) rows.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, 10f, 0))
        Session.idle()
        sheet.findViewById<View>(AppResources.id.tvSave).tap()
        AssetData.advance()
        // The expected texts are the search label, then the one matching asset's name, serial and
        // a category line.
        assertEquals(listOf("Search", "Drill press", "SN-300", "Tools · Depot"), AssetData.texts(view))
    }

    /** A category picked after Reset is what Save applies. */
    @Test
    fun aCategoryPickedAfterResetIsSaved() {
        val view = openAssetsTab()
        AssetData.click(view, "Filter")
        val sheet = ShadowDialog.getLatestDialog()
        // Reset is tapped before the category is picked; the same result as the previous test
        // shows that the later pick survives and is what Save applies.
        sheet.findViewById<View>(AppResources.id.tvReset).tap()
        sheet.findViewById<View>(AppResources.id.rlCategoryDropDown).tap()
        Session.idle()
        val picker = main.supportFragmentManager.findFragmentByTag("CategoryListDialog") as ItemFilterDialog
        val rows = MainTabs.find(picker.requireView(), RecyclerView::class.java)
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) rows.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, 10f, 0))
        Session.idle()
        sheet.findViewById<View>(AppResources.id.tvSave).tap()
        AssetData.advance()
        assertEquals(listOf("Search", "Drill press", "SN-300", "Tools · Depot"), AssetData.texts(view))
    }
}
