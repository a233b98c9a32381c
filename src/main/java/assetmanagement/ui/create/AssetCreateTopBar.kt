/*
 * Builds the asset form's top bar, with a title that depends on edit mode and a back button that
 * either asks for confirmation or leaves the flow. The bar keeps no state of its own. It reads the
 * shared creation state and the asset to decide what back does. The only thing it writes is the
 * caller's showDialog flag, so the caller must watch that flag to show the dialog.
 */
package assetmanagement.ui.create

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset
import com.renrirel.knownuggetssdk.assetmanagement.ui.create.AssetFormViewModel

/** Top app bar for the asset creation flow. */
class AssetCreateTopBar(
    private val isEditMode: Boolean,
    private val asset: Asset?,
    private val creationState: State<AssetCreationState>,
    private val vm: AssetFormViewModel,
    private val onBack: () -> Unit,
    private val showDialog: MutableState<Boolean>
) {

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content() {
        TopAppBar(
            title = { AssetCreateTitle(isEditMode) },
            navigationIcon = {
                IconButton(
                    onClick = { onNavClick(vm, onBack, asset, creationState, showDialog) },
                    content = NavIcons.back()
                )
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = colorResource(id = R.color.colortransGrey),
                titleContentColor = Color.Black,
                navigationIconContentColor = Color.Black
            )
        )
    }
}

/** Handles back navigation depending on unsaved changes. */
private fun onNavClick(
    vm: AssetFormViewModel,
    onBack: () -> Unit,
    asset: Asset?,
    creationState: State<AssetCreationState>,
    showDialog: MutableState<Boolean>
) {
    // When hasUnsavedChanges reports changes, only the flag is set here. The view model is not
    // reset and no navigation happens on this path.
    if (hasUnsavedChanges(asset, creationState)) {
        showDialog.value = true
    } else {
        // Without changes the form is reset and left at once, with no dialog. The reset runs
        // before onBack is called.
        vm.reset()
        onBack()
    }
}
