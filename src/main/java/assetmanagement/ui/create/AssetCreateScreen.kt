/*
 * Hosts the asset form as four routes in a NavHost inside a Scaffold. All routes share one
 * AssetFormViewModel and the form state collected from it. Content loads a given asset into the
 * view model, rechecks the asset ID whenever it changes, and shows a discard dialog that resets
 * the view model before leaving. Each step wrapper places its fields inside StepLayout and runs
 * the view model's checks when Next is pressed; when a check fails it shows a toast instead of
 * moving on. The review step saves in a coroutine, first refusing an edit when the stored asset is
 * newer, and shows progress text while it saves.
 */
package assetmanagement.ui.create

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset
import com.renrirel.knownuggetssdk.assetmanagement.domain.AssetFiles
import com.renrirel.knownuggetssdk.assetmanagement.domain.PersonRef
import com.renrirel.knownuggetssdk.assetmanagement.ui.create.AssetCreateState
import com.renrirel.knownuggetssdk.assetmanagement.ui.create.AssetCreationStep1
import com.renrirel.knownuggetssdk.assetmanagement.ui.create.AssetCreationStep2
import com.renrirel.knownuggetssdk.assetmanagement.ui.create.AssetCreationStep3
import com.renrirel.knownuggetssdk.assetmanagement.ui.create.AssetFormViewModel
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.utils.DataUtils
import kotlinx.coroutines.launch

/**
 * Create/edit-asset wizard: step one (identification), two (dates and values), three (images and
 * attachments) and four (review and save). A given asset opens the wizard in edit mode, filled
 * from that asset.
 */
class AssetCreateScreen {

    /**
     * viewModel() returns the instance of the nearest owner, so the top bar and all four routes
     * read and write the same form. The user falls back to an empty User when none is stored.
     */
    @Composable
    fun Content(onBack: () -> Unit, onCancel: () -> Unit, onSaved: () -> Unit, asset: Asset?) {
        val context = LocalContext.current
        val vm: AssetFormViewModel = viewModel()
        val isEditMode = asset != null
        val organization = DataUtils.getOrganization(context)
        val user = DataUtils.getUser(context) ?: User()
        val controller = rememberNavController()
        // The State object itself is passed down rather than its value, so each reader gets the
        // current form whenever it reads it.
        val creationState = vm.formStateFlow.collectAsState()
        val showDialog = remember { mutableStateOf(false) }

        // Loaded once per screen, so returning from a configuration change keeps the edits.
        var loaded by rememberSaveable { mutableStateOf(false) }
        // loadAsset runs before loaded is set, and loaded becomes true even when no asset is
        // given. As a result, the view model is filled from an asset at most once per saved screen
        // state.
        LaunchedEffect(asset) {
            if (asset != null && !loaded) vm.loadAsset(asset)
            loaded = true
        }
        // The asset ID is checked against the organization's other assets whenever it changes.
        LaunchedEffect(creationState.value.clientAssetId) {
            // The effect starts on first composition and restarts with each new ID. It also passes
            // the edited asset's id, or null when creating.
            vm.validateAssetId(creationState.value.clientAssetId, organization, asset?.id)
        }

        // Discard clears the shared form state in the view model before onCancel leaves the
        // screen. Keep editing and dismissing only close the dialog.
        if (showDialog.value) {
            AlertDialog(
                onDismissRequest = { showDialog.value = false },
                title = { Text("Discard changes?") },
                text = { Text("Your changes to this asset will be lost.") },
                confirmButton = {
                    TextButton(onClick = {
                        showDialog.value = false
                        vm.reset()
                        onCancel()
                    }) { Text("Discard") }
                },
                dismissButton = {
                    TextButton(onClick = { showDialog.value = false }) { Text("Keep editing") }
                }
            )
        }

        // The top bar receives showDialog so it can raise the discard dialog. The routes receive
        // the NavController to move between steps, and the Scaffold padding keeps the steps clear
        // of the bar.
        Scaffold(
            topBar = { AssetCreateTopBar(isEditMode, asset, creationState, vm, onBack, showDialog).Content() }
        ) { padding ->
            NavHost(
                navController = controller,
                startDestination = "step_one",
                modifier = Modifier.padding(padding)
            ) {
                // step_one is the start destination, so the back stack begins with the
                // identification step.
                composable("step_one") { entry ->
                    StepOneRoute(vm, isEditMode, controller, creationState).Content(this, entry)
                }
                composable("step_two") { entry ->
                    StepTwoRoute(isEditMode, vm, controller, creationState).Content(this, entry)
                }
                composable("step_three") { entry ->
                    StepThreeRoute(isEditMode, vm, controller, creationState).Content(this, entry)
                }
                // Only the review route receives the user, the organization, the original asset
                // and onSaved, because saving happens there.
                composable("step_four") { entry ->
                    ReviewStepRoute(vm, user, organization, isEditMode, asset, controller, onSaved, creationState)
                        .Content(this, entry)
                }
            }
        }
    }
}

/**
 * The value is read at call time, so a caller holding the State gets the latest form.
 */
fun readAssetCreationState(creationState: State<AssetCreationState>): AssetCreationState = creationState.value

/**
 * True when the form differs from what it was opened with: the empty form when creating, the
 * asset's values when editing.
 */
fun hasUnsavedChanges(asset: Asset?, creationState: State<AssetCreationState>): Boolean {
    val state = creationState.value
    // When creating, any difference from a newly constructed AssetCreationState, as judged by its
    // equals, counts as a change.
    if (asset == null) return state != AssetCreationState()
    // The asset stores insurance as a Boolean?, while the form holds the toggle's strings. true
    // maps to "Available", false to "Not Available", and null to "", meaning nothing is chosen.
    val insuranceStatus = when (asset.insuranceStatus) {
        true -> "Available"
        false -> "Not Available"
        null -> ""
    }
    // A single differing field is enough to return true. File lists are compared through
    // sameFiles, because only url and caption count there.
    return state.name != asset.name ||
            state.clientAssetId != asset.clientAssetId ||
            state.currentLocationId != asset.currentLocationId ||
            state.categoryId != asset.categoryId ||
            state.subCategoryId != asset.subCategoryId ||
            state.makeAndModel != asset.makeAndModel ||
            state.serialNumber != asset.serialNumber ||
            state.receivedDate != asset.receivedDate ||
            state.purchaseValue != asset.purchaseValue ||
            state.purchaseCurrency != asset.purchaseCurrency ||
            state.remainingLife != asset.remainingLife ||
            state.lastMaintenanceDate != asset.lastMaintenanceDate ||
            state.nextMaintenanceDate != asset.nextMaintenanceDate ||
            state.insuranceStatus != insuranceStatus ||
            state.insuranceExpiryDate != asset.insuranceExpiryDate ||
            !sameFiles(state.images, asset.images) ||
            !sameFiles(state.fileUrls, asset.attachments)
}

/**
 * Two lists match only when they have the same length and equal url and caption pair by pair, in
 * order; the same files in another order count as changed. zip stops at the shorter list, so [x]
 * against [x, y] would pass without the size check.
 */
private fun sameFiles(a: List<AssetFiles>, b: List<AssetFiles>): Boolean =
    a.size == b.size && a.zip(b).all { (x, y) -> x.url == y.url && x.caption == y.caption }

@Composable
fun renderStepOneWrapper(
    state: AssetCreationState,
    vm: AssetFormViewModel,
    isEditMode: Boolean,
    onNext: () -> Unit
) {
    val context = LocalContext.current
    // Collecting the validation here lets the Next handler read the latest result of the asset ID
    // check.
    val validation by vm.validationStateFlow.collectAsState()
    StepLayout(onBack = null, nextLabel = "Next", onNext = {
        val check = validation
        when {
            // Required fields are checked first, so a tap shows at most one toast. An ID already
            // taken by another asset blocks moving on, and the toast names that asset.
            !vm.isRequiredValid() -> Toast.makeText(context, "Please fill in all required fields", Toast.LENGTH_SHORT).show()
            check is AssetCreateState.AlreadyExists -> Toast.makeText(
                context, "Asset ID '${state.clientAssetId}' is already used by ${check.existingAsset.name}", Toast.LENGTH_LONG
            ).show()
            else -> onNext()
        }
    }) {
        // Every edit sends all ten values to the view model in one call, so the view model's state
        // is the only copy of this step's fields.
        AssetCreationStep1(state, isEditMode) { name, clientAssetId, currentLocation, currentLocationId,
                                                category, categoryId, subCategory, subCategoryId, makeAndModel, serialNumber ->
            vm.updateTextFields(
                name, clientAssetId, currentLocation, currentLocationId,
                category, categoryId, subCategory, subCategoryId, makeAndModel, serialNumber
            )
        }
    }
}

@Composable
fun renderStepTwoWrapper(
    state: AssetCreationState,
    isEditMode: Boolean,
    vm: AssetFormViewModel,
    onBack: () -> Unit,
    onNext: () -> Unit
) {
    val context = LocalContext.current
    StepLayout(onBack = onBack, nextLabel = "Next", onNext = {
        when {
            // The details are checked before the maintenance dates, so at most one toast appears
            // per tap. The step moves on only when both checks pass.
            !vm.isDetailValid() -> Toast.makeText(context, "Please fill in all required fields", Toast.LENGTH_SHORT).show()
            !vm.isMaintenanceDateValid() -> Toast.makeText(
                context, "The next maintenance date must be after the last one", Toast.LENGTH_SHORT
            ).show()
            else -> onNext()
        }
    }) {
        // As in step one, every edit sends all eight values to the view model together.
        AssetCreationStep2(state, isEditMode) { receivedDate, purchaseValue, purchaseCurrency, remainingLife,
                                                lastMaintenanceDate, nextMaintenanceDate, insuranceStatus, insuranceExpiryDate ->
            vm.updateDatesAndValues(
                receivedDate, purchaseValue, purchaseCurrency, remainingLife,
                lastMaintenanceDate, nextMaintenanceDate, insuranceStatus, insuranceExpiryDate
            )
        }
    }
}

@Composable
fun renderStepThreeWrapper(
    state: AssetCreationState,
    isEditMode: Boolean,
    vm: AssetFormViewModel,
    onBack: () -> Unit,
    onNext: () -> Unit
) {
    val context = LocalContext.current
    // The files are checked only when Next is pressed; the step's own callback just stores the
    // images and attachments.
    StepLayout(onBack = onBack, nextLabel = "Next", onNext = {
        if (vm.isFileValid()) onNext()
        else Toast.makeText(context, "Please add the required images and attachments", Toast.LENGTH_SHORT).show()
    }) {
        AssetCreationStep3(state, isEditMode) { images, attachments -> vm.updateFiles(images, attachments) }
    }
}

/**
 * Review and save. In edit mode the save is refused when the asset was changed elsewhere since it
 * was loaded; otherwise onSubmit runs once the asset is stored.
 */
@Composable
fun renderStepFourWrapper(
    state: AssetCreationState,
    vm: AssetFormViewModel,
    ref: PersonRef,
    organization: String,
    isEditMode: Boolean,
    assetId: String?,
    onBack: () -> Unit,
    onSubmit: () -> Unit
) {
    val context = LocalContext.current
    // This scope is tied to the composition, so leaving the step cancels a save that is still
    // running.
    val scope = rememberCoroutineScope()
    // While saving is true, Back is hidden and the save button is disabled. progress holds the
    // latest text from the save callbacks.
    var saving by remember { mutableStateOf(false) }
    var progress by remember { mutableStateOf("") }

    StepLayout(
        onBack = if (saving) null else onBack,
        nextLabel = if (isEditMode) "Update Asset" else "Create Asset",
        nextEnabled = !saving,
        onNext = {
            saving = true
            scope.launch {
                // The text is rebuilt on each callback. For example, a message m with current 2
                // and total 5 gives "m 2/5".
                val onProgress: (String, Int, Int) -> Unit = { message, current, total ->
                    progress = "$message $current/$total"
                }
                // The freshness check runs first, and only in edit mode with an id. When the
                // remote copy is newer, saving ends and nothing is written.
                if (isEditMode && assetId != null && vm.isRemoteNewer(assetId, organization)) {
                    saving = false
                    Toast.makeText(
                        context, "This asset was changed elsewhere. Reopen it to edit the latest version.", Toast.LENGTH_LONG
                    ).show()
                    return@launch
                }
                // Edit mode without an assetId goes to createAsset.
                val result = if (isEditMode && assetId != null) {
                    vm.updateAsset(context, assetId, organization, ref, onProgress)
                } else {
                    vm.createAsset(context, organization, ref, onProgress)
                }
                // saving is cleared before the result is handled, so after a failure the buttons
                // work again. The toast shows the error's message, or a default text when the
                // error has none.
                saving = false
                result.onSuccess { onSubmit() }
                    .onFailure { Toast.makeText(context, it.message ?: "Failed to save asset", Toast.LENGTH_LONG).show() }
            }
        }
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The indicator and the progress text appear only during a save, above the review
            // content.
            if (saving) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                Text(progress)
            }
            AssetCreationStep4(state, organization)
        }
    }
}

/** A step's content above a Back / Next row; a null onBack hides Back. */
@Composable
private fun StepLayout(
    onBack: (() -> Unit)?,
    nextLabel: String,
    onNext: () -> Unit,
    nextEnabled: Boolean = true,
    content: @Composable () -> Unit
) {
    // weight(1f) gives the content box all the height left over, which keeps the button row at the
    // bottom. With Back hidden, the Next button alone fills the row's width.
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Box(modifier = Modifier.weight(1f)) { content() }
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            if (onBack != null) {
                OutlinedButton(onClick = onBack, modifier = Modifier.weight(1f)) { Text("Back") }
            }
            Button(onClick = onNext, enabled = nextEnabled, modifier = Modifier.weight(1f)) { Text(nextLabel) }
        }
    }
}
