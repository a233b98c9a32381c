package com.renrirel.knownuggetssdk.assetmanagement

import app.session.SessionStore
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggetssdk.assetmanagement.ui.list.AssetListViewModel
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.renrirel.knownuggetssdk.assetmanagement.ui.factory.AssetListViewModelFactory
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The asset list's rules: the filters the filter sheet stores narrow reloads and server searches. */
@RunWith(RobolectricTestRunner::class)
class AssetListRulesTest {

    @Before
    fun seed() {
        MainScreen.signInWithOrg()
        AssetData.resetSession()
        AssetData.clear(AssetData.ASSETS)
        AssetData.clear(AssetData.SEARCH_REQUESTS)
        AssetData.asset("a1", "Water pump", "SN-100", location = "North yard", minutesAgo = 30)
        AssetData.asset("a2", "forklift", "SN-200", category = "Vehicles", minutesAgo = 20)
        AssetData.asset("a3", "Drill press", "SN-300", category = "Tools", minutesAgo = 10)
        AssetData.asset("a4", "Bench grinder", "SN-400", category = "Tools", minutesAgo = 5,
            extra = mapOf("isActive" to false))
        AssetData.asset("a5", "Press brake", "SN-500", category = "Vehicles", minutesAgo = 40)
    }

    private fun names(vm: AssetListViewModel) = vm.uiState.value.assets.map { it.name }

    private val store = ViewModelStore()

    /** The list's view model as the fragment gets it; cleared after the test as its screen would. */
    private fun model(): AssetListViewModel = ViewModelProvider(store,
        AssetListViewModelFactory(Session.ORG, RuntimeEnvironment.getApplication()))[AssetListViewModel::class.java]
        .also { AssetData.advance() }

    @After
    fun clear() = store.clear()

    @Test
    fun filtersSavedByTheFilterSheetNarrowTheReloadAndTheServerSearch() {
        val vm = model()
        assertEquals(listOf("Drill press", "forklift", "Water pump", "Press brake"), names(vm))

        // The filter sheet stores the category's name and id, then reports the filter applied.
        SessionStore.setUserId("Tools")
        SessionStore.setEmail("c-Tools")
        vm.applyFilters("c-Tools", null, null, null)
        // Coming back to the tab reloads with the stored filter: active assets of that category.
        vm.refresh()
        AssetData.advance()
        assertEquals(listOf("Drill press"), names(vm))

        // Online, a search goes to the server with the stored filter: the backend (stand-in) finds
        // only the active assets of that category that match.
        AssetData.online()
        vm.setSearchQuery("press")
        AssetData.advance()
        assertEquals(listOf("Drill press"), names(vm))
        assertEquals("press", vm.uiState.value.searchQuery)
    }
}
