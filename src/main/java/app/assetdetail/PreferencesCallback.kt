/*
 * Bolts continuation that copies the new-asset flag from a finished preferences task into Compose
 * state, so observers recompose; a null result leaves the state as it was.
 */
package app.assetdetail

import androidx.compose.runtime.MutableState
import bolts.Continuation
import bolts.Task
import com.renrirel.knownuggetssdk.modelClasses.Preferences

internal class PreferencesCallback(private val state: MutableState<Boolean>) :
    Continuation<Preferences?, Void?> {
    override fun then(task: Task<Preferences?>): Void? {
        if (task.getResult() != null) {
            val isNewAsset: Boolean? = (task.getResult() as Preferences).getIsNewAsset()
            // A missing flag counts as false.
            state.value = if (isNewAsset != null) isNewAsset else false
        }
        return null
    }
}
