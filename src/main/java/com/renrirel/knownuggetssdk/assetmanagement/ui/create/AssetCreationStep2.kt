/*
 * Shows the second asset-creation step as a scrolling Compose form covering receipt date, purchase
 * value and currency, remaining life, maintenance dates and insurance. Each field's value is
 * copied from AssetCreationState into local remembered state and handed to a widget, and the
 * widget's callback writes the new value back into that local state. An effect keyed on all eight
 * locals then reports the full set of values through onDataChange. Each field's visibility,
 * editability and mandatory flag come from AssetFieldConfig, looked up by field name and editMode.
 * The insurance expiry date is shown only while insurance is "Available" and is cleared when it is
 * "Not Available" or empty.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.create

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.assetform.CurrencyFormTextField
import assetform.DatePickerDocked
import assetform.FloatFormTextField
import assetform.showToggle
import com.google.firebase.Timestamp
import com.renrirel.knownuggetssdk.R
import assetmanagement.ui.create.AssetCreationState

/**
 * onDataChange always receives all eight values together, not only the one that changed, so the
 * caller can overwrite its whole step-2 snapshot on each call.
 */
@Composable
fun AssetCreationStep2(
    state: AssetCreationState,
    editMode: Boolean = false,
    onDataChange: (
        receivedDate: Timestamp?,
        purchaseValue: Float,
        purchaseCurrency: String,
        remainingLife: Float,
        lastMaintenanceDate: Timestamp?,
        nextMaintenanceDate: Timestamp?,
        insuranceStatus: String,
        insuranceExpiryDate: Timestamp?
    ) -> Unit
) {

    // The scroll state is remembered so the scroll position survives recomposition while fields
    // appear and disappear.
    val scrollState = rememberScrollState()
    val context = LocalContext.current

    // Create local mutable states for each field
    var lastReceivedDate by remember { mutableStateOf(state.receivedDate) }
    // remember has no keys here, so each local is seeded from state only on first composition;
    // later changes to state are ignored until this composable leaves and re-enters composition.
    var lastPurchaseValue by remember { mutableStateOf(state.purchaseValue) }
    var lastPurchaseCurrency by remember { mutableStateOf(state.purchaseCurrency) }
    var lastRemainingLife by remember { mutableStateOf(state.remainingLife) }
    var lastMaintenanceDate by remember { mutableStateOf(state.lastMaintenanceDate) }
    var nextMaintenanceDate by remember { mutableStateOf(state.nextMaintenanceDate) }
    //    Insurance
    var lastInsuranceStatus by remember { mutableStateOf(state.insuranceStatus) }
    // The expiry date gets its own local state so the status effect below can clear it
    // independently.
    var lastInsuranceExpiryDate by remember { mutableStateOf(state.insuranceExpiryDate) }


    // Clear insuranceExpiryDate when insurance is not available
    LaunchedEffect(lastInsuranceStatus) {
        // This clears the date only for "Not Available" or an empty status; any other value except
        // "Available" keeps the date but hides its picker. Example: switching from "Available" to
        // "Not Available" restarts this effect, sets the date to null, and that change restarts
        // the reporting effect, so the caller receives null.
        if (lastInsuranceStatus == "Not Available" || lastInsuranceStatus.isEmpty()) {
            lastInsuranceExpiryDate = null
        }
    }

    // Effect to notify when Step 2 data changes
    LaunchedEffect(
        lastReceivedDate, lastPurchaseValue, lastPurchaseCurrency,
        lastRemainingLife, lastMaintenanceDate, nextMaintenanceDate,
        lastInsuranceStatus, lastInsuranceExpiryDate // Listen to all fields
    ) {
        // This also runs on first composition, so the caller gets the seeded values at once. If
        // several keys change before the effect restarts, only one call is made, carrying the
        // latest values.
        onDataChange(
            lastReceivedDate, lastPurchaseValue, lastPurchaseCurrency,
            lastRemainingLife, lastMaintenanceDate, nextMaintenanceDate,
            lastInsuranceStatus, lastInsuranceExpiryDate
        )
    }

    Column(
        modifier = Modifier
            .verticalScroll(scrollState)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalAlignment = Alignment.Start
    ) {

        // The field name string must match a name AssetFieldConfig knows, because it selects the
        // mode that sets the three flags below.
        val receivedDateState =
            AssetFieldConfig.getUiState(AssetFieldConfig.getFieldMode("receivedDate"), isEditMode = editMode)
         DatePickerDocked(
            label = stringResource(R.string.received_date),
            value = lastReceivedDate, // Pass local state
            onValueChange = { date ->
                lastReceivedDate = date // Update local state
            },
            isMandatory = receivedDateState.isMandatory,
            isEnabled = receivedDateState.isEditable,
            isVisible = receivedDateState.isVisible,
        )


        val purchaseValueState =
            AssetFieldConfig.getUiState(AssetFieldConfig.getFieldMode("purchaseValue"), isEditMode = editMode)
        // Amount and currency share one widget but are separate effect keys, so changing either
        // one triggers a report.
        CurrencyFormTextField(
            label = stringResource(R.string.purchase_value),
            isMandatory = purchaseValueState.isMandatory,
            value = lastPurchaseValue, // Pass local state
            onValueChange = { value ->
                lastPurchaseValue = value // Update local state
            },
            selectedCurrency = lastPurchaseCurrency, // Pass local state
            onCurrencySelected = { currency ->
                lastPurchaseCurrency = currency // Update local state
            },
            isEnabled=purchaseValueState.isEditable,
            isVisible = purchaseValueState.isVisible,
            hint = stringResource(R.string.enter_amount)
        )


        val remainingLifeState = AssetFieldConfig.getUiState(AssetFieldConfig.getFieldMode("remainingLife"), isEditMode = editMode)
        // This widget takes isEditable where the date pickers take isEnabled; both receive the
        // same isEditable flag from the UI state.
        FloatFormTextField(
            label = "Remaining Life (years)",
            value = lastRemainingLife, // Pass local state
            onValueChange = { value ->
                lastRemainingLife = value // Update local state
            },
            isMandatory = remainingLifeState.isMandatory,
            hint = "e.g. 5.5",
            isVisible = remainingLifeState.isVisible,
            isEditable = remainingLifeState.isEditable,
        )


        val lastMaintenanceDateState = AssetFieldConfig.getUiState(AssetFieldConfig.getFieldMode("lastMaintenanceDate"), isEditMode = editMode)
         // This is the only picker that sets isPastSelectionAllowed to true; the other pickers use
         // the widget's default.
         DatePickerDocked(
            label = "Last Maintenance Date",
            value = lastMaintenanceDate, // Pass local state
            onValueChange = { date ->
                lastMaintenanceDate = date // Update local state
            },
            isMandatory = lastMaintenanceDateState.isMandatory,
            isEnabled = lastMaintenanceDateState.isEditable,
            isVisible = lastMaintenanceDateState.isVisible,
            isPastSelectionAllowed = true
        )


        val nextMaintenanceDateState = AssetFieldConfig.getUiState(AssetFieldConfig.getFieldMode("nextMaintenanceDate"), isEditMode = editMode)
         DatePickerDocked(
            label = "Next Maintenance Date",
            value = nextMaintenanceDate, // Pass local state
            onValueChange = { date ->
                nextMaintenanceDate = date // Update local state
            },
            isMandatory = nextMaintenanceDateState.isMandatory,
            isEnabled = nextMaintenanceDateState.isEditable,
            isVisible = nextMaintenanceDateState.isVisible,
        )






        val insuranceStatusState =
            AssetFieldConfig.getUiState(AssetFieldConfig.getFieldMode("insuranceStatus"), isEditMode = editMode)
        // The status is stored as the string the toggle emits. The checks above and below compare
        // it with the literals "Available" and "Not Available", so the toggle's values must match
        // them exactly.
        showToggle(
            label = stringResource(R.string.insurance_status),
            isMandatory = insuranceStatusState.isMandatory,
            isVisible = insuranceStatusState.isVisible,
            isEnabled = insuranceStatusState.isEditable,
            value = lastInsuranceStatus, // Pass local state
            onValueChange = { value ->
                lastInsuranceStatus = value
            }
        )


        // The expiry picker and its UI-state lookup exist only while the status is exactly
        // "Available"; in every other case the field is removed from composition rather than
        // hidden.
        if(lastInsuranceStatus=="Available"){
            val insuranceExpiryDateState =
                AssetFieldConfig.getUiState(AssetFieldConfig.getFieldMode("insuranceExpiryDate"), isEditMode = editMode)
             DatePickerDocked(
                label = stringResource(R.string.expiry_date),
                value = lastInsuranceExpiryDate, // Pass local state
                onValueChange = { date ->
                    lastInsuranceExpiryDate = date // Update local state
                },
                isMandatory = insuranceExpiryDateState.isMandatory,
                isEnabled = insuranceExpiryDateState.isEditable,
                isVisible = insuranceExpiryDateState.isVisible,
            )
        }

    }
}
