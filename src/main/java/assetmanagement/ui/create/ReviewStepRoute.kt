/*
 * Renders the final review step of the asset flow. It builds a PersonRef from the current user and
 * the supplied personName, then hands the shared state, view model and callbacks to the step-four
 * renderer. Back pops one entry off the navigation stack, and submitting is left entirely to the
 * caller's onSubmit.
 */
package assetmanagement.ui.create

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset
import com.renrirel.knownuggetssdk.assetmanagement.domain.PersonRef
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.assetmanagement.ui.create.AssetFormViewModel

/** Provides the review step screen within the asset creation flow. */
class ReviewStepRoute(
    private val vm: AssetFormViewModel,
    private val user: User,
    private val personName: String?,
    private val isEditMode: Boolean,
    private val asset: Asset?,
    private val controller: NavHostController,
    private val onSubmit: () -> Unit,
    private val creationState: State<AssetCreationState>
) {

    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val state = readAssetCreationState(creationState)
        // personName must be non-null whenever this composes, because the !! here and below throws
        // NullPointerException on null.
        val ref = PersonRef(user.email, user.toString(), personName!!, user.id)
        renderStepFourWrapper(
            state,
            vm,
            ref,
            personName!!,
            isEditMode,
            asset?.id,
            { onBackClick(controller) },
            onSubmit
        )
    }
}

/** Navigates back to the previous step. */
private fun onBackClick(controller: NavHostController) {
    // Pops exactly one entry, which returns to whichever earlier step navigated here, since
    // earlier steps may be skipped.
    controller.popBackStack()
}
