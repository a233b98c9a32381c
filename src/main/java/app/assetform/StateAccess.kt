/*
 * Reads or replaces a Compose MutableState's value for callers that pass the state object itself.
 */
package app.assetform

import androidx.compose.runtime.MutableState

fun getTextValue(state: MutableState<String>): String = state.value

fun setStringState(state: MutableState<String>, value: String) {
    state.value = value
}

fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
