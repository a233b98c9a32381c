/*
 * Renders step three of the asset flow. Back pops to the previous screen and Next always goes to
 * step_four, since no later section can be skipped from here.
 */
package assetmanagement.ui.create

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.renrirel.knownuggetssdk.assetmanagement.ui.create.AssetFormViewModel

/** Displays and manages step three of the asset creation wizard. */
class StepThreeRoute(
    private val isEditMode: Boolean,
    private val vm: AssetFormViewModel,
    private val controller: NavHostController,
    private val creationState: State<AssetCreationState>
) {

    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val state = readAssetCreationState(creationState)
        renderStepThreeWrapper(
            state,
            isEditMode,
            vm,
            { onBackClick(controller) },
            { navigateToStepFour(controller) }
        )
    }
}

/** Navigates to the previous screen. */
private fun onBackClick(controller: NavHostController) {
    // This is a private top-level function, so it is visible only inside this file. That lets
    // other route files in the package define their own onBackClick.
    controller.popBackStack()
}

/** Navigates to the final step. */
private fun navigateToStepFour(controller: NavHostController) {
    // The route name must match the destination registered for the review step, or navigate throws
    // at runtime.
    controller.navigate("step_four")
}
