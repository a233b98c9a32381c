/*
 * Checks AssetFormViewModel's wizard rules against the shared AssetFieldConfig: which identity
 * fields step one requires, the date and insurance checks of step two, and what createAsset
 * writes. Field modes come either from SDKsyncHelper.saveAssetConfig, as the preference sync
 * stores them, or straight from setFieldOverrides. Both are process-wide, so each test has to
 * leave them reset. The creation test seeds an existing asset, checks ids through validateAssetId,
 * then reads back the asset document and its single sync request.
 */
package com.renrirel.knownuggetssdk.assetmanagement

import com.google.firebase.Timestamp
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggetssdk.assetmanagement.domain.PersonRef
import com.renrirel.knownuggetssdk.assetmanagement.ui.create.AssetCreateState
import com.renrirel.knownuggetssdk.assetmanagement.ui.create.AssetFieldConfig
import com.renrirel.knownuggetssdk.assetmanagement.ui.create.AssetFormViewModel
import com.renrirel.knownuggetssdk.utils.syncHelper.SDKsyncHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The asset wizard's rules: required fields per the org's field config, step-two checks, saving. */
@RunWith(RobolectricTestRunner::class)
class AssetFormRulesTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Resets the global field overrides after each test, since they outlive the view model and
     * would change the next test's required fields.
     */
    @After
    fun clearConfig() = AssetFieldConfig.setFieldOverrides(null)

    /**
     * Fills step one with a fixed location and category; name, id and serial default to null. The
     * test relies on a null keeping the earlier value, so identify(id = "H-1") still has the name
     * "Hose" from the call before.
     */
    private fun AssetFormViewModel.identify(name: String? = null, id: String? = null, serial: String? = null) =
        updateTextFields(name, id, "Depot", "l1", "Pumps", "c-Pumps", null, null, null, serial)

    @Test
    fun stepOneRequiresTheFieldsTheOrgMakesMandatory() {
        AssetFieldConfig.setFieldOverrides(null)
        val vm = AssetFormViewModel()
        // A blank id of one space counts as missing.
        vm.identify(name = "Hose", id = " ")
        assertFalse(vm.isRequiredValid())           // the asset id is required by default
        vm.identify(id = "H-1")
        assertTrue(vm.isRequiredValid())

        // The org's assetConfig (stored by the preference sync) hides the id and requires a serial.
        SDKsyncHelper.saveAssetConfig(hashMapOf("assetFieldConfig" to hashMapOf("clientAssetId" to 5L, "serialNumber" to 4L)), app)
        // With the id's mode now 5, an empty id no longer blocks, but the serial is now required
        // and still unset.
        vm.identify(id = "")
        assertFalse(vm.isRequiredValid())
        vm.identify(serial = "SN-9")
        assertTrue(vm.isRequiredValid())
        // A config without field settings puts the defaults back; an unknown code is optional.
        SDKsyncHelper.saveAssetConfig(hashMapOf("other" to 1L), app)
        // Back on the defaults, the empty id set above is required again, so the form is invalid.
        assertFalse(vm.isRequiredValid())
        assertEquals(AssetFieldConfig.FieldMode.CREATE_EDIT, AssetFieldConfig.FieldMode.from(7L))
    }

    @Test
    fun stepTwoChecksMaintenanceOrderAndTheInsuranceExpiry() {
        val vm = AssetFormViewModel()
        val t = { s: Long -> Timestamp(s, 0) }
        // Last and next maintenance both at 1,000 seconds: an equal date does not count as coming
        // after.
        vm.updateDatesAndValues(null, 10f, "EUR", null, t(1_000), t(1_000), "Available", null)
        assertFalse(vm.isMaintenanceDateValid())    // the next date must come after the last one
        vm.updateDatesAndValues(null, null, null, null, t(1_000), t(2_000), "Available", null)
        assertTrue(vm.isMaintenanceDateValid())
        assertTrue(vm.isDetailValid())

        // Uses the same code 4 that made the serial required above, here set directly rather than
        // through saveAssetConfig.
        AssetFieldConfig.setFieldOverrides(hashMapOf("insuranceExpiryDate" to 4L))
        assertFalse(vm.isDetailValid())             // insured assets need their expiry date
        // With status "Not Available" the given expiry is dropped from the state, and the null
        // currency keeps the "EUR" from the first call.
        vm.updateDatesAndValues(null, null, null, null, null, null, "Not Available", t(5_000))
        assertTrue(vm.isDetailValid())
        assertEquals(null, vm.formStateFlow.value.insuranceExpiryDate)
        assertEquals("EUR", vm.formStateFlow.value.purchaseCurrency)

        // Hiding every date and value field skips step two.
        assertFalse(vm.areDatesHidden())
        // Code 5 on all seven date and value fields.
        AssetFieldConfig.setFieldOverrides(hashMapOf("receivedDate" to 5L, "remainingLife" to 5L, "purchaseValue" to 5L,
            "nextMaintenanceDate" to 5L, "lastMaintenanceDate" to 5L, "insuranceStatus" to 5L, "insuranceExpiryDate" to 5L))
        assertTrue(vm.areDatesHidden())
    }

    @Test
    fun creatingRefusesATakenAssetIdAndStoresValuesRoundedToCents() {
        MainScreen.signInWithOrg()
        AssetData.clear(AssetData.ASSETS)
        AssetData.clear(AssetData.SYNC_REQUESTS)
        // Seeds asset a1, which already holds the client id "WP-1".
        AssetData.asset("a1", "Water pump", "SN-100", extra = mapOf("clientAssetId" to "WP-1"))
        val vm = AssetFormViewModel()
        val me = PersonRef(uuid = MainScreen.UID)

        vm.identify(name = "Hose", id = "WP-1")
        vm.validateAssetId("WP-1", Session.ORG, null)
        // validateAssetId answers asynchronously; the idle lets its state reach
        // validationStateFlow before the check.
        Session.idle()
        assertTrue(vm.validationStateFlow.value is AssetCreateState.AlreadyExists)
        // createAsset refuses while the id is flagged as taken, returning a failed Result.
        val refused = Session.await { vm.createAsset(app, Session.ORG, me) }
        assertTrue(refused.exceptionOrNull()!!.message!!.contains("already used"))
        // Editing that same asset does not count it as a duplicate of itself.
        vm.validateAssetId("WP-1", Session.ORG, "a1")
        Session.idle()
        assertEquals(AssetCreateState.Idle, vm.validationStateFlow.value)

        vm.identify(id = "H-1")
        // Re-validating the free id clears the taken state before saving.
        vm.validateAssetId("H-1", Session.ORG, null)
        Session.idle()
        // A purchase value of 1234.567 is stored as 1234.57 and a remaining life of 0 as null, as
        // the document check below shows.
        vm.updateDatesAndValues(null, 1234.567f, "EUR", 0f, null, null, "", null)
        val id = Session.await { vm.createAsset(app, Session.ORG, me) }.getOrThrow()

        val doc = AssetData.collection(AssetData.ASSETS).document(id).get().result
        assertEquals(listOf("Hose", "H-1", 1234.57, "EUR", null), listOf(doc.get("name"), doc.get("clientAssetId"),
            doc.get("purchaseValue"), doc.get("purchaseCurrency"), doc.get("remainingLife")))
        // Clearing SYNC_REQUESTS first lets single() demand exactly one CREATE request for the new
        // asset.
        val sync = AssetData.collection(AssetData.SYNC_REQUESTS).get().result.documents.single()
        assertEquals(listOf(id, "CREATE", MainScreen.UID), listOf(sync.get("assetId"), sync.get("action"), sync.get("createdBy")))
    }
}
