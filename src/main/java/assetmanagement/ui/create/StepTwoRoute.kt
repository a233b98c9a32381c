/*
 * Renders step two of the asset flow. Back pops the stack, while Next picks the following step
 * based on whether the view model hides the file section.
 */
package assetmanagement.ui.create

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.renrirel.knownuggetssdk.assetmanagement.ui.create.AssetFormViewModel

/** Handles rendering of step two in the asset creation flow. */
class StepTwoRoute(
    private val isEditMode: Boolean,
    private val vm: AssetFormViewModel,
    private val controller: NavHostController,
    private val creationState: State<AssetCreationState>
) {

    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val state = readAssetCreationState(creationState)
        renderStepTwoWrapper(
            state,
            isEditMode,
            vm,
            { onBackClick(controller) },
            { onNextClick(vm, controller) }
        )
    }
}

/** Navigates back to the previous step. */
private fun onBackClick(controller: NavHostController) {
    controller.popBackStack()
}

/** Proceeds to the next applicable step. */
private fun onNextClick(vm: AssetFormViewModel, controller: NavHostController) {
    // If files are hidden, step_three is skipped and the user goes straight to step_four. A later
    // back press from step_four then pops to this step, not to step_three.
    if (!vm.areFilesHidden()) {
        controller.navigate("step_three")
    } else {
        controller.navigate("step_four")
    }
}
