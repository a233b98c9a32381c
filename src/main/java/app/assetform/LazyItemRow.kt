/*
 * Builds the per-index content lambda for a lazy list of options. Each row reads items[index] and
 * marks its radio button when the option's value equals selectedValue. Both a click on the row and
 * a click on the radio report the option's value to onSelect and then set state to false.
 */
package app.assetform

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Lazy list item content: a clickable row with a radio button and the option label.
 */
fun LazyItemRow(
    items: List<DropdownOption>,
    onSelect: (Any?) -> Unit,
    state: MutableState<Boolean>,
    selectedValue: String?
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    val onItemClick: () -> Unit = SelectItemAction(onSelect, item, state)
    val onRadioClick: () -> Unit = SelectRadioAction(onSelect, item, state)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onItemClick)
            .padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Selection is matched on value rather than label, so options that share a value are all
        // shown as selected.
        RadioButton(
            selected = item.value == selectedValue,
            onClick = onRadioClick
        )
        // A fixed 8dp gap separates the radio button from the label.
        Spacer(Modifier.width(8.dp))
        Text(item.label)
    }
}
