/*
 * Radio-button click handler: it reports the option's value to onSelect, then sets the shared
 * Boolean state to false.
 */
package app.assetform

import androidx.compose.runtime.MutableState

internal class SelectRadioAction(
    private val onSelect: (Any?) -> Unit,
    private val option: DropdownOption,
    private val state: MutableState<Boolean>
) : () -> Unit {
    private fun selectAndDismiss() {
        onSelect(option.value)
        setBooleanState(state, false)
    }

    override fun invoke() = selectAndDismiss()
}
