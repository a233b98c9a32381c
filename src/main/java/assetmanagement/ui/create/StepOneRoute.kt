/*
 * Renders the first step of the asset flow and decides where Next leads. The next route depends on
 * which later sections the view model reports as hidden, so hidden steps are skipped rather than
 * shown empty.
 */
package assetmanagement.ui.create

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.renrirel.knownuggetssdk.assetmanagement.ui.create.AssetFormViewModel

/** Renders step one within the asset creation flow. */
class StepOneRoute(
    private val vm: AssetFormViewModel,
    private val isEditMode: Boolean,
    private val controller: NavHostController,
    private val creationState: State<AssetCreationState>
) {

    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val state = readAssetCreationState(creationState)
        renderStepOneWrapper(state, vm, isEditMode) { onNextClick(vm, controller) }
    }
}

/** Handles next button click by navigating to the appropriate step. */
private fun onNextClick(vm: AssetFormViewModel, controller: NavHostController) {
    // The first visible step wins. For example, if dates are hidden and files are shown, the user
    // goes to step_three, and if both are hidden, straight to step_four.
    if (!vm.areDatesHidden()) {
        controller.navigate("step_two")
    } else if (!vm.areFilesHidden()) {
        controller.navigate("step_three")
    } else {
        controller.navigate("step_four")
    }
}
